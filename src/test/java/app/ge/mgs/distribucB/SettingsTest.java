/*
 * Tests Settings_my and the effects it has on MainActivity and the local database, each test
 * starting from Jobs.inStep. Screens are built fresh through Jobs.build, so every assertion after
 * reopening reads values back from the prefs or the tables, not from views still alive. Covered
 * are the route key and mode, a rotation, the two flag panels, and the clear buttons with their
 * confirmations.
 */
package app.ge.mgs.distribucB;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void fresh() {
        Jobs.inStep();
    }

    /**
     * A new Settings_my each call, so the views show what was saved rather than what was typed.
     */
    private static Settings_my open() {
        return Jobs.build(Settings_my.class, null);
    }

    /**
     * CompoundButton covers both the switches and the radio buttons read here.
     */
    private static boolean on(Settings_my s, int id) {
        return ((CompoundButton) s.findViewById(id)).isChecked();
    }

    /** J3: the key is kept as typed, the mode is saved by the button, and the main menu shows both. */
    @Test
    public void modeAndKeyAreSaved() {
        Settings_my s = open();
        ((EditText) s.findViewById(R.id.t_st_dist_kd)).setText("5");
        Jobs.click(s, R.id.rb_kombi);
        Jobs.click(s, R.id.bt_save_stmt);
        // The key is saved as the typed string "5", and the combined mode as rlz_type 3.
        assertEquals("5", Jobs.prefs().getString("key_rl", ""));
        assertEquals(3, Jobs.prefs().getInt("rlz_type", 1));

        MainActivity m = Jobs.main();
        // Mode 3 shows both the layout_ax_qvez and the layout_ax_tran sections of the main menu.
        assertEquals(View.VISIBLE, m.findViewById(R.id.layout_ax_qvez).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.layout_ax_tran).getVisibility());
        s = open();
        assertTrue(on(s, R.id.rb_kombi));
        assertEquals("5", Jobs.text(s, R.id.t_st_dist_kd));
    }

    /** J6: after a rotation the sub-screen buttons still open their screens. */
    @Test
    public void subScreensOpenAfterRotation() {
        ActivityController<Settings_my> c = Robolectric.buildActivity(Settings_my.class).setup();
        // recreate rebuilds the activity as a rotation would, so the click goes to the new
        // instance's listeners. The sw_srv view being found proves the flags panel opened.
        c.recreate();
        Jobs.click(c.get(), R.id.bt_flags);
        assertTrue(c.get().findViewById(R.id.sw_srv) != null);
    }

    /** J6: flags and extra flags go to the prefs and come back on the settings and main screens. */
    @Test
    public void flagsAreSavedAndReadBack() {
        Settings_my s = open();
        Jobs.click(s, R.id.bt_flags);
        // sw_sr_WS is disabled until sw_srv is on, which is why sw_srv is clicked first in the
        // loop.
        assertFalse(s.findViewById(R.id.sw_sr_WS).isEnabled());
        // Each click toggles a flag. sn_shem starts on, so its click turns it off, as checked
        // below.
        for (int id : new int[]{R.id.sw_srv, R.id.sw_sr_WS, R.id.sw_nulovani, R.id.sw_gadaxda, R.id.sw_region_addr, R.id.sw_sn_shem})
            Jobs.click(s, id);
        // Back leaves the flags panel so that bt_flag_dam is reachable. Idling lets that change
        // finish first.
        s.onBackPressed();
        Jobs.idle();
        Jobs.click(s, R.id.bt_flag_dam);
        Jobs.click(s, R.id.sw_shemos_flg2);
        Jobs.click(s, R.id.sw_dabr_knt);
        assertTrue(Jobs.prefs().getBoolean("serv", false) && Jobs.prefs().getBoolean("WS_SQL", false));
        assertTrue(Jobs.prefs().getBoolean("nulovani", false) && Jobs.prefs().getBoolean("avt_gadaxda", false));
        assertTrue(Jobs.prefs().getBoolean("region_add_address", false) && !Jobs.prefs().getBoolean("sn_shem", true));
        assertTrue(Jobs.prefs().getBoolean("shemos_flg2", false) && Jobs.prefs().getBoolean("dabr_knt", false));

        s = open();
        assertFalse(s.findViewById(R.id.bt_save_stmt).isEnabled());
        Jobs.click(s, R.id.bt_flags);
        assertTrue(on(s, R.id.sw_srv) && on(s, R.id.sw_sr_WS) && !on(s, R.id.sw_nulovani) && !on(s, R.id.sw_sn_shem));
        MainActivity m = Jobs.main();
        // The main screen's buttons follow the saved flags: bt_shemos and bt_MGS_Serv are shown,
        // bt_new_satr is hidden.
        assertEquals(View.VISIBLE, m.findViewById(R.id.bt_shemos).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.bt_MGS_Serv).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.bt_new_satr).getVisibility());
    }

    /** J7: each clear button asks first; a refusal clears nothing, a confirmation clears its tables only. */
    @Test
    public void clearDataAfterConfirmation() {
        // Two clients with debts of 12.5 and 3, and one good, to see which of them each button
        // removes.
        Jobs.sql("INSERT INTO klients (_id,sn,name,misam,dlt) VALUES (20010,'123456789','ა','თბ',1),(20011,'223456789','ბ','ქუთ',1)",
                "INSERT INTO klients_vl (key_m,key_dg,vali,arx) VALUES (20010,1,12.5,0),(20011,1,3,0)",
                "INSERT INTO goods (_id,BAR_CODE,W_NAME,price1) VALUES (1,'111','ლუდი',2.5)");
        DB_err d = new DB_err(RuntimeEnvironment.getApplication());
        Settings_my s = open();
        Jobs.click(s, R.id.bt_SQL_Clear);

        // The refusal leaves the debt at 12.5. The confirmation resets it to 0 but keeps both
        // clients.
        clear(s, R.id.bt_cl_vl, false);
        assertEquals(12.5, d.getKlient(20010).getVali(), 0);
        clear(s, R.id.bt_cl_vl, true);
        assertEquals("ჩანაწერები გასუფთავდა!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, d.getKlient(20010).getVali(), 0);
        assertEquals(2, d.getKlients(0).size());
        clear(s, R.id.bt_cl_klients, true);
        assertEquals(0, d.getKlients(0).size());
        // The single row counted by get_4_objeqts(5) survives the clients clear and goes only with
        // bt_cl_all.
        assertEquals(1, d.get_4_objeqts(5).size());
        clear(s, R.id.bt_cl_all, true);
        assertEquals(0, d.get_4_objeqts(5).size());
        assertEquals(1, d.get_objeqts(1, false).size());
    }

    private static void clear(Settings_my s, int bt, boolean yes) {
        Jobs.click(s, bt);
        // Presses the dialog's positive or negative button, then idles so the clearing work runs
        // before anything is asserted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        Jobs.idle();
    }
}
