/*
 * Robolectric tests of the Registrac_1 reference-list screen, run once for each of the four par_1
 * tables. Each test seeds rows with Jobs.sql. It then opens the screen through a Registracions
 * button, or directly with a par_1 extra. It checks the list tints, the context menu of the Sia_1
 * fragment, search, and the add and edit forms, both on screen and through DB_err reads. Two tests
 * pass a Runnable list from Jobs.hold to Jobs.ran to check how a late load meets a rotated or
 * stopped screen. The save test swaps the AsyncTask executor so that a record load stays pending
 * while Save is tapped.
 */
package app.ge.mgs.distribucB;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucB.ob.List_2_ob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ge.mgs.distribucb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Registrac_1Test {
    /**
     * Table name per par_1 value, indexed from 1 to match the loop in the first test, so slot 0 is
     * never read.
     */
    private static final String[] TBL = {"", "region", "momc_kt2", "pr_jg", "goods_dg"};

    /**
     * J9 for regions, object types, goods groups and groupings, each opened from Registracions: the
     * list (a disabled row tinted), search, enable/disable, add (an empty name refused) and edit.
     */
    @Test
    public void eachReferenceListIsListedSearchedSwitchedAddedAndEdited() throws Exception {
        // Button id per par_1 value, kept parallel to TBL so that bt[par] opens the list of table
        // TBL[par]; slot 0 is never read.
        int[] bt = {0, R.id.bt_rg_region, R.id.bt_rg_momc_kt2, R.id.bt_rg_pr_jg, R.id.bt_rg_pr_dg};
        for (int par = 1; par <= 4; par++) {
            Jobs.inStep();
            // Row 5 is enabled and row 6 has enb1 0, so the list should show one white row and one
            // tinted row.
            Jobs.sql("INSERT INTO " + TBL[par] + " (_id,name,enb1) VALUES (5,'ალფა',1),(6,'ბეტა',0)");
            DB_err d = new DB_err(RuntimeEnvironment.getApplication());
            Registracions r = Robolectric.buildActivity(Registracions.class).setup().get();
            r.findViewById(bt[par]).performClick();
            Intent i = shadowOf(r).getNextStartedActivity();
            // The Registracions button must start Registrac_1 with par_1 equal to the loop index,
            // and that same intent then builds the screen.
            assertEquals(par, i.getIntExtra("par_1", 0));
            Registrac_1 a = Jobs.build(Registrac_1.class, i);
            ListView list = a.findViewById(R.id.list_x);
            // Each table lists one more name after the two seeded rows, and that name differs per
            // par, so the chained ternary picks it. For example, par 3 expects three names ending
            // in the third choice.
            assertEquals("ალფა ბეტა " + (par == 1 ? "ქ. ქუთაისი" : par == 2 ? "მარკეტი" : par == 3 ? "დაუჯგუფებელი" : "ძირითადი"), names(list));
            assertEquals(Color.WHITE, Jobs.tint(list, 0));
            // A disabled row is drawn with the semi-transparent argb(100, 255, 6, 72) and the
            // enabled row stays white.
            assertEquals(Color.argb(100, 255, 6, 72), Jobs.tint(list, 1));

            Fragment sia = a.getSupportFragmentManager().findFragmentByTag("Sia_1");
            // Item 3 on position 1 and item 6 on position 0 swap the two states: row 6 becomes
            // enabled and row 5 disabled, as the tints below show.
            sia.onContextItemSelected(Jobs.ctxItem(3, 1));
            sia.onContextItemSelected(Jobs.ctxItem(6, 0));
            assertEquals(Color.WHITE, Jobs.tint(list, 1));
            assertEquals(Color.argb(100, 255, 6, 72), Jobs.tint(list, 0));
            // A "!" is appended only when enb1 is not 1, so matching the bare name proves that row
            // 6 is enabled in the database and not only in the list.
            assertEquals("ბეტა", d.get_objeqt(6, par).getName() + (d.get_objeqt(6, par).getEnb1() == 1 ? "" : "!"));
            // The query still returns two objects after the swap, so switching changed rows
            // without adding or dropping any.
            assertEquals(2, d.get_objeqts(par, true).size());

            ((SearchView) a.findViewById(R.id.fnd_txt)).setQuery("ბეტ", false);
            // The search result is waited for rather than read at once, until only one row
            // remains.
            Jobs.until(() -> list.getAdapter().getCount() == 1);
            assertEquals("ბეტა", names(list));

            a.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
            Jobs.idle();
            a.findViewById(R.id.bt_red).performClick();
            // Save tapped with the name still empty must raise the refusal toast instead of
            // inserting a row.
            assertEquals("შეიყვანეთ დასახელება", ShadowToast.getTextOfLatestToast());
            ((EditText) a.findViewById(R.id.txt_1)).setText("გამა");
            Jobs.click(a, R.id.bt_red);
            assertEquals("მონაცემები დაემატა", ShadowToast.getTextOfLatestToast());
            // The list is fetched again after the save. Its count of four shows that the earlier
            // search no longer filters it, and the new name sits at position 2.
            ListView list2 = a.findViewById(R.id.list_x);
            assertEquals(4, list2.getAdapter().getCount());
            assertEquals("გამა", ((List_2_ob) list2.getAdapter().getItem(2)).getName());

            // Clicking the new row's position opens the edit form prefilled with its name.
            list2.performItemClick(null, 2, 0);
            Jobs.idle();
            EditText name = a.findViewById(R.id.txt_1);
            assertEquals("გამა", name.getText().toString());
            name.setText("გემა");
            Jobs.click(a, R.id.bt_red);
            assertEquals("მონაცემები შეინახა", ShadowToast.getTextOfLatestToast());
            // The renamed row keeps position 2 in a fresh lookup of list_x.
            assertEquals("გემა", ((List_2_ob) ((ListView) a.findViewById(R.id.list_x)).getAdapter().getItem(2)).getName());
            // An id with no seeded row returns null from get_objeqt.
            assertNull(d.get_objeqt(99, par));
        }
    }

    /**
     * Joins every adapter row's name with single spaces; an empty adapter gives an empty string.
     */
    private static String names(ListView l) {
        ArrayList<String> n = new ArrayList<>();
        for (int p = 0; p < l.getAdapter().getCount(); p++) n.add(((List_2_ob) l.getAdapter().getItem(p)).getName());
        return String.join(" ", n);
    }

    /**
     * Seeds one enabled region and returns an unstarted controller with par_1 1, so each caller
     * decides when setup and the other lifecycle steps run.
     */
    private static ActivityController<Registrac_1> regions() {
        Jobs.inStep();
        Jobs.sql("INSERT INTO region (_id,name,enb1) VALUES (5,'ალფა',1)");
        return Robolectric.buildActivity(Registrac_1.class, new Intent(RuntimeEnvironment.getApplication(), Registrac_1.class).putExtra("par_1", 1));
    }

    /** Rotated on a record's card, the restored screen answers until the list, loaded again, replaces it and opens a card. */
    @Test
    public void aRotatedScreenListsAgain() {
        ActivityController<Registrac_1> c = regions().setup();
        ((ListView) c.get().findViewById(R.id.list_x)).performItemClick(null, 0, 0);
        Jobs.idle();
        // The test runs the Runnables collected in q through Jobs.ran at two chosen points: once
        // after recreate and once after the click.
        List<Runnable> q = Jobs.hold();
        c.recreate();
        Jobs.ran(q);
        ListView list = c.get().findViewById(R.id.list_x);
        // After recreate, c.get() returns the new activity, so views are looked up on it and not
        // on the first instance.
        assertEquals("ალფა ქ. ქუთაისი", names(list));
        list.performItemClick(null, 0, 0);
        Jobs.ran(q);
        // The card shows the stored name only after the held work has run following the click.
        assertEquals("ალფა", Jobs.text(c.get(), R.id.txt_1));
    }

    /** The list loaded after the screen was left is shown when it comes back. */
    @Test
    public void aListLoadedWhileAwayIsShownOnReturn() {
        ActivityController<Registrac_1> c = regions();
        List<Runnable> q = Jobs.hold();
        // Setup comes after Jobs.hold, and the held work is let through between stop and restart.
        // This is the case of a list loaded while the screen is away.
        c.setup().pause().stop();
        Jobs.ran(q);
        c.restart().start().resume();
        Jobs.ran(q);
        assertEquals("ალფა ქ. ქუთაისი", names(c.get().findViewById(R.id.list_x)));
    }

    /** Save tapped on a record's form before the record has loaded does nothing; once loaded, it saves. */
    @Test
    public void saveBeforeTheRecordHasLoadedWaitsForIt() throws Exception {
        Jobs.inStep();
        Jobs.sql("INSERT INTO region (_id,name,enb1) VALUES (5,'ალფა',1)");
        Registracions r = Robolectric.buildActivity(Registracions.class).setup().get();
        r.findViewById(R.id.bt_rg_region).performClick();
        Registrac_1 a = Jobs.build(Registrac_1.class, shadowOf(r).getNextStartedActivity());
        ArrayList<Runnable> slow = new ArrayList<>();
        // From here AsyncTasks are queued in slow instead of running, so the record load started
        // by the click stays pending.
        ShadowPausedAsyncTask.overrideExecutor(slow::add);
        ((ListView) a.findViewById(R.id.list_x)).performItemClick(null, 0, 0);
        Jobs.idle();
        ((EditText) a.findViewById(R.id.txt_1)).setText("ბეტა");
        // Save tapped while the load is still pending must not store the typed text.
        Jobs.click(a, R.id.bt_red);
        slow.forEach(Runnable::run);
        Jobs.idle();
        // Running the held tasks loads the record, and the stored name replaces the text typed
        // earlier.
        assertEquals("ალფა", Jobs.text(a, R.id.txt_1));
        ((EditText) a.findViewById(R.id.txt_1)).setText("ბეტა");
        Jobs.click(a, R.id.bt_red);
        // Typed again after the load, the save now succeeds.
        assertEquals("მონაცემები შეინახა", ShadowToast.getTextOfLatestToast());
    }
}
