/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper, and
 * hands out one shared helper. When no database file exists, the framework calls onCreate, which
 * builds each table with its current column set and seeds four lookup tables with a row of _id 1.
 * When the stored version is below DB_VERSION, it calls onUpgrade instead. onUpgrade ignores the
 * version numbers and replays its schema steps on every upgrade, most in their own try, so a step
 * already applied (an existing column) fails silently and later steps still run. A schema change
 * therefore has to go into both methods.
 */
package app.ge.mgs.distribucB.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class DBH extends SQLiteOpenHelper {
    /**
     * A plain file name makes the single-argument constructor open the database in the app's
     * private databases directory. The other constructor prefixes this name with the external
     * storage path, so the two constructors open different files.
     */
    private static final String DB_NAME = "MyDB2";
    /**
     * Raising this value makes the framework call onUpgrade the next time a device with a lower
     * stored version opens the database. onUpgrade never looks at the old version, so a new step
     * only has to cope with having already run or with its table being missing.
     */
    private static final int DB_VERSION = 62;

    /**
     * Set lazily by getHelper and then kept for the life of the process.
     */
    private static DBH instance;

    /**
     * Synchronized so two threads calling at once cannot each build a helper. The helper keeps the
     * context from the first call, and every later call returns that same instance whatever
     * context it passes. onCreate or onUpgrade only runs later, on the first getReadableDatabase
     * or getWritableDatabase call.
     */
    public static synchronized DBH getHelper(Context context) {
        if (instance == null)
            instance = new DBH(context);
        return instance;
    }

    /**
     * Opens a file directly under the external storage root: the root path, then the platform
     * separator, then MyDB2. getHelper never uses this overload, so a helper built here is
     * separate from the shared instance and works on a different file.
     */
    public DBH(Context context, int sdOn) {
        super(context, Environment.getExternalStorageDirectory() + File.separator + DB_NAME, null, DB_VERSION);
    }

    /**
     * The overload used by getHelper; the relative name resolves against the app's database
     * directory.
     */
    public DBH(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The framework runs this only when the database file does not yet exist, inside a transaction
     * it opens itself. A statement that throws outside the try blocks below therefore rolls back
     * the whole creation. Fresh installs never pass through onUpgrade, so this method has to
     * declare every column that onUpgrade would add.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table is created with IF NOT EXISTS, so running a statement against an existing
        // table is a no-op rather than an error.
        String createTable = "CREATE TABLE IF NOT EXISTS ";
        // klients declares its key as int primary key, not integer primary key. Under SQLite
        // rules, _id is then an ordinary keyed column, not an alias of the rowid, and an insert
        // that omits it stores no generated value. Declared types such as NCHAR(100), money and
        // long only set column affinity; SQLite does not enforce the lengths.
        db.execSQL(createTable + "klients (" +
                "_id int primary key," +
                "sn NCHAR(15)," +
                "name NCHAR(100)," +
                "misam NCHAR(100)," +
                "name_rs NCHAR(100)," +
                "sabit int," +
                "dgg int," +
                "dlt int," +
                "srv_rd1 int," +

                "mobile NCHAR(40)," +
                "tel2 NCHAR(40)," +
                "city NCHAR(35)," +

                "k_n1 long," +
                "k_n2 long," +
                "key_srv long," +
                "key_rg int," +
                "key_kt2 int," +
                "key_rl int," +
                "enb1 TINYINT default 1," +
                "fasd_proc money default 1," +
                "fasd money default 0," +
                "shen_my NCHAR(25)," +
                "shen_srv NCHAR(25))");

        // integer primary key makes _id the rowid, so SQLite assigns it when an insert leaves it
        // out.
        db.execSQL(createTable + "ert_txts (" +
                "_id integer primary key," +
                "NAME NCHAR(50)," +
                "enb1 TINYINT default 1);");
        // With AUTOINCREMENT, each new id is larger than any id ever used in the table, so ids of
        // deleted rows are not handed out again.
        db.execSQL(createTable + "goods (_id integer primary key autoincrement," +
                "BAR_CODE NCHAR(30)," +
                "W_NAME NCHAR(100)," +
                "price1 money," +
                "pric_mn money," +
                "UNIT_ID int," +
                "UNIT_TXT NCHAR(35)," +
                "price money," +
                "price3 money," +
                "dgg int," +
                "key_aq int," +
                "raod_t money," +
                "raod_db money," +
                "tanxit_t money," +
                "tanxit_db money," +
                "price_t money," +
                "price_db money," +
                "key_pj int," +
                "key_dg int," +
                "k_price money," +
                "kuti money," +
                "enb1 TINYINT default 1," +
                "cona money default 0)");
        // goods_sh has the same column list as goods.
        db.execSQL(createTable + "goods_sh (_id integer primary key autoincrement," +
                "BAR_CODE NCHAR(30)," +
                "W_NAME NCHAR(100)," +
                "price1 money," +
                "pric_mn money," +
                "UNIT_ID int," +
                "UNIT_TXT NCHAR(35)," +
                "price money," +
                "price3 money," +
                "dgg int," +
                "key_aq int," +
                "raod_t money," +
                "raod_db money," +
                "tanxit_t money," +
                "tanxit_db money," +
                "price_t money," +
                "price_db money," +
                "key_pj int," +
                "key_dg int," +
                "k_price money," +
                "kuti money," +
                "enb1 TINYINT default 1," +
                "cona money default 0)");

        // Unlike t_qseli, db_qseli, sh_qseli and st_qseli, this table uses an AUTOINCREMENT _id
        // and has none of their nsh1 or rsge columns.
        db.execSQL(createTable + "qseli (_id integer primary key autoincrement," +
                "Zd_id int," +
                "key_p int," +
                "PRICE money," +
                "QUANTITY money," +
                "AMOUNT money," +
                "STATUS int);");

        // zedd keeps only a short header column list; the t_, db_ and sh_ copies below add tanxa,
        // nsh1, krqt, key_srv, srv_rd1, k_n1, k_n2, key_dg and flg_tmp.
        db.execSQL(createTable + "zedd (_id integer primary key autoincrement," +
                "rsge long," +
                "W_NUMBER NCHAR(30)," +
                "FULL_AMOUNT money," +
                "STATUS int," +
                "key_m int," +
                "date datetime," +
                "type1 int);");

        // pr_jg and goods_dg have the same shape, and each gets a seed row with _id 1 at the end
        // of this method.
        db.execSQL(createTable + "pr_jg (_id integer primary key," +
                "name NCHAR(50)," +
                "enb1 TINYINT default 1," +
                "dlt1 TINYINT default 1)");

        db.execSQL(createTable + "goods_dg (_id integer primary key," +
                "name NCHAR(50)," +
                "enb1 TINYINT default 1," +
                "dlt1 TINYINT default 1)");

        db.execSQL(createTable + "errors (_id integer primary key," +
                "type1 int," +
                "text1 NCHAR(250))");

        // t_zedd is the only zedd copy with fasd_proc, so an all-columns copy from t_zedd into
        // db_zedd or sh_zedd would not line up column for column.
        db.execSQL(createTable + "t_zedd (_id integer primary key," +
                "key_m int," +
                "rsge long," +
                "date datetime," +
                "type1 int," +
                "STATUS int," +
                "W_NUMBER NCHAR(30)," +
                "FULL_AMOUNT money," +
                "tanxa money," +
                "nsh1 int," +
                "krqt int," +
                "key_srv long," +
                "srv_rd1 int," +
                "k_n1 long," +
                "k_n2 long," +
                "key_dg int," +
                "flg_tmp int default 1," +
                "promo int default 0," +
                "fasd_proc money default 1);");

        // key_p is the rowid key here, so the table holds at most one row per key_p. A second
        // plain INSERT with the same key_p fails, while INSERT OR REPLACE overwrites the existing
        // row.
        db.execSQL(createTable + "datvirtva (key_p integer primary key," +
                "PRICE money," +
                "raod money," +
                "nashti money," +
                "STATUS int," +
                "key_srv long);");

        // db_zedd and sh_zedd share one column list: t_zedd's list without fasd_proc.
        db.execSQL(createTable + "db_zedd (_id integer primary key," +
                "key_m int," +
                "rsge long," +
                "date datetime," +
                "type1 int," +
                "STATUS int," +
                "W_NUMBER NCHAR(30)," +
                "FULL_AMOUNT money," +
                "tanxa money," +
                "nsh1 int," +
                "krqt int," +
                "key_srv long," +
                "srv_rd1 int," +
                "k_n1 long," +
                "k_n2 long," +
                "key_dg int," +
                "flg_tmp int default 1," +
                "promo int default 0);");

        db.execSQL(createTable + "sh_zedd (_id integer primary key," +
                "key_m int," +
                "rsge long," +
                "date datetime," +
                "type1 int," +
                "STATUS int," +
                "W_NUMBER NCHAR(30)," +
                "FULL_AMOUNT money," +
                "tanxa money," +
                "nsh1 int," +
                "krqt int," +
                "key_srv long," +
                "srv_rd1 int," +
                "k_n1 long," +
                "k_n2 long," +
                "key_dg int," +
                "flg_tmp int default 1," +
                "promo int default 0);");

        // st_zedd drops key_m, type1, tanxa, krqt and the k_n1, k_n2 and key_dg columns of the
        // other copies, and adds car, dr_sn and dr_nm.
        db.execSQL(createTable + "st_zedd (_id integer primary key," +
                "rsge long," +
                "date datetime," +
                "STATUS int," +
                "W_NUMBER NCHAR(30)," +
                "FULL_AMOUNT money," +
                "nsh1 int," +
                "car NCHAR(15)," +
                "dr_sn NCHAR(15)," +
                "dr_nm NCHAR(35)," +
                "key_srv long," +
                "srv_rd1 int);");

        // t_qseli carries type1 and price_mn on top of the column list that db_qseli and sh_qseli
        // share.
        db.execSQL(createTable + "t_qseli (_id integer primary key," +
                "Zd_id int," +
                "key_p int," +
                "PRICE money," +
                "QUANTITY money," +
                "AMOUNT money," +
                "STATUS int," +
                "nsh1 int," +
                "rsge long," +
                "key_srv long," +
                "srv_rd1 int," +
                "flg_tmp int default 1," +
                "type1 int," +
                "price_mn money default 0);");

        db.execSQL(createTable + "db_qseli (_id integer primary key," +
                "Zd_id int," +
                "key_p int," +
                "PRICE money," +
                "QUANTITY money," +
                "AMOUNT money," +
                "STATUS int," +
                "nsh1 int," +
                "rsge long," +
                "key_srv long," +
                "srv_rd1 int," +
                "flg_tmp int default 1);");

        db.execSQL(createTable + "sh_qseli (_id integer primary key," +
                "Zd_id int," +
                "key_p int," +
                "PRICE money," +
                "QUANTITY money," +
                "AMOUNT money," +
                "STATUS int," +
                "nsh1 int," +
                "rsge long," +
                "key_srv long," +
                "srv_rd1 int," +
                "flg_tmp int default 1);");

        // st_qseli has nashti in place of the key_srv, srv_rd1 and flg_tmp columns of the other
        // qseli copies.
        db.execSQL(createTable + "st_qseli (_id integer primary key," +
                "Zd_id int," +
                "key_p int," +
                "PRICE money," +
                "QUANTITY money," +
                "AMOUNT money," +
                "STATUS int," +
                "nsh1 int," +
                "rsge long," +
                "nashti money);");

        // arx has no default here, so a row inserted without arx holds NULL until the next
        // onUpgrade sets it to 0.
        db.execSQL(createTable + "klients_vl (" +
                "_id integer primary key autoincrement," +
                "key_m long," +
                "key_dg int," +

                "vali money," +
                "arx int," +
                "k_n1 long," +
                "k_n2 long);");

        db.execSQL(createTable + "price_sab (_id integer primary key autoincrement," +
                "key_m int," +
                "key_p int," +
                "price money," +
                "k_price money," +
                "key_kl NCHAR(12));");

        // name_eng is declared with a different length than in the create inside onUpgrade, but
        // SQLite ignores declared lengths, so stored values are the same either way.
        db.execSQL(createTable + "momc_kt2 (_id integer primary key," +
                "name_eng NCHAR(25)," +

                "name NCHAR(35)," +
                "enb1 TINYINT default 1," +
                "dlt1 TINYINT default 1);");

        db.execSQL(createTable + "region (" +
                "_id integer primary key," +
                "key_mx int," +
                "name NCHAR(35)," +
                "enb1 TINYINT DEFAULT 1," +
                "dlt1 TINYINT default 1);");

        db.execSQL(createTable + "mxare (" +
                "_id integer primary key," +
                "name NCHAR(35)," +
                "enb1 TINYINT DEFAULT 1);");

        db.execSQL(createTable + "distrib (_id integer primary key," +
                "name NCHAR(50)," +

                "enb1 TINYINT DEFAULT 1," +
                "car_nom NCHAR(10)," +
                "mdz_pn NCHAR(15)," +
                "mdz_name NCHAR(30)," +
                "srv1 NCHAR(30)," +
                "port1 int);");

        // Unlike the other tables, enb1 here defaults to 0, so a dabr_kont row inserted without
        // enb1 starts at 0.
        db.execSQL(createTable + "dabr_kont (_id integer primary key," +
                "BAR_CODE NCHAR(30)," +
                "W_NAME NCHAR(100)," +
                "UNIT_txt NCHAR(20)," +
                "UNIT_ID int," +
                "price money," +
                "Vat_type int," +
                "raod money," +
                "tanxit money," +
                "BEGIN_DATE long," +
                "cr_raod money," +
                "cr_tanxiT money," +
                "cr_price money," +
                "enb1 int default 0);");

        db.execSQL(createTable + "dabr_kont_zd (_id integer primary key," +
                "key_m int," +
                "key_kl NCHAR(12));");

        // default rows; insert errors are ignored
        try {
            // Each seed row is inserted with an explicit _id of 1 in its own try. An insert that
            // throws, for example on a duplicate key, is swallowed and does not stop the inserts
            // after it. dlt1 is not listed, so it takes its default of 1.
            db.execSQL(
                    "INSERT INTO region (_id,key_mx,name,enb1) VALUES " +
                            "(1,1,'ქ. ქუთაისი',1);");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL(
                    "INSERT INTO goods_dg (_id,name,enb1) VALUES " +
                            "(1,'ძირითადი',1);");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("INSERT INTO pr_jg (_id,name,enb1) VALUES (1,'დაუჯგუფებელი',1);");
        } catch (Exception ignored) {
        }
        try {
            // name_eng is not listed, so this seed row stores NULL in it.
            db.execSQL("INSERT INTO momc_kt2 (_id,name,enb1) VALUES (1,'მარკეტი',1);");
        } catch (Exception ignored) {
        }
    }

    /**
     * The framework calls this inside a transaction when the stored version is lower than
     * DB_VERSION. Neither version argument is read, so every statement runs on every upgrade,
     * whatever the starting version. An ALTER that adds a column already present raises a
     * duplicate-column error, and the surrounding catch swallows it. Statements run top to bottom,
     * and ALTERs below extend tables created above them. A new step therefore belongs after the
     * step that creates its table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // A column added by ALTER without a default reads as NULL in rows that already exist.
            db.execSQL("ALTER TABLE t_zedd ADD COLUMN srv_rd1 int");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE t_zedd ADD COLUMN key_srv int");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE t_qseli ADD COLUMN srv_rd1 int");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE t_qseli ADD COLUMN key_srv int");
        } catch (Exception ignored) {
        }

        try {
            db.execSQL("ALTER TABLE db_zedd ADD COLUMN srv_rd1 int");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE db_zedd ADD COLUMN key_srv int");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE db_qseli ADD COLUMN srv_rd1 int");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE db_qseli ADD COLUMN key_srv int");
        } catch (Exception ignored) {
        }

        try {
            db.execSQL("ALTER TABLE klients ADD COLUMN srv_rd1 int");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE klients ADD COLUMN mobile NCHAR(40)");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE klients ADD COLUMN tel2 NCHAR(40)");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE klients ADD COLUMN city NCHAR(35)");
        } catch (Exception ignored) {
        }

        try {
            // Because arx is added with DEFAULT 0, klients_vl rows that already exist read 0
            // rather than NULL.
            db.execSQL("ALTER TABLE klients_vl ADD COLUMN arx int DEFAULT 0");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE klients_vl ADD COLUMN k_n1 long");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE t_zedd ADD COLUMN k_n1 long");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE db_zedd ADD COLUMN k_n1 long");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE klients ADD COLUMN k_n1 long");
        } catch (Exception ignored) {
        }

        try {
            db.execSQL("ALTER TABLE klients_vl ADD COLUMN k_n2 long");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE t_zedd ADD COLUMN k_n2 long");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE db_zedd ADD COLUMN k_n2 long");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE klients ADD COLUMN k_n2 long");
        } catch (Exception ignored) {
        }

        // ALTER on a table that does not exist also throws and is swallowed; the column then comes
        // from the table's create statement if one runs later.
        try {
            db.execSQL("ALTER TABLE goods ADD COLUMN key_pj int");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE goods ADD COLUMN pric_mn money");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE goods ADD COLUMN key_dg int");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE t_zedd ADD COLUMN key_dg int");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE db_zedd ADD COLUMN key_dg int");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE klients ADD COLUMN key_srv long");
        } catch (Exception ignored) {
        }

        // Both creates share one try and use short column lists; the enb1 and dlt1 ALTERs further
        // down extend them. A pr_jg created here ends with _id, name, enb1 and dlt1, and goods_dg
        // ends with those plus feri.
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS pr_jg (_id integer primary key,name NCHAR(50))");
            db.execSQL("CREATE TABLE IF NOT EXISTS goods_dg (_id integer primary key,name NCHAR(50),feri int)");
        } catch (Exception ignored) {
        }
        // These three statements share one try. Once goods has kuti, the kuti ALTER throws and the
        // k_price ALTER after it does not run. So k_price is only added on the same upgrade that
        // adds kuti.
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS price_sab (_id integer primary key autoincrement,"
                    + "key_m int,key_p int,price money,k_price money,key_kl NCHAR(12));");
            db.execSQL("ALTER TABLE goods ADD COLUMN kuti money");
            db.execSQL("ALTER TABLE goods ADD COLUMN k_price money");
        } catch (Exception ignored) {
        }
        try {
            // Runs on every upgrade. Any klients_vl row still holding NULL in arx, such as one
            // inserted without arx into a table from onCreate, is set to 0.
            db.execSQL("UPDATE klients_vl SET arx=0 WHERE arx IS NULL;");
        } catch (Exception ignored) {
        }

        try {
            // price_sab from onCreate or from the create above already has key_kl, so this ALTER
            // only succeeds on a price_sab created without that column.
            db.execSQL("ALTER TABLE price_sab ADD COLUMN key_kl NCHAR(12);");
        } catch (Exception ignored) {
        }

        try {
            // enb1 is already in this list, so for a table created here the enb1 ALTER below
            // throws and is ignored; dlt1 is added further down.
            db.execSQL("CREATE TABLE IF NOT EXISTS momc_kt2 (_id integer primary key,name_eng NCHAR(35)," +
                    "name NCHAR(35),enb1 TINYINT DEFAULT 1);");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS region (_id integer primary key,key_mx int," +
                    "name NCHAR(35),enb1 TINYINT DEFAULT 1);");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS mxare (_id integer primary key," +
                    "name NCHAR(35),enb1 TINYINT DEFAULT 1);");
        } catch (Exception ignored) {
        }
        try {
            // Adding a column with DEFAULT 1 gives every existing row the value 1, so rows written
            // before the column existed count as 1.
            db.execSQL("ALTER TABLE momc_kt2 ADD COLUMN enb1 TINYINT default 1;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE pr_jg ADD COLUMN enb1 TINYINT default 1;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE goods_dg ADD COLUMN enb1 TINYINT default 1;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE ert_txts ADD COLUMN enb1 TINYINT default 1;");
        } catch (Exception ignored) {
        } try {
            db.execSQL("ALTER TABLE goods ADD COLUMN enb1 TINYINT default 1;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE klients ADD COLUMN key_rg int;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE klients ADD COLUMN key_kt2 int;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE goods ADD COLUMN raod_db money;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE goods ADD COLUMN raod_t money;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE goods ADD COLUMN tanxit_db money;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE goods ADD COLUMN tanxit_t money;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE goods ADD COLUMN price_db money;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE goods ADD COLUMN price_t money;");
        } catch (Exception ignored) {
        }
        try {
            // goods from onCreate already has price, so this only adds it to a goods table created
            // without it.
            db.execSQL("ALTER TABLE goods ADD COLUMN price money;");
        } catch (Exception ignored) {
        }
        try {
            // goods_sh is created here without cona. The cona ALTER further down then adds it, so
            // an upgraded goods_sh ends with the same columns as one from onCreate.
            db.execSQL("CREATE TABLE IF NOT EXISTS goods_sh (_id integer primary key autoincrement," +
                    "BAR_CODE NCHAR(30)," +
                    "W_NAME NCHAR(100)," +
                    "price1 money," +
                    "pric_mn money," +
                    "UNIT_ID int," +
                    "UNIT_TXT NCHAR(35)," +
                    "price money," +
                    "price3 money," +
                    "dgg int," +
                    "key_aq int," +
                    "raod_t money," +
                    "raod_db money," +
                    "tanxit_t money," +
                    "tanxit_db money," +
                    "price_t money," +
                    "price_db money," +
                    "key_pj int," +
                    "key_dg int," +
                    "k_price money," +
                    "kuti money," +
                    "enb1 TINYINT default 1)");
        } catch (Exception ignored) {
        }
        try {
            // Existing rows read 1 for flg_tmp after this, the same value new rows get when an
            // insert omits it.
            db.execSQL("ALTER TABLE t_zedd ADD COLUMN flg_tmp int default 1;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE t_qseli ADD COLUMN flg_tmp int default 1;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE db_zedd ADD COLUMN flg_tmp int default 1;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE db_zedd ADD COLUMN promo int default 0;");
        } catch (Exception ignored) {
        }
        try {
            // If sh_zedd does not exist yet, this ALTER throws. The create just below then
            // supplies promo from its own column list.
            db.execSQL("ALTER TABLE sh_zedd ADD COLUMN promo int default 0;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE db_qseli ADD COLUMN flg_tmp int default 1;");
        } catch (Exception ignored) {
        }try {
        // This create comes after the ALTER that adds promo to sh_zedd, so on a database that had
        // no sh_zedd, the full column list here is what defines the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS sh_zedd (_id integer primary key," +
                "key_m int," +
                "rsge long," +
                "date datetime," +
                "type1 int," +
                "STATUS int," +
                "W_NUMBER NCHAR(30)," +
                "FULL_AMOUNT money," +
                "tanxa money," +
                "nsh1 int," +
                "krqt int," +
                "key_srv long," +
                "srv_rd1 int," +
                "k_n1 long," +
                "k_n2 long," +
                "key_dg int," +
                "flg_tmp int default 1," +
                "promo int default 0);");
    }catch (Exception ignored){}
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS sh_qseli (_id integer primary key," +
                    "Zd_id int," +
                    "key_p int," +
                    "PRICE money," +
                    "QUANTITY money," +
                    "AMOUNT money," +
                    "STATUS int," +
                    "nsh1 int," +
                    "rsge long," +
                    "key_srv long," +
                    "srv_rd1 int," +
                    "flg_tmp int default 1);");
        }catch (Exception ignored){}
        try {
            // st_qseli created here already has nashti, so the next ALTER only adds it to a
            // st_qseli created without it.
            db.execSQL("CREATE TABLE IF NOT EXISTS st_qseli (_id integer primary key," +
                    "Zd_id int," +
                    "key_p int," +
                    "PRICE money," +
                    "QUANTITY money," +
                    "AMOUNT money," +
                    "STATUS int," +
                    "nsh1 int," +
                    "rsge long," +
                    "nashti money);");
        }catch (Exception ignored){}
        try {
            db.execSQL("ALTER TABLE st_qseli ADD COLUMN nashti money;");
        }catch (Exception ignored){}
        try {
            db.execSQL("ALTER TABLE klients ADD COLUMN enb1 TINYINT default 1;");
        } catch (Exception ignored) {
        }
        try {
            // distrib is created here without srv1 and port1; the two ALTERs near the end add
            // them.
            db.execSQL("CREATE TABLE IF NOT EXISTS distrib (_id integer primary key,name NCHAR(50),enb1 TINYINT DEFAULT 1," +
                    "car_nom NCHAR(10),mdz_pn NCHAR(15),mdz_name NCHAR(30));");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE klients ADD COLUMN key_rl int;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE t_qseli ADD COLUMN type1 int;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE t_zedd ADD COLUMN promo int default 0;");
        } catch (Exception ignored) {
        }
        try{
        // dabr_kont is created here without cr_price; the single-line ALTER right after adds it.
        db.execSQL("CREATE TABLE IF NOT EXISTS dabr_kont (_id integer primary key,"+
                "BAR_CODE NCHAR(30),"+
                "W_NAME NCHAR(100),"+
                "UNIT_txt NCHAR(20),"+
                "UNIT_ID int,"+
                "price money,"+
                "Vat_type int,"+
                "raod money,"+
                "tanxit money,"+
                "BEGIN_DATE long,"+
                "cr_raod money,"+
                "cr_tanxiT money,"+
                "enb1 int default 0);");
        }catch(Exception ignored){}
        try{
            db.execSQL("CREATE TABLE IF NOT EXISTS dabr_kont_zd (_id integer primary key,"+
                    "key_m int,"+
                    "key_kl NCHAR(12));");
        }catch(Exception ignored){}
        try{ db.execSQL("ALTER TABLE dabr_kont ADD COLUMN cr_price money;"); }catch(Exception ignored){}

        try {
            // dlt1 defaults to 1, so rows already in these lookup tables read 1 after the column
            // is added.
            db.execSQL("ALTER TABLE goods_dg ADD COLUMN dlt1 TINYINT default 1;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE pr_jg ADD COLUMN dlt1 TINYINT default 1;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE momc_kt2 ADD COLUMN dlt1 TINYINT default 1;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE region ADD COLUMN dlt1 TINYINT default 1;");
        } catch (Exception ignored) {
        }
        try {
            // Existing t_qseli rows read 0 for price_mn once this column is added.
            db.execSQL("ALTER TABLE t_qseli ADD COLUMN price_mn money default 0;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE t_zedd ADD COLUMN fasd_proc money default 1;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE klients ADD COLUMN fasd_proc money default 1;");
        } catch (Exception ignored) {
        }
        try {
            // The UPDATE shares the try with the ALTER, so it runs only on the upgrade where cona
            // is first added. On later upgrades the ALTER throws first, and cona values written
            // since are not reset.
            db.execSQL("ALTER TABLE goods ADD COLUMN cona money default 0;");
            db.execSQL("UPDATE goods SET cona=0;");
        } catch (Exception ignored) {
        }
        try {
            // Same pairing as for goods: cona in goods_sh is set to 0 only on the upgrade that
            // adds the column.
            db.execSQL("ALTER TABLE goods_sh ADD COLUMN cona money default 0;");
            db.execSQL("UPDATE goods_sh SET cona=0;");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE klients ADD COLUMN shen_my NCHAR(25);");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE klients ADD COLUMN shen_srv NCHAR(25);");
        } catch (Exception ignored) {
        }
        try {
            // Creates datvirtva for databases made before it existed; it matches the list in
            // onCreate, so no ALTERs follow for it.
            db.execSQL("CREATE TABLE IF NOT EXISTS datvirtva (key_p integer primary key," +
                    "PRICE money," +
                    "raod money," +
                    "nashti money," +
                    "STATUS int," +
                    "key_srv long);");
        } catch (Exception ignored) {
        }
        try {
            // srv1 and port1 have no defaults, so distrib rows that already exist read NULL in
            // both.
            db.execSQL("ALTER TABLE distrib ADD COLUMN srv1 NCHAR(30);");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE distrib ADD COLUMN port1 int;");
        } catch (Exception ignored) {
        }
        try {
            // fasd is added without a default, so existing klients rows read NULL here, while a
            // klients table built by onCreate defaults fasd to 0.
            db.execSQL("ALTER TABLE klients ADD COLUMN fasd money;");
        } catch (Exception ignored) {
        }
    }
}
