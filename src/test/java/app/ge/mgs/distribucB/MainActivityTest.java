package app.ge.mgs.distribucB;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ge.mgs.distribucb.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity start(int rlz_type, boolean serv, String rs_us) {
        RuntimeEnvironment.getApplication().getSharedPreferences("My_settings", Context.MODE_PRIVATE).edit()
                .putInt("rlz_type", rlz_type).putBoolean("serv", serv).putString("rs_us", rs_us).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int vis(MainActivity m, int id) {
        return m.findViewById(id).getVisibility();
    }

    @Test
    public void distributorAndPreSellerSeeTheirOwnButtons() {
        MainActivity m = start(1, false, "s22:12345678910");
        assertEquals(View.VISIBLE, vis(m, R.id.layout_ax_qvez));
        assertEquals(View.GONE, vis(m, R.id.layout_ax_tran));
        assertEquals(View.VISIBLE, vis(m, R.id.lt_satr));
        assertTrue(m.findViewById(R.id.x_bt_newz).isEnabled());

        m = start(0, true, "s22:12345678910");
        assertEquals(View.GONE, vis(m, R.id.layout_ax_qvez));
        assertEquals(View.VISIBLE, vis(m, R.id.layout_ax_tran));
        assertEquals(View.VISIBLE, vis(m, R.id.layout_date));
        assertEquals(View.VISIBLE, vis(m, R.id.bt_MGS_Serv));
    }

    @Test
    public void anUnlicensedUserGetsTheJobButtonsDisabled() {
        MainActivity m = start(1, false, "someone:1");
        assertFalse(m.findViewById(R.id.x_bt_newz).isEnabled());
        assertFalse(m.findViewById(R.id.x_bt_address).isEnabled());
        assertTrue(m.findViewById(R.id.bt_satr_close).isEnabled());
    }
}
