/*
 * main runs this class's single test through JUnitCore and turns the outcome into the process exit
 * code, which is 0 only when every test passed. The test resolves the launcher activity through
 * the package manager and lets follow create it and each activity it starts in turn. It then idles
 * the main looper and hands the final decor view to dump for its texts, before drawing the same
 * view into a bitmap.
 */
package com.taltedex.calendarsimple;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltedex.calendarsimple.server.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as a phone's launcher does: the stand-in server on 127.0.0.1, the manifest's
 * permissions granted, the launcher activity created and every activity it starts followed; then
 * prints the texts of the visible screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        // Sets the Robolectric flag only when the caller gave none, so a value passed on the
        // command line still wins. It must be set before JUnitCore starts the runner.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = JUnitCore.runClasses(Launcher.class);
        // Prints every failure's stack trace to stderr before the summary line, for example "1
        // run, 0 failed".
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.println(r.getRunCount() + " run, " + r.getFailureCount() + " failed");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            PackageManager pm = app.getPackageManager();
            PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none, and granting is
            // skipped then.
            if (info.requestedPermissions != null) {
                Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
            }
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = pm.queryIntentActivities(launch, 0);
            if (found.isEmpty()) {
                System.out.println("no launcher activity in the manifest yet");
                return;
            }
            // Uses the first matching activity when several are declared; the new-task flag
            // matches a start from outside any activity.
            Intent intent = launch.setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Activity shown = follow(intent);
            // Runs posted and delayed main-looper work due within 1.5 seconds of simulated time
            // before the screen is read.
            ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
            View root = shown.getWindow().getDecorView();
            System.out.println("screen: " + shown.getClass().getName());
            System.out.print(dump(root, ""));
            // Math.max keeps both sizes at least 1, because createBitmap rejects a zero width or
            // height, as for a view that was never laid out.
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File out = new File("target/screen.png");
            // Creates the target directory when it is missing, so the stream can open the file.
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("screenshot " + root.getWidth() + "x" + root.getHeight() + " -> " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Creates the activity of the intent and follows the activities it starts, as the system would. */
    static Activity follow(Intent intent) throws Exception {
        Activity current = null;
        // Follows at most five hops, so a chain of activities that keeps starting new ones still
        // ends. The activity returned is the last one created.
        for (int i = 0; i < 5; i++) {
            // Loads the class named by the intent's component; asSubclass throws
            // ClassCastException if it is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            ShadowLooper.idleMainLooper();
            current = c.get();
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            // Stops when nothing was started, or when the started intent names no component and so
            // cannot be built here.
            if (next == null || next.getComponent() == null) break;
            intent = next;
        }
        return current;
    }

    /** The visible views as an indented tree, with the texts they show. */
    public static String dump(View v, String indent) {
        // A hidden or gone view yields an empty string, and so does its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level adds two spaces of indent, so a TextView inside a top-level layout prints
            // as two spaces, its class name and its quoted text.
            for (int i = 0; i < g.getChildCount(); i++) sb.append(dump(g.getChildAt(i), indent + "  "));
        }
        return sb.toString();
    }
}
