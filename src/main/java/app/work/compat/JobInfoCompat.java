/*
 * Forwards a trace tag string unchanged to JobInfo.Builder.setTraceTag.
 */
package app.work.compat;

import android.app.job.JobInfo;

public abstract class JobInfoCompat {

    public static void setTraceTag(JobInfo.Builder jobInfoBuilder, String tag) {
        jobInfoBuilder.setTraceTag(tag);
    }
}
