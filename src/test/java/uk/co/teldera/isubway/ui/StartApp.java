/*
 * Starts the local backend, then launches HomeActivity with a MAIN intent, or a VIEW intent when
 * the deeplink property is set. The main looper is run for about two seconds. The decor view is
 * then laid out at 1080x1920, its visible texts are printed depth-first, and it is drawn into a
 * PNG.
 */
package uk.co.teldera.isubway.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start: runs the backend stand-in and the app as this host runs it, prints the screen's
 * texts and writes target/screenshot.png. An optional -Ddeeplink=paris://station/5 opens a station.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(8089).start();
        String link = System.getProperty("deeplink");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // An empty property counts as unset, so -Ddeeplink= with no value still starts with the
        // plain MAIN intent.
        if (link != null && !link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Each round sleeps 100 ms of real time so background threads such as network calls can
        // finish, then advances the looper clock 100 ms so delayed posts run: 20 rounds give about
        // 2 s.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        // No real window sizes the views under Robolectric, so measure and layout are forced to
        // the same 1080x1920 pixels as the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode on the class is what makes this draw produce real pixels.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a missing target directory makes
        // FileOutputStream throw.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
        server.stop();
    }

    static void printTexts(View v) {
        // isShown also checks every ancestor, so a hidden parent cuts off its whole subtree; the
        // own-visibility test just returns earlier.
        if (v.getVisibility() != View.VISIBLE || !v.isShown()) {
            return;
        }
        // Empty texts are skipped. Children print in their index order, so the output follows the
        // view tree depth-first.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
