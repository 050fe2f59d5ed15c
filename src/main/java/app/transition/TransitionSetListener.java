/*
 * Listener whose role is fixed by its constructor. Kind 0 is built with a transition; when the
 * watched transition ends, it runs that transition's animators and then detaches, chaining one
 * step to the next. Kind 1 is built empty and needs linkedTransition set to a TransitionSet
 * afterwards. It starts the set on the first child start and ends the set once the remaining
 * counter reaches zero.
 */
package app.transition;

public final class TransitionSetListener extends TransitionListener {
    public final int kind;
    public Transition2 linkedTransition;

    public TransitionSetListener() {
        this.kind = 1;
    }

    public TransitionSetListener(Transition2 linkedTransition) {
        this.kind = 0;
        this.linkedTransition = linkedTransition;
    }

    @Override
    public void onTransitionStart(Transition2 transition) {
        switch (this.kind) {
            case 1: {
                TransitionSet transitionSet = (TransitionSet) this.linkedTransition;
                // The started flag makes only the first child start call start, until the set ends
                // and clears it.
                if (!transitionSet.started) {
                    transitionSet.start();
                    transitionSet.started = true;
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onTransitionEnd(Transition2 transition) {
        switch (this.kind) {
            case 0: {
                this.linkedTransition.runAnimators();
                transition.removeListener(this);
                return;
            }
            default: {
                TransitionSet transitionSet = (TransitionSet) this.linkedTransition;
                // remaining has to match the number of children this listener watches; otherwise
                // end never runs, or runs early.
                if (--transitionSet.remaining == 0) {
                    transitionSet.started = false;
                    transitionSet.end();
                }
                transition.removeListener(this);
                return;
            }
        }
    }
}
