/*
 * Robolectric tests of the return editor New_Dabrun. setUp prepares the app, starts RsGeServer and
 * runs route. The tests then open the editor from the main menu, the client list or open, add
 * lines by bar code with line, and check the title total, the db_zedd rows, the client debt and
 * the waybill RsGeServer holds. A return lowers the debt, so debts come out negative while
 * FULL_AMOUNT stays positive. kl1, kl2 and the bar codes come from static imports of Jobs and
 * SalesData.
 */
package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.content.Intent;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.ge.mgs.distribucB.fragment.Klients_sia_fr;
import app.ge.mgs.distribucb.R;
import stub.RsGeServer;

import static app.ge.mgs.distribucB.Jobs.*;
import static app.ge.mgs.distribucB.SalesData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class New_DabrunTest {
    /**
     * Kept so a test can fetch the waybill sent under a db_zedd rsge id.
     */
    RsGeServer rs;

    @Before
    public void setUp() throws Exception {
        Jobs.inStep();
        rs = Jobs.rsge();
        // Runs after the server is up. One test calls it again to repeat the download.
        route();
    }

    @Test
    public void aReturnFromTheMainMenuLowersTheDebtAndIsSent() {
        MainActivity m = main();
        m.findViewById(R.id.x_bt_newdb).performClick();
        New_Dabrun d = next(m, New_Dabrun.class);
        pickClient(d, "206322102");
        // 30 sugar at 2.5 and 5 water at 0.8 give 75 + 4 = 79.
        line(d, SUGAR, "30", null);
        line(d, WATER, "5", null);
        assertEquals("სულ თანხით: 79.0", d.getTitle().toString());

        click(d, R.id.nq_btn_send);
        assertEquals("ზედნადები აიტვირთა", ShadowToast.getTextOfLatestToast());
        // The stored row has type1 5, STATUS 1 and a positive FULL_AMOUNT of 79, while the debt
        // below moves by −79.
        assertEquals("5|1|79", str("SELECT type1||'|'||STATUS||'|'||FULL_AMOUNT FROM db_zedd WHERE key_m=?", kl1));
        RsGeServer.Waybill w = rs.waybill((long) num("SELECT rsge FROM db_zedd WHERE key_m=?", kl1));
        // Once sent, the waybill number replaces the total in the title and is also stored as
        // W_NUMBER.
        assertEquals(w.number, d.getTitle().toString());
        assertEquals(w.number, str("SELECT W_NUMBER FROM db_zedd WHERE key_m=?", kl1));
        assertEquals(5, w.type);
        // The waybill runs from the client's address to the warehouse.
        assertEquals("ბათუმი, მაღაზია 3", w.startAddress);
        assertEquals("თბილისი, საწყობი 1", w.endAddress);
        assertEquals(2, w.goods.size());
        assertEquals(-79, debt(kl1), 0.001);
    }

    @Test
    public void theEditorOpensForAClientAndForAGoodsGroup() {
        MainActivity m = main();
        m.findViewById(R.id.x_bt_address).performClick();
        Klients k = next(m, Klients.class);
        ((Klients_sia_fr) fragment(k, "Klients_sia_fr")).onContextItemSelected(ctxItem(6, 1));
        New_Dabrun d = next(k, New_Dabrun.class);
        assertTrue(text(d, R.id.txt_ob).startsWith("შპს მომწოდებელი (404400400)"));

        // With saq_dg on, the menu first shows the "Goods_dg" picker, and picking its row 1 leaves
        // the editor with a single goods.
        Jobs.prefs().edit().putBoolean("saq_dg", true).commit();
        m = main();
        m.findViewById(R.id.x_bt_newdb).performClick();
        AlertDialog g = dialog(m, "Goods_dg");
        click((ListView) g.findViewById(R.id.list_x), 1);
        ok(g);
        d = next(m, New_Dabrun.class);
        assertEquals(1, ((ListView) d.findViewById(R.id.list_x)).getAdapter().getCount());
    }

    /** J16: before anything is downloaded, search and a goods group leave the empty list as it is. */
    @Test
    public void anEmptyListTakesSearchAndAGroup() {
        sql("DELETE FROM goods", "DELETE FROM klients");
        // Goods and clients are deleted first, so the editor opens with nothing to list.
        New_Dabrun d = open(New_Dabrun.class, 0, kl1, -1);
        ((SearchView) d.findViewById(R.id.fnd_txt)).setQuery("შაქ", false);
        // Called directly as the group picker would call it; the empty list must stay at 0 rows.
        d.dialog_goods_pj_ret(2);
        assertEquals(0, ((ListView) d.findViewById(R.id.list_x)).getAdapter().getCount());
    }

    /** J16: a rotated editor shows its client and lines again and saves them. */
    @Test
    public void aRotatedEditorKeepsItsLines() {
        // key_zd 0 opens a new return; key_dg -1 and an empty key_kl are passed explicitly.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), New_Dabrun.class).putExtra("key_zd", 0L).putExtra("key_m", kl1)
                .putExtra("key_dg", -1).putExtra("key_kl", "");
        ActivityController<New_Dabrun> c = Robolectric.buildActivity(New_Dabrun.class, i).setup();
        line(c.get(), WATER, "10", null);
        // The water line added before recreate must survive: 10 × 0.8 gives "8.0".
        New_Dabrun a = c.recreate().get();
        idle();
        assertTrue(text(a, R.id.txt_ob).startsWith("შპს კლიენტი"));
        assertEquals("სულ თანხით: 8.0", a.getTitle().toString());
        a.findViewById(R.id.nq_btn_save).performClick();
        assertEquals(-8, debt(kl1), 0.001);
    }

    @Test
    public void editingASavedReturnMovesTheDebtByTheChange() {
        New_Dabrun d = open(New_Dabrun.class, 0, kl1, -1);
        // 10 water books −8 on save.
        line(d, WATER, "10", null);
        d.findViewById(R.id.nq_btn_save).performClick();
        long zd = (long) num("SELECT _id FROM db_zedd");
        assertEquals(-8, debt(kl1), 0.001);

        d = open(New_Dabrun.class, zd, kl1, -1);
        // 2 sugar adds 5, so FULL_AMOUNT becomes 13 and the debt −13. The debt moves by the
        // change, not by the whole total again.
        line(d, SUGAR, "2", null);
        d.findViewById(R.id.nq_btn_save).performClick();
        assertEquals(13, num("SELECT FULL_AMOUNT FROM db_zedd WHERE _id=?", zd), 0.001);
        assertEquals(-13, debt(kl1), 0.001);

        d = open(New_Dabrun.class, zd, kl1, -1);
        // Changing the client of a saved return moves all −13 from kl1 to kl2 without a save.
        pickClient(d, "404400400");
        assertEquals(0, debt(kl1), 0.001);
        assertEquals(-13, debt(kl2), 0.001);
    }

    @Test
    public void aReturnAfterTheNextDownloadHoldsOnlyItsOwnLines() throws Exception {
        New_Dabrun d = open(New_Dabrun.class, 0, kl1, -1);
        line(d, WATER, "10", null);
        line(d, SUGAR, "2", null);
        d.findViewById(R.id.nq_btn_save).performClick();
        // A second download between the two returns. The newer return must still show only its own
        // juice line among the moved goods.
        route();
        d = open(New_Dabrun.class, 0, kl1, -1);
        line(d, JUICE, "1", null);
        d.findViewById(R.id.nq_btn_save).performClick();
        d = open(New_Dabrun.class, (long) num("SELECT _id FROM db_zedd WHERE STATUS>=0"), kl1, -1);
        d.findViewById(R.id.nq_btn_mimd).performClick();
        assertEquals(1, ((ListView) d.findViewById(R.id.list_x)).getAdapter().getCount());
    }

    /** A row view that showed a line registered on rs.ge (bold) shows the next goods unbolded. */
    @Test
    public void aReusedRowShowsAnUnregisteredLineInTheNormalFace() {
        // After sending, row 1 is bold. Reusing that view as convertView for row 0 checks that the
        // adapter resets the face instead of keeping the bold.
        New_Dabrun d = open(New_Dabrun.class, 0, kl1, 1);
        line(d, WATER, "5", null);
        click(d, R.id.nq_btn_send);
        d = open(New_Dabrun.class, (long) num("SELECT _id FROM db_zedd"), kl1, 1);
        ListView lv = d.findViewById(R.id.list_x);
        View v = lv.getAdapter().getView(1, null, lv);
        assertEquals(Typeface.BOLD, ((TextView) v.findViewById(R.id.txt_1)).getTypefaceStyle());
        v = lv.getAdapter().getView(0, v, lv);
        assertEquals(Typeface.NORMAL, ((TextView) v.findViewById(R.id.txt_1)).getTypefaceStyle());
    }
}
