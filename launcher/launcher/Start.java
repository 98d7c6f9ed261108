/*
 * Runs the app headless under Robolectric the way a device would launch it. main hands the nested
 * Host class to JUnitCore, whose one test does the following in order: it starts StubServer,
 * builds the launcher activity named in the manifest, and follows at most one activity that
 * activity starts at once. It then prints the final screen's visible text and writes a PNG of it.
 * settle runs after each build so that requests answered by the server can post their results to
 * the main looper before the screen is read. The server is stopped in a finally block whatever
 * happens.
 */
package launcher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): does the host's part, as Android would start the app. Robolectric builds
 * ApplicationShare from the manifest; this starts the stand-in server, launches the launcher
 * activity, prints the visible text of the screen it lands on and saves a PNG of it.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        // Each failure's stack trace goes to stderr; the exit code is 0 only when every test
        // passed, so a calling script can check the run.
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Host {

        @Test
        public void start() throws Exception {
            StubServer server = StubServer.start();
            try {
                Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
                // The activity class comes from the manifest's launch intent rather than being
                // named here, so the run follows whatever the manifest declares as launcher.
                Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
                // setup drives the activity through create, start, resume and on to a visible
                // window, so its views exist before settle runs.
                Activity activity = Robolectric.buildActivity(first, launch).setup().get();
                settle();
                // Where the launcher activity goes straight on (the page not shown again), follow it.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    // Only one hop is followed; an activity that this second one starts is not
                    // built.
                    activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    settle();
                }
                // The decor view holds the whole window, so both the text dump and the drawing
                // cover everything the activity set as content.
                View root = activity.getWindow().getDecorView();
                System.out.println("== " + activity.getClass().getSimpleName() + " ==");
                printText(root);
                // At the xhdpi qualifier one dp is two pixels, so 360 by 640 dp is 720 by 1280 px.
                // Measuring and laying out the decor at exactly that size gives every view a size;
                // a view never laid out has zero size and draws nothing into the bitmap.
                root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 720, 1280);
                Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The output path can be set with the start.png system property; the default is
                // relative to the working directory.
                String png = System.getProperty("start.png", "target/start.png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("== saved " + png + " ==");
            } finally {
                server.stop();
            }
        }

        /** Lets the app's background requests answer and their results reach the main thread. */
        private static void settle() throws InterruptedException {
            // Twenty rounds of 100 ms give requests about two seconds in total; each round runs
            // whatever the main looper has queued, including results posted during the sleep.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        /**
         * Walks the tree depth first in child order, printing each non-empty TextView, buttons
         * included since they extend TextView; a view that is invisible or gone hides its whole
         * subtree.
         */
        private static void printText(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printText(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
