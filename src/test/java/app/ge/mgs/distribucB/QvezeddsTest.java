/*
 * Robolectric tests for the sales screens. They cover the Qvezedds list and card fragments, the
 * New_Qvezd editor reached from a card, and payments taken from the client list. Each test starts
 * from Jobs.inStep, a stub rs.ge server, route() and the main activity, then saves one-line sales
 * through sale(). Further work goes through list clicks, the card's edit button and context-menu
 * items. The checks read the list footer, the stub server's waybill status and number, the toasts,
 * and the debts stored in the database.
 */
package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.ge.mgs.distribucB.fragment.Klients_sia_fr;
import app.ge.mgs.distribucB.fragment.Qvez_det_fr;
import app.ge.mgs.distribucB.fragment.Qvez_sia_fr;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Klient_ob;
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
public class QvezeddsTest {
    RsGeServer rs;
    MainActivity m;

    @Before
    public void setUp() throws Exception {
        // The step is reset and the stub server started before route() and the main screen, which
        // every test then builds on.
        Jobs.inStep();
        rs = Jobs.rsge();
        route();
        m = main();
    }

    /** Saves a sale of one line for client kl in goods group dg. */
    private void sale(long kl, int dg, String bc, String qty) {
        // Opens the editor for a new sale for the client and goods group, enters one line with no
        // price of its own, saves it and closes the editor.
        New_Qvezd q = open(New_Qvezd.class, 0, kl, dg);
        line(q, bc, qty, null);
        q.findViewById(R.id.nq_btn_save).performClick();
        q.finish();
    }

    private Qvez_sia_fr list(Qvezedds z) {
        return (Qvez_sia_fr) fragment(z, "Qvez_sia_fr");
    }

    @Test
    public void aSaleOfAGoodsGroupIsListedShownAndEditedInItsGroup() {
        // Juice 2 × 3 = 6 for kl1 in group 2 and water 5 × 0.8 = 4 for kl2 make the footer's 10;
        // the newer sale is listed first, so row 1 is kl1's.
        sale(kl1, 2, JUICE, "2");
        sale(kl2, 1, WATER, "5");
        m.findViewById(R.id.x_bt_zedds).performClick();
        ActivityController<Qvezedds> c = Robolectric.buildActivity(Qvezedds.class, shadowOf(m).getNextStartedActivity()).setup();
        Qvez_sia_fr f = list(c.get());
        ListView lv = f.getView().findViewById(R.id.list_x);
        assertEquals(2, f.adapt1.getCount());
        assertEquals("სულ საქონელი: 10 თანხა: 0", footer(lv));
        click(lv, 1);
        Qvez_det_fr d = (Qvez_det_fr) fragment(c.get(), "Qvez_det_fr");
        assertEquals("შპს კლიენტი (206322102)", text(d.getView(), R.id.text2));
        assertEquals("სულ თანხით: 6", footer((ListView) d.getView().findViewById(R.id.content_frame_fr)));

        // The card's bt1 opens the editor holding the sale's single line of 2; raising it to 3
        // makes kl1's group 2 debt 3 × 3 = 9.
        d.getView().findViewById(R.id.bt1).performClick();
        New_Qvezd q = next(c.get(), New_Qvezd.class);
        ListView gl = q.findViewById(R.id.list_x);
        assertEquals(1, gl.getAdapter().getCount());
        assertEquals(2, ((Goods1) gl.getAdapter().getItem(0)).getRaod(), 0);
        line(q, JUICE, "3", null);
        q.findViewById(R.id.nq_btn_save).performClick();
        q.finish();
        assertEquals(9, num("SELECT vali FROM klients_vl WHERE key_dg=2 AND key_m=?", kl1), 0.001);

        // Pausing and resuming reloads the card to 9, and going back lists 13, which is 9 + 4.
        c.pause().resume();
        Jobs.idle();
        assertEquals("სულ თანხით: 9", footer((ListView) d.getView().findViewById(R.id.content_frame_fr)));
        c.get().onBackPressed();
        assertEquals("სულ საქონელი: 13 თანხა: 0", footer((ListView) list(c.get()).getView().findViewById(R.id.list_x)));
    }

    /** Opens the sale list's first sale in the editor from its card, as the user edits it. */
    private New_Qvezd edit() {
        m.findViewById(R.id.x_bt_zedds).performClick();
        Qvezedds z = next(m, Qvezedds.class);
        click((ListView) list(z).getView().findViewById(R.id.list_x), 0);
        fragment(z, "Qvez_det_fr").getView().findViewById(R.id.bt1).performClick();
        return next(z, New_Qvezd.class);
    }

    @Test
    public void aClientsOwnPriceIsKeptWhenHisSaleIsEditedOnAnUpgradedInstall() throws Exception {
        // A client with sabit=1 gets his own price; an edit at 0.9 must be stored in price_sab
        // under his number even on an older install.
        olderInstall("price_sab");
        sql("UPDATE klients SET sabit=1");
        sale(kl1, 1, WATER, "10");
        line(edit(), WATER, "10", "0.9");
        assertEquals(0.9, num("SELECT price FROM price_sab WHERE key_kl=?", "206322102"), 0.001);
    }

    @Test
    public void aClientsOwnPriceIsOfferedAgainWhenHisPersonalNumberStartsWithZero() {
        // The personal number starts with zero; reopening the editor must still offer the 0.9
        // saved for him.
        sql("UPDATE klients SET sn='01001001001',sabit=1 WHERE _id=" + kl2);
        sale(kl2, 1, WATER, "10");
        line(edit(), WATER, "10", "0.9");
        ListView gl = edit().findViewById(R.id.list_x);
        double offered = 0;
        for (int i = 0; i < gl.getAdapter().getCount(); i++)
            if (((Goods1) gl.getAdapter().getItem(i)).getBar_code().trim().equals(WATER))
                offered = ((Goods1) gl.getAdapter().getItem(i)).getPrice();
        assertEquals(0.9, offered, 0.001);
    }

    @Test
    public void onlyAnUploadedSaleIsCancelledAndOnlyALocalOneDeleted() {
        sale(kl1, 1, WATER, "10");
        sale(kl2, 1, SUGAR, "2");
        m.findViewById(R.id.x_bt_zedds).performClick();
        Qvezedds z = next(m, Qvezedds.class);
        Qvez_sia_fr f = list(z);
        // Menu ids follow the toasts: 3 uploads, 4 cancels and 5 deletes; row 1 is kl1's sale,
        // which has not been uploaded yet.
        f.onContextItemSelected(ctxItem(4, 1));
        assertEquals("აუტვირთავი ზედნადები ვერ გაუქმდება", ShadowToast.getTextOfLatestToast());
        f.onContextItemSelected(ctxItem(3, 1));
        Jobs.idle();
        assertEquals("ზედნადები აიტვირთა", ShadowToast.getTextOfLatestToast());
        Cur_zedd_ob up = (Cur_zedd_ob) f.adapt1.getItem(1);
        // The upload sets status 1 on rs.ge and copies the server's number into the row.
        assertEquals(1, rs.waybill(up.getRsge()).status);
        assertEquals(rs.waybill(up.getRsge()).number, up.getZd_nom1());
        f.onContextItemSelected(ctxItem(3, 1));
        assertEquals("ზედნადები უკვე ატვირთულია", ShadowToast.getTextOfLatestToast());
        f.onContextItemSelected(ctxItem(5, 1));
        assertEquals("ატვირთული ზედნადების წაშლა არ შეიძლება ზედნადები ვერ გაუქმდება", ShadowToast.getTextOfLatestToast());

        // Cancelling sets -2 both in the row and on rs.ge, and brings kl1's debt back to 0; a
        // second cancel is refused.
        f.onContextItemSelected(ctxItem(4, 1));
        Jobs.idle();
        assertEquals("ზედნადები გაუქმდა", ShadowToast.getTextOfLatestToast());
        assertEquals(-2, ((Cur_zedd_ob) f.adapt1.getItem(1)).getStatus1());
        assertEquals(-2, rs.waybill(up.getRsge()).status);
        assertEquals(0, debt(kl1), 0.001);
        f.onContextItemSelected(ctxItem(4, 1));
        assertEquals("ზედნადები უკვე გაუმებულია", ShadowToast.getTextOfLatestToast());

        // Deleting kl2's sale, which was never uploaded, removes its row, leaves STATUS -3 in
        // t_zedd and clears its debt.
        f.onContextItemSelected(ctxItem(5, 0));
        assertEquals(1, f.adapt1.getCount());
        assertEquals(-3, num("SELECT STATUS FROM t_zedd WHERE key_m=?", kl2), 0);
        assertEquals(0, debt(kl2), 0.001);
    }

    @Test
    public void aPaymentFromTheClientListLowersTheDebtAndIsListed() {
        sale(kl1, 1, WATER, "10");
        m.findViewById(R.id.x_bt_address).performClick();
        Klients k = next(m, Klients.class);
        Klients_sia_fr f = (Klients_sia_fr) fragment(k, "Klients_sia_fr");
        // Item 4 on the client list opens the payment dialog with the debt of 10 × 0.8 = 8.0;
        // paying 3 leaves 5, and the client row shows 5 too.
        f.onContextItemSelected(ctxItem(4, 0));
        AlertDialog g = dialog(k, "gadaxda");
        assertEquals("8.0", text(g, R.id.gad_vali));
        type(g, R.id.gad_tanxa, "3");
        ok(g);
        assertEquals(5, debt(kl1), 0.001);
        ListView kl = f.getView().findViewById(R.id.list_x);
        assertEquals(5, ((Klient_ob) kl.getAdapter().getItem(0)).getVali(), 0.001);

        m.findViewById(R.id.x_bt_zedds).performClick();
        Qvezedds z = next(m, Qvezedds.class);
        Qvez_sia_fr q = list(z);
        // The payment is listed as its own row at the top; the footer's second figure sums
        // payments (3), and such a row cannot be uploaded.
        assertEquals("გადახდა", ((Cur_zedd_ob) q.adapt1.getItem(0)).getZd_nom1());
        assertEquals("სულ საქონელი: 8 თანხა: 3", footer((ListView) q.getView().findViewById(R.id.list_x)));
        q.onContextItemSelected(ctxItem(3, 0));
        assertEquals("გადახდის ატვირთვა შეუძლებელია", ShadowToast.getTextOfLatestToast());
    }

    /** Rotated on a card, the screen lists the sales again; a card opened from that list takes an edit back to it. */
    @Test
    public void aRotatedScreenListsAgainAndTakesAnEdit() {
        sale(kl1, 1, WATER, "10");
        m.findViewById(R.id.x_bt_zedds).performClick();
        ActivityController<Qvezedds> c = Robolectric.buildActivity(Qvezedds.class, shadowOf(m).getNextStartedActivity()).setup();
        click((ListView) list(c.get()).getView().findViewById(R.id.list_x), 0);
        // Recreating while a card is shown drops the card and lists the sales again.
        c.recreate();
        assertNull(fragment(c.get(), "Qvez_det_fr"));
        click((ListView) list(c.get()).getView().findViewById(R.id.list_x), 0);
        ((Qvez_det_fr) fragment(c.get(), "Qvez_det_fr")).getView().findViewById(R.id.bt1).performClick();
        New_Qvezd q = next(c.get(), New_Qvezd.class);
        line(q, WATER, "4", null);
        q.findViewById(R.id.nq_btn_save).performClick();
        q.finish();
        c.pause().resume();
        Jobs.idle();
        c.get().onBackPressed();
        // After the edit to 4, the footer reads 4 × 0.8 = 3.2 once the list comes back.
        assertEquals("სულ საქონელი: 3.2 თანხა: 0", footer((ListView) list(c.get()).getView().findViewById(R.id.list_x)));
    }

    /** The list loaded after the screen was left is shown when it comes back. */
    @Test
    public void aListLoadedWhileAwayIsShownOnReturn() {
        sale(kl1, 1, WATER, "10");
        m.findViewById(R.id.x_bt_zedds).performClick();
        // List loads are held in q and run once while the screen is stopped and once after it
        // returns; the list must still show its one sale.
        List<Runnable> q = hold();
        ActivityController<Qvezedds> c = Robolectric.buildActivity(Qvezedds.class, shadowOf(m).getNextStartedActivity()).setup();
        c.pause().stop();
        ran(q);
        c.restart().start().resume();
        ran(q);
        assertEquals(1, list(c.get()).adapt1.getCount());
    }

    /**
     * The totals follow a delete and a cancel; an upload's reply goes to its own row though
     * another is deleted before it comes; a long press on the totals opens no menu.
     */
    @Test
    public void theTotalsFollowTheRowsAndAReplyGoesToItsOwnRow() {
        sale(kl1, 1, WATER, "10");
        sale(kl2, 1, SUGAR, "2");
        m.findViewById(R.id.x_bt_zedds).performClick();
        Qvez_sia_fr f = list(next(m, Qvezedds.class));
        ListView lv = f.getView().findViewById(R.id.list_x);
        // Index 2 is the totals row after the two sales, and a long press there gives no menu.
        assertNull(longPress(lv, 2));
        // The upload is queued for kl1's row 1, then row 0 is deleted before the reply arrives;
        // the reply must land on kl1's row, now at index 0.
        f.onContextItemSelected(ctxItem(3, 1));
        f.onContextItemSelected(ctxItem(5, 0));
        Jobs.idle();
        assertEquals("ზედნადები აიტვირთა", ShadowToast.getTextOfLatestToast());
        assertTrue(((Cur_zedd_ob) f.adapt1.getItem(0)).getRsge() > 0);
        // Only kl1's 10 × 0.8 = 8 remains; after its cancel the footer drops to 0, and the
        // remaining row still opens a menu.
        assertEquals("სულ საქონელი: 8 თანხა: 0", footer(lv));
        f.onContextItemSelected(ctxItem(4, 0));
        Jobs.idle();
        assertEquals("სულ საქონელი: 0 თანხა: 0", footer(lv));
        assertNotNull(longPress(lv, 0));
    }
}
