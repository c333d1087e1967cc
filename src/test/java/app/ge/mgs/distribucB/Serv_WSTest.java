package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ge.mgs.distribucb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The web-service path: its settings, upload and download (Serv_WS) and the pending waybills (Qvezedds). */
@RunWith(RobolectricTestRunner.class)
public class Serv_WSTest {
    @Before
    public void firm() throws Exception {
        Jobs.inStep();
        MgsFirm.start();
    }

    @After
    public void stop() {
        MgsFirm.stop();
    }

    static String txt(Serv_WS s) {
        return ((TextView) s.findViewById(R.id.txt_1)).getText().toString();
    }

    static void click(Serv_WS s, int id) {
        s.findViewById(id).performClick();
        Jobs.idle();
    }

    /** bt_cham and its two confirmations. */
    static void download(Serv_WS s) {
        click(s, R.id.bt_cham);
        for (int i = 0; i < 2; i++) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Jobs.idle();
        }
    }

    @Test
    public void theAddressesAreSavedAndTheChosenOneIsCalled() {
        Srv_WS_Set set = Robolectric.buildActivity(Srv_WS_Set.class).setup().get();
        ((EditText) set.findViewById(R.id.t_srv_gl_IP)).setText("127.0.0.2");
        ((EditText) set.findViewById(R.id.t_srv_loc_IP)).setText("127.0.0.1");
        set.findViewById(R.id.bt_save).performClick();
        assertEquals("მონაცემები შეინახა", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.2", Jobs.prefs().getString("srv_ws_glb", ""));
        assertEquals("1222", Jobs.prefs().getString("srv_ws_port", ""));

        Serv_WS s = Robolectric.buildActivity(Serv_WS.class).setup().get();
        assertEquals("გლობალური: 127.0.0.2", ((RadioButton) s.findViewById(R.id.rbt_1)).getText().toString());
        click(s, R.id.bt_atv);   // global: nobody answers there
        assertEquals("შეცდომა დაკავშირებისას", txt(s));
        assertTrue(s.findViewById(R.id.bt_atv).isEnabled());
        ((RadioButton) s.findViewById(R.id.rbt_2)).setChecked(true);
        click(s, R.id.bt_atv);
        assertEquals("ატვირთვა დასრულდა", txt(s));
        s = Robolectric.buildActivity(Serv_WS.class).setup().get();
        assertTrue(((RadioButton) s.findViewById(R.id.rbt_2)).isChecked());
    }

    @Test
    public void uploadAndDownloadGoThroughTheFirmsService() throws Exception {
        Jobs.prefs().edit().putString("srv_ws_loc", "127.0.0.1").putString("srv_ws_rb", "2").commit();
        Serv_WS s = Robolectric.buildActivity(Serv_WS.class).setup().get();
        download(s);
        assertEquals("ჩამოტვირთვა დასრულდა", txt(s));
        assertEquals("70", MgsFirm.local1("SELECT vali FROM klients_vl WHERE key_m=30001 AND arx=0"));
        assertEquals("60", MgsFirm.local1("SELECT sum(nsh1*QUANTITY) FROM t_qseli WHERE key_p=11"));

        // a new client and its sale, waiting to be sent
        MgsFirm.local().execSQL("INSERT INTO klients (_id,sn,name,misam,name_rs,dlt,srv_rd1,key_rg,key_kt2,key_rl) "
                + "VALUES (30050,'222','ახალი','ქუთაისი, 4','ახალი',0,1,1,2,3)");
        MgsFirm.local().execSQL("INSERT INTO t_zedd (_id,key_m,rsge,date,type1,STATUS,W_NUMBER,FULL_AMOUNT,tanxa,nsh1,key_srv,srv_rd1,key_dg) "
                + "VALUES (1,30050,0,'2024-03-07',6,2,'',16,0,1,0,1,1)");
        MgsFirm.local().execSQL("INSERT INTO t_qseli (_id,Zd_id,key_p,PRICE,QUANTITY,AMOUNT,STATUS,nsh1,rsge,key_srv,srv_rd1) "
                + "VALUES (9,1,11,0.8,20,16,1,-1,0,0,1)");
        click(s, R.id.bt_atv);
        assertEquals("ატვირთვა დასრულდა", txt(s));
        assertEquals("222", MgsFirm.one("SELECT key_kl FROM dbo.klients WHERE key_m=30050"));
        assertEquals("16.0000 3 2024-03-07", MgsFirm.one("SELECT FULL_AMOUNT||' '||key_rl||' '||date1 FROM dbo.zedds WHERE key_m=30050"));
        assertEquals("20.000", MgsFirm.one("SELECT raod FROM dbo.qseli WHERE Zd_Id=4 AND key_rl=3"));
        assertEquals("0 1", MgsFirm.local1("SELECT srv_rd1||' '||key_srv FROM t_zedd WHERE _id=1"));
        assertEquals("0", MgsFirm.local1("SELECT srv_rd1 FROM klients WHERE _id=30050"));

        download(s);
        assertEquals("ჩამოტვირთვა დასრულდა", txt(s));
        assertEquals("40", MgsFirm.local1("SELECT sum(nsh1*QUANTITY) FROM t_qseli WHERE key_p=11"));
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((TextView) m.findViewById(R.id.txt_user)).getText().toString().contains("სატრ. №: ST-0007 (01.03.2024)"));
        Klients k = Robolectric.buildActivity(Klients.class).setup().get();
        Jobs.idle();
        ListView l = k.findViewById(R.id.list_x);
        assertEquals(5, l.getAdapter().getCount());   // four clients and the footer
        assertEquals("სულ ვალი: 94", ((TextView) l.getAdapter().getView(4, null, l).findViewById(R.id.txt_ft)).getText().toString());
    }

    @Test
    public void anUploadTheFirmRefusesStaysWaiting() throws Exception {
        Jobs.prefs().edit().putString("srv_ws_glb", "127.0.0.1").commit();
        MgsFirm.local().execSQL("INSERT INTO klients (_id,sn,name,misam,name_rs,dlt,srv_rd1) VALUES (777,'333','უცნობი','','',0,0)");
        MgsFirm.local().execSQL("INSERT INTO t_zedd (_id,key_m,rsge,date,type1,STATUS,W_NUMBER,FULL_AMOUNT,tanxa,nsh1,key_srv,srv_rd1,key_dg) "
                + "VALUES (1,777,0,'2024-03-07',6,2,'',5,0,1,0,1,1)");
        Serv_WS s = Robolectric.buildActivity(Serv_WS.class).setup().get();
        click(s, R.id.bt_atv);
        assertEquals("შეცდომა: ობიექტი ვერ მოიძებნა: 777", txt(s));
        assertEquals("1", MgsFirm.local1("SELECT srv_rd1 FROM t_zedd WHERE _id=1"));
    }

    @Test
    public void pendingWaybillsOfTheRouteAreDownloadedAndListed() {
        MgsFirm.download();
        Qvezedds q = Robolectric.buildActivity(Qvezedds.class).setup().get();
        Jobs.idle();
        q.onOptionsItemSelected(new RoboMenuItem(R.id.action_cham));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.idle();
        assertEquals("ჩამოტვირთვა დასრულდა", ShadowToast.getTextOfLatestToast());
        assertEquals("30002 16 501", MgsFirm.local1("SELECT key_m||' '||FULL_AMOUNT||' '||key_srv FROM t_zedd WHERE STATUS>-3"));
        assertEquals("20", MgsFirm.local1("SELECT QUANTITY FROM t_qseli WHERE key_srv=801"));
        ListView l = q.findViewById(R.id.list_x);
        assertEquals(2, l.getAdapter().getCount());   // the waybill and the footer

        Jobs.prefs().edit().putString("key_rl", "4").commit();   // a route with none pending
        q.onOptionsItemSelected(new RoboMenuItem(R.id.action_cham));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.idle();
        assertEquals("ჩანაწერი ვერ მოიძებნა", ShadowToast.getTextOfLatestToast());
    }
}
