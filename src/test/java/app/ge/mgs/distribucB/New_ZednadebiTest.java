/*
 * Robolectric tests for the New_Zednadebi screen in its three modes: internal transfer, truck
 * transport waybill and return against rs.ge sales. Each test starts from a clean step
 * (Jobs.inStep), a stub rs.ge server and a seeded database. It drives the screen the way a user
 * would, with button clicks, picks in point and client dialogs, and quantity dialogs. It then
 * checks the resulting toast, the activity title, the waybills the stub server received and the
 * rows stored through DB_err.
 */
package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucb.R;
import stub.RsGeServer;

import static app.ge.mgs.distribucB.Jobs.*;
import static app.ge.mgs.distribucB.TransferData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 internal transfer (par_1 14), J21 transport waybill (11-13), J22 return against rs.ge sales (18). */
@RunWith(RobolectricTestRunner.class)
public class New_ZednadebiTest {
    /**
     * Stub rs.ge server; tests read its last waybill to check the fields that were actually sent.
     */
    RsGeServer srv;
    /**
     * Database handle returned by seed(), used to check what the screen stored after saving or
     * sending.
     */
    DB_err d;
    MainActivity m;

    /**
     * Order matters here: the step is reset first, then the stub server is started, then the data
     * is seeded against both.
     */
    @Before
    public void start() throws Exception {
        Jobs.inStep();
        srv = Jobs.rsge();
        d = seed();
    }

    @After
    public void stop() {
        // Stops the stub server started in start(); JUnit runs this even when the test fails.
        srv.stop();
    }

    /**
     * The clear button only asks first, so the helper also confirms the latest dialog; callers
     * then expect entered quantities zeroed and a pending return dropped.
     */
    private static void clear(New_Zednadebi a) {
        click(a, R.id.nq_btn_clr);
        ok(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anInternalTransferIsSavedAndSentAsType1() throws Exception {
        // Gives the destination an address containing "&", so the assertion below proves it
        // reaches rs.ge unchanged.
        sql("UPDATE klients SET misam='ბათუმი, მაღაზია 3 & 4' WHERE misam='ბათუმი, მაღაზია 3'");   // an address with &
        // Quantities 4 and 10 for the two lines give amounts 10.0 and 8.0, so the stored total
        // checked at the end is 10 + 8 = 18.0.
        New_Zednadebi a = transfer(main(), "4", "10", R.id.nq_btn_send);
        RsGeServer.Waybill w = last(srv);
        assertEquals("ზედნადები აიტვირთვა. №" + w.number, ShadowToast.getTextOfLatestToast());
        assertEquals("ზედნ. № " + w.number, a.getTitle());
        assertEquals(1, w.type);
        assertEquals("თბილისი, საწყობი 1 -> ბათუმი, მაღაზია 3 & 4", w.startAddress + " -> " + w.endAddress);
        assertEquals("4860001000024 4.0 10.0, 4860001000017 10.0 8.0", w.goods.get(0).barCode + " " + w.goods.get(0).qty + " "
                + w.goods.get(0).amount + ", " + w.goods.get(1).barCode + " " + w.goods.get(1).qty + " " + w.goods.get(1).amount);
        // The stored par_1 14 row must link the rs.ge id, the waybill number and the 18.0 total.
        Cur_zedd_ob z = d.get_zedds(14).get(0);
        assertEquals(w.id + " " + w.number + " 18.0", z.getRsge() + " " + z.getZd_nom1() + " " + z.getTanxit1());
    }

    @Test
    public void aTransferGoesNowhereWithoutBothPointsOrAQuantity() throws Exception {
        // With key_rg set on every client, the chosen points are shown with a region prefix, as
        // the txt_ob assertion expects.
        sql("UPDATE klients SET key_rg=1");
        m = main();
        New_Zednadebi a = open(m, R.id.x_bt_new_sh);
        // Send is checked before each point is chosen, so each missing point gives its own toast.
        click(a, R.id.nq_btn_send);
        assertEquals("აირჩიე ტრანსპორტირების დაწყების ადგილი", ShadowToast.getTextOfLatestToast());
        // btn_call_clients picks the start point (item 1) and btn_promo picks the end point (item
        // 0).
        a.findViewById(R.id.btn_call_clients).performClick();
        pick(a, "Klients_df", 1);
        click(a, R.id.nq_btn_send);
        assertEquals("აირჩიე ტრანსპორტირების დასრულების ადგილი", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_promo).performClick();
        pick(a, "Klients_df", 0);
        assertEquals("ქ. ქუთაისი. თბილისი, საწყობი 1\nქ. ქუთაისი. ბათუმი, მაღაზია 3", text(a, R.id.txt_ob));
        // Saving with no quantity leaves send enabled, keeps the server at 3 waybills and stores
        // no par_1 14 row.
        click(a, R.id.nq_btn_save);
        assertTrue(a.findViewById(R.id.nq_btn_send).isEnabled());
        assertEquals(3, srv.waybills().size());
        assertEquals(0, d.get_zedds(14).size());
    }

    @Test
    public void aRefusedSendCanBeTriedAgain() throws Exception {
        // With un_id "0" the send is refused and the button stays enabled; after un_id becomes
        // 731, the same screen sends on the next press.
        Jobs.prefs().edit().putString("un_id", "0").commit();
        New_Zednadebi a = transfer(main(), "4", "10", R.id.nq_btn_send);
        assertTrue(a.findViewById(R.id.nq_btn_send).isEnabled());
        Jobs.prefs().edit().putString("un_id", "731").commit();
        click(a, R.id.nq_btn_send);
        assertEquals("ზედნ. № " + last(srv).number, a.getTitle());
    }

    @Test
    public void aRotatedTransferKeepsItsPointsAndLines() throws Exception {
        m = main();
        m.findViewById(R.id.x_bt_new_sh).performClick();
        // Built through a controller so that recreate() can rotate the very screen the user filled
        // in.
        ActivityController<New_Zednadebi> c = Robolectric.buildActivity(New_Zednadebi.class, shadowOf(m).getNextStartedActivity()).setup();
        New_Zednadebi a = c.get();
        a.findViewById(R.id.btn_call_clients).performClick();
        pick(a, "Klients_df", 1);
        a.findViewById(R.id.btn_promo).performClick();
        pick(a, "Klients_df", 0);
        ok(qty(a, "Goods_m_df", 0, "4"));
        // After recreation and idle, both points and the line must survive: 4 units at 2.5 give
        // the 10.0 in the title.
        a = c.recreate().get();
        idle();
        assertEquals("თბილისი, საწყობი 1\nბათუმი, მაღაზია 3", text(a, R.id.txt_ob));
        assertEquals("სულ თანხით: 10.0", a.getTitle());
        click(a, R.id.nq_btn_send);
        assertEquals("ზედნ. № " + last(srv).number, a.getTitle());
    }

    @Test
    public void theTransportWaybillCarriesTheTruckStockAndIsSentAsType4() throws Exception {
        // Truck stock of 48 × 0.8 = 38.4 plus 20 × 2.5 = 50 makes the 88.4 total the title shows
        // on open.
        stock(1, 48, 0.8);
        stock(2, 20, 2.5);
        New_Zednadebi a = satr(main(), R.id.rb_1);
        assertEquals("სულ თანხით: 88.4", a.getTitle());
        a.findViewById(R.id.btn_call_clients).performClick();
        AlertDialog s = dialog(a, "Satransp_mis_df");
        type(s, R.id.t_st_mdzg, "01001011111");
        // Looks the driver's number up on rs.ge; idle lets the reply fill the name before the car
        // number is typed.
        s.findViewById(R.id.bt_call_rsge).performClick();
        Jobs.idle();
        type(s, R.id.t_st_car, "BB-002-BB");
        ok(s);
        assertEquals("მისამ.: თბილისი, საწყობი 1 (BB-002-BB) მძღოლი: 01001011111 - გიორგი ბერიძე", text(a, R.id.txt_ob));
        // Entered quantities are added to the truck stock, and a negative one lowers it: sugar 20
        // + 5 = 25 at 2.5 is 62.5 and water 48 − 8 = 40 at 0.8 is 32, giving 94.5.
        ok(qty(a, "Goods_st_df", 0, "5"));
        ok(qty(a, "Goods_st_df", 1, "-8"));
        assertEquals("სულ თანხით: 94.5", a.getTitle());
        click(a, R.id.nq_btn_send);
        RsGeServer.Waybill w = last(srv);
        assertEquals("ზედნ. № " + w.number, a.getTitle());
        assertEquals("4 01001011111 BB-002-BB თბილისი, საწყობი 1", w.type + " " + w.driverTin + " " + w.carNumber + " " + w.startAddress);
        assertEquals("4860001000017 40.0, 4860001000024 25.0", w.goods.get(0).barCode + " " + w.goods.get(0).qty + ", "
                + w.goods.get(1).barCode + " " + w.goods.get(1).qty);
        // The rs.ge id of the transport waybill is kept so it can be read back through
        // get_satr_id().
        assertEquals(w.id, d.get_satr_id());
    }

    @Test
    public void transportLinesAreRebuiltPerKindAndTheClearButtonZeroesWhatWasEntered() throws Exception {
        stock(1, 48, 0.8);
        m = main();
        New_Zednadebi a = satr(m, R.id.rb_1);
        // Six units entered under rb_1 must show up in the rb_3 list as stock 0.0 plus 6.0.
        ok(qty(a, "Goods_st_df", 0, "6"));
        a.finish();
        a = satr(m, R.id.rb_3);
        ListView lv = a.findViewById(R.id.list_x);
        assertEquals("შაქარი (4860001000024) | სულ: 0.0+6.0=6.0", row(lv, 0));
        assertEquals("წყალი 0.5ლ (4860001000017) | ნაშთი: 48.0", row(lv, 1));
        // Clearing resets the sugar row to bare stock, and the stored par 13 line ends with raod +
        // tanxit equal to 0.
        clear(a);
        assertEquals("შაქარი (4860001000024) | ნაშთი: 0.0", row(lv, 0));
        Goods1 g = d.get_goods(13, 0, 0, "").get(0);
        assertEquals(0.0, g.getRaod() + g.getTanxit(), 0);
        a.finish();
        // Under rb_2 the water row shows stock 0.0, not the 48 seen under rb_3, so lines are built
        // per kind; the send that follows adds no waybill.
        a = satr(m, R.id.rb_2);
        lv = a.findViewById(R.id.list_x);
        assertEquals("წყალი 0.5ლ (4860001000017) | ნაშთი: 0.0", row(lv, 1));
        click(a, R.id.nq_btn_send);
        assertEquals(3, srv.waybills().size());
    }

    @Test
    public void aReturnAgainstWhatRsGeSaysWasSoldLowersTheClientsDebt() throws Exception {
        // A sale registered on rs.ge today, which the return list offers as the sold quantities
        // checked below.
        srv.addWaybill(2, 1, "12345678910", "206322102", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "T11:00:00")
                .addGoods("4860001000024", "შაქარი", 2, 5, 2.5).addGoods("4860001000017", "წყალი 0.5ლ", 1, 6, 0.8);
        // Each returns test turns dabr_knt on before opening the return screen.
        Jobs.prefs().edit().putBoolean("dabr_knt", true).commit();
        New_Zednadebi a = open(main(), R.id.x_bt_newdb);
        pick(a, "Klients_df", 2);
        ok(dialog(a, "MyDateTimepicker"));
        ListView lv = a.findViewById(R.id.list_x);
        assertEquals("შაქარი (4860001000024) | გაწერილი: 5.0", row(lv, 0));
        assertEquals("წყალი 0.5ლ (4860001000017) | გაწერილი: 18.0", row(lv, 1));
        // Nine exceeds the 5.0 sold, so the dialog refuses with a toast and resets its field to
        // 0.0 before 3 is typed.
        AlertDialog q = qty(a, "Goods_m_df", 0, "9");
        assertEquals("არასაკმარისი ნაშთი", ShadowToast.getTextOfLatestToast());
        assertEquals("0.0", text(q, R.id.txt_raod));
        type(q, R.id.txt_raod, "3");
        ok(q);
        ok(qty(a, "Goods_m_df", 1, "10"));
        // Three sugar at 2.5 is 7.5, and ten water at 0.8 is 8, giving 15.5.
        assertEquals("სულ თანხით: 15.5", a.getTitle());
        click(a, R.id.nq_btn_send);
        RsGeServer.Waybill w = last(srv);
        assertEquals("ზედნ. № " + w.number, a.getTitle());
        // A return goes out as type 5 to the buyer, carried from the client's address to the
        // warehouse.
        assertEquals("5 206322102 ქუთაისი, ბაზარი 5 -> თბილისი, საწყობი 1 15.5", w.type + " " + w.buyerTin + " "
                + w.startAddress + " -> " + w.endAddress + " " + (w.goods.get(0).amount + w.goods.get(1).amount));
        // After the send the client's debt stands at 84.5, and no pending return client or par 18
        // line is left.
        for (Klient_ob k : d.get_Klients(0))
            if (k.getID() == client) assertEquals(84.5, k.getVali(), 0.001);
        assertEquals(0, d.get_db_knt_zd());
        assertEquals(0, d.get_goods(18, 0, 0, "").size());
    }

    @Test
    public void aReturnWithoutAClientYetTakesSearchAndClear() throws Exception {
        Jobs.prefs().edit().putBoolean("dabr_knt", true).commit();
        New_Zednadebi a = open(main(), R.id.x_bt_newdb);
        ((SearchView) a.findViewById(R.id.fnd_txt)).setQuery("შაქ", false);
        clear(a);
        assertEquals(0, ((ListView) a.findViewById(R.id.list_x)).getAdapter().getCount());
    }

    @Test
    public void theReturnsClientIsKeptForTheNextVisitUntilCleared() throws Exception {
        Jobs.prefs().edit().putBoolean("dabr_knt", true).commit();
        m = main();
        New_Zednadebi a = open(m, R.id.x_bt_newdb);
        pick(a, "Klients_df", 2);
        ok(dialog(a, "MyDateTimepicker"));
        ok(qty(a, "Goods_m_df", 0, "2"));
        // After nq_btn_mimd the list's first row is the water line; the sugar line with its
        // entered 2 is no longer at the top.
        click(a, R.id.nq_btn_mimd);
        assertEquals("წყალი 0.5ლ (4860001000017) | გაწერილი: 12.0", row(a.findViewById(R.id.list_x), 0));
        a.finish();
        // Reopening skips the client picker and restores the kept client and total; only clear
        // drops them, after which the picker shows again.
        a = open(m, R.id.x_bt_newdb);
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("Klients_df"));
        assertEquals("შპს კლიენტი (206322102)\nქუთაისი, ბაზარი 5", text(a, R.id.txt_ob));
        assertEquals("სულ თანხით: 1.6", a.getTitle());
        clear(a);
        assertEquals(0, ((ListView) a.findViewById(R.id.list_x)).getAdapter().getCount());
        assertEquals(0, d.get_db_knt_zd());
        a.finish();
        a = open(m, R.id.x_bt_newdb);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("Klients_df") != null);
    }

    /** A row view that showed a line registered on rs.ge (bold) shows the next goods unbolded. */
    @Test
    public void aReusedRowShowsAnUnregisteredLineInTheNormalFace() throws Exception {
        // The second line is sent with no quantity, then the stored transfer is reopened by its
        // sh_zedd id.
        transfer(main(), "4", "", R.id.nq_btn_send);
        New_Zednadebi a = open(new Intent(RuntimeEnvironment.getApplication(), New_Zednadebi.class).putExtra("par_1", 14)
                .putExtra("key_zd", (long) num("SELECT _id FROM sh_zedd")));
        ListView lv = a.findViewById(R.id.list_x);
        View v = lv.getAdapter().getView(0, null, lv);
        assertEquals(Typeface.BOLD, ((TextView) v.findViewById(R.id.txt_1)).getTypefaceStyle());
        // Passing v back as convertView checks that the adapter resets the bold face on a reused
        // row.
        v = lv.getAdapter().getView(1, v, lv);
        assertEquals(Typeface.NORMAL, ((TextView) v.findViewById(R.id.txt_1)).getTypefaceStyle());
    }

    /** The unit button of the goods dialog labels the stock in boxes. */
    @Test
    public void theUnitButtonLabelsTheStockInBoxes() throws Exception {
        New_Zednadebi a = open(main(), R.id.x_bt_new_sh);
        // Opens the quantity dialog with an empty entry, then switches the unit to boxes.
        AlertDialog q = qty(a, "Goods_m_df", 0, "");
        q.findViewById(R.id.btn_kuti).performClick();
        assertEquals("ნაშთი: 0 ყუთი", text(q, R.id.txt_2));
    }

    /** With no points on the device the point picker opens empty and takes a search. */
    @Test
    public void anEmptyPointPickerTakesASearch() throws Exception {
        sql("DELETE FROM klients");
        New_Zednadebi a = open(main(), R.id.x_bt_new_sh);
        a.findViewById(R.id.btn_call_clients).performClick();
        AlertDialog k = dialog(a, "Klients_df");
        ((SearchView) k.findViewById(R.id.fnd_txt)).setQuery("ს", false);
        assertTrue(k.isShowing());
    }

    /** The screen on a device where reading the settings takes a couple of milliseconds. */
    public static class SlowZednadebi extends New_Zednadebi {
        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // getSharedPreferences declares no checked exception, so the interrupt is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
            return super.getSharedPreferences(name, mode);
        }
    }

    /** Confirming the returns date as offered (90 days back) keeps 90 days for the next visit. */
    @Test
    public void theReturnsDateConfirmedAsOfferedKeepsItsDayCount() throws Exception {
        Jobs.prefs().edit().putBoolean("dabr_knt", true).commit();
        m = main();
        m.findViewById(R.id.x_bt_newdb).performClick();
        // Starts the subclass with the intent MainActivity fired, so the delayed reads apply to
        // the return flow.
        SlowZednadebi a = build(SlowZednadebi.class, shadowOf(m).getNextStartedActivity());
        pick(a, "Klients_df", 2);
        ok(dialog(a, "MyDateTimepicker"));
        assertEquals(90, Jobs.prefs().getInt("def_dabr_days", 0));
    }
}
