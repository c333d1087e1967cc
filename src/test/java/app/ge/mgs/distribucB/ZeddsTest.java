package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.fragment.Zedd_sia_fr;
import app.ge.mgs.distribucb.R;
import stub.RsGeServer;

import static app.ge.mgs.distribucB.Jobs.*;
import static app.ge.mgs.distribucB.TransferData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: the internal waybills on the device (Zedds, Zedd_sia_fr, Zedd_det_fr). */
@RunWith(RobolectricTestRunner.class)
public class ZeddsTest {
    RsGeServer srv;
    DB_err d;
    MainActivity m;

    @Before
    public void start() throws Exception {
        Jobs.inStep();
        srv = Jobs.rsge();
        d = seed();
        m = main();
    }

    @After
    public void stop() {
        srv.stop();
    }

    private ActivityController<Zedds> zedds() {
        m.findViewById(R.id.x_bt_shigas).performClick();
        // The click only records the started intent; the activity is built from it by hand, and
        // idle lets the list finish loading before the caller reads rows.
        ActivityController<Zedds> c = Robolectric.buildActivity(Zedds.class, shadowOf(m).getNextStartedActivity()).setup();
        Jobs.idle();
        return c;
    }

    private static Zedd_sia_fr list(Zedds z) {
        return (Zedd_sia_fr) z.getSupportFragmentManager().findFragmentByTag("Zedd_sia_fr");
    }

    private static ListView rows(Zedd_sia_fr f) {
        return f.getView().findViewById(R.id.list_x);
    }

    /** The row's context menu item, as a long press and a pick give it. */
    private static void menu(Zedd_sia_fr f, int id, int pos) {
        f.onContextItemSelected(ctxItem(id, pos));
        Jobs.idle();
    }

    private static int status(String tbl, long id) {
        // tbl is "sh" or "t", so this reads STATUS from sh_zedd or t_zedd by _id.
        return (int) num("SELECT STATUS FROM " + tbl + "_zedd WHERE _id=?", id);
    }

    @Test
    public void internalWaybillsAreListedShownEditedUploadedCancelledAndDeleted() throws Exception {
        transfer(m, "4", "10", R.id.nq_btn_save);
        transfer(m, "1", "2", R.id.nq_btn_save);
        ActivityController<Zedds> c = zedds();
        Zedds z = c.get();
        ListView lv = rows(list(z));
        // Rows run newest first, with the totals row last. Row 1 is the first transfer: 4 sugar at
        // 2.5 plus 10 water at 0.8 = 18. Row 0 is the second: 2.5 + 1.6 = 4.1. So the totals read
        // 22.1.
        View r = lv.getAdapter().getView(1, null, lv);
        assertEquals("საწყობი () -> ბათუმი, მაღაზია 3", text(r, R.id.txt_2) + " -> " + text(r, R.id.txt_3));
        assertEquals("სულ საქონელი: 22.1 თანხა: 22.1", row(lv, 2));

        lv.performItemClick(null, 1, 0);
        View det = fragment(z, "Zedd_det_fr").getView();
        assertEquals("ზედნ. №", z.getTitle());
        assertEquals("თბილისი, საწყობი 1 -> ბათუმი, მაღაზია 3", text(det, R.id.text2) + " -> " + text(det, R.id.text3));
        ListView gl = det.findViewById(R.id.content_frame_fr);
        assertEquals("შაქარი (4860001000024) | 4.0 x 2.5 = 10.0", row(gl, 0));
        assertEquals("სულ თანხით: 18", row(gl, 2));

        det.findViewById(R.id.bt1).performClick();
        New_Zednadebi a = open(shadowOf(z).getNextStartedActivity());
        assertEquals("თბილისი, საწყობი 1\nბათუმი, მაღაზია 3", text(a, R.id.txt_ob));
        ok(qty(a, "Goods_m_df", 0, "6"));
        AlertDialog q = qty(a, "Goods_m_df", 1, "10");
        // A typed price of 1 replaces water's catalogue 0.8, so 10 x 1.0 = 10, and with 6 x 2.5 =
        // 15 the detail's total becomes 25.
        type(q, R.id.txt_price, "1");
        ok(q);
        click(a, R.id.nq_btn_save);
        a.finish();
        // Pausing and resuming the list screen makes the open detail reload from the database; gl
        // is the same ListView, read again after idle.
        c.pause().resume();
        Jobs.idle();
        assertEquals("შაქარი (4860001000024) | 6.0 x 2.5 = 15.0", row(gl, 0));
        assertEquals("წყალი 0.5ლ (4860001000017) | 10.0 x 1.0 = 10.0", row(gl, 1));
        assertEquals("სულ თანხით: 25", row(gl, 2));
        z.onBackPressed();
        Jobs.idle();

        // After back returns to the list, the fragment and its ListView are fetched again.
        Zedd_sia_fr f = list(z);
        lv = rows(f);
        assertEquals("თანხით: 25.00 გადაიხ.: 25.00", text(lv.getAdapter().getView(1, null, lv), R.id.txt_4));
        menu(f, 3, 1);
        assertEquals("ზედნადები აიტვირთა", ShadowToast.getTextOfLatestToast());
        RsGeServer.Waybill w = last(srv);
        assertEquals("1 2 10.0", w.type + " " + w.goods.size() + " " + w.goods.get(1).amount);
        assertTrue(row(lv, 1).startsWith("ზედნ. №" + w.number + " ("));

        db().execSQL("INSERT INTO t_zedd (_id,key_m,STATUS,FULL_AMOUNT,tanxa,key_dg) VALUES (1,?,1,50,0,1)", new Object[]{client});
        menu(f, 4, 1);
        assertEquals("ზედნადები გაუქმდა", ShadowToast.getTextOfLatestToast());
        assertEquals(-2, srv.waybill(w.id).status);
        assertEquals(-2, status("sh", 1));
        assertEquals(1, status("t", 1));

        // Item 5 deletes row 0, leaving one waybill and the totals row.
        menu(f, 5, 0);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(1, d.get_zedds(14).size());
    }

    @Test
    public void theListLeavesOutTheWorkingCopyAndRefusesWhatAWaybillsStateForbids() throws Exception {
        // A quantity typed on a new transfer screen that is never saved leaves a working copy; the
        // list leaves it out and so reports no records.
        ok(qty(open(m, R.id.x_bt_new_sh), "Goods_m_df", 0, "4"));
        zedds();
        assertEquals("ჩანაწერები ვერ მოინახა", ShadowToast.getTextOfLatestToast());

        // Sent rather than saved, this waybill is already uploaded: upload and delete are refused,
        // the first cancel goes through, and the second is refused.
        transfer(m, "4", "10", R.id.nq_btn_send);
        Zedd_sia_fr f = list(zedds().get());
        menu(f, 3, 0);
        assertEquals("ზედნადები უკვე ატვირთულია", ShadowToast.getTextOfLatestToast());
        menu(f, 5, 0);
        assertEquals("ატვირთული ზედნადების წაშლა არ შეიძლება ზედნადები ვერ გაუქმდება", ShadowToast.getTextOfLatestToast());
        menu(f, 4, 0);
        menu(f, 4, 0);
        assertEquals("ზედნადები უკვე გაუმებულია", ShadowToast.getTextOfLatestToast());
        assertEquals(4, srv.waybills().size());
    }

    /**
     * An upload's reply goes to its own row though another is deleted before it comes; the totals
     * follow the delete; a long press on the totals opens no menu.
     */
    @Test
    public void aReplyGoesToItsOwnRowAndTheTotalsFollow() throws Exception {
        transfer(m, "4", "10", R.id.nq_btn_save);
        transfer(m, "1", "2", R.id.nq_btn_save);
        Zedd_sia_fr f = list(zedds().get());
        ListView lv = rows(f);
        // The totals row at index 2 gives no context menu, while a waybill row does.
        assertNull(longPress(lv, 2));
        // The upload of row 1 and the delete of row 0 are both issued before idle, so the upload's
        // reply comes after the rows shift and must land on the new row 0. The totals drop by the
        // deleted 4.1, from 22.1 to 18.
        f.onContextItemSelected(ctxItem(3, 1));
        f.onContextItemSelected(ctxItem(5, 0));
        Jobs.idle();
        assertEquals("ზედნადები აიტვირთა", ShadowToast.getTextOfLatestToast());
        assertTrue(row(lv, 0).startsWith("ზედნ. №" + last(srv).number + " ("));
        assertEquals("სულ საქონელი: 18 თანხა: 18", row(lv, 1));
        assertNotNull(longPress(lv, 0));
    }
}
