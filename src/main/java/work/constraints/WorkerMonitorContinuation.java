/*
 * Resume frame for ConstraintTrackingWorker.e on outerWorker: on resume it stores the result, sets
 * label's sign bit and re-enters e with itself as the frame.
 */
package work.constraints;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import app.background.BaseWorker;

import async.ContinuationFrame;

public final class WorkerMonitorContinuation extends ContinuationFrame {
    /**
     * collector and worker are not assigned in this class; only code given this frame can set
     * them.
     */
    public BaseWorker collector;
    public Object result;
    public final ConstraintTrackingWorker outerWorker;
    public int label;
    public ConstraintTrackingWorker worker;

    public WorkerMonitorContinuation(ConstraintTrackingWorker constraintTrackingWorker, ContinuationFrame caller) {
        super(caller);
        this.outerWorker = constraintTrackingWorker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return ConstraintTrackingWorker.e(this.outerWorker, this);
    }
}
