package com.solvavex.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavex.solitaire.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start command (README, "Start"), not a test: surefire's default includes leave it out of `mvn test`, and
 * `-Dtest=Start` runs it. It does the host's part, as a launcher does: the stand-in server, the application, the
 * activity built, set up and resumed, the main looper run for a few seconds. Then it writes the window's screenshot
 * and a dump of its visible views into target/start/, and ends.
 * Settings: start.activity (MainActivity), start.qualifiers (the screen, w411dp-h891dp), start.seconds (5).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "w411dp-h891dp"));
        StandInServer.start();
        Class<? extends Activity> type =
                Class.forName(System.getProperty("start.activity", MainActivity.class.getName())).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        for (long ms = Long.getLong("start.seconds", 5) * 1000; ms > 0; ms -= 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View window = activity.getWindow().getDecorView();
        File out = new File("target/start");
        out.mkdirs();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        try (OutputStream png = new FileOutputStream(new File(out, type.getSimpleName() + ".png"))) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter views = new PrintWriter(new File(out, type.getSimpleName() + ".txt"), "UTF-8")) {
            dump(window, "", views);
        }
    }

    private static void dump(View view, String indent, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int number = view.getId();
        String id = number == View.NO_ID ? "" : " #" + (number >>> 24 == 0 ? number : view.getResources().getResourceEntryName(number));
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        out.println(indent + view.getClass().getName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
