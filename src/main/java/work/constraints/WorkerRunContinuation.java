/*
 * Resume frame for ConstraintTrackingWorker.d: it stores the result and sets label's sign bit. It
 * then calls d on the same worker with null for the three middle arguments and itself as the
 * frame.
 */
package work.constraints;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import async.ContinuationFrame;

public final class WorkerRunContinuation extends ContinuationFrame {
    public Object result;
    public int label;
    public final ConstraintTrackingWorker worker;

    public WorkerRunContinuation(ConstraintTrackingWorker worker, ContinuationFrame caller) {
        super(caller);
        this.worker = worker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return ConstraintTrackingWorker.d(this.worker, null, null, null, this);
    }
}
