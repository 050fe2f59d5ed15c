package app.work.compat;

import android.app.job.JobScheduler;

public abstract class JobSchedulerCompat {

    /**
     * Returns a JobScheduler limited to the "androidx.work.systemjobscheduler" namespace.
     */
    public static JobScheduler forNamespace(JobScheduler jobScheduler) {
		// Jobs scheduled or cancelled through the returned scheduler stay inside this namespace.
		return jobScheduler.forNamespace("androidx.work.systemjobscheduler");
    }
}
