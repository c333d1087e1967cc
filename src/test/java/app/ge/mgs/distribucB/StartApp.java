package app.ge.mgs.distribucB;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.ge.mgs.distribucb.R;
import stub.RsGeServer;

/**
 * The start example (not a test of the plain run): launches the app as Android does, with its
 * Application My_Gl, the launcher activity MainActivity and its prefs file "My_settings", with the
 * rs.ge stand-in started on this machine and set in the prefs; prints what the main menu shows and
 * writes target/main.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The rs.ge stand-in, where the app's rs.ge calls go (pref rs_url).
        RsGeServer rs = RsGeServer.start().defaults();
        RuntimeEnvironment.getApplication().getSharedPreferences("My_settings", Context.MODE_PRIVATE).edit()
                .putString("rs_url", rs.url()).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("title: " + main.getActionBar().getTitle());
        System.out.println(((TextView) main.findViewById(R.id.txt_user)).getText());
        show(main.findViewById(android.R.id.content));
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bm = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/main.png");
    }

    private static void show(View v) {
        if (v.isShown() && (v instanceof Button || v instanceof ImageButton))
            System.out.println((v.isEnabled() ? "[on]  " : "[off] ")
                    + v.getResources().getResourceEntryName(v.getId())
                    + (v instanceof Button ? " " + ((Button) v).getText() : ""));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) show(((ViewGroup) v).getChildAt(i));
    }
}
