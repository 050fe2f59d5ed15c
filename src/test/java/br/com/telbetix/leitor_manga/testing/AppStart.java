package br.com.telbetix.leitor_manga.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import br.com.telbetix.leitor_manga.FlexMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a person does, from its launcher activity (FlexMainActivity under the real
 * KuroReaderApp), following the activities it starts. {@link #afterSetup()} first leaves the app the way
 * the first-run setup leaves it with full storage access chosen (first run done, storage mode "all files",
 * the all-files grant given), so that a test begins on the main screen.
 */
public final class AppStart implements AutoCloseable {
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The preferences that the first-run setup and the permission screen write for full access. */
    public static void afterSetup() {
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean("first_time_app", false)
                .putBoolean("storage_mode_defined", true)
                .putBoolean("minimal_mode", false)
                .commit();
        grantAllFiles(true);
    }

    /** The all-files grant (Settings' "allow management of all files" switch) that Environment.isExternalStorageManager() reads. */
    public static void grantAllFiles(boolean allowed) {
        shadowOf(context().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                context().getApplicationInfo().uid, context().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Starts the launcher activity and returns the activity in front afterwards. */
    public Activity start() {
        started.add(Robolectric.buildActivity(FlexMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup());
        return front();
    }

    /**
     * Lets posted work run, then brings each activity that the front one started to the front. An intent
     * without a component (a share, a chooser) is left in the queue for the test to read.
     */
    public Activity front() {
        shadowOf(Looper.getMainLooper()).idle();
        Activity a = started.get(started.size() - 1).get();
        for (Intent next; (next = shadowOf(a).peekNextStartedActivity()) != null && next.getComponent() != null; ) {
            shadowOf(a).getNextStartedActivity();
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                started.add(Robolectric.buildActivity(cls, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            a = started.get(started.size() - 1).get();
        }
        return a;
    }

    @Override
    public void close() {
        for (int i = started.size() - 1; i >= 0; i--) started.get(i).close();
    }
}
