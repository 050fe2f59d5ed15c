package br.com.telbetix.leitor_manga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app's real launcher activity (found through the manifest, as a home screen would) under
 * Robolectric for a person: writes target/screenshots/launch-0.png, optionally clicks views named in
 * -Dlaunch.clicks=button,button and shoots after each click, and prints the visible texts.
 * Not a test (surefire's default includes skip it). Run: mvn -q test -Dtest=AppLauncher
 * or: mvn -q test-compile exec:java   (main() below runs it through JUnit).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        List<ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new AssertionError("no launcher activity in the manifest");
        String name = found.get(0).activityInfo.name;
        System.out.println("launcher activity: " + name);
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("the launcher activity " + name + " isn't compiled yet (see build/compiled-sources.txt)");
            return;
        }
        main.setClassName(ctx, name);
        List<ActivityController<? extends Activity>> started = new ArrayList<>();
        try {
            started.add(Robolectric.buildActivity(cls, main).setup());
            Activity a = follow(started);
            File dir = new File(System.getProperty("launch.out", "target/screenshots"));
            shot(a, new File(dir, "launch-0.png"));
            String clicks = System.getProperty("launch.clicks", "");
            int i = 0;
            for (String idName : clicks.split(",")) {
                if (idName.isBlank()) continue;
                int id = a.getResources().getIdentifier(idName.trim(), "id", a.getPackageName());
                View v = a.findViewById(id);
                if (v == null) throw new AssertionError("no view with id " + idName);
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                a = follow(started);
                shot(a, new File(dir, "launch-" + (++i) + ".png"));
            }
            dumpTexts(a.getWindow().getDecorView(), "");
        } finally {
            for (ActivityController<? extends Activity> c : started) c.close();
        }
    }

    /** As the system would: the activity that the top one starts comes to the front (and so on). */
    private static Activity follow(List<ActivityController<? extends Activity>> started) throws Exception {
        Activity a = started.get(started.size() - 1).get();
        for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null && next.getComponent() != null; ) {
            String name = next.getComponent().getClassName();
            System.out.println("started: " + name);
            started.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup());
            a = started.get(started.size() - 1).get();
        }
        return a;
    }

    private static void shot(Activity a, File png) throws Exception {
        int colours = Screens.capture(a.getWindow().getDecorView(), png);
        System.out.println("screenshot: " + png.getAbsolutePath() + " (" + colours + " colours)");
    }

    private static void dumpTexts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
            System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) dumpTexts(g.getChildAt(k), indent);
        }
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = new JUnitCore().run(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
