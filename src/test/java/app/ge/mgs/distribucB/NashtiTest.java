/*
 * Robolectric tests of the stock screen Nashti: each test seeds the local tables through Jobs.sql,
 * opens the screen from the main menu or directly, and compares the list rows and the footer text.
 * rows turns every non-footer row into "name:txt_2". group drives the picker dialog tagged
 * "List_1_df": it selects one position, or none, before OK. The filter buttons nq_btn_mimd and
 * nq_btn_saq switch the same list between moved-only goods and all goods.
 */
package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.ge.mgs.distribucB.ob.Goods1;
import app.ge.mgs.distribucb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NashtiTest {
    /**
     * J27 from the main menu: stock received and issued per product (a cancelled line and goods
     * without stock left out), the totals, moved-only, all, by group (no group picked refused).
     */
    @Test
    public void stockListFiltersAndTotals() throws Exception {
        Jobs.inStep();
        // Zd_id 0 rows with nsh1 1 are the stock received, and rows with nsh1 -1 are issued. Row 6
        // is the only one with rsge -1, and goods 4 has no row at all.
        Jobs.sql("INSERT INTO pr_jg (_id,name) VALUES (2,'სასმელი')",
                "INSERT INTO goods (_id,BAR_CODE,W_NAME,price1,key_pj,cona) VALUES (1,'111','ლუდი',2.5,1,50),(2,'222','წყალი',1,2,1),"
                        + "(3,'333','ყავა',10,2,0.2),(4,'444','ჩაი',3,2,0)",
                "INSERT INTO t_qseli (_id,Zd_id,key_p,PRICE,QUANTITY,AMOUNT,STATUS,nsh1,rsge) VALUES (1,0,1,2.5,100,250,1,1,0),"
                        + "(2,0,2,1,50,50,1,1,0),(3,0,3,10,20,200,1,1,0),(4,1,1,2.25,10,22.5,1,-1,0),(5,1,3,10,2,20,1,-1,0),(6,2,2,1,5,5,1,-1,-1)");
        MainActivity m = Jobs.main();
        shadowOf(m).clearNextStartedActivities();
        m.findViewById(R.id.bt_nashti).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        Nashti n = Jobs.build(Nashti.class, i);
        ListView l = n.findViewById(R.id.list_x);
        // ლუდი 100−10=90 and ყავა 20−2=18. წყალი shows 50 with no minus part, because its only
        // issued row is row 6.
        assertEquals("ლუდი:100.0-10.0=90.0 ყავა:20.0-2.0=18.0 წყალი:50.0", rows(l));
        // Received 250+50+200=500 and issued 22.5+20=42.5. The 455 left matches 90×2.5 + 18×10 +
        // 50×1, and the discount 2.5 matches 10×(2.5−2.25).
        assertEquals("ნაშთი: 500.0; გაწერილი: 42.5; წონით: 0.5 ტონა; დარჩა: 455.0; ფასდაკლება: 2.5",
                Jobs.text(n, R.id.txt_ft));

        // With moved-only goods, წყალი drops out because its only issue row is left out.
        n.findViewById(R.id.nq_btn_mimd).performClick();
        assertEquals("ლუდი:100.0-10.0=90.0 ყავა:20.0-2.0=18.0", rows(l));
        n.findViewById(R.id.nq_btn_saq).performClick();
        // The count includes one footer, so ჩაი, with no stock, is still not listed.
        assertEquals(3, l.getAdapter().getCount() - 1);

        // OK with no row picked must refuse with a toast.
        group(n, -1);
        assertEquals("ჩანაწერი არჩეული არ არის", ShadowToast.getTextOfLatestToast());
        group(n, 1);
        // Waits for the reload: 2 goods of group key_pj 2 plus the footer.
        Jobs.until(() -> l.getAdapter().getCount() == 3);
        assertEquals("ყავა:20.0-2.0=18.0 წყალი:50.0", rows(l));
    }

    /** J27: a rotated stock screen lists the stock again; with no stock a group pick changes nothing. */
    @Test
    public void stockAfterRotationAndAGroupWithNoStock() {
        Jobs.inStep();
        Jobs.sql("INSERT INTO goods (_id,BAR_CODE,W_NAME,price1,key_pj,cona) VALUES (1,'111','ლუდი',2.5,1,50)",
                "INSERT INTO t_qseli (_id,Zd_id,key_p,PRICE,QUANTITY,AMOUNT,STATUS,nsh1,rsge) VALUES (1,0,1,2.5,100,250,1,1,0)");
        // setup runs the full start-up, and recreate rebuilds the activity as a rotation would.
        ActivityController<Nashti> c = Robolectric.buildActivity(Nashti.class).setup();
        Nashti n = c.recreate().get();
        Jobs.idle();
        // With nothing issued, the row shows only the received 100.0.
        assertEquals("ლუდი:100.0", rows(n.findViewById(R.id.list_x)));

        // With t_qseli empty, the rebuilt screen has no adapter, and a group pick must keep it
        // that way.
        Jobs.sql("DELETE FROM t_qseli");
        n = Jobs.build(Nashti.class, null);
        group(n, 0);
        assertEquals(null, ((ListView) n.findViewById(R.id.list_x)).getAdapter());
    }

    private static void group(Nashti n, int pos) {
        n.findViewById(R.id.nq_btn_grp).performClick();
        AlertDialog d = Jobs.dialog(n, "List_1_df");
        ListView gl = d.findViewById(R.id.list_x);
        // A negative pos skips the selection so the empty-choice path can be tested; getView with
        // a null convertView builds a fresh row for performItemClick.
        if (pos >= 0)
            gl.performItemClick(gl.getAdapter().getView(pos, null, gl), pos, 0);
        Jobs.ok(d);
    }

    private static String rows(ListView l) {
        ListAdapter a = l.getAdapter();
        ArrayList<String> r = new ArrayList<>();
        // Once footers exist, ListView.getAdapter wraps the adapter with them counted in. They are
        // skipped here because a footer item is not a Goods1.
        for (int p = 0; p < a.getCount() - l.getFooterViewsCount(); p++)
            r.add(((Goods1) a.getItem(p)).getW_name() + ":" + Jobs.text(a.getView(p, null, l), R.id.txt_2));
        return String.join(" ", r);
    }

    /** J27 with every goods group switched off: the group picker opens empty and takes a search. */
    @Test
    public void anEmptyGroupPickerTakesASearch() {
        Jobs.inStep();
        // With every group switched off, the picker opens with no rows, and a search on that empty
        // list must leave the dialog open.
        Jobs.sql("UPDATE pr_jg SET enb1=0");
        MainActivity m = Jobs.main();
        m.findViewById(R.id.bt_nashti).performClick();
        Nashti n = Jobs.build(Nashti.class, shadowOf(m).getNextStartedActivity());
        n.findViewById(R.id.nq_btn_grp).performClick();
        AlertDialog d = Jobs.dialog(n, "List_1_df");
        ((SearchView) d.findViewById(R.id.fnd_txt)).setQuery("ს", false);
        assertTrue(d.isShowing());
    }
}
