package app.ge.mgs.distribucB;

import android.app.AlertDialog;

import net.sourceforge.jtds.jdbc.Driver;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import app.ge.mgs.distribucb.R;

/**
 * The firm's server (the SQL stand-in) holding route 2: its header in mtavari (driver, car,
 * warehouse 7), two clients with debts, two goods, truck stock (key_rl 2) and warehouse stock
 * (key_rl 7), and the reference lists; text columns carry the Cyrillic the app's encoding makes of
 * Georgian ("ИБЙЛЙУЙ" is "თბილისი"). Client 20015 of the route's id range has no debt row, so
 * it is not downloaded. The app's settings point at it as Serv_Sett saves them.
 */
class FirmSqlData {
    static final String BAZA = "MGS_AND";

    static Connection route() throws Exception {
        Driver.connection(BAZA).createStatement().execute("DROP ALL OBJECTS");
        Connection c = Driver.connection(BAZA);
        sql(c, "INSERT INTO dbo.mtavari VALUES (5,'2024-05-02','ZD-7',0,'Route 2',1,'AA111AA','','01001001001','','ИБЙЛЙУЙ',7,'Giorgi','',0,0,0,0,0,2)",
                "INSERT INTO dbo.klients (key_m,key_kl,name_m,name_kl,misam,mobile,tel2,key_rl,key_rg,key_kt2,shen_my) VALUES "
                        + "(20010,'204000001','Shop 1','Shop 1 LLC','ИБЙЛЙУЙ','591','',2,1,1,'note1'),"
                        + "(20011,'204000002','Shop 2','Shop 2 LLC','Vake','592','',2,1,1,''),"
                        + "(20015,'204000005','Shop 5','Shop 5 LLC','Saburtalo','595','',3,1,1,'')",
                "INSERT INTO dbo.valebi VALUES (20010,1,15.5,2,2,0),(20011,1,4.5,2,2,0)",
                "INSERT INTO dbo.goods (key_p,BAR_CODE,W_NAME,PRICE,ert_kd,ert,dbg_tp,key_dg,key_pj,cona,kuti,k_price) VALUES "
                        + "(1,'111','Milk',2.5,1,'pc',0,1,1,0,12,30),(2,'222','Bread',1,1,'pc',0,1,1,0,10,10)",
                "INSERT INTO dbo.qseli (ID,Zd_Id,key_rl,key_p,raod,nsh1,prise1,prise2,arx) VALUES "
                        + "(0,0,2,1,10,1,2,2.5,0),(0,0,2,2,20,1,0.8,1,0),(0,0,7,1,100,1,2,2.5,0),(0,0,7,2,50,1,0.8,1,0)",
                "INSERT INTO dbo.pr_jg VALUES (1,'Dairy',1,1)",
                "INSERT INTO dbo.goods_dg VALUES (1,'Main',1,1)",
                "INSERT INTO dbo.momc_kt2 VALUES (1,'shop','Shop')",
                "INSERT INTO dbo.region VALUES (1,1,'Vake',1)",
                "INSERT INTO dbo.mxare VALUES (1,'ИБЙЛЙУЙ')");
        Jobs.prefs().edit().putString("srv_glb", "127.0.0.1").putString("srv_port", "1433").putString("srv_baza", BAZA)
                .putString("srv_user", "sa").putString("srv_pass", "").putString("key_rl", "2")
                .putBoolean("serv", true).putInt("rlz_type", 1).commit();
        return c;
    }

    /**
     * The app's server address (the global one Sevr_Info picks) now reaches the same data over a
     * line that drops at each commit, as a connection lost mid-upload does; restore() puts it back.
     */
    static java.sql.Driver commitsFail() throws SQLException {
        java.sql.Driver d = new Driver() {
            @Override
            public Connection connect(String url, Properties info) throws SQLException {
                if (!url.contains("//dropped:")) return null;
                Connection c = super.connect(url.replace("dropped", "127.0.0.1"), info);
                return (Connection) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[]{Connection.class}, (p, m, a) -> {
                    if (m.getName().equals("commit")) throw new SQLException("I/O Error: Connection reset", "08S01");
                    try {
                        return m.invoke(c, a);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
            }
        };
        DriverManager.registerDriver(d);
        Jobs.prefs().edit().putString("srv_glb", "dropped").putString("srv_IP", "dropped").commit();
        return d;
    }

    static void restore(java.sql.Driver d) throws SQLException {
        DriverManager.deregisterDriver(d);
        Jobs.prefs().edit().putString("srv_glb", "127.0.0.1").putString("srv_IP", "127.0.0.1").commit();
    }

    static void sql(Connection c, String... statements) throws SQLException {
        for (String s : statements) c.createStatement().execute(s);
    }

    /** The first column of the first row. */
    static String one(Connection c, String query) throws SQLException {
        ResultSet rs = c.createStatement().executeQuery(query);
        return rs.next() ? rs.getString(1) : null;
    }

    /** Sevr_Info as the main menu opens it (pref WS_SQL off). */
    static Sevr_Info screen() {
        return Robolectric.buildActivity(Sevr_Info.class).setup().get();
    }

    static String text(Sevr_Info a) {
        return Jobs.text(a, R.id.txt_1);
    }

    /** bt_cham and its two confirmations. */
    static String download(Sevr_Info a) {
        a.findViewById(R.id.bt_cham).performClick();
        for (int i = 0; i < 2; i++)
            Jobs.ok((AlertDialog) ShadowAlertDialog.getLatestDialog());
        return text(a);
    }

    static String click(Sevr_Info a, int id) {
        Jobs.click(a, id);
        return text(a);
    }
}
