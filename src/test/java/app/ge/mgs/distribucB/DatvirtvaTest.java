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
        AlertDialog d = Jobs.dialog(n, "Goods_m_df");
        ((EditText) d.findViewById(R.id.txt_raod)).setText(raod);
        Jobs.ok(d);
    }

    static Goods1 line(New_Zednadebi n, int line) {
        return (Goods1) ((ListView) n.findViewById(R.id.list_x)).getAdapter().getItem(line);
    }

    static String send(New_Zednadebi n) {
        Jobs.click(n, R.id.nq_btn_save);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loadingEnteredOnItsScreenIsUploadedWithTheServerIdsKeptLocally() throws Exception {
        New_Zednadebi n = open();
        enter(n, 0, "3");
        enter(n, 1, "5");
        assertEquals(5.0, line(n, 1).getRaod(), 0);
        assertEquals(SENT, send(n));
        assertEquals("8", one(srv, "SELECT CAST(SUM(raod) AS INT) FROM dbo.datvirtva WHERE key_mt=1 AND key_sk=7 AND key_rl=2 AND arx=0"));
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
        assertEquals("2 1 5", one(srv, "SELECT count(*)||' '||max(key_mt)||' '||CAST(SUM(raod) AS INT) FROM dbo.datvirtva"));
    }
}
