/*
 * Renders the app's launcher screen under Robolectric and reports where the app goes next, so the
 * result can be inspected without a device. It reads the launch intent from the package manager,
 * builds that activity from it and sets it up, then idles the main looper so posted work runs
 * before anything is measured. The laid-out decor view is drawn into a bitmap and saved as a PNG.
 * It then runs the main looper alongside real sleeps until another activity is started, the
 * launcher finishes, or the polling runs out.
 */
package com.dalletec.token;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test (no *Test name): run by {@link StartApp}. Starts the manifest's launcher activity, writes a
 * PNG of its window, then lets the splash's 2-second step run and prints which activity shows next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRender {
    @Test
    public void render() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package manager gives null here when no activity of this package has a MAIN/LAUNCHER
        // filter.
        if (launch == null) throw new IllegalStateException("no launcher activity in the manifest");
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        try (ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, launch).setup()) {
            // Runs tasks that setup left posted, so the decor view has its measured size before it
            // is read.
            ShadowLooper.idleMainLooper();
            View root = c.get().getWindow().getDecorView();
            int w = root.getWidth(), h = root.getHeight();
            // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out window is
            // reported here with its size instead.
            if (w == 0 || h == 0) throw new IllegalStateException("root view not laid out: " + w + "x" + h);
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // With NATIVE graphics mode the draw writes real pixels into the bitmap.
            root.draw(new Canvas(bmp));
            // A relative path resolves against the working directory, and FileOutputStream fails
            // if the parent folder does not exist.
            File out = new File(System.getProperty("screen.png", "target/screen.png"));
            try (OutputStream os = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("Launched " + cls.getName() + ", window " + w + "x" + h);
            Intent next = null;
            // Up to 60 rounds of 100 ms, about 6 s of real time, stopping early if the launcher
            // finishes; each idle runs whatever has been posted to the main thread meanwhile.
            for (int i = 0; i < 60 && next == null && !c.get().isFinishing(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            // getNextStartedActivity removes the intent it returns from the queue, so this polls
            // up to 20 times, 50 ms apart, and keeps the first one found.
            for (int i = 0; i < 20 && next == null; i++) {
                ShadowLooper.idleMainLooper();
                next = Shadows.shadowOf(app).getNextStartedActivity();
                if (next == null) Thread.sleep(50);
            }
            // Three outcomes: the class of the started activity, or the launcher finished without
            // starting one, or it is still in front.
            System.out.println("After the splash step: "
                    + (next != null ? next.getComponent().getClassName() + " started"
                    : c.get().isFinishing() ? cls.getSimpleName() + " finished, no activity started"
                    : cls.getSimpleName() + " still showing"));
        }
    }
}
