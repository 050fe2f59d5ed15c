/*
 * Resume frame for BackupTask.awaitConstraints: it stores the result, sets label's sign bit and
 * re-enters that method with itself as the frame.
 */
package work.constraints;

import async.ContinuationFrame;

import callback.ResumeCallback;

public final class ConstraintsContinuation extends ContinuationFrame {
    public Object result;
    public int label;

    public ConstraintsContinuation(ResumeCallback callback) {
        super(callback);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return BackupTask.awaitConstraints(null, null, this);
    }
}
