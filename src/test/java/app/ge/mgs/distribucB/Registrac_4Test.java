/*
 * Robolectric tests of the Registrac_4 goods screen for par_1 5 and 6, which work on the goods and
 * goods_sh tables. The main test seeds units, groups and two goods and opens the screen from
 * Registracions. It checks the options menu, the Sia_4_fr context menu, search, and the add and
 * edit forms, reading saved records back through DB_err.get_cr_goods. fill types every editor
 * field and taps OK, while check flattens a Goods1 into one string to compare. The other tests use
 * the unstarted controller from goods() or a held AsyncTask executor to cover rotation, a load
 * finished while stopped, and OK tapped before a record has loaded.
 */
package app.ge.mgs.distribucB;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.ArrayList;

import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.List_4_ob;
import app.ge.mgs.distribucb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Registrac_4Test {
    /**
     * J10 for goods (par_1 5) and internal goods (6), opened from Registracions: list, search,
     * enable/disable, add and edit every field, and the menu of the list and of the editor.
     */
    @Test
    public void goodsAreListedSearchedSwitchedAddedAndEdited() throws Exception {
        for (int par = 5; par <= 6; par++) {
            // par 5 uses goods and par 6 uses goods_sh, so the same insert seeds whichever table
            // the pass tests.
            String tbl = par == 5 ? "goods" : "goods_sh";
            Jobs.inStep();
            // Units 1, 2 and 99 are seeded in that order. Below, unit spinner position 2 saves
            // ert_id 99 and position 1 saves ert_id 2. Goods 2 is seeded with enb1 0.
            Jobs.sql("INSERT INTO ert_txts (_id,NAME) VALUES (1,'ცალი'),(2,'კგ'),(99,'სხვა')",
                    "INSERT INTO pr_jg (_id,name) VALUES (2,'სასმელი')", "INSERT INTO goods_dg (_id,name) VALUES (2,'მეორე')",
                    "INSERT INTO " + tbl + " (_id,BAR_CODE,W_NAME,price1,UNIT_ID,UNIT_TXT,key_pj,key_dg,enb1) VALUES "
                            + "(1,'111','ლუდი',2.5,1,'',1,1,1),(2,'222','წყალი',1,1,'',1,1,0)");
            DB_err d = new DB_err(RuntimeEnvironment.getApplication());
            Registracions r = Robolectric.buildActivity(Registracions.class).setup().get();
            r.findViewById(par == 5 ? R.id.bt_rg_saqon : R.id.bt_rg_saqon_sh).performClick();
            Registrac_4 a = Jobs.build(Registrac_4.class, shadowOf(r).getNextStartedActivity());
            Menu menu = shadowOf(a).getOptionsMenu();
            assertTrue(menu.findItem(R.id.action_add).isVisible());
            // The download action is visible only for par 6.
            assertEquals(par == 6, menu.findItem(R.id.action_chamotvirtva).isVisible());
            ListView list = a.findViewById(R.id.list_x);
            assertEquals(2, list.getAdapter().getCount());
            // Position 1, the seeded goods with enb1 0, carries the disabled tint.
            assertEquals(Color.argb(100, 255, 6, 72), Jobs.tint(list, 1));

            Fragment sia = a.getSupportFragmentManager().findFragmentByTag("Sia_4_fr");
            // Item 3 on position 1 and item 6 on position 0 swap the states, so in the database
            // goods 1 becomes disabled and goods 2 enabled.
            sia.onContextItemSelected(Jobs.ctxItem(3, 1));
            sia.onContextItemSelected(Jobs.ctxItem(6, 0));
            assertEquals(0, d.get_cr_goods(1, par).getEnb1());
            assertEquals(1, d.get_cr_goods(2, par).getEnb1());
            assertEquals(Color.WHITE, Jobs.tint(list, 1));
            ((SearchView) a.findViewById(R.id.fnd_txt)).setQuery("წყ", false);
            Jobs.until(() -> list.getAdapter().getCount() == 1);
            // getTxt_2 holds the bar code, so the single search match is goods 2.
            assertEquals("222", ((List_4_ob) list.getAdapter().getItem(0)).getTxt_2());

            a.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
            Jobs.idle();
            // Both the add and the download actions are hidden while the editor is open.
            assertFalse(menu.findItem(R.id.action_add).isVisible());
            assertFalse(menu.findItem(R.id.action_chamotvirtva).isVisible());
            // Spinner arguments are positions: unit 2, group 1, grouping 1 and tax type 1. The
            // price "abc" is not a number.
            fill(a, "333", "ყავა", 2, "ქილა", "abc", "0.25", 1, 1, 1);
            assertEquals("მონაცემები დაემატა", ShadowToast.getTextOfLatestToast());
            // Traced: unit position 2 gives ert_id 99. Group and grouping position 1 each give key
            // 2, and tax position 1 gives vat_type 2. The price "abc" is stored as 0.0, cona as
            // 0.25, and the new goods is enabled.
            check(d.get_cr_goods(3, par), "333 ყავა 99 ქილა 2 2 2 0.0 0.25 1");

            ListView list2 = a.findViewById(R.id.list_x);
            // Saving closes the editor, so the add action is visible again.
            assertTrue(menu.findItem(R.id.action_add).isVisible());
            // The new goods appears at position 1, read by its name through getTxt_1.
            assertEquals("ყავა", ((List_4_ob) list2.getAdapter().getItem(1)).getTxt_1());
            list2.performItemClick(null, 1, 0);
            Jobs.idle();
            assertFalse(menu.findItem(R.id.action_add).isVisible());
            // Opening the row reloads the stored unit text and preselects the saved group and tax
            // type.
            assertEquals("ქილა", Jobs.text(a, R.id.txt_unit));
            assertEquals("სასმელი", ((Spinner) a.findViewById(R.id.sp_pr_jg)).getSelectedItem().toString());
            assertEquals("დაუბეგრავი", ((Spinner) a.findViewById(R.id.sp_dabegvra)).getSelectedItem().toString());
            fill(a, "334", "ყავა ხსნადი", 1, "", "3.75", "0.5", 0, 0, 0);
            assertEquals("მონაცემები შეინახა", ShadowToast.getTextOfLatestToast());
            // Traced: unit position 1 gives ert_id 2, and the empty unit text leaves two spaces in
            // a row. Group and grouping position 0 give key 1, and tax position 0 gives vat_type
            // 0. So tax positions 0 and 1 map to 0 and 2, while group positions map to 1 and 2.
            // The price 3.75 and cona 0.5 are kept.
            check(d.get_cr_goods(3, par), "334 ყავა ხსნადი 2  1 1 0 3.75 0.5 1");
        }
    }

    /**
     * Fills the goods editor field by field and taps OK. Spinner arguments are positions, not ids,
     * and the texts are stored as typed or parsed by the screen.
     */
    private static void fill(Registrac_4 a, String bar, String name, int unit, String unitTxt, String price, String cona,
                             int jg, int dg, int vat) {
        ((EditText) a.findViewById(R.id.txt_bar_cod)).setText(bar);
        ((EditText) a.findViewById(R.id.txt_name)).setText(name);
        ((Spinner) a.findViewById(R.id.sp_units)).setSelection(unit);
        ((EditText) a.findViewById(R.id.txt_unit)).setText(unitTxt);
        ((EditText) a.findViewById(R.id.txt_price)).setText(price);
        ((EditText) a.findViewById(R.id.txt_cona)).setText(cona);
        ((Spinner) a.findViewById(R.id.sp_pr_jg)).setSelection(jg);
        ((Spinner) a.findViewById(R.id.sp_pr_dg)).setSelection(dg);
        ((Spinner) a.findViewById(R.id.sp_dabegvra)).setSelection(vat);
        Jobs.click(a, R.id.bt_ok);
    }

    /**
     * Joins ten Goods1 fields with single spaces, so an empty unit text shows as a doubled space
     * in the expected string.
     */
    private static void check(Goods1 g, String expected) {
        assertEquals(expected, g.getBar_code() + " " + g.getW_name() + " " + g.getErt_id() + " " + g.getErteuli() + " " + g.getKey_pj()
                + " " + g.getKey_dg() + " " + g.getVat_type() + " " + g.getPrice() + " " + g.getCona() + " " + g.getEnb1());
    }

    /**
     * Seeds two units and one enabled goods in the goods table, then returns an unstarted
     * controller with par_1 5.
     */
    private static ActivityController<Registrac_4> goods() {
        Jobs.inStep();
        Jobs.sql("INSERT INTO ert_txts (_id,NAME) VALUES (1,'ცალი'),(2,'კგ')",
                "INSERT INTO goods (_id,BAR_CODE,W_NAME,price1,UNIT_ID,UNIT_TXT,key_pj,key_dg,enb1) VALUES (1,'111','ლუდი',2.5,1,'',1,1,1)");
        return Robolectric.buildActivity(Registrac_4.class, new Intent(RuntimeEnvironment.getApplication(), Registrac_4.class).putExtra("par_1", 5));
    }

    /** Rotated on the list, the restored screen answers until the load replaces it; then the new goods editor gets the units. */
    @Test
    public void aRotatedScreenLoadsAgainForTheEditor() {
        ActivityController<Registrac_4> c = goods().setup();
        List<Runnable> q = Jobs.hold();
        c.recreate();
        Jobs.ran(q);
        c.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Jobs.idle();
        // After the rotation and the held load, the new-goods editor's unit spinner lists exactly
        // the two seeded units.
        assertEquals(2, ((Spinner) c.get().findViewById(R.id.sp_units)).getCount());
    }

    /** The goods loaded after the screen was left are shown when it comes back. */
    @Test
    public void aListLoadedWhileAwayIsShownOnReturn() {
        ActivityController<Registrac_4> c = goods();
        List<Runnable> q = Jobs.hold();
        // The held work is released between stop and restart, so the load finishes while the
        // screen is away.
        c.setup().pause().stop();
        Jobs.ran(q);
        c.restart().start().resume();
        Jobs.ran(q);
        // The single seeded goods is listed after the screen comes back.
        assertEquals(1, ((ListView) c.get().findViewById(R.id.list_x)).getAdapter().getCount());
    }

    /** OK tapped on a goods form before the record has loaded does nothing; once loaded, it saves. */
    @Test
    public void okBeforeTheGoodsHaveLoadedWaitsForThem() throws Exception {
        Jobs.inStep();
        Jobs.sql("INSERT INTO ert_txts (_id,NAME) VALUES (1,'ცალი')",
                "INSERT INTO goods (_id,BAR_CODE,W_NAME,price1,UNIT_ID,UNIT_TXT,key_pj,key_dg,enb1) VALUES (1,'111','ლუდი',2.5,1,'',1,1,1)");
        Registracions r = Robolectric.buildActivity(Registracions.class).setup().get();
        r.findViewById(R.id.bt_rg_saqon).performClick();
        Registrac_4 a = Jobs.build(Registrac_4.class, shadowOf(r).getNextStartedActivity());
        ArrayList<Runnable> slow = new ArrayList<>();
        // From here AsyncTasks wait in slow, so the record load started by the click is still
        // pending when OK is tapped.
        ShadowPausedAsyncTask.overrideExecutor(slow::add);
        ((ListView) a.findViewById(R.id.list_x)).performItemClick(null, 0, 0);
        Jobs.idle();
        Jobs.click(a, R.id.bt_ok);
        slow.forEach(Runnable::run);
        Jobs.idle();
        // Once the held tasks run, the stored name fills the form, and the next OK saves.
        assertEquals("ლუდი", Jobs.text(a, R.id.txt_name));
        Jobs.click(a, R.id.bt_ok);
        assertEquals("მონაცემები შეინახა", ShadowToast.getTextOfLatestToast());
    }
}
