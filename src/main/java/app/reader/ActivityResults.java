package app.reader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Tracks the activity in front, registered by KuroReaderApp for the activity lifecycle callbacks.
 * Code that has no activity of its own (dialogs, storage providers, broadcasts) reaches the current
 * one, or the application context, through the single instance.
 */
public final class ActivityResults implements Application.ActivityLifecycleCallbacks {
    private static ActivityResults instance;

    private Activity currentActivity;
    private Context context;

    public static synchronized ActivityResults getInstance() {
        if (instance == null) {
            instance = new ActivityResults();
        }
        return instance;
    }

    /**
     * The activity most recently created, started or resumed, or null when it was destroyed and no
     * other one came to the front since.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * The application context, known once the first activity was created; null before that.
     */
    public Context getContext() {
        return context;
    }

    private void setCurrent(Activity activity) {
        currentActivity = activity;
        if (context == null) {
            context = activity.getApplicationContext();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setCurrent(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        setCurrent(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setCurrent(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
