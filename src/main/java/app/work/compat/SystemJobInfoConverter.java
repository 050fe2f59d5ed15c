/*
 * Holds the inputs for turning a WorkSpec into a system job: the spec, a forceSystemJob flag, and
 * the component name of SystemJobService.
 */
package app.work.compat;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;

import app.background.WorkLogger;
import androidx.work.impl.model.WorkSpec;

public final class SystemJobInfoConverter {

    public static final String TAG = WorkLogger.tagFor("SystemJobInfoConverter");

    public final ComponentName jobServiceComponent;
    public final WorkSpec workSpec;
    public final boolean forceSystemJob;

    public SystemJobInfoConverter(Context context, WorkSpec workSpec, boolean forceSystemJob) {
        this.workSpec = workSpec;
        // Building the ComponentName from the application context makes it name SystemJobService
        // in the app's own package, whatever context was passed.
        Context appContext = context.getApplicationContext();
        this.jobServiceComponent = new ComponentName(appContext, SystemJobService.class);
        this.forceSystemJob = forceSystemJob;
    }
}
