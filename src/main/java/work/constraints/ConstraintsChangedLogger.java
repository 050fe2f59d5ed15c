/*
 * Suspendable block that writes a debug log line naming its CacheEntry when constraints change.
 * invoke builds a fresh instance bound to the given callback and runs its body at once, with
 * Done.INSTANCE as the resumed value.
 */
package work.constraints;

import app.background.WorkLogger;

import app.prefs.CacheEntry;
import app.prefs.Results;

import async.SuspendBlock;

import callback.ResumeCallback;

import functions.BinaryFunction;

import result.Done;

import state.ConstraintsState;

public final class ConstraintsChangedLogger extends SuspendBlock implements BinaryFunction {
    public final CacheEntry constraint;

    public ConstraintsChangedLogger(CacheEntry cacheEntry, ResumeCallback callback) {
        super(2, callback);
        this.constraint = cacheEntry;
    }

    @Override
    public final ResumeCallback create(ResumeCallback callback, Object state) {
        return new ConstraintsChangedLogger(this.constraint, callback);
    }

    @Override
    public final Object invoke(Object state, Object callback) {
        // The state argument is only cast to ConstraintsState and create ignores it, so each call
        // logs the same constraint.
        return ((ConstraintsChangedLogger) create((ResumeCallback) callback, (ConstraintsState) state)).invokeSuspend(Done.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The resumed value is checked before the log line is written.
        Results.checkResult(result);
        WorkLogger.getInstance().debug(BackupTask.TAG, "Constraints changed for " + this.constraint);
        return Done.INSTANCE;
    }
}
