package app.ge.mgs.distribucB;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.RsGeServer;

/** What the job tests share: background tasks run in step, the app's prefs, the rs.ge stand-in. */
class Jobs {
    /** AsyncTasks run on the calling thread, so a test sees their results once the looper idles. */
    static void inStep() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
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
