package br.com.telbetix.leitor_manga.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import br.com.telbetix.leitor_manga.FlexMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import stubs.process.NewProcess;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a person does, from its launcher activity (FlexMainActivity under the real
 * KuroReaderApp), following the activities it starts. {@link #afterSetup()} first leaves the app the way
 * the first-run setup leaves it with full storage access chosen (first run done, storage mode "all files",
 * the all-files grant given), so that a test begins on the main screen.
 */
public final class AppStart implements AutoCloseable {
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** Leave the licence gate (the activation dialog shown at start) in front instead of beginning behind it. */
    public boolean atLicenceGate;
    /** Screens started from the front one let the threads they start in onCreate end before they resume (see threadsFirst). */
    public boolean threadsFirst;
    private final Map<ActivityController<? extends Activity>, Intent> forResult = new HashMap<>();

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The device's primary shared storage as a phone has it (Robolectric's sandbox starts with none, and
     * Environment.isExternalStorageManager() reads the first one).
     */
    public static void device() {
        try {
            Environment.isExternalStorageManager();
        } catch (ArrayIndexOutOfBoundsException none) {
            File dir = ShadowEnvironment.addExternalDir("emulated");
            // Robolectric gives every test of a run the same folder here: a new device starts with it empty.
            empty(dir);
            ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
            // ...and the StorageManager volume over it that the app lists (internal storage, primary, emulated).
            shadowOf(context().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                    "emulated", dir, "Internal storage", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                    .setIsPrimary(true).setIsEmulated(true).build());
        }
    }

    private static void empty(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            empty(files[i]);
            files[i].delete();
        }
    }

    /** The preferences that the first-run setup and the permission screen write for full access. */
    public static void afterSetup() {
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean("first_time_app", false)
                .putBoolean("storage_mode_defined", true)
                .putBoolean("minimal_mode", false)
                .commit();
        device();
        grantAllFiles(true);
    }

    /** The all-files grant (Settings' "allow management of all files" switch) that Environment.isExternalStorageManager() reads. */
    public static void grantAllFiles(boolean allowed) {
        shadowOf(context().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                context().getApplicationInfo().uid, context().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Starts the launcher activity and returns the activity in front afterwards. The app runs unlicensed (no
     * key): its start shows the activation dialog, which can't be cancelled; unless {@link #atLicenceGate} is
     * set, the test then begins just behind that gate (the dialog is closed, nothing else is changed).
     */
    public Activity start() {
        return start(FlexMainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts the given activity as the first screen (as the launcher or another app would) and follows it. */
    public Activity start(Class<? extends Activity> cls, Intent intent) {
        device();
        started.add(Robolectric.buildActivity(cls, intent).setup());
        return front();
    }

    /**
     * Lets posted work run, then brings each activity that the front one started to the front, and hands
     * the result of one that finished back to the activity that started it for a result. An intent without
     * a component (a share, a chooser, a system screen) is left in the queue for the test to read.
     */
    public Activity front() {
        Activity a = settle();
        for (boolean moved = true; moved; ) {
            moved = false;
            Intent next = shadowOf(a).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shadowOf(a).getNextStartedActivity();
                ShadowActivity.IntentForResult forResult = shadowOf(a).getNextStartedActivityForResult();
                try {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    started.add(threadsFirst ? threadsFirst(cls, next) : Robolectric.buildActivity(cls, next).setup());
                    if (forResult != null && forResult.intent == next && forResult.requestCode >= 0) this.forResult.put(started.get(started.size() - 1), next);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                a = settle();
                moved = true;
            } else if (a.isFinishing() && started.size() > 1) {
                ActivityController<? extends Activity> done = started.remove(started.size() - 1);
                Activity back = started.get(started.size() - 1).get();
                Intent asked = forResult.remove(done);
                if (asked != null && !back.isFinishing()) {
                    shadowOf(back).receiveResult(asked, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                done.pause().stop().destroy();
                if (back.isFinishing()) break;
                // the one below was covered (paused and stopped, as Android does); it comes back restarted and resumed,
                // which also brings back views a scene transition hid when it started the other
                started.get(started.size() - 1).pause().stop().restart().start().resume().postResume();
                a = settle();
                moved = true;
            }
        }
        return a;
    }

    /**
     * As {@code setup()}, on a phone where the threads that the screen starts while it is created (FlexMainActivity's start
     * thread) end before it resumes: what they post to the main thread is then queued ahead of what its onResume posts.
     */
    private static ActivityController<? extends Activity> threadsFirst(Class<? extends Activity> cls, Intent intent) {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<? extends Activity> created = Robolectric.buildActivity(cls, intent).create();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            try {
                if (!before.contains(thread)) thread.join(10_000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return created.start().postCreate(null).resume().visible().windowFocusChanged(true);
    }

    /**
     * Runs the main looper until the front activity has settled, a second at a time: FlexMainActivity checks the licence on a
     * thread of its own and posts the rest of its start (app lock, tabs) back to the main thread.
     */
    private Activity settle() {
        Activity a = started.get(started.size() - 1).get();
        long end = System.currentTimeMillis() + 60_000;
        do {
            // a second goes by, as for a person watching: delayed steps and short animations (the splash fade) end
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ActivityController<? extends Activity> top = started.get(started.size() - 1);
            a = top.get(); // a recreate() (theme, language) puts a new instance in the same controller
            if (!(a instanceof FlexMainActivity) || starting(top) == false) {
                if (!atLicenceGate && a instanceof FlexMainActivity) behindLicenceGate((FlexMainActivity) a);
                break;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        return a;
    }

    /**
     * True while FlexMainActivity's start thread is still at work: it hasn't yet shown the tabs (or the lock
     * prompt) and, without a valid licence, the activation dialog.
     */
    private boolean starting(ActivityController<? extends Activity> main) {
        FlexMainActivity a = (FlexMainActivity) main.get();
        Intent next = shadowOf(a).peekNextStartedActivity();
        if (a.isFinishing() || next != null && next.getComponent() != null) return false;
        FragmentManager fm = a.getSupportFragmentManager();
        // a start checks the licence once: the same screen later (back from another, or recreated) doesn't again
        if (fm.findFragmentByTag(LICENCE_GATE) != null) licenceChecked.add(main);
        return (a.viewPager == null && fm.findFragmentByTag("androidx.biometric.BiometricFragment") == null)
                || !licenceChecked.contains(main);
    }

    private final Set<ActivityController<? extends Activity>> licenceChecked = new HashSet<>();

    /** The activation dialog that an unlicensed start shows (TaskRunnable case 8). */
    public static final String LICENCE_GATE = "activateProDialog";

    private static void behindLicenceGate(FlexMainActivity a) {
        Fragment gate = a.getSupportFragmentManager().findFragmentByTag(LICENCE_GATE);
        if (gate instanceof DialogFragment) {
            ((DialogFragment) gate).dismissAllowingStateLoss();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Runs the main looper (a tenth of a second at a time) until the app's own threads have brought about
     * what {@code done} checks; false if they haven't within a minute.
     */
    public static boolean until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /**
     * Closes the screens it started (the person leaves the app) and lets the app's threads finish the work they
     * have, so that none of them is still at work when the test ends and the next one starts its app
     * (stubs.process.NewProcess then ends them as the end of the app's process does). What they post to the
     * main thread waits there, as before, for the next start in the same test.
     */
    @Override
    public void close() {
        for (int i = started.size() - 1; i >= 0; i--) started.get(i).close();
        NewProcess.settle();
    }
}
