/*
 * Renders LoginActivity's opening screen in two configurations and writes each one as a PNG for
 * viewing; nothing is asserted.
 */
package th.co.zenneren.acnezonefinder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import th.co.zenneren.acnezonefinder.base.LoginActivity;

/**
 * Starts the app in its host, Robolectric: LoginActivity as a phone and as a tablet, lets the
 * splash pass and saves a PNG of the screen. Run with {@code mvn test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void phone() throws Exception {
        start("phone");
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tablet() throws Exception {
        start("tablet");
    }

    private void start(String name) throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Thirty rounds of 100 ms of main-looper time plus 50 ms of real sleep move about 3 s past
        // the start, so delayed posts such as the splash timer run, while the real sleeps give
        // background work time to post back.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView().getRootView();
        // Because the class runs in NATIVE graphics mode, drawing into this ARGB_8888 bitmap gives
        // real pixels at the root view's size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "start-" + name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the " + name + ": " + file);
    }
}
