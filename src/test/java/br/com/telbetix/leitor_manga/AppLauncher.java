package br.com.telbetix.leitor_manga;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import br.com.telbetix.leitor_manga.testing.AppStart;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * Starts the app's real launcher activity (found through the manifest, as a home screen would) under
 * Robolectric for a person, following the activities it starts (AppStart): writes target/screenshots/launch-0.png, optionally clicks views named in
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
        // -Dlaunch.setup=done starts as the first-run setup leaves the app (full storage access chosen)
        if ("done".equals(System.getProperty("launch.setup"))) AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            // the licence gate (the activation dialog of an unlicensed start) stays in front unless -Dlaunch.gate=behind
            app.atLicenceGate = !"behind".equals(System.getProperty("launch.gate"));
            Activity a = app.start(cls, main);
            printStarted(app);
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
                a = app.front();
                printStarted(app);
                shot(a, new File(dir, "launch-" + (++i) + ".png"));
            }
            dumpTexts(a.getWindow().getDecorView(), "");
        }
    }

    /** As the system would: the activities that the top one starts come to the front (AppStart.front()). */
    private static void printStarted(AppStart app) {
        StringBuilder b = new StringBuilder("activities:");
        for (ActivityController<? extends Activity> c : app.started) {
            b.append(' ').append(c.get().getClass().getSimpleName()).append(c.get().isFinishing() ? "(finished)" : "");
        }
        System.out.println(b);
    }

    private static void shot(Activity a, File png) throws Exception {
        int colours = Screens.capture(a.getWindow().getDecorView(), png);
        System.out.println("screenshot: " + png.getAbsolutePath() + " (" + colours + " colours)");
        int k = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing() || d.getOwnerActivity() != a && d.getContext() instanceof Activity && d.getContext() != a) continue;
            File over = new File(png.getParentFile(), png.getName().replace(".png", "-dialog" + (k++) + ".png"));
            System.out.println("dialog in front: " + over.getAbsolutePath() + " (" + Screens.capture(d.getWindow().getDecorView(), over) + " colours)");
            dumpTexts(d.getWindow().getDecorView(), "  ");
        }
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
