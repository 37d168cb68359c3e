/*
 * Runs the one Robolectric test from a plain main method, so the app's launch can be started
 * without a test runner. The test resets the app's services, launches the launcher activity and
 * renders its decor view into a bitmap saved as PNG. It then prints the activity class, its
 * visible texts and the image path. The system properties start.log and start.png send
 * Robolectric's log to stdout and choose the output file.
 */
package si.alvovel.kobi.kobi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric (the README's start command runs main): launches the manifest's
 * launcher activity on the stand-ins, writes a PNG of the screen and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStart {

    /**
     * Exits with 0 only when every test passed; otherwise it prints each failure's trace and exits
     * with 1, so a script can check the outcome.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean is true only when the property "start.log" equals "true"; without it,
        // ShadowLog output is not printed.
        if (Boolean.getBoolean("start.log")) ShadowLog.stream = System.out;
        AppRun.resetServices();
        Activity activity = AppRun.launch();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the class's 360x720dp qualifiers
        // fix; Bitmap.createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The default path is relative to the working directory, and FileOutputStream throws if
        // its folder does not exist.
        File png = new File(System.getProperty("start.png", "target/app-start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Texts: " + AppRun.visibleTexts(activity));
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
