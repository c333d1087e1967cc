/*
 * Checks turnover and debt lookups under Robolectric against a firm server that is started and
 * downloaded before each test and stopped after it. Each test opens a screen, finds a row by its
 * ID in a ListView and fires a context item at that position. It then reads the opened Ob_Brunva
 * through brunva, which joins the three header texts and the first row into one pipe-separated
 * string, so a single assertEquals covers the whole screen. The waybill tests also start an rs
 * stub through incoming(), and the @After method stops it only when it was set.
 */
package app.ge.mgs.distribucB;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ge.mgs.distribucB.fragment.Klients_sia_fr;
import app.ge.mgs.distribucB.fragment.Satr_rs_cur_zd_fr;
import app.ge.mgs.distribucB.fragment.Satr_rs_sia_fr;
import app.ge.mgs.distribucB.fragment.Sia_4_fr;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucB.ob.List_4_ob;
import app.ge.mgs.distribucb.R;
import stub.RsGeServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Turnover (Ob_Brunva) and debt from the firm's service, asked from the screens that offer them. */
@RunWith(RobolectricTestRunner.class)
public class BrunvaTest {
    /**
     * Only incoming() sets this; in the other tests it stays null, hence the null check in stop().
     */
    RsGeServer rs;

    @Before
    public void firm() throws Exception {
        Jobs.inStep();
        MgsFirm.start();
        MgsFirm.download();
    }

    @After
    public void stop() {
        MgsFirm.stop();
        if (rs != null) rs.stop();
    }

    /** The Ob_Brunva the screen opened, as the user reads it: header lines | first row. */
    static String brunva(Activity a, int variant) {
        Jobs.idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        // The tests pass variant 1 for a client, 2 for a product in a sale or waybill line, and 3
        // for a product from stock or the catalogue.
        assertEquals(variant, i.getIntExtra("variant", 0));
        Ob_Brunva b = Robolectric.buildActivity(Ob_Brunva.class, i).setup().get();
        ListView l = b.findViewById(R.id.content_frame_fr);
        // Only position 0 is read, and the client test expects the newest document there.
        View row = l.getAdapter().getView(0, null, l);
        // Only txt_2 of the row is trimmed before joining.
        return Jobs.text(b, R.id.text0) + "|" + Jobs.text(b, R.id.text1) + "|"
                + Jobs.text(b, R.id.text2) + "|" + Jobs.text(row, R.id.txt_1) + "|" + Jobs.text(row, R.id.txt_2).trim();
    }

    /** Klients' context item 8 on the client key_m. */
    static void klientBrunva(Klients k, long key_m) {
        Klients_sia_fr f = (Klients_sia_fr) Jobs.fragment(k, "Klients_sia_fr");
        ListView l = f.getView().findViewById(R.id.list_x);
        // The loop has no bound of its own, so key_m must be present in the list.
        int p = 0;
        while (((Klient_ob) l.getAdapter().getItem(p)).getID() != key_m) p++;
        // Item 8 is the turnover entry in Klients; the position p ties the menu action to the
        // found row.
        f.onContextItemSelected(Jobs.ctxItem(8, p));
        Jobs.idle();
    }

    @Test
    public void aClientsTurnoverNewestFirst() {
        Klients k = Robolectric.buildActivity(Klients.class).setup().get();
        klientBrunva(k, 30001);
        assertEquals("შემ. 24; გად. 54; ვალი -30|მაღაზია ნიკო (404400400) - 30001|01.03.2024...05.03.2024"
                + "|3-05.03.2024 - ვალი: 70|შემოვ.: 0; გადახდ.: 50", brunva(k, 1));
    }

    @Test
    public void aClientUnknownToTheFirmOrWithoutDocumentsIsToldSo() throws Exception {
        Klients k = Robolectric.buildActivity(Klients.class).setup().get();
        klientBrunva(k, 30003);
        assertEquals("ჩანაწერი ვერ მოიძებნა", ShadowToast.getTextOfLatestToast());
        // 30003 yields the first toast while it is still known to the firm. Deleting 30002 at the
        // firm after the download keeps it in the local list but makes the firm answer with the
        // second, different toast.
        MgsFirm.sql("DELETE FROM dbo.klients WHERE key_m=30002");
        klientBrunva(k, 30002);
        assertEquals("შეცდომა: ობიექტი ვერ მოიძებნა", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProductsTurnoverForTheClientOfTheSale() {
        // key_m 30001 with key_dg 1 opens New_Qvezd for that client's sale, and the turnover shown
        // is limited to that client (variant 2).
        Intent i = new Intent(RuntimeEnvironment.getApplication(), New_Qvezd.class).putExtra("key_m", 30001L).putExtra("key_dg", 1);
        New_Qvezd q = Jobs.build(New_Qvezd.class, i);
        ListView l = q.findViewById(R.id.list_x);
        int p = 0;
        while (((Goods1) l.getAdapter().getItem(p)).getKey_p() != 11) p++;
        q.onContextItemSelected(Jobs.ctxItem(8, p));
        assertEquals("რაოდ. 30; თანხით 24|წყალი 0.5ლ (4860001000017) - 11|01.03.2024...01.03.2024"
                + "|3-01.03.2024 - ფასი: 0.8|რაოდ.: 30; თანხით.: 24", brunva(q, 2));
    }

    @Test
    public void aProductsTurnoverAcrossBuyersFromStockAndCatalogue() {
        Nashti n = Jobs.build(Nashti.class, null);
        ListView l = n.findViewById(R.id.list_x);
        int p = 0;
        while (((Goods1) l.getAdapter().getItem(p)).getKey_p() != 11) p++;
        // In Nashti the turnover entry is context item 7, not 8 as in Klients and New_Qvezd.
        n.onContextItemSelected(Jobs.ctxItem(7, p));
        assertEquals("რაოდ. 40; თანხით 32|წყალი 0.5ლ (4860001000017) - 11|01.03.2024...04.03.2024"
                + "|3-04.03.2024 - ნაშთი: 60|მარკეტი-206322102: 10x0.8", brunva(n, 3));

        // With par_1 set to 5, Registrac_4 shows a Sia_4_fr list whose rows carry product key 11
        // as their ID.
        Registrac_4 r = Robolectric.buildActivity(Registrac_4.class,
                new Intent(RuntimeEnvironment.getApplication(), Registrac_4.class).putExtra("par_1", 5)).setup().get();
        Sia_4_fr f = (Sia_4_fr) Jobs.fragment(r, "Sia_4_fr");
        ListView g = f.getView().findViewById(R.id.list_x);
        p = 0;
        while (((List_4_ob) g.getAdapter().getItem(p)).getID() != 11) p++;
        f.onContextItemSelected(Jobs.ctxItem(7, p));
        // Only the header field naming the product is compared, to show that the catalogue path
        // opens the same product as the stock path.
        assertEquals("წყალი 0.5ლ (4860001000017) - 11", brunva(r, 3).split("\\|")[1]);
    }

    /** Satransp_rs of the incoming waybills (type 10) from today: the supplier 404400400's one. */
    Satransp_rs incoming() throws Exception {
        // Keeping the stub in the field lets @After stop it even when an assertion fails.
        rs = Jobs.rsge();
        Satransp_rs a = Robolectric.buildActivity(Satransp_rs.class,
                new Intent(RuntimeEnvironment.getApplication(), Satransp_rs.class).putExtra("type", 10)).setup().get();
        Jobs.idle();
        // The dialog shown after loading must be confirmed before the waybill list can be used.
        Jobs.ok(ShadowAlertDialog.getLatestAlertDialog());
        return a;
    }

    @Test
    public void theSellersDebtOfAnIncomingWaybill() throws Exception {
        Satransp_rs a = incoming();
        ((Satr_rs_sia_fr) Jobs.fragment(a, Satr_rs_sia_fr.ITEM_ID)).onContextItemSelected(Jobs.ctxItem(8, 0));
        Jobs.idle();
        assertEquals("მაღაზია ნიკო - ვალი: 70.0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTurnoverOfAnIncomingWaybillsLine() throws Exception {
        Satransp_rs a = incoming();
        ListView l = Jobs.fragment(a, Satr_rs_sia_fr.ITEM_ID).getView().findViewById(R.id.list_x);
        // Clicking the first waybill fills Satr_rs_cur_zd_fr with its lines, and idling lets that
        // finish before the line's context item is fired.
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
        Jobs.idle();
        ((Satr_rs_cur_zd_fr) Jobs.fragment(a, Satr_rs_cur_zd_fr.ITEM_ID)).onContextItemSelected(Jobs.ctxItem(8, 0));
        // The expected text equals the sale test's result, because the waybill line is the same
        // product for the same client under variant 2.
        assertEquals("რაოდ. 30; თანხით 24|წყალი 0.5ლ (4860001000017) - 11|01.03.2024...01.03.2024"
                + "|3-01.03.2024 - ფასი: 0.8|რაოდ.: 30; თანხით.: 24", brunva(a, 2));
    }
}
