/*
 * Robolectric tests of the Satransp_rs waybill browser against the RsGeServer stub. Each test
 * opens the screen with a type extra and confirms a date in the MyDateTimepicker dialog. It then
 * checks the listed Satransp1 rows, the detail view, the download into st_zedd, t_qseli and
 * t_zedd, and the Satr_rs_sia_fr context actions. Results are read both on the stub's waybills and
 * in the toasts shown. day, open, rows and row are static so that RsGeJobsTest reuses the same
 * steps. SlowSatransp_rs delays every settings read to check that the picked day count is still
 * stored.
 */
package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.ge.mgs.distribucB.fragment.Satr_rs_sia_fr;
import app.ge.mgs.distribucB.ob.Satransp1;
import app.ge.mgs.distribucb.R;
import stub.RsGeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** J24 and J25: the rs.ge waybill browser, from the date picker to list, detail and actions. */
@RunWith(RobolectricTestRunner.class)
public class Satransp_rsTest {
    RsGeServer srv;
    /**
     * Browser under test. It is set by open(int) or assigned directly, then read by list and
     * context.
     */
    Satransp_rs a;

    @Before
    public void start() throws Exception {
        Jobs.inStep();
        srv = Jobs.rsge();
    }

    @After
    public void stop() {
        srv.stop();
    }

    /**
     * Formats the date back days before today as yyyy-MM-dd in the default time zone. For example,
     * day(0) is today, and tests append a time such as T12:00:00.
     */
    static String day(int back) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -back);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Starts the browser as its callers do, picks the date daysBack days ago and returns the list. */
    static Satransp_rs open(Intent i, int daysBack) {
        // setup runs the activity up to resume, after which the date picker dialog must be
        // showing. The chosen day is set on its DatePicker before OK.
        Satransp_rs a = Robolectric.buildActivity(Satransp_rs.class, i).setup().get();
        AlertDialog d = Jobs.dialog(a, "MyDateTimepicker");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysBack);
        ((DatePicker) d.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        Jobs.ok(d);
        return a;
    }

    private ListView open(int type) {
        // Every browser opened through this overload picks today, daysBack 0.
        a = open(new Intent(RuntimeEnvironment.getApplication(), Satransp_rs.class).putExtra("type", type), 0);
        return list();
    }

    private ListView list() {
        return a.findViewById(R.id.list_x);
    }

    /** The waybills shown (the list's last row is the totals footer). */
    static int rows(ListView l) {
        // The adapter counts the totals footer as its last row, so one is subtracted; an adapter
        // holding only the footer gives 0.
        return l.getAdapter().getCount() - 1;
    }

    static Satransp1 row(ListView l, int pos) {
        return (Satransp1) l.getAdapter().getItem(pos);
    }

    private void context(int item, final int pos) {
        // Context actions go to the fragment tagged Satr_rs_sia_fr.ITEM_ID. Idling afterwards lets
        // the server call and its toast finish before the asserts.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(Satr_rs_sia_fr.ITEM_ID);
        f.onContextItemSelected(Jobs.ctxItem(item, pos));
        Jobs.idle();
    }

    @Test
    public void aTransportWaybillIsListedShownAndDownloadedIntoTheTruck() {
        srv.addWaybill(4, 1, "12345678910", "", day(5) + "T08:00:00");
        // The waybill is dated 5 days back while the picker is set 2 days back, and it is still
        // listed once.
        a = open(new Intent(RuntimeEnvironment.getApplication(), Satransp_rs.class).putExtra("type", 4), 2);
        ListView l = list();
        assertEquals(1, rows(l));
        assertEquals("გიორგი ბერიძე", row(l, 0).getDr_nm1());
        assertEquals("AA-001-AA", row(l, 0).getCar1());
        long id = row(l, 0).getId1();

        l.performItemClick(null, 0, 0);
        Jobs.idle();
        // The detail view is titled with the stub waybill's number.
        assertEquals("ზედნ. №" + srv.waybill(id).number, a.getTitle());
        assertEquals("მძღ.: გიორგი ბერიძე", Jobs.text(a, R.id.text3));
        assertEquals("საქონლის სია", Jobs.text(a, R.id.text0));
        // text0 toggles the detail between its goods list and the sub-waybill list, which holds
        // one row here.
        a.findViewById(R.id.text0).performClick();
        assertEquals("ზედნადებები", Jobs.text(a, R.id.text0));
        assertEquals(1, rows(a.findViewById(R.id.content_frame_fr)));

        // The download fills st_zedd row 1 with this waybill's id and car. It also fills truck row
        // 1 in t_qseli (Zd_id 0) with 48 of the first bar code. Finally it fills t_zedd row 1 with
        // a type-6 document for the client, holding a quantity-12 line with status 1.
        Jobs.click(a, R.id.bt1);
        assertEquals("ჩამოტვირთვა დასრულდა", ShadowToast.getTextOfLatestToast());
        Cursor c = Jobs.db().rawQuery("SELECT rsge,car,dr_nm FROM st_zedd WHERE _id=1", null);
        c.moveToFirst();
        assertEquals(id, c.getLong(0));
        assertEquals("AA-001-AA", c.getString(1));
        c = Jobs.db().rawQuery("SELECT q.QUANTITY,g.BAR_CODE FROM t_qseli q JOIN goods g ON q.key_p=g._id WHERE q._id=1 AND q.Zd_id=0", null);
        c.moveToFirst();
        assertEquals(48, c.getDouble(0), 0);
        assertEquals("4860001000017", c.getString(1));
        c = Jobs.db().rawQuery("SELECT z.type1,z.W_NUMBER,k.sn,q.QUANTITY FROM t_zedd z JOIN klients k ON z.key_m=k._id "
                + "JOIN t_qseli q ON q.Zd_id=z._id AND q.STATUS=1 WHERE z._id=1", null);
        c.moveToFirst();
        assertEquals(6, c.getInt(0));
        assertEquals("100000003", c.getString(1));
        assertEquals("206322102", c.getString(2));
        assertEquals(12, c.getDouble(3), 0);
    }

    @Test
    public void aSubWaybillWithASpaceAfterTheClientMarkInItsCommentIsDownloadedToo() {
        // Sub-waybill index 2 of the stub's defaults gets a space after the client mark in its
        // comment, and the client must still be resolved.
        srv.waybills().get(2).comment = "ობ: 1";
        ListView l = open(4);
        l.performItemClick(null, 0, 0);
        Jobs.idle();
        Jobs.click(a, R.id.bt1);
        assertEquals("ჩამოტვირთვა დასრულდა", ShadowToast.getTextOfLatestToast());
        assertEquals("206322102", Jobs.str("SELECT k.sn FROM t_zedd z JOIN klients k ON z.key_m=k._id WHERE z._id=1"));
    }

    @Test
    public void aSubWaybillWithoutABeginDateIsNotReportedAsDownloaded() {
        // An empty begin date on the sub-waybill makes saving fail, so the save-error toast
        // replaces the download message.
        srv.waybills().get(2).beginDate = "";
        ListView l = open(4);
        l.performItemClick(null, 0, 0);
        Jobs.idle();
        Jobs.click(a, R.id.bt1);
        assertEquals("შეცდომა მონაცემთა შენახვისას", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownWaybillsAreActivatedDeletedClosedAndCancelled() throws Exception {
        RsGeServer.Waybill w1 = srv.addWaybill(1, 0, "12345678910", "", day(0) + "T11:00:00");
        w1.driverName = "გიორგი ბერიძე";
        RsGeServer.Waybill w2 = srv.addWaybill(2, 0, "12345678910", "206322102", day(0) + "T11:00:00");
        RsGeServer.Waybill w5 = srv.addWaybill(5, 1, "12345678910", "206322102", day(0) + "T11:00:00");
        w5.startAddress = "ბათუმი";
        RsGeServer.Waybill w6 = srv.addWaybill(6, 1, "12345678910", "404400400", day(0) + "T12:00:00");
        RsGeServer.Waybill sub = srv.waybills().get(2); // defaults' sub-waybill to the client

        ListView l = open(1);
        assertEquals("გიორგი ბერიძე", row(l, 0).getDr_nm1());
        // Item 2 on the type-1 waybill activates it: the stub status becomes 1, and the reloaded
        // row shows the waybill's number.
        context(2, 0);
        assertEquals(1, w1.status);
        assertEquals(w1.number, row(list(), 0).getZd_nom1());

        open(2);
        // Item 5 deletes the only type-2 waybill. The reloaded list is empty, so a toast is shown
        // and no adapter is set.
        context(5, 0);
        assertNull(srv.waybill(w2.id));
        assertEquals("ჩანაწერები ვერ მოინახა", ShadowToast.getTextOfLatestToast());
        assertNull(list().getAdapter());

        l = open(5);
        assertEquals("ბათუმი", row(l, 0).getCar1());
        // Item 3 closes the type-5 waybill, and status 2 appears both on the stub and in the
        // reloaded row.
        context(3, 0);
        assertEquals(2, w5.status);
        assertEquals(2, row(list(), 0).getStatus1());

        // a search narrows the list; the action takes the waybill shown, not the first of the whole list
        l = open(6);
        assertEquals(w6.id, row(l, 0).getId1());
        ((SearchView) a.findViewById(R.id.fnd_txt)).setQuery("კლიენტი", false);
        // The filtered result is waited for until at most one waybill row remains.
        Jobs.until(() -> rows(list()) <= 1);
        assertEquals(sub.id, row(l, 0).getId1());
        // Item 4 on the filtered row cancels the sub-waybill, setting status -2, while w6 keeps
        // status 1.
        context(4, 0);
        assertEquals(-2, sub.status);
        assertEquals(1, w6.status);
    }

    @Test
    public void refusalsShowTheServicesErrorText() {
        RsGe_my r = new RsGe_my(RuntimeEnvironment.getApplication());
        r.setReturn((m, t, s, o) -> { });
        // The error codes are fetched first with an empty callback, so that the later refusals can
        // show the service's text on the second line of the toast.
        r.get_error_codes();
        Jobs.idle();
        open(6);
        // On type 6 the stub refuses both activation (item 2) and deletion (item 5), and each
        // toast carries its own first line.
        context(2, 0);
        assertEquals("ზედნადების გააქტიურება ვერ მოხერხდა\nზედნადების სტატუსი ამის საშუალებას არ იძლევა",
                ShadowToast.getTextOfLatestToast());
        context(5, 0);
        assertEquals("ზედნადების წაშლა ვერ მოხერხდა\nზედნადების სტატუსი ამის საშუალებას არ იძლევა",
                ShadowToast.getTextOfLatestToast());

        // a listed waybill deleted elsewhere meanwhile
        RsGeServer.Waybill w = srv.addWaybill(2, 0, "12345678910", "206322102", day(0) + "T11:00:00");
        ListView l = open(2);
        // The waybill is deleted through RsGe_my after it was listed, so opening its row shows a
        // toast instead of a detail.
        r.del_waybill(w.id);
        Jobs.idle();
        l.performItemClick(null, 0, 0);
        Jobs.idle();
        assertEquals("ზედნადები ვერ მოიძებნა", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incomingWaybillsAreConfirmedAndRejected() {
        RsGeServer.Waybill ret = srv.addWaybill(5, 1, "206322102", "12345678910", day(0) + "T12:00:00");
        ret.endAddress = "თბილისი, საწყობი 1";
        ret.addGoods("4860001000017", "წყალი 0.5ლ", 1, 2, 0.8);
        srv.addWaybill(2, 0, "404400400", "12345678910", day(0) + "T12:00:00");
        srv.addWaybill(2, -2, "404400400", "12345678910", day(0) + "T12:00:00");

        // Type 10 lists waybills sent to this tax id. Two rows are expected, with the return from
        // the client first.
        ListView l = open(10);
        assertEquals(2, rows(l));
        assertEquals("შპს კლიენტი", row(l, 0).getDr_nm1());
        assertEquals("თბილისი, საწყობი 1", row(l, 0).getCar1());
        // The return's total is its goods line negated: 2 x 0.8 = 1.6, shown as -1.6.
        assertEquals(-1.6, row(l, 0).getTanxit1(), 1e-9);
        assertEquals("404400400", row(l, 1).getDr_sn1());

        // Item 6 confirms the waybill at position 1, so its row shows confirmed 1.
        context(6, 1);
        assertEquals("ზედნადები დადასტურდა", ShadowToast.getTextOfLatestToast());
        assertEquals(1, row(list(), 1).getConfirmed1());
        // Item 7 rejects the return at position 0, setting -1 on the stub and in the reloaded row.
        context(7, 0);
        assertEquals("ზედნადები უარყოფილია", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, ret.isConfirmed);
        assertEquals(-1, row(list(), 0).getConfirmed1());
    }

    /** The browser on a device where reading the settings takes a couple of milliseconds. */
    public static class SlowSatransp_rs extends Satransp_rs {
        /**
         * Sleeps 2 ms before every settings read. An interrupt is rethrown unchecked because the
         * override cannot declare the checked exception.
         */
        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return super.getSharedPreferences(name, mode);
        }
    }

    /** A client's history picked 3 days back opens 3 days back the next time. */
    @Test
    public void aClientsHistoryKeepsTheDayCountPicked() {
        // Started with type 0 and a client's tax id, so the browser shows that client's history.
        a = Robolectric.buildActivity(SlowSatransp_rs.class, new Intent().putExtra("type", 0).putExtra("key_kl", "206322102"))
                .setup().get();
        AlertDialog d = Jobs.dialog(a, "MyDateTimepicker");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -3);
        ((DatePicker) d.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        Jobs.ok(d);
        // Picking a day 3 back stores 3 under ist_interval, even though every settings read is
        // delayed.
        assertEquals(3, Jobs.prefs().getInt("ist_interval", 0));
    }

    /**
     * J25 with the returns lookup on: a long press on the totals, or on the sub-waybill list,
     * opens no menu; on a goods line it does.
     */
    @Test
    public void onlyAGoodsLineOffersTheReturnsLookup() {
        // The serv flag turns on the returns lookup offered by the long-press menu.
        Jobs.prefs().edit().putBoolean("serv", true).commit();
        srv.addWaybill(2, 1, "404400400", "12345678910", day(0) + "T12:00:00").addGoods("4860001000017", "წყალი 0.5ლ", 1, 2, 0.8);
        ListView l = open(10);
        // A long press on the footer, at position rows(l), opens no menu.
        assertNull(Jobs.longPress(l, rows(l)));
        l.performItemClick(null, 0, 0);
        Jobs.idle();
        // The first toggle shows a list whose row at position 0 has no menu.
        a.findViewById(R.id.text0).performClick();
        Jobs.idle();
        assertEquals("ზედნადებები", Jobs.text(a, R.id.text0));
        ListView g = a.findViewById(R.id.content_frame_fr);
        assertNull(Jobs.longPress(g, 0));
        // Toggling back to goods, the line at position 0 gets a menu while position 1, past the
        // single goods line, does not.
        a.findViewById(R.id.text0).performClick();
        Jobs.idle();
        assertNull(Jobs.longPress(g, 1));
        assertNotNull(Jobs.longPress(g, 0));
    }
}
