package app.ge.mgs.distribucB;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.ge.mgs.distribucB.ob.List_2_ob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.ge.mgs.distribucb.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Registrac_1Test {
    @Test
    public void aRegionAddedOnItsScreenIsListed() {
        Jobs.inStep();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Registrac_1.class).putExtra("par_1", 1);
        Registrac_1 a = Robolectric.buildActivity(Registrac_1.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        ShadowLooper.idleMainLooper();
        ((EditText) a.findViewById(R.id.txt_1)).setText("კახეთი");
        a.findViewById(R.id.bt_red).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("მონაცემები დაემატა", ShadowToast.getTextOfLatestToast());
        ListView list = a.findViewById(R.id.list_x);
        assertEquals("კახეთი", ((List_2_ob) list.getAdapter().getItem(0)).getName());
    }
}
