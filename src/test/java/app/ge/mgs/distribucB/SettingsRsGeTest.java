/*
 * Tests Settings_my against a stub rs.ge server that Jobs.rsge provides before each test and that
 * is stopped after it. They check that a login stores the user ids only on success, that the units
 * and error texts end up in DB_err, and that the driver's name is looked up from a personal
 * number. For a driver marked foreign, the typed name is kept instead.
 */
package app.ge.mgs.distribucB;

import android.widget.EditText;
import android.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ge.mgs.distribucB.db.DB_err;
import app.ge.mgs.distribucb.R;
import stub.RsGeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J4 and J5: the rs.ge login, units and error codes, and the driver's name, from Settings_my. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRsGeTest {
    RsGeServer srv;
    Settings_my a;

    @Before
    public void start() throws Exception {
        Jobs.inStep();
        // A new stub server for each test, so login state does not carry from one test to the
        // next.
        srv = Jobs.rsge();
        a = Robolectric.buildActivity(Settings_my.class).setup().get();
    }

    @After
    public void stop() {
        srv.stop();
    }

    private void type(int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void loginChecksTheUserAndUnitsBringTheCodes() {
        Jobs.click(a, R.id.bt_rsge);
        type(R.id.t_rs_pass1, "wrong");
        Jobs.click(a, R.id.bt_rsge_ok1);
        assertEquals("მომხმარებლის სახელი ან პაროლი არასწორია", ShadowToast.getTextOfLatestToast());
        // A refused login stores nothing, so un_id stays empty.
        assertEquals("", Jobs.prefs().getString("un_id", ""));

        type(R.id.t_rs_pass1, "123456");
        Jobs.click(a, R.id.bt_rsge_ok1);
        assertEquals("დაკავშირება შედგა", ShadowToast.getTextOfLatestToast());
        // The stub accepts the password 123456 and returns these two ids, which are saved in the
        // prefs.
        assertEquals("731", Jobs.prefs().getString("un_id", ""));
        assertEquals("1452", Jobs.prefs().getString("s_user_id", ""));

        Jobs.click(a, R.id.bt_rsge_units);
        assertEquals("შეცდომების სია გაახლებულია", ShadowToast.getTextOfLatestToast());
        DB_err db = new DB_err(a);
        // Units are stored in DB_err, and the second entry of list 1 is read back.
        assertEquals("კგ", db.get_elements(1).get(1).getName());
        // Error texts are keyed by the stub's codes, so ERR_STATUS resolves to its message.
        assertEquals("ზედნადების სტატუსი ამის საშუალებას არ იძლევა", db.get_err_vl(RsGeServer.ERR_STATUS));
    }

    @Test
    public void theDriversNameComesFromTheRegister() {
        Jobs.click(a, R.id.bt_car);
        type(R.id.t_st_mdzg, "01001011111");
        type(R.id.t_st_car, "AA-001-AA");
        // Saving with a personal number fills mdg_name from the register and shows it on the
        // screen. The car number is saved as typed.
        Jobs.click(a, R.id.bt_rsge_ok);
        assertEquals("გიორგი ბერიძე", Jobs.prefs().getString("mdg_name", ""));
        assertEquals("გიორგი ბერიძე", Jobs.text(a, R.id.tv_st_mdz_name));
        assertEquals("AA-001-AA", Jobs.prefs().getString("car", ""));

        // A foreign driver is not in the register: the name typed for him is the one kept and shown.
        ((Switch) a.findViewById(R.id.sw_mdz_ucxo)).setChecked(true);
        type(R.id.t_st_mdzg, "AB1234567");
        type(R.id.tv_st_mdz_name, "John Smith");
        Jobs.click(a, R.id.bt_rsge_ok);
        assertEquals("John Smith", Jobs.prefs().getString("mdg_name", ""));
        // The main screen's user line combines the kept name with the foreign document number.
        assertTrue(Jobs.text(Jobs.main(), R.id.txt_user).contains("მძღ.: John Smith (AB1234567)"));
    }
}
