package app.work;

import app.background.Clock;
import app.background.WorkLogger;
import app.scheduler.ActionCallback;

import java.util.HashMap;

/**
 * Holds the collaborators for delayed work; mRunnables starts empty and is its only mutable part.
 */
public final class DelayedWorkTracker
{
    public static final String TAG = WorkLogger.tagFor("DelayedWorkTracker");

    public final ActionCallback mRunnableScheduler;
    public final Clock mClock;
    public final ActionRunnable mActionTracker;
    public final HashMap mRunnables;

    /**
     * Stores the three collaborators as given, without null checks.
     */
    public DelayedWorkTracker(ActionRunnable mActionTracker, ActionCallback mRunnableScheduler, Clock mClock)
    {
        this.mActionTracker = mActionTracker;
        this.mRunnableScheduler = mRunnableScheduler;
        this.mClock = mClock;
        this.mRunnables = new HashMap();
    }
}
