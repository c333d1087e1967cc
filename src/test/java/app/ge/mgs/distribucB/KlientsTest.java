/*
 * Checks the client list screen, Klients, against a local database seeded before each test with
 * three clients, a region, an object type and debts for two of the clients. Tests open it from the
 * main menu, type into its SearchView, press its filter buttons and context-menu items, and read
 * the rows back as name:debt pairs. List filtering publishes from its own thread, so every list
 * check goes through expect, which idles the looper until the rows match and then asserts. For a
 * saved client, one bt_red click makes the card editable and a second saves it; results are read
 * back through DB_zedd.
 */
package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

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

import java.util.ArrayList;
import java.util.List;

import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KlientsTest {
    @Before
    public void clients() throws Exception {
        // Resets the database first, so these inserts land in a new empty file.
        Jobs.inStep();
        // ბეტა gets no klients_vl row, so its debt shows as 0.0; the other two debts total 19.75.
        Jobs.sql("INSERT INTO region (_id,key_mx,name) VALUES (2,1,'თბილისი')", "INSERT INTO momc_kt2 (_id,name) VALUES (2,'აფთიაქი')",
                "INSERT INTO klients (_id,sn,name,name_rs,misam,key_rg,key_kt2,dlt,srv_rd1,sabit,dgg) VALUES "
                        + "(20010,'123456789','ალფა','შპს ალფა','რუსთაველის 1',1,1,1,0,0,0),"
                        + "(20011,'22345678901','ბეტა','ბეტა','ჭავჭავაძის 5',2,2,1,0,0,0),"
                        + "(20012,'323456789','გამა','შპს გამა','რუსთაველის 7',2,1,1,0,0,0)",
                "INSERT INTO klients_vl (key_m,key_dg,vali,arx) VALUES (20010,1,12.5,0),(20012,1,7.25,0)");
    }

    private static Klients open() {
        MainActivity m = Jobs.main();
        // Clears what MainActivity started while being set up, so next reads the intent of this
        // click.
        shadowOf(m).clearNextStartedActivities();
        m.findViewById(R.id.x_bt_address).performClick();
        return Jobs.next(m, Klients.class);
    }

    private static String rows(Klients k) {
        ListView l = k.findViewById(R.id.list_x);
        ArrayList<String> n = new ArrayList<>();
        // The adapter's count includes footer views, so they are left out of the rows.
        for (int p = 0; p < l.getAdapter().getCount() - l.getFooterViewsCount(); p++) {
            Klient_ob o = (Klient_ob) l.getAdapter().getItem(p);
            n.add(o.getName_ob() + ":" + o.getVali());
        }
        return String.join(" ", n);
    }

    private static void expect(Klients k, String rows) throws InterruptedException {
        // until gives up after about 2 s without failing, and the assert then reports the
        // mismatch.
        Jobs.until(() -> rows(k).equals(rows));
        assertEquals(rows, rows(k));
    }

    /**
     * Sets the search text without submitting it; the list filters as the text changes.
     */
    private static void query(Klients k, String q) {
        ((SearchView) k.findViewById(R.id.fnd_txt)).setQuery(q, false);
    }

    /** J12: the list with its total debt; search by name, tax id and address; region and debt filters. */
    @Test
    public void clientListSearchAndFilters() throws Exception {
        Klients k = open();
        expect(k, "ალფა:12.5 ბეტა:0.0 გამა:7.25");
        // The footer sums all debts: 12.5 + 7.25 = 19.75.
        assertEquals("სულ ვალი: 19.75", Jobs.text(k, R.id.txt_ft));
        query(k, "ბეტ");
        expect(k, "ბეტა:0.0");
        // A tax id matches as well as a name does.
        query(k, "323456789");
        expect(k, "გამა:7.25");
        // After bt_fnd_vrt the search matches addresses, so both რუსთაველის clients come back.
        Jobs.click(k, R.id.bt_fnd_vrt);
        query(k, "რუსთაველის");
        expect(k, "ალფა:12.5 გამა:7.25");
        ((Spinner) k.findViewById(R.id.sp_regioni)).setSelection(2);
        // Region position 2 keeps only clients with key_rg 2, and of those only გამა matches the
        // address.
        expect(k, "გამა:7.25");
        // With the text cleared, both key_rg 2 clients show.
        query(k, "");
        expect(k, "ბეტა:0.0 გამა:7.25");
        // The debt filter drops ბეტა, whose debt is 0.
        Jobs.click(k, R.id.bt_debt_flt);
        expect(k, "გამა:7.25");
        // bt_flt_null clears every filter and stores region 0 in key_rg_klients.
        Jobs.click(k, R.id.bt_flt_null);
        expect(k, "ალფა:12.5 ბეტა:0.0 გამა:7.25");
        assertEquals(0, Jobs.prefs().getInt("key_rg_klients", -1));
    }

    /** J13 without the rs.ge check: add (a missing address refused), edit, delete (refused while a document is open). */
    @Test
    public void clientAddEditDelete() throws Exception {
        // With sn_shem off, the card saves without the rs.ge check.
        Jobs.prefs().edit().putBoolean("sn_shem", false).commit();
        // An open document for client 20010, ალფა, which later blocks that client's delete.
        Jobs.sql("INSERT INTO t_zedd (_id,key_m,type1,STATUS,nsh1,FULL_AMOUNT) VALUES (1,20010,6,1,1,12.5)");
        DB_zedd d = new DB_zedd(RuntimeEnvironment.getApplication());
        Klients k = open();
        k.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Jobs.idle();
        ((EditText) k.findViewById(R.id.txt_sn)).setText("423456789");
        ((EditText) k.findViewById(R.id.txt_nm_ob)).setText("დელტა");
        ((EditText) k.findViewById(R.id.txt_tel)).setText("555123456");
        Jobs.click(k, R.id.bt_red);
        // A card with no address is refused with a toast and nothing is saved.
        assertEquals("მიუთითეთ მისამართი", ShadowToast.getTextOfLatestToast());
        ((EditText) k.findViewById(R.id.txt_misam)).setText("აღმაშენებლის 3");
        ((EditText) k.findViewById(R.id.txt_vali)).setText("15");
        Jobs.click(k, R.id.bt_red);
        assertEquals("მონაცემები დაემატა", ShadowToast.getTextOfLatestToast());
        // The new client takes id 20013, the next after 20012.
        Klient_ob n = d.getKlient(20013);
        assertEquals("დელტა 423456789 აღმაშენებლის 3 555123456 15.0", n.getName_ob() + " " + n.getSn() + " " + n.getAdrress() + " " + n.getMobile1() + " " + n.getVali());
        // Back returns to the list, which shows the new client with its debt of 15.
        k.onBackPressed();
        Jobs.idle();
        expect(k, "ალფა:12.5 ბეტა:0.0 გამა:7.25 დელტა:15.0");

        // The opening debt and address edited with the region row hidden (key_rg 0): the row, read back from the database, shows the edit.
        ListView l = k.findViewById(R.id.list_x);
        // Row 3 is the new client; the first bt_red makes its card editable and the second saves.
        l.performItemClick(null, 3, 0);
        Jobs.idle();
        Jobs.click(k, R.id.bt_red);
        ((EditText) k.findViewById(R.id.txt_vali)).setText("20");
        ((EditText) k.findViewById(R.id.txt_misam)).setText("აღმაშენებლის 5");
        Jobs.click(k, R.id.bt_red);
        assertEquals("მონაცემები შეინახა", ShadowToast.getTextOfLatestToast());
        assertEquals("აღმაშენებლის 5 0", d.getKlient(20013).getAdrress() + " " + d.getKlient(20013).getKey_rg());
        k.onBackPressed();
        Jobs.idle();
        // The list is read again after back, so the edited debt of 20 shows.
        expect(k, "ალფა:12.5 ბეტა:0.0 გამა:7.25 დელტა:20.0");

        // Row 1 is ბეტა, whose key_rg is 2; editing only its address keeps that key.
        l.performItemClick(null, 1, 0);
        Jobs.idle();
        assertEquals("ჭავჭავაძის 5", Jobs.text(k, R.id.txt_misam));
        Jobs.click(k, R.id.bt_red);
        ((EditText) k.findViewById(R.id.txt_misam)).setText("ჭავჭავაძის 9");
        Jobs.click(k, R.id.bt_red);
        assertEquals("მონაცემები შეინახა", ShadowToast.getTextOfLatestToast());
        assertEquals("ჭავჭავაძის 9 2", d.getKlient(20011).getAdrress() + " " + d.getKlient(20011).getKey_rg());
        assertEquals(1, d.getKlients(2).size());
        k.onBackPressed();
        Jobs.idle();

        // Row 0 is refused because t_zedd holds its document, while row 1, ბეტა, is deleted once
        // the confirmation is accepted.
        delete(k, 0);
        assertEquals("ჩანაწერის წაშლა დაუშვებელია. ის გამოყენებულია ჩანაწერებში", ShadowToast.getTextOfLatestToast());
        delete(k, 1);
        assertEquals("ჩანაწერი წაიშალა", ShadowToast.getTextOfLatestToast());
        expect(k, "ალფა:12.5 გამა:7.25 დელტა:20.0");
        assertEquals(3, d.getKlients(0).size());
    }

    private static void delete(Klients k, int pos) throws InterruptedException {
        // Waits until the row at pos has loaded; the count includes the footer, hence pos + 1.
        Jobs.until(() -> ((ListView) k.findViewById(R.id.list_x)).getAdapter().getCount() > pos + 1);
        // Item 5 asks for the delete, and the OK of the confirmation dialog carries it out.
        k.getSupportFragmentManager().findFragmentByTag("Klients_sia_fr").onContextItemSelected(Jobs.ctxItem(5, pos));
        Jobs.ok(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A payment taken on a filtered list updates that client's row, not the row at the same position of the full list. */
    @Test
    public void aPaymentAfterAFilterUpdatesThatClient() throws Exception {
        Klients k = open();
        // Filtered to გამა alone, so row 0 is გამა, not ალფა as in the full list.
        query(k, "გამა");
        expect(k, "გამა:7.25");
        k.getSupportFragmentManager().findFragmentByTag("Klients_sia_fr").onContextItemSelected(Jobs.ctxItem(4, 0));
        // Paying 5 against 7.25 leaves 2.25 on that client.
        AlertDialog pay = Jobs.dialog(k, "gadaxda");
        ((EditText) pay.findViewById(R.id.gad_tanxa)).setText("5");
        Jobs.ok(pay);
        expect(k, "გამა:2.25");
        query(k, "");
        expect(k, "ალფა:12.5 ბეტა:0.0 გამა:2.25");
        ((ListView) k.findViewById(R.id.list_x)).performItemClick(null, 1, 0);
        Jobs.idle();
        k.onBackPressed();
        Jobs.idle();
        expect(k, "ალფა:12.5 ბეტა:0.0 გამა:2.25");
    }

    /** New client ids come from the key_rl range (key_rl*10000+10 on), past the whole table once the range is full. */
    @Test
    public void newClientIdsFollowKeyRl() {
        DB_zedd d = new DB_zedd(RuntimeEnvironment.getApplication());
        // key_rl 3 gives ids from 30010 upward, one more on each call.
        Jobs.prefs().edit().putString("key_rl", "3").commit();
        assertEquals(30010, d.add_klient(new Klient_ob()));
        assertEquals(30011, d.add_klient(new Klient_ob()));
        Jobs.prefs().edit().putString("key_rl", "1").commit();
        // key_rl 1 starts at 10010, apart from the 30000 range.
        assertEquals(10010, d.add_klient(new Klient_ob()));
        // 39999 leaves no next id inside range 3, so the id goes past the table's highest, 50010,
        // to 50011.
        Jobs.sql("INSERT INTO klients (_id,dlt) VALUES (39999,1),(50010,1)");
        Jobs.prefs().edit().putString("key_rl", "3").commit();
        assertEquals(50011, d.add_klient(new Klient_ob()));
    }

    private static ActivityController<Klients> start() {
        // Returns the controller before setup, so a test can hold tasks first or set it up itself.
        MainActivity m = Jobs.main();
        m.findViewById(R.id.x_bt_address).performClick();
        return Robolectric.buildActivity(Klients.class, shadowOf(m).getNextStartedActivity());
    }

    /** Rotated on a client's card, the screen lists the clients again with the list's menu, and a new client's card gets the type and region lists. */
    @Test
    public void aRotatedScreenListsAgainWithItsMenuAndLists() throws Exception {
        ActivityController<Klients> c = start().setup();
        ((ListView) c.get().findViewById(R.id.list_x)).performItemClick(null, 0, 0);
        Jobs.idle();
        // Recreating the activity after a card was opened brings back the list, its add menu item
        // and its rows.
        c.recreate();
        expect(c.get(), "ალფა:12.5 ბეტა:0.0 გამა:7.25");
        assertTrue(shadowOf(c.get()).getOptionsMenu().findItem(R.id.action_add).isVisible());
        c.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Jobs.idle();
        // The card's type and region spinners are filled after recreation, with 2 and 3 entries.
        assertEquals(2, ((Spinner) c.get().findViewById(R.id.sp_kat2)).getCount());
        assertEquals(3, ((Spinner) c.get().findViewById(R.id.sp_regioni)).getCount());
    }

    /** The client list loaded after the screen was left is shown when it comes back. */
    @Test
    public void aListLoadedWhileAwayIsShownOnReturn() throws Exception {
        ActivityController<Klients> c = start();
        // Held after the controller is made but before setup, so the list's load waits in q.
        List<Runnable> q = Jobs.hold();
        c.setup().pause().stop();
        // The load runs while the screen is stopped.
        Jobs.ran(q);
        c.restart().start().resume();
        Jobs.ran(q);
        expect(c.get(), "ალფა:12.5 ბეტა:0.0 გამა:7.25");
    }

    /** With the rs.ge check on, a new client cancelled before its lookup and edited again is looked up and saved. */
    @Test
    public void aNewClientCancelledBeforeItsLookupIsLookedUpAndSaved() throws Exception {
        stub.RsGeServer srv = Jobs.rsge();
        Klients k = open();
        k.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Jobs.idle();
        ((EditText) k.findViewById(R.id.txt_sn)).setText("206322102");
        // bt_gauq cancels before any lookup, and bt_red then opens the card for editing again with
        // the lookup button enabled.
        Jobs.click(k, R.id.bt_gauq);
        Jobs.click(k, R.id.bt_red);
        assertTrue(k.findViewById(R.id.btn_rs_sn).isEnabled());
        Jobs.click(k, R.id.btn_rs_sn);
        // The lookup fills in the name from rs.ge.
        assertEquals("შპს კლიენტი", Jobs.text(k, R.id.txt_nm_rs));
        ((EditText) k.findViewById(R.id.txt_misam)).setText("ბათუმი, მაღაზია 3");
        Jobs.click(k, R.id.bt_red);
        assertEquals("მონაცემები დაემატა", ShadowToast.getTextOfLatestToast());
        srv.stop();
    }

    /**
     * With no object types defined, a client whose region is not in the list is edited and saved
     * with both keys kept; a long press on the total debt opens no menu, on a client it does.
     */
    @Test
    public void aClientOutsideTheListsIsSavedAndTheTotalHasNoMenu() throws Exception {
        Jobs.prefs().edit().putBoolean("sn_shem", false).commit();
        // No object types remain, and დელტა has region 9, which matches no region row.
        Jobs.sql("DELETE FROM momc_kt2", "INSERT INTO klients (_id,sn,name,name_rs,misam,key_rg,key_kt2,dlt,srv_rd1,sabit,dgg) VALUES "
                + "(20013,'423456789','დელტა','დელტა','აღმაშენებლის 3',9,2,1,0,0,0)");
        Klients k = open();
        expect(k, "ალფა:12.5 ბეტა:0.0 გამა:7.25 დელტა:0.0");
        ListView l = k.findViewById(R.id.list_x);
        // Position 4 is the total-debt footer past the four clients, and a long press there opens
        // no menu.
        assertNull(Jobs.longPress(l, 4));
        l.performItemClick(null, 3, 0);
        Jobs.idle();
        Jobs.click(k, R.id.bt_red);
        ((EditText) k.findViewById(R.id.txt_misam)).setText("აღმაშენებლის 5");
        Jobs.click(k, R.id.bt_red);
        assertEquals("მონაცემები შეინახა", ShadowToast.getTextOfLatestToast());
        Klient_ob n = new DB_zedd(RuntimeEnvironment.getApplication()).getKlient(20013);
        // Region 9 and type 2 are saved unchanged.
        assertEquals("აღმაშენებლის 5 9 2", n.getAdrress() + " " + n.getKey_rg() + " " + n.getKey_kt2());
        k.onBackPressed();
        Jobs.idle();
        // A client row does open a menu, unlike the footer.
        assertNotNull(Jobs.longPress(k.findViewById(R.id.list_x), 0));
    }
}
