/*
 * Resume frame for ConstraintsMonitor.forward: it keeps the monitor and stores the result. It then
 * sets label's sign bit, leaving the lower bits unchanged, and calls forward again on that monitor
 * with itself.
 */
package work.constraints;

import async.ContinuationFrame;

public final class ForwardingContinuation extends ContinuationFrame {
    public Object result;
    public int label;
    public final ConstraintsMonitor monitor;

    public ForwardingContinuation(ConstraintsMonitor constraintsMonitor, ContinuationFrame caller) {
        super(caller);
        this.monitor = constraintsMonitor;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.monitor.forward(null, this);
    }
}
