package app.ge.mgs.distribucB;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.ge.mgs.distribucB.db.DBH;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.RsGeServer;

/** What the job tests share: background tasks run in step, the app's prefs, the rs.ge stand-in. */
class Jobs {
    /**
     * AsyncTasks run on the calling thread, so a test sees their results once the looper idles; and
     * the app's database helper, a static that would outlive the test before, starts anew.
     */
    static void inStep() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            Field h = DBH.class.getDeclaredField("instance");
            h.setAccessible(true);
            h.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("My_settings", Context.MODE_PRIVATE);
    }

    /** Starts the rs.ge stand-in with its small data set and points the app at it. */
    static RsGeServer rsge() throws Exception {
        RsGeServer srv = RsGeServer.start().defaults();
        prefs().edit().putString("rs_url", srv.url()).commit();
        return srv;
    }
}
