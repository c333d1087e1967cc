package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;

import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucb.R;

import static app.ge.mgs.distribucB.FirmSqlData.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J34: the truck's loading from the warehouse (New_Zednadebi par_1 22) uploaded to datvirtva. */
@RunWith(RobolectricTestRunner.class)
public class DatvirtvaTest {
    static final String SENT = "მონაცემები წარმატებით გადაიგზავნა";
    Connection srv;

    @Before
    public void setUp() throws Exception {
        Jobs.inStep();
        srv = route();
        // The download fills the local lists the loading screen shows.
        download(screen());
    }

    /** The main menu's loading button. */
    static New_Zednadebi open() {
        MainActivity m = Jobs.main();
        m.findViewById(R.id.bt_datvirtva).performClick();
        return Jobs.build(New_Zednadebi.class, shadowOf(m).getNextStartedActivity());
    }

    /** Types a quantity into the dialog a line opens (lines by name: 0 Bread, 1 Milk). */
    static void enter(New_Zednadebi n, int line, String raod) {
        ((ListView) n.findViewById(R.id.list_x)).performItemClick(null, line, 0);
        // The quantity dialog belongs to a DialogFragment tagged Goods_m_df; ok presses its
        // positive button and idles.
        AlertDialog d = Jobs.dialog(n, "Goods_m_df");
        ((EditText) d.findViewById(R.id.txt_raod)).setText(raod);
        Jobs.ok(d);
    }

    static Goods1 line(New_Zednadebi n, int line) {
        return (Goods1) ((ListView) n.findViewById(R.id.list_x)).getAdapter().getItem(line);
    }

    static String send(New_Zednadebi n) {
        Jobs.click(n, R.id.nq_btn_save);
        // The toast left after saving is the send's outcome.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loadingEnteredOnItsScreenIsUploadedWithTheServerIdsKeptLocally() throws Exception {
        New_Zednadebi n = open();
        enter(n, 0, "3");
        enter(n, 1, "5");
        assertEquals(5.0, line(n, 1).getRaod(), 0);
        assertEquals(SENT, send(n));
        // The 3 and the 5 reach the server as unarchived rows summing to 8 for warehouse 7 and
        // route 2.
        assertEquals("8", one(srv, "SELECT CAST(SUM(raod) AS INT) FROM dbo.datvirtva WHERE key_mt=1 AND key_sk=7 AND key_rl=2 AND arx=0"));
        // The local row keeps the ID the server gave its row.
        assertEquals(one(srv, "SELECT ID FROM dbo.datvirtva WHERE key_p=1"), Jobs.str("SELECT key_srv FROM datvirtva WHERE key_p=1"));
    }

    @Test
    public void aCorrectionToZeroUpdatesTheSameServerRowsAndTheSumStillChecks() throws Exception {
        New_Zednadebi n = open();
        enter(n, 0, "3");
        enter(n, 1, "5");
        send(n);
        n = open();
        assertEquals(3.0, line(n, 0).getRaod(), 0);
        enter(n, 0, "0");
        assertEquals(SENT, send(n));
        // There are still two server rows, summing 0 + 5, so the zero updated the existing row
        // instead of adding one.
        assertEquals("2 1 5", one(srv, "SELECT count(*)||' '||max(key_mt)||' '||CAST(SUM(raod) AS INT) FROM dbo.datvirtva"));
    }

    @Test
    public void aLoadingTheServerDoesNotTakeIsReportedAndSentAgainOnceItCan() throws Exception {
        String failed = "შეცდომა დატვირთვის მონაცემების დამატებისას! 10 ზედნადების დამატება 2 ";
        String table = "CREATE TABLE dbo.datvirtva (ID INT%s, key_mt INT, key_sk INT, key_rl INT, date DATE, key_p INT, "
                + "PRICE MONEY, raod DECIMAL(18,3), STATUS INT, arx INT DEFAULT 0)";
        // a table that hands back no identity for the new rows
        sql(srv, "DROP TABLE dbo.datvirtva", String.format(table, ""));
        // With no identity on the table the upload fails with the failed message and leaves no
        // server row.
        New_Zednadebi n = open();
        enter(n, 0, "3");
        assertEquals(failed, send(n));
        assertEquals("0", one(srv, "SELECT count(*) FROM dbo.datvirtva"));

        sql(srv, "DROP TABLE dbo.datvirtva", String.format(table, " IDENTITY PRIMARY KEY"));
        // Every commit now fails on the connection; the upload is reported as failed and no server
        // id is saved locally.
        java.sql.Driver d = commitsFail();
        assertEquals(failed, send(open()));
        assertEquals("0", Jobs.str("SELECT max(key_srv) FROM datvirtva"));
        restore(d);
        // With the driver removed and the address restored, the same loading is sent and its
        // server ID is stored.
        assertEquals(SENT, send(open()));
        assertEquals(one(srv, "SELECT ID FROM dbo.datvirtva WHERE key_p=2"), Jobs.str("SELECT key_srv FROM datvirtva WHERE key_p=2"));

        // the office adds a line to the same loading, so the totals differ
        sql(srv, "INSERT INTO dbo.datvirtva (key_mt,key_sk,key_rl,key_p,raod,arx) VALUES (1,7,2,1,4,0)");
        // The server's rows for this loading now include the office's row of 4, so their sum no
        // longer matches what the app sends and the send is refused.
        n = open();
        enter(n, 0, "2");
        assertEquals(failed, send(n));
    }
}
