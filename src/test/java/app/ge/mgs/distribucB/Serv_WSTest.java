/*
 * Robolectric tests drive the web-service screens against a local firm service that MgsFirm starts
 * before each test and stops after it. Results are checked on both sides: the app's SQLite tables
 * through Jobs.str, and the firm's database through MgsFirm.one. The tests cover saving addresses
 * and choosing one, an upload and download round trip, confirmations that are refused, an upload
 * the firm rejects, and fetching the route's pending waybills into Qvezedds.
 */
package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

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

    /**
     * Every Serv_WS outcome, success or error, is read from the status text in txt_1.
     */
    static String txt(Serv_WS s) {
        return Jobs.text(s, R.id.txt_1);
    }

    /** bt_cham and its two confirmations. */
    static void download(Serv_WS s) {
        // A download asks for confirmation twice. The first OK opens the second dialog, so each
        // pass of the loop must fetch the latest dialog again rather than reuse one.
        Jobs.click(s, R.id.bt_cham);
        for (int i = 0; i < 2; i++)
            Jobs.ok(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theAddressesAreSavedAndTheChosenOneIsCalled() {
        Srv_WS_Set set = Robolectric.buildActivity(Srv_WS_Set.class).setup().get();
        ((EditText) set.findViewById(R.id.t_srv_gl_IP)).setText("127.0.0.2");
        ((EditText) set.findViewById(R.id.t_srv_loc_IP)).setText("127.0.0.1");
        set.findViewById(R.id.bt_save).performClick();
        assertEquals("მონაცემები შეინახა", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.2", Jobs.prefs().getString("srv_ws_glb", ""));
        // The port field was never typed, so 1222 is the value the settings screen saves when the
        // field is left alone.
        assertEquals("1222", Jobs.prefs().getString("srv_ws_port", ""));

        Serv_WS s = Robolectric.buildActivity(Serv_WS.class).setup().get();
        // The first radio label is built from the global address just saved.
        assertEquals("გლობალური: 127.0.0.2", Jobs.text(s, R.id.rbt_1));
        Jobs.click(s, R.id.bt_atv);   // global: nobody answers there
        // A failed connection reports its error in txt_1 and re-enables bt_atv so the user can try
        // again.
        assertEquals("შეცდომა დაკავშირებისას", txt(s));
        assertTrue(s.findViewById(R.id.bt_atv).isEnabled());
        ((RadioButton) s.findViewById(R.id.rbt_2)).setChecked(true);
        Jobs.click(s, R.id.bt_atv);
        assertEquals("ატვირთვა დასრულდა", txt(s));
        // A freshly built Serv_WS still has rbt_2 checked, so the choice is persisted and not only
        // held by the view.
        s = Robolectric.buildActivity(Serv_WS.class).setup().get();
        assertTrue(((RadioButton) s.findViewById(R.id.rbt_2)).isChecked());
    }

    @Test
    public void uploadAndDownloadGoThroughTheFirmsService() throws Exception {
        // The prefs are seeded directly, so Serv_WS starts on the local address without going
        // through the settings screen.
        Jobs.prefs().edit().putString("srv_ws_loc", "127.0.0.1").putString("srv_ws_rb", "2").commit();
        Serv_WS s = Robolectric.buildActivity(Serv_WS.class).setup().get();
        download(s);
        assertEquals("ჩამოტვირთვა დასრულდა", txt(s));
        assertEquals("70", Jobs.str("SELECT vali FROM klients_vl WHERE key_m=30001 AND arx=0"));
        // Stock is the signed sum nsh1*QUANTITY, because sale lines carry nsh1=-1. Here the
        // downloaded stock of product 11 is 60.
        assertEquals("60", Jobs.str("SELECT sum(nsh1*QUANTITY) FROM t_qseli WHERE key_p=11"));

        // a new client (a name with &) and its sale, waiting to be sent
        Jobs.sql("INSERT INTO klients (_id,sn,name,misam,name_rs,dlt,srv_rd1,key_rg,key_kt2,key_rl) "
                + "VALUES (30050,'222','ახალი & Co','ქუთაისი, 4','ახალი',0,1,1,2,3)",
                "INSERT INTO t_zedd (_id,key_m,rsge,date,type1,STATUS,W_NUMBER,FULL_AMOUNT,tanxa,nsh1,key_srv,srv_rd1,key_dg) "
                + "VALUES (1,30050,0,'2024-03-07',6,2,'',16,0,1,0,1,1)",
                "INSERT INTO t_qseli (_id,Zd_id,key_p,PRICE,QUANTITY,AMOUNT,STATUS,nsh1,rsge,key_srv,srv_rd1) "
                + "VALUES (9,1,11,0.8,20,16,1,-1,0,0,1)");
        Jobs.click(s, R.id.bt_atv);
        assertEquals("ატვირთვა დასრულდა", txt(s));
        // The client's sn becomes key_kl on the firm side, and the & in its name arrives intact.
        assertEquals("222", MgsFirm.one("SELECT key_kl FROM dbo.klients WHERE key_m=30050"));
        assertTrue(MgsFirm.one("SELECT name_m FROM dbo.klients WHERE key_m=30050").endsWith(" & Co"));
        assertEquals("16.0000 3 2024-03-07", MgsFirm.one("SELECT FULL_AMOUNT||' '||key_rl||' '||date1 FROM dbo.zedds WHERE key_m=30050"));
        assertEquals("20.000", MgsFirm.one("SELECT raod FROM dbo.qseli WHERE Zd_Id=4 AND key_rl=3"));
        // After the upload the local waybill has srv_rd1 0 and key_srv 1, so it no longer counts
        // as waiting. The client is cleared the same way.
        assertEquals("0 1", Jobs.str("SELECT srv_rd1||' '||key_srv FROM t_zedd WHERE _id=1"));
        assertEquals("0", Jobs.str("SELECT srv_rd1 FROM klients WHERE _id=30050"));

        download(s);
        assertEquals("ჩამოტვირთვა დასრულდა", txt(s));
        // The second download reflects the uploaded sale: 60 minus the 20 sold is 40.
        assertEquals("40", Jobs.str("SELECT sum(nsh1*QUANTITY) FROM t_qseli WHERE key_p=11"));
        MainActivity m = Jobs.main();
        // The waybill number ST-0007 that came with the download reaches the user line of the main
        // screen.
        assertTrue(Jobs.text(m, R.id.txt_user).contains("სატრ. №: ST-0007 (01.03.2024)"));
        Klients k = Jobs.build(Klients.class, null);
        ListView l = k.findViewById(R.id.list_x);
        assertEquals(5, l.getAdapter().getCount());   // four clients and the footer
        // The footer row at index 4, after the four client rows, shows the total debt.
        assertEquals("სულ ვალი: 94", Jobs.text(l.getAdapter().getView(4, null, l), R.id.txt_ft));
    }

    /** J36: a download refused at either confirmation or dismissed gives the buttons back; no stock update is offered. */
    @Test
    public void aDownloadNotConfirmedGivesTheButtonsBack() {
        Serv_WS s = Robolectric.buildActivity(Serv_WS.class).setup().get();
        // The stock-update button stays hidden on this screen.
        assertEquals(View.GONE, s.findViewById(R.id.bt_nashti_upd).getVisibility());
        // Step 0 refuses the first confirmation. Step 1 accepts the first and refuses the second.
        // Step 2 dismisses the first dialog without pressing any button.
        for (int step = 0; step < 3; step++) {
            Jobs.click(s, R.id.bt_cham);
            if (step == 1) Jobs.ok(ShadowAlertDialog.getLatestAlertDialog());
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (step < 2) d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); else d.cancel();
            // Idling runs any work the dialog posted before the buttons are checked.
            Jobs.idle();
            assertTrue(s.findViewById(R.id.bt_cham).isEnabled() && s.findViewById(R.id.bt_atv).isEnabled());
        }
    }

    @Test
    public void anUploadTheFirmRefusesStaysWaiting() throws Exception {
        // Only the global address is set, and the upload reaches the firm through it.
        Jobs.prefs().edit().putString("srv_ws_glb", "127.0.0.1").commit();
        // Client 777 has srv_rd1 0, so only its waybill is sent, and the firm does not know that
        // client.
        Jobs.sql("INSERT INTO klients (_id,sn,name,misam,name_rs,dlt,srv_rd1) VALUES (777,'333','უცნობი','','',0,0)",
                "INSERT INTO t_zedd (_id,key_m,rsge,date,type1,STATUS,W_NUMBER,FULL_AMOUNT,tanxa,nsh1,key_srv,srv_rd1,key_dg) "
                + "VALUES (1,777,0,'2024-03-07',6,2,'',5,0,1,0,1,1)");
        Serv_WS s = Robolectric.buildActivity(Serv_WS.class).setup().get();
        Jobs.click(s, R.id.bt_atv);
        // The firm's refusal is shown with the missing key, and the waybill keeps srv_rd1 1 so it
        // is sent again next time.
        assertEquals("შეცდომა: ობიექტი ვერ მოიძებნა: 777", txt(s));
        assertEquals("1", Jobs.str("SELECT srv_rd1 FROM t_zedd WHERE _id=1"));
    }

    @Test
    public void pendingWaybillsOfTheRouteAreDownloadedAndListed() {
        MgsFirm.download();
        Qvezedds q = Jobs.build(Qvezedds.class, null);
        // The menu action starts the download, which asks for a single confirmation.
        q.onOptionsItemSelected(new RoboMenuItem(R.id.action_cham));
        Jobs.ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("ჩამოტვირთვა დასრულდა", ShadowToast.getTextOfLatestToast());
        // Only one waybill is live (STATUS>-3): client 30002, amount 16, server key 501.
        assertEquals("30002 16 501", Jobs.str("SELECT key_m||' '||FULL_AMOUNT||' '||key_srv FROM t_zedd WHERE STATUS>-3"));
        assertEquals("20", Jobs.str("SELECT QUANTITY FROM t_qseli WHERE key_srv=801"));
        ListView l = q.findViewById(R.id.list_x);
        assertEquals(2, l.getAdapter().getCount());   // the waybill and the footer

        Jobs.prefs().edit().putString("key_rl", "4").commit();   // a route with none pending
        q.onOptionsItemSelected(new RoboMenuItem(R.id.action_cham));
        Jobs.ok(ShadowAlertDialog.getLatestAlertDialog());
        // The route set to 4 has nothing pending, so the download ends with a different toast.
        assertEquals("ჩანაწერი ვერ მოიძებნა", ShadowToast.getTextOfLatestToast());
    }
}
