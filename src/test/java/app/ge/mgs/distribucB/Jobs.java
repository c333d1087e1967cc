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

    /**
     * DBH keeps its helper in a static field across tests, so the previous test's database would
     * stay open; drop it and this test's file, and the next DB_err opens a fresh MyDB2.
     */
    static void freshDb() throws Exception {
        java.lang.reflect.Field f = app.ge.mgs.distribucB.db.DBH.class.getDeclaredField("instance");
        f.setAccessible(true);
        if (f.get(null) != null) ((app.ge.mgs.distribucB.db.DBH) f.get(null)).close();
        f.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase("MyDB2");
    }

    /** Puts rows into the local SQLite tables, as a download would leave them. */
    static void sql(String... stmts) {
        android.database.sqlite.SQLiteDatabase db = app.ge.mgs.distribucB.db.DBH.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String s : stmts) db.execSQL(s);
    }

    /** A context-menu item picked on list row pos, as the fragments read it (getItemId, AdapterContextMenuInfo). */
    static android.view.MenuItem ctxItem(int id, int pos) {
        return new org.robolectric.fakes.RoboMenuItem(id) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(null, pos, 0);
            }
        };
    }

    /** Idles the main looper until cond holds (list filters publish from their own thread), at most ~2 s. */
    static void until(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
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
