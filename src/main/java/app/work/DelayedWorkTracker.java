/*
 * Holds what delayed WorkManager work tracking needs: a Scheduler, the RunnableScheduler that
 * posts delayed runnables, a Clock and an initially empty HashMap for those runnables. TAG comes
 * from WorkLogger.tagFor applied to the class name.
 */
package app.work;

import androidx.work.Clock;
import androidx.work.RunnableScheduler;
import androidx.work.impl.Scheduler;
import app.background.WorkLogger;

import java.util.HashMap;

public final class DelayedWorkTracker
{
    public static final String TAG = WorkLogger.tagFor("DelayedWorkTracker");

    public final RunnableScheduler mRunnableScheduler;
    public final Clock mClock;
    public final Scheduler mActionTracker;
    public final HashMap mRunnables;

    public DelayedWorkTracker(Scheduler mActionTracker, RunnableScheduler mRunnableScheduler, Clock mClock)
    {
        this.mActionTracker = mActionTracker;
        this.mRunnableScheduler = mRunnableScheduler;
        this.mClock = mClock;
        this.mRunnables = new HashMap();
    }
}
