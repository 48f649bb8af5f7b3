/*
 * Launches the app's activities one after another. It starts from the package's launch intent, or
 * from a VIEW intent for the start.uri property, with extras parsed from start.extras. For each of
 * at most four screens it builds the activity from the intent's component and lets it run for
 * about 3 s. It then prints the visible texts of the screen and of any dialog on show, and writes
 * a PNG. It follows the next activity that the screen started, and the loop ends when a screen
 * starts none.
 */
package com.telvanex.voplayerdemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvanex.standin.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: the host's part of starting the app. It launches the manifest's
 * launcher activity as the launcher does (or with -Dstart.uri=... as a VIEW intent, and -Dstart.extras=k=v,...
 * as an outside app does), lets each screen run and forward, and prints what each screen shows; a PNG of
 * each screen goes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.setUp();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Empty when the property is unset. A URI replaces the launcher intent and is resolved to
        // an activity, since buildActivity needs the component's class name.
        String uri = System.getProperty("start.uri", "");
        if (!uri.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        }
        // Each comma-separated k=v item becomes an extra: "true" or "false" as a boolean, an
        // optional minus sign followed by digits as an int, and anything else as a String. For
        // example, "a=true,n=-5,s=x=y" gives true, -5 and "x=y". Items without "=", such as the
        // empty one an unset property yields, are skipped.
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2) {
                if (pair[1].equals("true") || pair[1].equals("false")) {
                    intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
                } else if (pair[1].matches("-?\\d+")) {
                    intent.putExtra(pair[0], Integer.parseInt(pair[1]));
                } else {
                    intent.putExtra(pair[0], pair[1]);
                }
            }
        }
        // Stops after the fourth screen, or when a screen started no activity.
        for (int screen = 1; intent != null && screen <= 4; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // 3 s of the screen's life; the SDK's own threads run in real time meanwhile.
            for (int tick = 0; tick < 30; tick++) {
                // Each tick advances the looper by 100 ms and then sleeps 100 ms of real time; 30
                // ticks give 3 s of both.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            System.out.println("=== screen " + screen + ": " + activity.getClass().getSimpleName());
            show(activity.getWindow().getDecorView(), screen);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("--- dialog");
                show(dialog.getWindow().getDecorView(), screen);
            }
            // Null when the screen started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void show(View root, int screen) throws Exception {
        print(root);
        // A view that has not been laid out has zero size, which Bitmap.createBitmap rejects, so
        // only its text is printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // The file is named by the screen number, so a dialog's image replaces its screen's
            // image.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "screen" + screen + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void print(View view) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
