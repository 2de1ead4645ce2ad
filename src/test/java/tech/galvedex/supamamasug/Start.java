/*
 * Runs as a single Robolectric test. It launches the activity named by the screen property, with
 * string extras parsed from the extras property. It then idles the main looper in 100 ms steps so
 * that database answers and images can land. It prints each visible, non-empty text of the window,
 * the latest toast and any showing dialog. It draws the window, with the dialog centered over it,
 * onto a bitmap and writes that as a PNG under target/screenshots, named after the activity's
 * class.
 */
package tech.galvedex.supamamasug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts one screen of the app as Android does, under Robolectric (the host here), prints the texts
 * that it shows and saves a screenshot of it (see README.md):
 * -Dscreen=the activity's class under tech.galvedex.supamamasug, -Dextras=name=value,... for the
 * Intent's extras.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "tech.galvedex.supamamasug.com.squareup.picasso");
        // The screen property is a class name relative to the app's package, such as
        // fragments.products.details.Products; a missing property or a non-Activity class fails
        // the test here.
        Class<? extends Activity> screen = Class.forName("tech.galvedex.supamamasug." + System.getProperty("screen"))
                .asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Entries with no equals sign are skipped. Each entry splits at its first equals sign, so
        // key=a=b gives key the value a=b. A value cannot hold a comma.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // the data arrives, and the images load, after onCreate
        for (int i = 0; i < 10; i++) {
            // The looper clock is advanced so that posted delayed work runs, and the real thread
            // sleeps so that Picasso's background threads can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View window = activity.getWindow().getDecorView();
        System.out.println("== " + screen.getSimpleName());
        print(window);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        window.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View box = dialog.getWindow().getDecorView();
            System.out.println("dialog:");
            print(box);
            // Shifts the canvas so the dialog's decor view lands centered on the window's shot; a
            // dialog larger than the window gets negative offsets.
            canvas.translate((shot.getWidth() - box.getWidth()) / 2f, (shot.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        File file = new File("target/screenshots/" + screen.getSimpleName() + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /** Each shown text under the view, in the order of the screen. */
    private static void print(View view) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
