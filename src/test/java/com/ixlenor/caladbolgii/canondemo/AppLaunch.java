/*
 * Starts the app's launcher activity in a Robolectric test, shows what its first screen ends up
 * displaying, and exits with a status code. main picks one of the two test methods by CPU
 * architecture and runs only that method through JUnitCore. Both methods call start, which builds
 * the launcher activity and runs the main looper so backend answers and delayed steps are handled.
 * They then call show, which prints the window's view tree, any dialog still showing and the
 * latest toast. Only launchWithPicture also draws the tree into a PNG file.
 */
package com.ixlenor.caladbolgii.canondemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app's launcher activity under Robolectric, the app's host here, lets its requests
 * to the backend complete, prints the screen's view tree with its texts, and, where the native graphics
 * runtime loads (x86), writes target/screenshots/launch.png.
 * Run it with: mvn -B -q test-compile exec:exec@launch  (start the backend stand-in first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLaunch {

    /**
     * The exit status is 0 only when the chosen test passed, so a calling script can check the
     * process result.
     */
    public static void main(String[] args) {
        String arch = System.getProperty("os.arch");
        // On any other value, for example "aarch64", neither comparison matches and the plain
        // launch method runs without a picture.
        boolean nativeGraphics = arch.equals("amd64") || arch.equals("x86_64");
        // Request.method runs just the named method, and it still uses the class's runner and
        // @Config, so the screen size qualifiers apply to both methods.
        boolean ok = new JUnitCore().run(Request.method(AppLaunch.class, nativeGraphics ? "launchWithPicture" : "launch")).wasSuccessful();
        System.out.println(ok ? "AppLaunch: OK" : "AppLaunch: FAILED");
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        show(start(), null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launchWithPicture() throws Exception {
        show(start(), new File("target/screenshots/launch.png"));
    }

    private static Activity start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws a ClassCastException if the manifest's launcher component is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and making it visible, so the
        // decor view is attached before the looper is run.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the main looper for about 8 seconds so that answers to the requests made at startup
        // reach the screen.
        Jobs.settle(8000);
        // lets the screen's delayed steps (e.g. revealing the slider after 2 s) run
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        return activity;
    }

    private static void show(Activity activity, File picture) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root, "");
        // Robolectric returns the most recent dialog even after it has been dismissed, so the
        // isShowing check keeps closed dialogs out of the output.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (picture != null) {
            // The bitmap takes the decor view's measured size; Bitmap.createBitmap throws if
            // either side is zero.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, and mkdirs creates
            // target/screenshots when it is missing.
            picture.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== picture: " + picture.getAbsolutePath());
        }
        // Runs whatever is still queued on the main looper before the test method returns.
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * Prints one line per view and adds two spaces of indent per level of depth. For example, a
     * FrameLayout #content holding a TextView "Hi" prints "FrameLayout #content" and then "
     * TextView \"Hi\"". A GONE view is skipped together with its whole subtree, while an INVISIBLE
     * view is still printed, with a marker.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for an id that has no resource entry; the catch
                // keeps the line without an id instead of stopping the print.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
                // an id made at run time
            }
        }
        if (view.getVisibility() == View.INVISIBLE) {
            line.append(" (invisible)");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
