/*
 * Robolectric tests of the sale editor New_Qvezd, on the same setup as the return tests. The tests
 * open the editor from the main menu, the client list, a goods-group picker, open or a bare
 * intent, add lines by bar code, and check the title, the t_zedd and t_qseli rows, the client
 * debt, the RsGeServer waybill and payments. They also cover the discount confirmation and percent
 * picker, promo, a pre-seller who only saves, the goods dialog's price and stock limits, a
 * separate draft per editor kind, rotation and the box unit. A sale raises the debt, so amounts
 * are positive, and the title prints whole totals without ".0", unlike the return editor.
 */
package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ge.mgs.distribucB.fragment.Klients_sia_fr;
import app.ge.mgs.distribucb.R;
import stub.RsGeServer;

import static app.ge.mgs.distribucB.Jobs.*;
import static app.ge.mgs.distribucB.SalesData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class New_QvezdTest {
    RsGeServer rs;

    @Before
    public void setUp() throws Exception {
        // Same setup as the return tests: app state, RsGeServer, then route.
        Jobs.inStep();
        rs = Jobs.rsge();
        route();
    }

    @Test
    public void aSaleFromTheMainMenuIsDiscountedSentAndPaid() {
        MainActivity m = main();
        m.findViewById(R.id.x_bt_newz).performClick();
        New_Qvezd q = next(m, New_Qvezd.class);
        pickClient(q, "206322102");
        // 10 water at 0.8 and 4 sugar at 2.5 give 8 + 10 = 18.
        line(q, WATER, "10", null);
        line(q, SUGAR, "4", null);
        assertEquals("სულ თანხით: 18", q.getTitle().toString());
        // The discount button first asks for confirmation (the latest alert dialog), then opens
        // the "Spinner" percent dialog.
        q.findViewById(R.id.btn_fasd).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog sp = dialog(q, "Spinner");
        ((NumberPicker) sp.findViewById(R.id.numberPicker0)).setValue(5);
        ok(sp);
        // 5% off 18 gives 18 × 0.95 = 17.1, shown after the percent.
        assertEquals("5.0% სულ თანხით: 17.1", q.getTitle().toString());

        click(q, R.id.nq_btn_send);
        assertEquals("ზედნადები აიტვირთა", ShadowToast.getTextOfLatestToast());
        long rsge = (long) num("SELECT rsge FROM t_zedd WHERE type1=6");
        RsGeServer.Waybill w = rs.waybill(rsge);
        // Once sent, the title shows the discount and the waybill number instead of the total.
        assertEquals("5.0% ზედნ. № " + w.number, q.getTitle().toString());
        assertEquals(6, w.type);
        assertEquals(1002, w.parId);
        assertEquals("206322102", w.buyerTin);
        assertEquals(2, w.goods.size());
        // The inner query finds the row by its rsge id. The stored total is the discounted 17.1,
        // and the debt equals it.
        assertEquals(17.1, num("SELECT FULL_AMOUNT FROM t_zedd WHERE _id=?", num("SELECT _id FROM t_zedd WHERE rsge=?", rsge)), 0.001);
        assertEquals(17.1, debt(kl1), 0.001);

        // The "gadaxda" dialog shows the debt in gad_vali and updates gad_nashti as the amount is
        // typed: 17.1 − 10 = 7.1.
        q.findViewById(R.id.nq_pay).performClick();
        AlertDialog g = dialog(q, "gadaxda");
        assertEquals("17.1", text(g, R.id.gad_vali));
        type(g, R.id.gad_tanxa, "10");
        assertEquals("7.1", text(g, R.id.gad_nashti));
        ok(g);
        // The payment is stored as its own t_zedd row: type1 0, W_NUMBER "გადახდა", tanxa 10. It
        // lowers the debt to 7.1.
        assertEquals(10, num("SELECT tanxa FROM t_zedd WHERE type1=0 AND W_NUMBER='გადახდა' AND key_m=?", kl1), 0.001);
        assertEquals(7.1, debt(kl1), 0.001);
    }

    /** J8: a discount may be picked before the client, and an editor opened without extras still takes lines. */
    @Test
    public void aDiscountBeforeTheClientAndAnEditorWithoutExtras() {
        // With no extras at all, the editor must still take a line: 2 sugar at 2.5 is 5.
        New_Qvezd q = build(New_Qvezd.class, new Intent(RuntimeEnvironment.getApplication(), New_Qvezd.class));
        line(q, SUGAR, "2", null);
        assertEquals("სულ თანხით: 5", q.getTitle().toString());

        MainActivity m = main();
        m.findViewById(R.id.x_bt_newz).performClick();
        q = next(m, New_Qvezd.class);
        line(q, WATER, "10", null);
        q.findViewById(R.id.btn_fasd).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog sp = dialog(q, "Spinner");
        ((NumberPicker) sp.findViewById(R.id.numberPicker0)).setValue(5);
        ok(sp);
        // 12.35 = (5 + 8) × 0.95. The sugar line from the bare editor is still in the draft the
        // menu opens, and the discount is applied before any client is picked.
        assertEquals("5.0% სულ თანხით: 12.35", q.getTitle().toString());
    }

    /** J15: with no goods downloaded, a promo or a discount only reloads the empty list. */
    @Test
    public void aPromoAndADiscountWithNoGoods() {
        // No goods and the promo preference on, so promo and discount both work on an empty list
        // and end in the not-found toast.
        sql("DELETE FROM goods");
        Jobs.prefs().edit().putBoolean("promo", true).commit();
        New_Qvezd q = open(New_Qvezd.class, 0, kl1, 1);
        q.findViewById(R.id.btn_promo).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        q.findViewById(R.id.btn_fasd).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog sp = dialog(q, "Spinner");
        ((NumberPicker) sp.findViewById(R.id.numberPicker0)).setValue(5);
        ok(sp);
        assertEquals("საქონლის ჩანაწერები ვერ მოინახა", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEditorOpensForAClientAndForAGoodsGroup() {
        MainActivity m = main();
        m.findViewById(R.id.x_bt_address).performClick();
        Klients k = next(m, Klients.class);
        Klients_sia_fr f = (Klients_sia_fr) fragment(k, "Klients_sia_fr");
        // This context item opens a sale for the client 206322102. Its editor lists 2 rows.
        f.onContextItemSelected(ctxItem(3, 0));
        New_Qvezd q = next(k, New_Qvezd.class);
        assertTrue(text(q, R.id.txt_ob).startsWith("შპს კლიენტი (206322102)"));
        assertEquals(2, ((ListView) q.findViewById(R.id.list_x)).getAdapter().getCount());
        ListView kl = f.getView().findViewById(R.id.list_x);
        // Selecting row 1 in the client list, then action_n_qvez, opens a sale for 404400400.
        click(kl, 1);
        k.onOptionsItemSelected(new RoboMenuItem(R.id.action_n_qvez));
        q = next(k, New_Qvezd.class);
        assertTrue(text(q, R.id.txt_ob).startsWith("შპს მომწოდებელი (404400400)"));

        // saq_dg routes the menu through the "Goods_dg" picker, and row 1 leaves one goods. The
        // saved sale keeps key_dg 2, and the debt for that group is 2 juice = 6 in klients_vl.
        Jobs.prefs().edit().putBoolean("saq_dg", true).putLong("tmp_key_m_t", kl1).commit();
        m = main();
        m.findViewById(R.id.x_bt_newz).performClick();
        AlertDialog g = dialog(m, "Goods_dg");
        click((ListView) g.findViewById(R.id.list_x), 1);
        ok(g);
        q = next(m, New_Qvezd.class);
        ListView lv = q.findViewById(R.id.list_x);
        assertEquals(1, lv.getAdapter().getCount());
        line(q, JUICE, "2", null);
        q.findViewById(R.id.nq_btn_save).performClick();
        assertEquals(2, num("SELECT key_dg FROM t_zedd WHERE key_m=?", kl1), 0);
        assertEquals(6, num("SELECT vali FROM klients_vl WHERE key_dg=2 AND key_m=?", kl1), 0.001);
    }

    @Test
    public void aPreSellerSavesWithoutSending() {
        // A pre-seller opens the sale from x_bt_tran, and the send button is hidden.
        Jobs.prefs().edit().putInt("rlz_type", 0).commit();
        MainActivity m = main();
        m.findViewById(R.id.x_bt_tran).performClick();
        New_Qvezd q = next(m, New_Qvezd.class);
        assertEquals(View.GONE, q.findViewById(R.id.nq_btn_send).getVisibility());
        q.findViewById(R.id.nq_btn_save).performClick();
        // Save checks the client first, then the lines.
        assertEquals("აირჩიეთ კლიენტი", ShadowToast.getTextOfLatestToast());
        pickClient(q, "404400400");
        q.findViewById(R.id.nq_btn_save).performClick();
        assertEquals("საქონლის ჩანაწერები არ არის", ShadowToast.getTextOfLatestToast());
        line(q, SUGAR, "3", null);
        q.findViewById(R.id.nq_btn_save).performClick();
        // 3 sugar = 7.5, saved as type1 2 with STATUS 1 under kl2.
        assertEquals("2|1|7.5", str("SELECT type1||'|'||STATUS||'|'||FULL_AMOUNT FROM t_zedd WHERE key_m=?", kl2));
    }

    @Test
    public void theGoodsDialogKeepsToTheMinimumPriceAndTheStock() {
        New_Qvezd q = open(New_Qvezd.class, 0, kl1, 1);
        // The fourth argument is a price of 2, below the minimum for sugar. The line is refused,
        // and raod_t stays 0.
        line(q, SUGAR, "4", "2");
        assertEquals("ფასი მინიმალურზე დაბალია!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, num("SELECT raod_t FROM goods WHERE BAR_CODE=?", SUGAR), 0);
        AlertDialog d = goods(q, WATER);
        type(d, R.id.txt_raod, "50");
        // 50 exceeds the stock, so a toast appears and the quantity resets to 0.0.
        assertEquals("არასაკმარისი ნაშთი", ShadowToast.getTextOfLatestToast());
        assertEquals("0.0", text(d, R.id.txt_raod));
        type(d, R.id.txt_raod, "48");
        // 48 is accepted: 48 × 0.8 = 38.4.
        assertEquals("38.4", text(d, R.id.txt_tanxit));
    }

    /** J15: a rotated editor shows its client and lines again and saves them. */
    @Test
    public void aRotatedEditorKeepsItsLines() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), New_Qvezd.class).putExtra("key_zd", 0L).putExtra("key_m", kl1)
                .putExtra("key_dg", 1).putExtra("key_kl", "");
        // The same rotation check as for returns: 10 water must still total "8" and save a debt of
        // 8.
        ActivityController<New_Qvezd> c = Robolectric.buildActivity(New_Qvezd.class, i).setup();
        line(c.get(), WATER, "10", null);
        New_Qvezd a = c.recreate().get();
        idle();
        assertTrue(text(a, R.id.txt_ob).startsWith("შპს კლიენტი"));
        assertEquals("სულ თანხით: 8", a.getTitle().toString());
        a.findViewById(R.id.nq_btn_save).performClick();
        assertEquals(8, debt(kl1), 0.001);
    }

    @Test
    public void editingASavedSaleMovesTheDebtByTheChange() {
        New_Qvezd q = open(New_Qvezd.class, 0, kl1, 1);
        line(q, WATER, "10", null);
        // 10 water books 8. Adding 2 sugar gives 13, and the debt moves by the change of 5.
        q.findViewById(R.id.nq_btn_save).performClick();
        long zd = (long) num("SELECT _id FROM t_zedd WHERE type1=6");
        assertEquals(8, debt(kl1), 0.001);

        q = open(New_Qvezd.class, zd, kl1, 1);
        assertEquals("სულ თანხით: 8", q.getTitle().toString());
        line(q, SUGAR, "2", null);
        q.findViewById(R.id.nq_btn_save).performClick();
        assertEquals(13, num("SELECT FULL_AMOUNT FROM t_zedd WHERE _id=?", zd), 0.001);
        assertEquals(13, debt(kl1), 0.001);

        q = open(New_Qvezd.class, zd, kl1, 1);
        // A client change on a saved sale moves all 13 from kl1 to kl2 at once.
        pickClient(q, "404400400");
        assertEquals(0, debt(kl1), 0.001);
        assertEquals(13, debt(kl2), 0.001);

        Jobs.prefs().edit().putBoolean("promo", true).commit();
        // Reopened under kl2, where the sale now is. With promo, the save stores FULL_AMOUNT 0 and
        // promo 1, and kl2's debt falls back to 0.
        q = open(New_Qvezd.class, zd, kl2, 1);
        q.findViewById(R.id.btn_promo).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        q.findViewById(R.id.nq_btn_save).performClick();
        assertEquals("0|1", str("SELECT FULL_AMOUNT||'|'||promo FROM t_zedd WHERE _id=?", zd));
        assertEquals(0, debt(kl2), 0.001);
    }

    /** The discount button, its confirmation and the percent picker (units digit) set to pct. */
    private static void discount(New_Qvezd q, int pct) {
        // The confirmation is accepted before the percent dialog shows. numberPicker0 takes pct
        // directly, so values here stay 0–9.
        q.findViewById(R.id.btn_fasd).performClick();
        ok(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog sp = dialog(q, "Spinner");
        ((NumberPicker) sp.findViewById(R.id.numberPicker0)).setValue(pct);
        ok(sp);
    }

    @Test
    public void aDiscountOnASavedSaleIsTakenOffExactlyWhenItIsReopened() {
        New_Qvezd q = open(New_Qvezd.class, 0, kl1, 1);
        line(q, WATER, "10", null);
        q.findViewById(R.id.nq_btn_save).performClick();
        long zd = (long) num("SELECT _id FROM t_zedd WHERE type1=6");
        // 5% on a price of 0.8 stores 0.76 in t_qseli.
        discount(open(New_Qvezd.class, zd, kl1, 1), 5);
        assertEquals(0.76, num("SELECT PRICE FROM t_qseli WHERE Zd_id=?", zd), 0.0001);
        // Picking 0% on reopening must give back exactly 0.8. The old discount is removed, not
        // compounded.
        discount(open(New_Qvezd.class, zd, kl1, 1), 0);
        assertEquals(0.8, num("SELECT PRICE FROM t_qseli WHERE Zd_id=?", zd), 0.0001);
    }

    @Test
    public void eachKindKeepsItsOwnDraft() {
        MainActivity m = main();
        m.findViewById(R.id.x_bt_newz).performClick();
        New_Qvezd q = next(m, New_Qvezd.class);
        pickClient(q, "206322102");
        line(q, WATER, "10", null);
        // finish leaves the sale draft: client 206322102 and 10 water.
        q.finish();
        m.findViewById(R.id.x_bt_newdb).performClick();
        New_Dabrun d = next(m, New_Dabrun.class);
        // The return editor opens blank, with the placeholder "კლიენტი" and no moved goods, so it
        // never shares the sale's draft.
        assertEquals("კლიენტი", text(d, R.id.txt_ob));
        d.findViewById(R.id.nq_btn_mimd).performClick();
        assertEquals(0, ((ListView) d.findViewById(R.id.list_x)).getAdapter().getCount());
        pickClient(d, "404400400");
        d.findViewById(R.id.nq_btn_saq).performClick();
        line(d, SUGAR, "2", null);
        d.finish();

        m.findViewById(R.id.x_bt_newz).performClick();
        q = next(m, New_Qvezd.class);
        assertTrue(text(q, R.id.txt_ob).startsWith("შპს კლიენტი"));
        // Each kind restores its own draft: the sale totals "8", and the return totals 2 sugar =
        // "5.0".
        assertEquals("სულ თანხით: 8", q.getTitle().toString());
        m.findViewById(R.id.x_bt_newdb).performClick();
        d = next(m, New_Dabrun.class);
        assertTrue(text(d, R.id.txt_ob).startsWith("შპს მომწოდებელი"));
        assertEquals("სულ თანხით: 5.0", d.getTitle().toString());
    }

    /** A row view that showed a line registered on rs.ge (bold) shows the next goods unbolded. */
    @Test
    public void aReusedRowShowsAnUnregisteredLineInTheNormalFace() {
        New_Qvezd q = open(New_Qvezd.class, 0, kl1, 1);
        line(q, WATER, "10", null);
        click(q, R.id.nq_btn_send);
        q = open(New_Qvezd.class, (long) num("SELECT _id FROM t_zedd WHERE type1=6"), kl1, 1);
        ListView lv = q.findViewById(R.id.list_x);
        // After sending, row 1 is the registered line shown in bold. Reusing its view for row 0
        // must reset the face to normal.
        View v = lv.getAdapter().getView(1, null, lv);
        assertEquals(Typeface.BOLD, ((TextView) v.findViewById(R.id.txt_1)).getTypefaceStyle());
        v = lv.getAdapter().getView(0, v, lv);
        assertEquals(Typeface.NORMAL, ((TextView) v.findViewById(R.id.txt_1)).getTypefaceStyle());
    }

    /** The unit button switches the goods dialog to the box price (k_price) and back to the box rule. */
    @Test
    public void theUnitButtonSwitchesToTheBoxPriceAndBack() {
        // Water gets a box of 12 at a box price of 9.
        sql("UPDATE goods SET kuti=12,k_price=9 WHERE BAR_CODE='" + WATER + "'");
        New_Qvezd q = open(New_Qvezd.class, 0, kl1, 1);
        AlertDialog d = goods(q, WATER);
        // The first press switches the price to the box price of 9. The second goes back to the
        // unit price of 0.8.
        d.findViewById(R.id.btn_kuti).performClick();
        assertEquals("9", text(d, R.id.txt_price));
        d.findViewById(R.id.btn_kuti).performClick();
        assertEquals("0.8", text(d, R.id.txt_price));
        // 24 gives 18 = 24 / 12 × 9, not 24 × 0.8 = 19.2, so the amount follows the box rule even
        // after switching back.
        type(d, R.id.txt_raod, "24");
        assertEquals("18", text(d, R.id.txt_tanxit));
    }
}
