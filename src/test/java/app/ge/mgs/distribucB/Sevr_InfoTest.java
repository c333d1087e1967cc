/*
 * Tests Sevr_Info, which exchanges data directly with the firm's SQL database. route() from
 * FirmSqlData gives each test a JDBC connection, and the one and sql helpers query or change the
 * server while Jobs.str reads the local tables. Sales are written through DB_zedd as the sale
 * screen writes them. The tests follow uploads and downloads through key renumbering, re-upload,
 * failed commits, missing server clients, a route key change, pending sales blocking a download,
 * and stock refreshes.
 */
package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.util.Date;

import app.ge.mgs.distribucB.db.DB_zedd;
import app.ge.mgs.distribucB.ob.Cur_zedd_ob;
import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucB.ob.Klient_ob;
import app.ge.mgs.distribucb.R;

import static app.ge.mgs.distribucB.FirmSqlData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Sevr_InfoTest {
    static final String DONE = "ატვირთვა დასრულდა", LOADED = "ჩამოტვირთვა დასრულდა";
    Connection srv;

    @Before
    public void setUp() throws Exception {
        Jobs.inStep();
        // The server connection is opened once per test and serves every one and sql call in it.
        srv = route();
    }

    /** A sale saved as the sale screen saves its draft: one line per (key_p, quantity), price 2. */
    static void sale(DB_zedd z, long key_m, int... lines) {
        // lines holds pairs of (key_p, quantity). For example, sale(z, 20011, 1, 1, 2, 3) makes
        // product 1 × 1 and product 2 × 3, totalling 2 + 6 = 8. An odd count of values would fail
        // at lines[i + 1].
        Cur_zedd_ob d = new Cur_zedd_ob();
        d.setKey_m(key_m);
        d.setDate1(new Date());
        d.setType3(2);
        d.setStatus1(1);
        d.setZd_nom1("");
        for (int i = 0; i < lines.length; i += 2) {
            Goods1 g = new Goods1();
            g.setKey_p(lines[i]);
            g.setRaod(lines[i + 1]);
            g.setPrice(2);
            g.setTanxit(2 * lines[i + 1]);
            g.setStatus1(1);
            g.setCur_price(2);
            // Each line is first stored as a current-goods draft row, then added to the waybill
            // that Save_zedd_SQL writes.
            z.cur_goods_add_upd(g, 0, "t");
            d.getGoods_list().add(g);
        }
        // A saved waybill returns a positive result, and anything else fails the test here.
        assertTrue(z.Save_zedd_SQL(d, 1, "t", 1) > 0);
    }

    /** J31: a download refused at either confirmation or dismissed gives the buttons back. */
    @Test
    public void aDownloadNotConfirmedGivesTheButtonsBack() {
        Sevr_Info s = screen();
        for (int step = 0; step < 3; step++) {
            Jobs.click(s, R.id.bt_cham);
            if (step == 1) Jobs.ok(ShadowAlertDialog.getLatestAlertDialog());
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Steps 0 and 1 refuse at the first and second confirmation, and step 2 dismisses the
            // dialog without a button.
            if (step < 2) d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); else d.cancel();
            Jobs.idle();
            assertTrue(s.findViewById(R.id.bt_cham).isEnabled() && s.findViewById(R.id.bt_atv).isEnabled());
        }
    }

    @Test
    public void serverSettingsAreSavedAndTheRadioPicksTheAddress() {
        // With the prefs cleared, the fields left untyped save their defaults: port 1433 and base
        // MGS_AND.
        Jobs.prefs().edit().clear().commit();
        Sevr_Info a = screen();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent i = shadowOf(a).getNextStartedActivity();
        // Serv_Sett is built from the intent the menu action started, so it receives what
        // Sevr_Info put in it.
        Serv_Sett s = Robolectric.buildActivity(Serv_Sett.class, i).setup().get();
        ((EditText) s.findViewById(R.id.t_srv_gl_IP)).setText("127.0.0.1");
        ((EditText) s.findViewById(R.id.t_srv_loc_IP)).setText("localhost");
        ((EditText) s.findViewById(R.id.t_user1)).setText("sa");
        s.findViewById(R.id.bt_save).performClick();
        assertEquals("მონაცემები შეინახა", ShadowToast.getTextOfLatestToast());
        assertEquals("1433", Jobs.prefs().getString("srv_port", ""));
        assertEquals("MGS_AND", Jobs.prefs().getString("srv_baza", ""));
        assertEquals("sa", Jobs.prefs().getString("srv_user", ""));

        a = screen();
        assertEquals("ლოკალური: localhost", Jobs.text(a, R.id.rbt_2));
        a.findViewById(R.id.rbt_2).performClick();
        // Clicking the radio button saves its choice "2" at once.
        assertEquals("2", Jobs.prefs().getString("srv_rb", ""));
        // bt_cleat copies the address picked by the radio into srv_IP: the local address for
        // rbt_2, the global one for rbt_1.
        click(a, R.id.bt_cleat);
        assertEquals("localhost", Jobs.prefs().getString("srv_IP", ""));
        a.findViewById(R.id.rbt_1).performClick();
        click(a, R.id.bt_cleat);
        assertEquals("127.0.0.1", Jobs.prefs().getString("srv_IP", ""));
    }

    @Test
    public void downloadFillsTheLocalTablesAndTheMainMenu() {
        Sevr_Info a = screen();
        assertEquals(LOADED, download(a));
        assertEquals("2", Jobs.str("SELECT count(*) FROM klients"));
        assertEquals("თბილისი", Jobs.str("SELECT misam FROM klients WHERE _id=20010"));
        assertEquals("15.5", Jobs.str("SELECT vali FROM klients_vl WHERE key_m=20010 AND arx=0"));
        assertEquals("Milk", Jobs.str("SELECT W_NAME FROM goods WHERE _id=1"));
        // Lines with Zd_id 0 hold the truck's stock, here 20 of product 2.
        assertEquals("20", Jobs.str("SELECT SUM(nsh1*QUANTITY) FROM t_qseli WHERE key_p=2 AND Zd_id=0"));
        assertEquals("100", Jobs.str("SELECT nashti FROM datvirtva WHERE key_p=1"));
        MainActivity m = Jobs.main();
        String user = Jobs.text(m, R.id.txt_user);
        assertTrue(user, user.contains("AA111AA") && user.contains("Giorgi") && user.contains("ZD-7"));
    }

    @Test
    public void uploadSendsClientsAndSalesOnceUntilReUploadIsPrepared() throws Exception {
        Sevr_Info a = screen();
        // The download comes first so that clients 20010 and 20011 exist locally.
        download(a);
        DB_zedd z = new DB_zedd(a);
        Klient_ob k = new Klient_ob();
        k.setSn("205000001");
        k.setName_ob("თბილისი");
        k.setName_rs("New LLC");
        k.setAdrress("Vake");
        k.setMobile1("599");
        long id = z.add_klient(k);
        Klient_ob e = z.getKlient(20010);
        e.setMobile1("555");
        z.update_klient(e);
        sale(z, id, 1, 2);
        sale(z, 20011, 1, 1, 2, 3);

        assertEquals(DONE, click(a, R.id.bt_atv));
        // the server's client 20015 holds the route's range up to there: the new one follows it
        assertEquals("20016", one(srv, "SELECT key_m FROM dbo.klients WHERE key_kl='205000001'"));
        assertEquals("ИБЙЛЙУЙ", one(srv, "SELECT name_m FROM dbo.klients WHERE key_m=20016"));
        // Only the edited mobile changes; the note already on the server stays.
        assertEquals("555 note1", one(srv, "SELECT mobile||' '||shen_my FROM dbo.klients WHERE key_m=20010"));
        assertEquals("20016", one(srv, "SELECT key_m FROM dbo.zedds WHERE FULL_AMOUNT=4"));
        // 3 lines totalling 12: the new client's 1 × 2 at price 2 gives 4, and 20011's two lines
        // give 2 + 6 = 8.
        assertEquals("3 12", one(srv, "SELECT count(*)||' '||CAST(sum(tanxa_2) AS INT) FROM dbo.qseli WHERE Zd_Id>0"));
        // The local client and its waybill are renumbered to the server key 20016. Nothing is left
        // unsent.
        assertEquals("205000001", Jobs.str("SELECT sn FROM klients WHERE _id=20016"));
        assertEquals("20016", Jobs.str("SELECT key_m FROM t_zedd WHERE FULL_AMOUNT=4"));
        assertEquals("0", Jobs.str("SELECT count(*) FROM t_zedd WHERE key_srv=0 OR srv_rd1>0"));

        // A second upload is refused until the data is prepared again, and the server still has 2
        // waybills.
        assertEquals("მონაცემთა ნაწილი ატვირთულია. ჯერ მოამზადეთ ჩანაწერები ხელახლა ატვირთვისთვის", click(a, R.id.bt_atv));
        assertEquals("2", one(srv, "SELECT count(*) FROM dbo.zedds"));
        assertEquals("მონაცემები მზადაა ხელახლა ატვირთისთვის", click(a, R.id.bt_re));
        assertEquals(DONE, click(a, R.id.bt_atv));
        // After bt_re both waybills go again, giving 4 on the server, 2 of them with srv_rd1 set.
        assertEquals("4 2", one(srv, "SELECT count(*)||' '||sum(srv_rd1) FROM dbo.zedds"));
    }

    @Test
    public void aCommitLostOnTheWayLeavesTheClientsAndSalesToBeSentAgain() throws Exception {
        Sevr_Info a = screen();
        download(a);
        DB_zedd z = new DB_zedd(a);
        Klient_ob e = z.getKlient(20010);
        e.setMobile1("555");
        z.update_klient(e);
        // commitsFail returns the driver it replaced, and restore puts that driver back.
        java.sql.Driver d = commitsFail();
        assertTrue(click(a, R.id.bt_atv).startsWith("I/O Error: Connection reset 4 "));
        restore(d);
        // The client edit was still pending after the failed commit, so it goes through now.
        assertEquals(DONE, click(a, R.id.bt_atv));
        assertEquals("555", one(srv, "SELECT mobile FROM dbo.klients WHERE key_m=20010"));

        sale(z, 20011, 1, 2);
        d = commitsFail();
        assertEquals("მონაცემთა გადაცემა სრულად ვერ შსრულდა ცადეთ ხელახლა. ", click(a, R.id.bt_atv));
        restore(d);
        assertEquals(DONE, click(a, R.id.bt_atv));
        // Only the one waybill of 2 × 2 = 4 is on the server, so the failed attempt left no copy.
        assertEquals("1 4", one(srv, "SELECT count(*)||' '||CAST(sum(FULL_AMOUNT) AS INT) FROM dbo.zedds"));
    }

    @Test
    public void aClientTheServerLacksOrTheLocalRenumberingRefusesIsReportedAndStaysToBeSent() throws Exception {
        Sevr_Info a = screen();
        download(a);
        DB_zedd z = new DB_zedd(a);
        Klient_ob e = z.getKlient(20011);
        e.setMobile1("555");
        z.update_klient(e);
        // With the client removed on the server, the edit has nothing to update and is reported
        // with its key.
        sql(srv, "DELETE FROM dbo.klients WHERE key_m=20011");
        assertTrue(click(a, R.id.bt_atv).startsWith("შეცდომა კლიენტის მონაცემების რედაქტირებისას! 4 რედაქტირება 20011 "));
        // The client is not marked as sent, so it stays waiting.
        assertEquals("0", Jobs.str("SELECT count(*) FROM klients WHERE srv_rd1=0 AND _id=20011"));

        sql(srv, "INSERT INTO dbo.klients (key_m,key_kl) VALUES (20011,'204000002')");
        Klient_ob k = new Klient_ob();
        k.setSn("205000001");
        k.setName_ob("New");
        long id = z.add_klient(k);
        // The trigger aborts any update of k_n1 on the local klients table, which makes the local
        // renumbering after the send fail.
        Jobs.sql("CREATE TRIGGER disk_full BEFORE UPDATE OF k_n1 ON klients BEGIN SELECT RAISE(ABORT, 'database or disk is full'); END");
        assertTrue(click(a, R.id.bt_atv).contains("database or disk is full"));
        // The failure undoes the send as well, so the server has no client with that number.
        assertEquals(null, one(srv, "SELECT key_m FROM dbo.klients WHERE key_kl='205000001'"));
        assertEquals("0", Jobs.str("SELECT count(*) FROM klients WHERE srv_rd1=0 AND _id IN (20011," + id + ")"));
    }

    @Test
    public void aRouteWithoutASecondCarOrDriverDownloadsAndRefreshesItsStock() throws Exception {
        sql(srv, "ALTER TABLE dbo.mtavari ALTER COLUMN car_nom2 SET NULL", "ALTER TABLE dbo.mtavari ALTER COLUMN drv2_SN SET NULL",
                "ALTER TABLE dbo.mtavari ALTER COLUMN drv2_nm SET NULL", "UPDATE dbo.mtavari SET car_nom2=NULL,drv2_SN=NULL,drv2_nm=NULL");
        Sevr_Info a = screen();
        assertEquals(LOADED, download(a));
        // car2 ends up as an empty string, not null: with no entry getString would return null and
        // the text would end in "null".
        assertEquals("AA111AA ", Jobs.prefs().getString("car", "") + " " + Jobs.prefs().getString("car2", null));
        assertEquals("განახლება დასრულდა", click(a, R.id.bt_nashti_upd));
    }

    @Test
    public void aClientAddedBeforeTheRouteKeyChangedIsSentInTheNewRoutesRange() throws Exception {
        Sevr_Info a = screen();
        download(a);
        Klient_ob k = new Klient_ob();
        k.setSn("205000001");
        k.setName_ob("Shop 6");
        k.setName_rs("New LLC");
        k.setAdrress("Vake");
        new DB_zedd(a).add_klient(k);
        // The route key changes after the client was added and before the upload.
        Jobs.prefs().edit().putString("key_rl", "3").commit();
        assertEquals(DONE, click(a, R.id.bt_atv));
        // The client is numbered in the new route's range at send time.
        assertEquals("30010", one(srv, "SELECT key_m FROM dbo.klients WHERE key_kl='205000001'"));
    }

    @Test
    public void pendingSalesBlockTheDownloadUntilClearedAndTheDownloadReplacesLocalData() throws Exception {
        Sevr_Info a = screen();
        download(a);
        sale(new DB_zedd(a), 20011, 1, 4);
        // A local sale not yet sent blocks the download.
        assertEquals("დარჩენილია სერვერზე აუტვირთავი ჩანაწერები!!!", download(a));
        assertEquals("ასატვირთი მონაცემები არ არის", click(a, R.id.bt_cleat));
        // On the server the debt of 20011 is removed and the truck's stock of product 1 is set to
        // 3.
        sql(srv, "DELETE FROM dbo.valebi WHERE key_m=20011", "UPDATE dbo.qseli SET raod=3 WHERE key_rl=2 AND key_p=1");
        assertEquals(LOADED, download(a));
        // Only 20010 remains, so the download replaces the local clients instead of merging them.
        assertEquals("20010", Jobs.str("SELECT group_concat(_id) FROM klients"));
        assertEquals("3", Jobs.str("SELECT SUM(nsh1*QUANTITY) FROM t_qseli WHERE key_p=1 AND STATUS>-3"));
        assertEquals("0", Jobs.str("SELECT count(*) FROM t_zedd WHERE STATUS>-3"));
    }

    @Test
    public void stockRefreshReplacesTheTruckAndWarehouseStock() throws Exception {
        Sevr_Info a = screen();
        download(a);
        // The quantity for route 2 is the truck's stock and goes to t_qseli lines with Zd_id 0.
        // The one for key_rl 7 goes to the nashti column of datvirtva.
        sql(srv, "UPDATE dbo.qseli SET raod=7 WHERE key_rl=2 AND key_p=1", "UPDATE dbo.qseli SET raod=40 WHERE key_rl=7 AND key_p=2");
        assertEquals("განახლება დასრულდა", click(a, R.id.bt_nashti_upd));
        assertEquals("7", Jobs.str("SELECT SUM(nsh1*QUANTITY) FROM t_qseli WHERE key_p=1 AND Zd_id=0"));
        assertEquals("40", Jobs.str("SELECT nashti FROM datvirtva WHERE key_p=2"));
    }
}
