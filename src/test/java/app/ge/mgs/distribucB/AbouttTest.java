/*
 * Drives the About screen end to end under Robolectric. The main activity's menu handler produces
 * the intent that opens Aboutt, and the test then builds Aboutt from that same intent. It checks
 * the version text and the intents started by the three clickable texts.
 */
package app.ge.mgs.distribucB;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import app.ge.mgs.distribucb.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AbouttTest {
    /** J8: About, opened from the main menu, shows the version and starts the e-mail, call and site intents. */
    @Test
    public void aboutShowsTheVersionAndStartsTheContacts() {
        Jobs.inStep();
        MainActivity m = Jobs.main();
        // Clearing the queue makes the next getNextStartedActivity return the intent from this
        // menu click, not one queued while the main activity was starting.
        shadowOf(m).clearNextStartedActivities();
        m.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        Intent open = shadowOf(m).getNextStartedActivity();
        assertEquals(Aboutt.class.getName(), open.getComponent().getClassName());
        // Building from the captured intent gives Aboutt whatever extras the menu handler put on
        // it.
        Aboutt a = Robolectric.buildActivity(Aboutt.class, open).setup().get();
        assertEquals("ვერსია: 1.134", Jobs.text(a, R.id.txt_4));

        a.findViewById(R.id.txt_2).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        // The mail intent is aimed at one fixed app package, so the package name is asserted as
        // well as the address extra.
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertArrayEquals(new String[]{"author@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        a.findViewById(R.id.txt_3).performClick();
        // Without CALL_PHONE the click starts nothing. Granting it and clicking again must then
        // start ACTION_CALL, which proves the call is gated on that permission.
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.txt_3).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555000000", call.getDataString());

        // txt_4 serves twice: it holds the version label checked above and it is the site link.
        a.findViewById(R.id.txt_4).performClick();
        Intent site = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://android2.distrib.example", site.getDataString());
    }
}
