package app.ge.mgs.distribucB;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.ge.mgs.distribucB.db.DBH;
import stub.RsGeServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: background tasks run in step, the app's prefs and database, the rs.ge stand-in, screen steps. */
class Jobs {
    /**
     * AsyncTasks run on the calling thread, so a test sees their results once the looper idles; and
     * the app's database helper, a static that would outlive the test before, is closed and starts
     * anew on an empty file (a test that loops over kinds calls it again to start each one afresh).
     */
    static void inStep() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            Field h = DBH.class.getDeclaredField("instance");
            h.setAccessible(true);
            if (h.get(null) != null) ((DBH) h.get(null)).close();
            h.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        RuntimeEnvironment.getApplication().deleteDatabase("MyDB2");
    }

    /** From now on background tasks wait in the list returned until ran runs them (a load outlasting its screen's state). */
    static List<Runnable> hold() {
        List<Runnable> q = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(q::add);
        return q;
    }

    /** Runs the held tasks, and those they start, each result delivered as the looper idles. */
    static void ran(List<Runnable> q) {
        while (!q.isEmpty()) {
            q.remove(0).run();
            idle();
        }
    }

    /**
     * Makes the app's database one that the previous version left, lacking the tables named; the
     * app's next open upgrades it (DBH.onUpgrade).
     */
    static void olderInstall(String... lacking) throws ReflectiveOperationException {
        SQLiteDatabase d = db();
        for (String t : lacking) d.execSQL("DROP TABLE " + t);
        d.setVersion(d.getVersion() - 1);
        Field h = DBH.class.getDeclaredField("instance");
        h.setAccessible(true);
        ((DBH) h.get(null)).close();
        h.set(null, null);
    }

    static SQLiteDatabase db() {
        return DBH.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** Puts rows into the local SQLite tables, as a download would leave them. */
    static void sql(String... stmts) {
        for (String s : stmts) db().execSQL(s);
    }

    /** The first column of the first row of a local query (0 when none). */
    static double num(String sql, Object... args) {
        Cursor cu = query(sql, args);
        return cu.moveToFirst() ? cu.getDouble(0) : 0;
    }

    /** The first column of the first row of a local query, as text (null when none). */
    static String str(String sql, Object... args) {
        Cursor cu = query(sql, args);
        return cu.moveToFirst() ? cu.getString(0) : null;
    }

    private static Cursor query(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < a.length; i++) a[i] = "" + args[i];
        return db().rawQuery(sql, a);
    }

    /** A context-menu item picked on list row pos, as the fragments read it (getItemId, AdapterContextMenuInfo). */
    static MenuItem ctxItem(int id, int pos) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, pos, 0);
            }
        };
    }

    /** Idles the main looper until cond holds (list filters publish from their own thread), at most ~2 s. */
    static void until(BooleanSupplier cond) throws InterruptedException {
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

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the activity the last startActivity of from asked for. */
    static <T extends FragmentActivity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return build(c, i);
    }

    /** Builds the activity c as intent i starts it (null: as the launcher does), then idles the looper. */
    static <T extends Activity> T build(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    static Fragment fragment(FragmentActivity a, String tag) {
        idle();
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static AlertDialog dialog(FragmentActivity a, String tag) {
        return (AlertDialog) ((DialogFragment) fragment(a, tag)).getDialog();
    }

    static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types into a field of a dialog as a user does (the field has the focus). */
    static void type(AlertDialog d, int id, String s) {
        EditText e = d.findViewById(id);
        e.requestFocus();
        e.setText(s);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Taps row i of lv (a row view made by its adapter when the list is not laid out). */
    static void click(ListView lv, int i) {
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getItemIdAtPosition(i));
        idle();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Long-presses row pos of the laid-out list lv (scrolled to it) as a finger does; the list of
     * the context menu that opens (pick with performItemClick), or null when none does.
     */
    static ListView longPress(ListView lv, int pos) {
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        for (int i = 0; i < 20 && (pos > lv.getLastVisiblePosition() || pos < lv.getFirstVisiblePosition()); i++)
            lv.scrollListBy(pos < lv.getFirstVisiblePosition() ? -lv.getHeight() / 4 : lv.getHeight() / 4);
        View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        float x = row.getWidth() / 2f, y = (row.getTop() + row.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null || p == before || !p.isShowing() ? null : (ListView) p.getContentView();
    }

    /** The background colour of list row pos (a disabled row is tinted). */
    static int tint(ListView l, int pos) {
        return ((ColorDrawable) l.getAdapter().getView(pos, null, l).getBackground()).getColor();
    }
}
