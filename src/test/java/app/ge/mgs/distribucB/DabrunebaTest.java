package app.ge.mgs.distribucB;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.ge.mgs.distribucB.fragment.Dabrun_det_fr;
import app.ge.mgs.distribucB.fragment.Dabrun_sia_fr;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucb.R;
import stub.RsGeServer;

import static app.ge.mgs.distribucB.Jobs.*;
import static app.ge.mgs.distribucB.SalesData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DabrunebaTest {
    RsGeServer rs;
    MainActivity m;

    @Before
    public void setUp() throws Exception {
        // Must come first: it resets the app's database to an empty file and makes AsyncTasks run
        // on the calling thread, so the saves below are in place before any list loads.
        Jobs.inStep();
        rs = Jobs.rsge();
        route();
        m = main();
        // Two returns, kl1 with 10 WATER and kl2 with 2 SUGAR; every test's list starts with these
        // two rows.
        ret(kl1, WATER, "10");
        ret(kl2, SUGAR, "2");
        // Only asks for the returns screen; each test builds it from the intent this click leaves
        // on m, either with a controller or through next.
        m.findViewById(R.id.x_bt_dabr).performClick();
    }

    /** Saves a return of one line for client kl. */
    private void ret(long kl, String bc, String qty) {
        New_Dabrun d = open(New_Dabrun.class, 0, kl, -1);
        line(d, bc, qty, null);
        // The save button writes the return locally, and the screen is finished before the next
        // ret opens another one.
        d.findViewById(R.id.nq_btn_save).performClick();
        d.finish();
    }

    /**
     * fragment idles the looper before the tag lookup, so a pending fragment transaction has been
     * committed.
     */
    private Dabrun_sia_fr list(Dabruneba a) {
        return (Dabrun_sia_fr) fragment(a, "Dabrun_sia_fr");
    }

    @Test
    public void aReturnIsListedShownAndEditedFromItsCard() {
        // A controller rather than next, so the test can pause, resume and recreate the same
        // activity later.
        ActivityController<Dabruneba> c = Robolectric.buildActivity(Dabruneba.class, shadowOf(m).getNextStartedActivity()).setup();
        Dabrun_sia_fr f = list(c.get());
        ListView lv = f.getView().findViewById(R.id.list_x);
        // One row per saved return.
        assertEquals(2, f.adapt1.getCount());
        assertEquals("სულ საქონელი: 13 თანხა: 0", footer(lv));
        // Row 1 is kl1's return: its card shows that client, and its single line holds the 10
        // checked below.
        click(lv, 1);
        Dabrun_det_fr d = (Dabrun_det_fr) fragment(c.get(), "Dabrun_det_fr");
        assertEquals("შპს კლიენტი (206322102)", text(d.getView(), R.id.text2));
        // The card's total for the 10 WATER line; after the edit to 20 it doubles to 16.
        assertEquals("სულ თანხით: 8", footer((ListView) d.getView().findViewById(R.id.content_frame_fr)));

        d.getView().findViewById(R.id.bt1).performClick();
        New_Dabrun n = next(c.get(), New_Dabrun.class);
        // nq_btn_mimd brings back the return's existing lines: only the WATER line with 10.
        n.findViewById(R.id.nq_btn_mimd).performClick();
        ListView gl = n.findViewById(R.id.list_x);
        assertEquals(1, gl.getAdapter().getCount());
        assertEquals(10, ((Goods1) gl.getAdapter().getItem(0)).getRaod(), 0);
        line(n, WATER, "20", null);
        n.findViewById(R.id.nq_btn_save).performClick();
        n.finish();
        // Saving the edit sets kl1's debt to -16, the negated 16 the card then shows for the
        // edited return.
        assertEquals(-16, debt(kl1), 0.001);

        // Pausing and resuming reloads the card, which must now carry the edited total.
        c.pause().resume();
        d = (Dabrun_det_fr) fragment(c.get(), "Dabrun_det_fr");
        assertEquals("სულ თანხით: 16", footer((ListView) d.getView().findViewById(R.id.content_frame_fr)));
        // Back leaves the card for the list, whose goods total has followed the edit too.
        c.get().onBackPressed();
        assertEquals("სულ საქონელი: 21 თანხა: 0", footer((ListView) list(c.get()).getView().findViewById(R.id.list_x)));
    }

    @Test
    public void aReturnIsClosedOnlyWhenActiveAndDeletedOnlyWhenLocalOrCancelled() {
        // next asserts that the started intent is for Dabruneba, then builds it.
        Dabruneba a = next(m, Dabruneba.class);
        Dabrun_sia_fr f = list(a);
        // Item 7 (close) and item 4 (cancel) are refused while row 1 has not been uploaded.
        f.onContextItemSelected(ctxItem(7, 1));
        assertEquals("აუტვირთავი ზედნადები ვერ დასრულდება", ShadowToast.getTextOfLatestToast());
        f.onContextItemSelected(ctxItem(4, 1));
        assertEquals("აუტვირთავი ზედნადები ვერ გაუქმდება", ShadowToast.getTextOfLatestToast());
        // Item 3 uploads row 1; its reply is only delivered once the looper idles.
        f.onContextItemSelected(ctxItem(3, 1));
        Jobs.idle();
        assertEquals("ზედნადები აიტვირთა", ShadowToast.getTextOfLatestToast());
        Cur_zedd_ob up = (Cur_zedd_ob) f.adapt1.getItem(1);
        assertEquals(5, rs.waybill(up.getRsge()).type);
        assertEquals(rs.waybill(up.getRsge()).number, up.getZd_nom1());
        // A second upload, and a delete of an uploaded return, are both refused.
        f.onContextItemSelected(ctxItem(3, 1));
        assertEquals("ზედნადები უკვე ატვირთულია", ShadowToast.getTextOfLatestToast());
        f.onContextItemSelected(ctxItem(5, 1));
        assertEquals("ატვირთული ზედნადების წაშლა არ შეიძლება. ზედნადები ვერ წაიშლება", ShadowToast.getTextOfLatestToast());

        f.onContextItemSelected(ctxItem(7, 1));
        Jobs.idle();
        assertEquals("ზედნადები დაიხურა", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((Cur_zedd_ob) f.adapt1.getItem(1)).getStatus1());
        assertEquals(2, rs.waybill(up.getRsge()).status);
        f.onContextItemSelected(ctxItem(7, 1));
        assertEquals("მხოლოდ აქტიური ზედნადებებისათვის", ShadowToast.getTextOfLatestToast());

        // Cancelling sets the local status to -2 and brings kl1's debt back to 0.
        f.onContextItemSelected(ctxItem(4, 1));
        Jobs.idle();
        assertEquals("ზედნადები გაუქმდა", ShadowToast.getTextOfLatestToast());
        assertEquals(-2, ((Cur_zedd_ob) f.adapt1.getItem(1)).getStatus1());
        assertEquals(0, debt(kl1), 0.001);
        // Deleting the cancelled return drops it from the list but leaves its db_zedd row with
        // STATUS -3, and the debt stays 0.
        f.onContextItemSelected(ctxItem(5, 1));
        assertEquals(1, f.adapt1.getCount());
        assertEquals(-3, num("SELECT STATUS FROM db_zedd WHERE key_m=?", kl1), 0);
        assertEquals(0, debt(kl1), 0.001);

        // Item 6 on row 0, the kl2 return that was never uploaded, removes it too, leaving no row
        // above STATUS -3.
        f.onContextItemSelected(ctxItem(6, 0));
        assertEquals(0, f.adapt1.getCount());
        assertEquals(0, num("SELECT count(*) FROM db_zedd WHERE STATUS>-3"), 0);
    }

    /** Rotated on a card, the screen lists the returns again; a card opened from that list takes an edit back to it. */
    @Test
    public void aRotatedScreenListsAgainAndTakesAnEdit() {
        ActivityController<Dabruneba> c = Robolectric.buildActivity(Dabruneba.class, shadowOf(m).getNextStartedActivity()).setup();
        // Opens row 1's card, then recreates the activity as a rotation does.
        click((ListView) list(c.get()).getView().findViewById(R.id.list_x), 1);
        c.recreate();
        // After the rotation the card is gone and the list is shown again.
        assertNull(fragment(c.get(), "Dabrun_det_fr"));
        click((ListView) list(c.get()).getView().findViewById(R.id.list_x), 1);
        ((Dabrun_det_fr) fragment(c.get(), "Dabrun_det_fr")).getView().findViewById(R.id.bt1).performClick();
        New_Dabrun n = next(c.get(), New_Dabrun.class);
        n.findViewById(R.id.nq_btn_mimd).performClick();
        line(n, WATER, "20", null);
        n.findViewById(R.id.nq_btn_save).performClick();
        n.finish();
        // After the edit is saved, the screen is resumed and backed out to the list, whose goods
        // total must match the first test's.
        c.pause().resume();
        c.get().onBackPressed();
        assertEquals("სულ საქონელი: 21 თანხა: 0", footer((ListView) list(c.get()).getView().findViewById(R.id.list_x)));
    }

    /** The list loaded after the screen was left is shown when it comes back. */
    @Test
    public void aListLoadedWhileAwayIsShownOnReturn() {
        // Held before the screen is built, so the list's load task waits in q.
        List<Runnable> q = hold();
        ActivityController<Dabruneba> c = Robolectric.buildActivity(Dabruneba.class, shadowOf(m).getNextStartedActivity()).setup();
        // Stops the screen before anything has run.
        c.pause().stop();
        // Runs the load while the screen is stopped, so its result arrives at a stopped screen.
        ran(q);
        c.restart().start().resume();
        // Also runs any tasks started when the screen came back.
        ran(q);
        assertEquals(2, list(c.get()).adapt1.getCount());
    }

    /**
     * A reply goes to the row its request was made for, though another row is picked or deleted
     * before it comes; the totals follow; a long press on the totals opens no menu.
     */
    @Test
    public void aReplyGoesToItsOwnRowAndTheTotalsFollow() {
        Dabruneba a = next(m, Dabruneba.class);
        Dabrun_sia_fr f = list(a);
        ListView lv = f.getView().findViewById(R.id.list_x);
        // Row 2 lies past the two returns, on the totals row, and a long press there opens no
        // menu.
        assertNull(longPress(lv, 2));
        // Row 0's id and status are kept, to check later that replies meant for row 1 never touch
        // it.
        long other = ((Cur_zedd_ob) f.adapt1.getItem(0)).getId1();
        double st = num("SELECT STATUS FROM db_zedd WHERE _id=?", other);
        // An upload is asked for on row 1, then a pick on row 0 comes before idle delivers the
        // reply; the reply must still land on row 1.
        f.onContextItemSelected(ctxItem(3, 1));
        f.onContextItemSelected(ctxItem(7, 0));
        Jobs.idle();
        assertEquals("ზედნადები აიტვირთა", ShadowToast.getTextOfLatestToast());
        assertTrue(((Cur_zedd_ob) f.adapt1.getItem(1)).getRsge() > 0);
        // The same with a close on row 1 followed by a pick on row 0: row 1 ends closed and row
        // 0's status is unchanged.
        f.onContextItemSelected(ctxItem(7, 1));
        f.onContextItemSelected(ctxItem(4, 0));
        Jobs.idle();
        assertEquals(2, ((Cur_zedd_ob) f.adapt1.getItem(1)).getStatus1());
        assertEquals(st, num("SELECT STATUS FROM db_zedd WHERE _id=?", other), 0);
        // A cancel on row 1 is followed by a delete of row 0 before the reply; the delete moves
        // the cancelled return to position 0, and it must still get its -2 status.
        f.onContextItemSelected(ctxItem(4, 1));
        f.onContextItemSelected(ctxItem(5, 0));
        Jobs.idle();
        assertEquals(1, f.adapt1.getCount());
        assertEquals(-2, ((Cur_zedd_ob) f.adapt1.getItem(0)).getStatus1());
        // The goods total follows the one remaining row, and that row answers a long press with a
        // menu.
        assertEquals("სულ საქონელი: 8 თანხა: 0", footer(lv));
        assertNotNull(longPress(lv, 0));
    }
}
