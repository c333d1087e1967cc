/*
 * Robolectric tests of the main menu: each test writes the role and user preferences through
 * start, builds the main activity and checks which blocks are visible or enabled, what the user
 * line reads, and how the working dates are picked, stored and read back. pick drives the date
 * dialog tagged "MyDateTimepicker" and, on OK, checks the field's padded dd.MM.yyyy text. The date
 * tests also depend on MainActivity's static calendars cal_miw and cal_gad, which outlive any
 * single activity in the test process.
 */
package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ge.mgs.distribucb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        // Runs before each test, so every test adds only the preferences it needs on top of the
        // state Jobs.inStep leaves.
        Jobs.inStep();
    }

    /**
     * commit writes synchronously, so the values are in place before Jobs.main builds the
     * activity. In these tests rlz_type 1 gives the distributor blocks, 0 the pre-seller ones and
     * 3 both.
     */
    private MainActivity start(int rlz_type, boolean serv, String rs_us) {
        Jobs.prefs().edit().putInt("rlz_type", rlz_type).putBoolean("serv", serv).putString("rs_us", rs_us).commit();
        return Jobs.main();
    }

    /**
     * Returns View.VISIBLE or View.GONE as compared below; the id must exist in the activity's
     * layout or findViewById returns null.
     */
    private static int vis(MainActivity m, int id) {
        return m.findViewById(id).getVisibility();
    }

    @Test
    public void distributorAndPreSellerSeeTheirOwnButtons() {
        // These preferences are never cleared between the three starts, so the later "(4)" in the
        // pre-seller line still comes from key_rl "4".
        Jobs.prefs().edit().putString("key_rl", "4").putString("car", "AA-001-AA").putString("mdg_name", "გიორგი")
                .putString("mdg_tin", "01001001001").commit();
        // Distributor without server mode: the sales block and lt_satr show, the transport block
        // and the date row stay hidden.
        MainActivity m = start(1, false, "s22:12345678910");
        assertEquals(View.VISIBLE, vis(m, R.id.layout_ax_qvez));
        assertEquals(View.GONE, vis(m, R.id.layout_ax_tran));
        assertEquals(View.VISIBLE, vis(m, R.id.lt_satr));
        assertEquals(View.GONE, vis(m, R.id.layout_date));
        assertTrue(m.findViewById(R.id.x_bt_newz).isEnabled());
        assertTrue(Jobs.text(m, R.id.txt_user).startsWith("s22:12345678910 დისტრიბუტორი (4)\nტრანს.: AA-001-AA მძღ.: გიორგი (01001001001)"));

        // Pre-seller in server mode: the transport block, the date row and bt_MGS_Serv show, while
        // the sales block and bt_new_satr are gone.
        m = start(0, true, "s22:12345678910");
        assertEquals(View.GONE, vis(m, R.id.layout_ax_qvez));
        assertEquals(View.VISIBLE, vis(m, R.id.layout_ax_tran));
        assertEquals(View.VISIBLE, vis(m, R.id.layout_date));
        assertEquals(View.VISIBLE, vis(m, R.id.bt_MGS_Serv));
        assertEquals(View.GONE, vis(m, R.id.bt_new_satr));
        assertTrue(Jobs.text(m, R.id.txt_user).startsWith("s22:12345678910 პრისეილერი (4)"));

        // rlz_type 3 shows both the sales and the transport blocks.
        m = start(3, true, "s22:12345678910");
        assertEquals(View.VISIBLE, vis(m, R.id.layout_ax_qvez));
        assertEquals(View.VISIBLE, vis(m, R.id.layout_ax_tran));
        assertEquals(View.VISIBLE, vis(m, R.id.bt_datvirtva));
        assertEquals(View.GONE, vis(m, R.id.lt_satr_cl));
    }

    @Test
    public void anUnlicensedUserGetsTheJobButtonsDisabled() {
        // A user string other than the one used elsewhere disables x_bt_newz and x_bt_address,
        // while bt_satr_close stays usable.
        MainActivity m = start(1, false, "someone:1");
        assertFalse(m.findViewById(R.id.x_bt_newz).isEnabled());
        assertFalse(m.findViewById(R.id.x_bt_address).isEnabled());
        assertTrue(m.findViewById(R.id.bt_satr_close).isEnabled());
    }

    /** J2: a pre-seller in server mode picks the delivery and payment dates; they stay on the next start. */
    @Test
    public void workingDatesPickedOnTheMenuAreKept() {
        MainActivity m = start(0, true, "s22:12345678910");
        // The month is zero-based as in DatePicker.updateDate, so (2030, 0, 15) is stored as
        // "15.01.2030".
        pick(m, R.id.txt_date_cr, 2030, 0, 15, true);
        pick(m, R.id.txt_date_pay, 2030, 1, 3, true);
        // Cancelling this later pick must leave the stored payment date at 03.02.2030.
        pick(m, R.id.txt_date_pay, 2031, 5, 9, false);
        assertEquals("15.01.2030", Jobs.prefs().getString("miw_date", ""));
        assertEquals("03.02.2030", Jobs.prefs().getString("gad_date", ""));

        // A fresh activity must read both dates back from the preferences.
        m = Jobs.main();
        assertEquals("15.01.2030", Jobs.text(m, R.id.txt_date_cr));
        assertEquals("03.02.2030", Jobs.text(m, R.id.txt_date_pay));
    }

    /** J2: on the first resume of a new day, the delivery date is the next working day and the payment date is today. */
    @Test
    public void aNewDayGivesDatesFromThatDayEvenInAnOldProcess() {
        // The calendars are static, so moving them five days back here is what the new activity
        // sees.
        MainActivity.cal_miw.add(Calendar.DAY_OF_MONTH, -5); // the process started days ago
        MainActivity.cal_gad.add(Calendar.DAY_OF_MONTH, -5);
        // An old cur_date makes this start count as the first one of a new day.
        Jobs.prefs().edit().putString("cur_date", "01.01.2020").commit();
        start(1, false, "s22:12345678910");
        Calendar c = Calendar.getInstance();
        // The expected text is built without zero padding, e.g. "5.3.2030", unlike the picker's
        // format.
        String today = c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR);
        // Saturday goes to Monday (+2); every other day goes to the next day (+1), so a Friday
        // expects the Saturday.
        c.add(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? 2 : 1);
        assertEquals(c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR),
                Jobs.prefs().getString("miw_date", ""));
        assertEquals(today, Jobs.prefs().getString("gad_date", ""));
    }

    /**
     * Opens the dialog by clicking the field, sets the date, then presses OK or Cancel. For
     * example, d=3, mo=1, y=2030 expects "03.02.2030".
     */
    private static void pick(MainActivity m, int field, int y, int mo, int d, boolean ok) {
        m.findViewById(field).performClick();
        AlertDialog dlg = Jobs.dialog(m, "MyDateTimepicker");
        ((DatePicker) dlg.findViewById(R.id.datePicker)).updateDate(y, mo, d);
        dlg.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        Jobs.idle();
        // Only the OK path checks the field. The cancel path is checked by the caller through the
        // preferences.
        if (ok)
            assertEquals(String.format("%02d.%02d.%04d", d, mo + 1, y), Jobs.text(m, field));
    }
}
