-- The firm's SQL Server tables as the app's mssql/* code uses them, for the
-- stand-in driver stubs/net/sourceforge/jtds/jdbc/Driver.java. Run by H2 in MSSQLServer mode.
CREATE SCHEMA dbo;
CREATE TABLE dbo.klients (key_m INT PRIMARY KEY, key_kl NVARCHAR(15), name_m NVARCHAR(100), name_kl NVARCHAR(100),
  misam NVARCHAR(100), mobile NVARCHAR(40), tel2 NVARCHAR(40), city NVARCHAR(35), key_rl INT, key_rg INT, key_kt2 INT,
  srv_rd1 INT DEFAULT 0, shen_my NVARCHAR(25), shen_srv NVARCHAR(25), fasd MONEY DEFAULT 0,
  dlt1 INT DEFAULT 0, probl INT DEFAULT 0, red1 INT DEFAULT 0, ors INT DEFAULT 0, sam INT DEFAULT 0, otx INT DEFAULT 0,
  xut INT DEFAULT 0, par INT DEFAULT 0, sab INT DEFAULT 0, kv INT DEFAULT 0, key_new INT DEFAULT 0, kat2 INT DEFAULT 0,
  key_rls NVARCHAR(10));
CREATE TABLE dbo.valebi (key_m INT, key_dg INT, vali1 MONEY, key_rl INT, key_rl2 INT, arx INT);
CREATE TABLE dbo.pr_jg (key_pj INT PRIMARY KEY, NAME NVARCHAR(50), enb1 INT, dlt1 INT);
CREATE TABLE dbo.goods_dg (key_dg INT PRIMARY KEY, NAME NVARCHAR(50), enb1 INT, dlt1 INT);
CREATE TABLE dbo.momc_kt2 (kat2 INT PRIMARY KEY, name_eng NVARCHAR(25), name NVARCHAR(35));
CREATE TABLE dbo.region (key_rg INT PRIMARY KEY, key_mx INT, name NVARCHAR(35), enb1 INT);
CREATE TABLE dbo.mxare (key_mx INT PRIMARY KEY, name NVARCHAR(35));
CREATE TABLE dbo.mtavari (zd_id BIGINT, date DATE NOT NULL, zd_nom NVARCHAR(30) NOT NULL, rsge BIGINT,
  name_rl NVARCHAR(100) NOT NULL, real_tp INT, car_nom1 NVARCHAR(15) NOT NULL, car_nom2 NVARCHAR(15) NOT NULL,
  drv1_SN NVARCHAR(15) NOT NULL, drv2_SN NVARCHAR(15) NOT NULL, misam NVARCHAR(100) NOT NULL, key_sk INT,
  drv1_nm NVARCHAR(35) NOT NULL, drv2_nm NVARCHAR(35) NOT NULL, drv1_ucxo INT, drv2_ucxo INT, car1_ucxo INT,
  car2_ucxo INT, arx INT, key_rl INT);
CREATE TABLE dbo.goods (key_p INT PRIMARY KEY, BAR_CODE NVARCHAR(30), W_NAME NVARCHAR(100), PRICE MONEY, ert_kd INT,
  ert NVARCHAR(35), dbg_tp INT, A_ID INT, promo INT, dlt1 INT, PRICE_sb MONEY, key_dg INT, key_pj INT,
  cona DECIMAL(18,3), kuti DECIMAL(18,3), k_price MONEY);
CREATE TABLE dbo.zedds (ID INT, key_rl INT, W_NUMBER NVARCHAR(30), FULL_AMOUNT MONEY, COMMENT NVARCHAR(250), STATUS INT,
  key_m INT, date1 DATE, tanxa MONEY, type1 INT, rsge BIGINT, dlt1 INT, key_dg INT, arx INT DEFAULT 0,
  srv_rd1 INT DEFAULT 0, PRIMARY KEY (key_rl, ID));
CREATE TABLE dbo.qseli (key_sch INT IDENTITY PRIMARY KEY, ID INT, Zd_Id INT, key_rl INT, key_p INT, rsge BIGINT,
  raod DECIMAL(18,3), nsh1 INT, prise1 MONEY, prise2 MONEY, tanxa_2 MONEY, srv_rd1 INT DEFAULT 0, STATUS INT,
  arx INT DEFAULT 0);
CREATE TABLE dbo.db_zedds (ID INT, key_rl INT);
CREATE TABLE dbo.db_qseli (ID INT, Zd_Id INT, key_rl INT);
CREATE TABLE dbo.datvirtva (ID INT IDENTITY PRIMARY KEY, key_mt INT, key_sk INT, key_rl INT, date DATE, key_p INT,
  PRICE MONEY, raod DECIMAL(18,3), STATUS INT, arx INT DEFAULT 0);
-- Pending waybills the office prepared for a route, and their lines (MGS Get_tmps_zedds).
CREATE TABLE dbo.tmp_zedds (key_zd BIGINT PRIMARY KEY, key_rl INT, rsge BIGINT, key_dg INT, promo INT, key_m INT,
  stat_rs INT, tanxa_2 MONEY, tanxa MONEY, date1 DATE);
CREATE TABLE dbo.tmp_qseli (key_chq BIGINT PRIMARY KEY, key_zd BIGINT, rsge BIGINT, key_p INT, raod DECIMAL(18,3),
  tanxa_2 MONEY, prise2 MONEY);
