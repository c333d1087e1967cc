/*
 * Robolectric tests of calls to the RsGeServer stub, which Jobs.rsge starts before each test and
 * stop ends after it. They cover the bar-code download from the Registrac_4 menu into goods_sh,
 * and filling a new client's names from a tax-id lookup. They also cover closing the stored
 * transport waybill from MainActivity, listing a client's waybills from its context menu, and
 * merging goods lines returned by RsGe_my.get_waybill_goods_list. Each test reads the result back
 * from the screen, the database or the stub's waybill status.
 */
package app.ge.mgs.distribucB;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.List_4_ob;
import app.ge.mgs.distribucb.R;
import stub.RsGeServer;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11, J13, J23 and J26: the rs.ge calls made from the goods list, the clients and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class RsGeJobsTest {
    /**
     * Stub server, created fresh for each test in start and shut down in stop.
     */
    RsGeServer srv;

    @Before
    public void start() throws Exception {
        Jobs.inStep();
        srv = Jobs.rsge();
    }

    @After
    public void stop() {
        srv.stop();
    }

    @Test
    public void barCodesDownloadIntoTheTransferGoods() {
        // par_1 6 selects goods_sh, the only case whose menu shows the download action.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Registrac_4.class).putExtra("par_1", 6);
        Registrac_4 a = Jobs.build(Registrac_4.class, i);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_chamotvirtva));
        Jobs.idle();
        assertEquals("ჩამოტვირთვა დასრულდა", ShadowToast.getTextOfLatestToast());
        ListView list = a.findViewById(R.id.list_x);
        String shown = "";
        for (int k = 0; k < list.getAdapter().getCount(); k++)
            if (list.getAdapter().getItem(k) instanceof List_4_ob) shown += ((List_4_ob) list.getAdapter().getItem(k)).getTxt_2() + " ";
        assertTrue(shown.contains("4860001000017") && shown.contains("4860001000024"));
        Cursor c = Jobs.db().rawQuery("SELECT W_NAME,UNIT_ID FROM goods_sh WHERE BAR_CODE='4860001000024'", null);
        c.moveToFirst();
        assertEquals("შაქარი", c.getString(0));
        // The download also stores each goods' name and unit, and unit id 2 is expected for this
        // bar code.
        assertEquals(2, c.getInt(1));
    }

    @Test
    public void aNewClientsNamesComeFromTheTaxIdLookup() {
        Klients a = Jobs.build(Klients.class, null);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Jobs.idle();
        ((EditText) a.findViewById(R.id.txt_sn)).setText("206322102");
        Jobs.click(a, R.id.btn_rs_sn);
        assertEquals("შპს კლიენტი", Jobs.text(a, R.id.txt_nm_rs));
        // A tax id the stub knows fills both the rs.ge name field and the object name field.
        assertEquals("შპს კლიენტი", Jobs.text(a, R.id.txt_nm_ob));

        ((EditText) a.findViewById(R.id.txt_sn)).setText("111111111");
        Jobs.click(a, R.id.btn_rs_sn);
        // A tax id the stub does not know gives a refusal toast instead of names.
        assertEquals("არასწორი საიდენტიფიკაციო ნომერი", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMainMenuClosesTheStoredTransportWaybill() {
        long id = 0;
        // Takes the id of the stub's type-4 waybill (the last one if there are several; 0 if none)
        // and stores it in st_zedd row 1 with status 1.
        for (RsGeServer.Waybill w : srv.waybills()) if (w.type == 4) id = w.id;
        Jobs.db().execSQL("INSERT OR REPLACE INTO st_zedd (_id,rsge,STATUS) VALUES (1,?,1)", new Object[]{id});
        // registered already, so the start posts nothing to the vendor
        Jobs.prefs().edit().putBoolean("serv", true).putInt("rlz_type", 1).putString("rs_us_rg1", "s22:12345678910").commit();
        MainActivity m = Jobs.main();
        m.findViewById(R.id.bt_satr_close).performClick();
        Jobs.ok(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("ზედნადები დახურულია", ShadowToast.getTextOfLatestToast());
        // Closing from the main menu sets the stub waybill's status to 2.
        assertEquals(2, srv.waybill(id).status);
    }

    @Test
    public void aClientsHistoryListsTheWaybillsToItsTaxId() {
        srv.addWaybill(2, 1, "12345678910", "404400400", Satransp_rsTest.day(0) + "T12:00:00");
        Jobs.sql("INSERT OR REPLACE INTO klients (_id,sn,name,misam,name_rs,dlt,key_rg) VALUES (20010,'206322102','კლიენტი','ბათუმი','შპს კლიენტი',0,1)");
        Klients k = Jobs.build(Klients.class, null);
        // Context item 7 on the client at position 0 starts the waybill browser with type 0 for
        // its history.
        Jobs.fragment(k, "Klients_sia_fr").onContextItemSelected(Jobs.ctxItem(7, 0));
        Intent i = shadowOf(k).getNextStartedActivity();
        assertEquals(0, i.getIntExtra("type", -1));
        ListView l = Satransp_rsTest.open(i, 0).findViewById(R.id.list_x);
        assertEquals(1, Satransp_rsTest.rows(l));
        assertEquals("206322102", Satransp_rsTest.row(l, 0).getDr_sn1());
        // Only the waybill added to the client's tax id is listed, and its row shows the client's
        // stored address through getCar1.
        assertEquals("ბათუმი, მაღაზია 3", Satransp_rsTest.row(l, 0).getCar1());
    }

    /** get_waybill_goods_list answers one WAYBILL per goods line; returns count negative, unsent ones not at all. */
    @Test
    public void theGoodsListSumsTheClientsLinesByCodeAndPrice() {
        String d = Satransp_rsTest.day(0) + "T12:00:00";
        srv.addWaybill(5, 1, "12345678910", "206322102", d).addGoods("4860001000017", "წყალი 0.5ლ", 1, 2, 0.8);
        srv.addWaybill(2, -2, "12345678910", "206322102", d).addGoods("4860001000017", "წყალი 0.5ლ", 1, 7, 0.8);
        final ArrayList<Goods1> got = new ArrayList<>();
        RsGe_my r = new RsGe_my(RuntimeEnvironment.getApplication());
        // The return callback copies whatever list it receives into got, for the asserts after
        // idling.
        r.setReturn((m, t, s, o) -> got.addAll((ArrayList<Goods1>) o));
        r.get_waybill_goods_list(18, "2,3,5,6", "206322102", "", Satransp_rsTest.day(0), "", "");
        Jobs.idle();
        // All lines with this bar code and price come back merged into a single Goods1, whose
        // getNashti holds the summed quantity of 10.
        assertEquals(1, got.size());
        assertEquals("4860001000017", got.get(0).getBar_code());
        assertEquals(10, got.get(0).getNashti(), 1e-9);
        assertEquals(0.8, got.get(0).getPrice(), 1e-9);
    }
}
