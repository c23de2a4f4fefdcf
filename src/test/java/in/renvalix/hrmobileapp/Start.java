/*
 * Starts the HR server from its data file, publishes its address as the system property
 * hr.baseUrl, and runs the nested Launcher through JUnit so Robolectric can host the app. Launcher
 * resolves the launcher activity from the manifest as the home screen would, builds it visible,
 * prints its visible view tree with print and draws it to a PNG with save. main then prints any
 * failure traces, stops the server and exits with 0 only if the run succeeded. The property is set
 * before the run so it is already in place when the app starts.
 */
package in.renvalix.hrmobileapp;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import hrserver.HrServer;

/**
 * The app's start: runs the stand-in HR server, points the app at it, and launches the manifest's
 * launcher activity in the app's host, Robolectric, the way the launcher would. It prints the
 * screen's texts and saves what it shows to target/start.png.
 * Run with: mvn -q test-compile exec:exec@start
 */
public class Start {

    public static void main(String[] args) throws Exception {
        HrServer server = new HrServer(HrServer.DATA_FILE);
        System.setProperty("hr.baseUrl", server.baseUrl());
        System.out.println("HR server (stand-in) at " + server.baseUrl());
        System.out.println("To log in: mobile number 9876543210, employee number E1001 (see " + HrServer.DATA_FILE
                + "); the OTP appears on the server's console as [hr-server SMS].");
        // runClasses runs Launcher under its own Robolectric runner and reports exceptions as
        // failures instead of throwing them.
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        // The exit status lets the calling build see a failure: 1 if anything failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launcher {
        @Test
        public void launch() throws Exception {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // This asks for activities in this package that handle MAIN with the LAUNCHER
            // category. get(0) takes the first and throws if the manifest declares none.
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            Class<?> launcher = Class.forName(launchers.get(0).activityInfo.name);
            @SuppressWarnings("unchecked")
            android.app.Activity activity = Robolectric.buildActivity((Class<android.app.Activity>) launcher,
                    main.setClassName(RuntimeEnvironment.getApplication(), launcher.getName())).setup().visible().get();
            System.out.println("Application: " + activity.getApplication().getClass().getName());
            System.out.println("Screen: " + launcher.getSimpleName());
            View root = activity.getWindow().getDecorView();
            print(root, "  ");
            System.out.println("Screenshot: " + save(root, new File("target/start.png")));
        }
    }

    /**
     * Walks the tree depth-first and skips any view that is not VISIBLE, together with all its
     * children. TextViews, including buttons and edit fields, show their text. A spinner with a
     * selection shows the selected item and its number of choices instead. Each level is indented
     * two spaces more.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view instanceof android.widget.Spinner && ((android.widget.Spinner) view).getSelectedItem() != null) {
            text = " [" + ((android.widget.Spinner) view).getSelectedItem() + ", "
                    + ((android.widget.Spinner) view).getCount() + " choices]";
        }
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    static String save(View root, File file) throws Exception {
        // Math.max keeps both sides at least 1, because createBitmap rejects a zero size. A root
        // that has not been laid out therefore gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // This creates the target folder if it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
