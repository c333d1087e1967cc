package app.ge.mgs.distribucB;

import net.sourceforge.jtds.jdbc.Driver;

import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import stub.MgsServer;

import static org.junit.Assert.assertEquals;

/**
 * The firm's database behind the MGS stand-in, with a small data set: route 3 (warehouse 9), the
 * product 11 (bar code 4860001000017, 100 loaded on the route), the clients 30001 (tax id
 * 404400400, opening debt 100, a sale of 24 paid 4 on 01.03.2024 with 30 of 11, a payment of 50 on
 * 05.03.2024: debt 70), 30002 (a sale of 8 on 04.03.2024 with 10 of 11) and 30003 (nothing), and a
 * pending waybill of 20 of 11 for 30002.
 */
class MgsFirm {
    static final String[] DATA = {
            "INSERT INTO dbo.mxare VALUES (1,'კახეთი')",
            "INSERT INTO dbo.region VALUES (1,1,'ქ. ქუთაისი',1)",
            "INSERT INTO dbo.momc_kt2 VALUES (2,'shop','მაღაზია')",
            "INSERT INTO dbo.pr_jg VALUES (1,'სასმელი',1,1)",
            "INSERT INTO dbo.goods_dg VALUES (1,'ძირითადი',1,1)",
            "INSERT INTO dbo.mtavari VALUES (7,'2024-03-01','ST-0007',0,'რუსთავი',1,'AA-001-AA','','01001011111','',"
                    + "'თბილისი, საწყობი 1',9,'გიორგი ბერიძე','',0,0,0,0,0,3)",
            "INSERT INTO dbo.goods VALUES (11,'4860001000017','წყალი 0.5ლ',0.8,1,'ცალი',0,0,0,1,0,1,1,0,12,0)",
            "INSERT INTO dbo.qseli (ID,Zd_Id,key_rl,key_p,rsge,raod,nsh1,prise1,prise2,tanxa_2,STATUS) VALUES "
                    + "(0,0,3,11,0,100,1,0.6,0.8,0,1),(0,0,9,11,0,500,1,0.6,0.8,0,1),"
                    + "(1,1,3,11,0,30,-1,null,0.8,24,1),(2,3,3,11,0,10,-1,null,0.8,8,1)",
            "INSERT INTO dbo.klients (key_m,key_kl,name_m,name_kl,misam,key_rl,key_rg,key_kt2) VALUES "
                    + "(30001,'404400400','მაღაზია ნიკო','შპს მომწოდებელი','ქუთაისი, 1',3,1,2),"
                    + "(30002,'206322102','მარკეტი','შპს კლიენტი','ქუთაისი, 2',3,1,2),(30003,'111','ჯიხური','ჯიხური','ქუთაისი, 3',3,1,2)",
            "INSERT INTO dbo.valebi VALUES (30001,1,100,3,3,0),(30002,1,0,3,3,0),(30003,1,0,3,3,0)",
            "INSERT INTO dbo.zedds (ID,key_rl,W_NUMBER,FULL_AMOUNT,STATUS,key_m,date1,tanxa,type1,rsge,key_dg) VALUES "
                    + "(1,3,'0001',24,2,30001,'2024-03-01',4,6,0,1),(2,3,'გადახდა',0,0,30001,'2024-03-05',50,0,0,1),"
                    + "(3,3,'0002',8,2,30002,'2024-03-04',0,6,0,1)",
            "INSERT INTO dbo.tmp_zedds VALUES (501,3,0,1,0,30002,2,16,0,'2024-03-06')",
            "INSERT INTO dbo.tmp_qseli VALUES (801,501,0,11,20,16,0.8)"};
    static MgsServer srv;

    /**
     * Fills the firm's database anew, starts the stand-in and points the app at it as route 3.
     */
    static void start() throws Exception {
        sql("DROP ALL OBJECTS");
        for (String q : DATA) sql(q);
        srv = MgsServer.start("MGS_AND");
        Jobs.prefs().edit().putString("srv_IP", "127.0.0.1").putString("key_rl", "3").putBoolean("serv", true).commit();
    }

    static void stop() {
        if (srv != null) srv.stop();
        srv = null;
    }

    static void sql(String q) throws Exception {
        try (Connection c = Driver.connection("MGS_AND")) {
            c.createStatement().execute(q);
        }
    }

    /** The first column of the first row, as text. */
    static String one(String q) throws Exception {
        try (Connection c = Driver.connection("MGS_AND"); Statement s = c.createStatement(); ResultSet r = s.executeQuery(q)) {
            return r.next() ? r.getString(1) : null;
        }
    }

    /** The download the user starts on Serv_WS, as setup for the other screens. */
    static void download() {
        MGS_WS ws = new MGS_WS(RuntimeEnvironment.getApplication());
        ws.setReturn((m, i, s, o) -> assertEquals("", s));
        ws.Get_And_Data();
        Jobs.idle();
    }
}
