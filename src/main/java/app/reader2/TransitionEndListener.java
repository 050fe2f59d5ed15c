/*
 * Reacts to the end of the host's shared-element enter transition. It marks the current reader
 * fragment ready, records that the transition has finished, and removes itself from the
 * transition. Kind 0 serves a ModularReaderActivity and other kinds serve a ViewerActivity. The
 * remaining listener methods do nothing.
 */
package app.reader2;

import android.transition.Transition;

import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity;

import app.reader.ui2.NewReaderFragment;
import app.ui2.BaseActivity;

public final class TransitionEndListener implements Transition.TransitionListener {
    public final int kind;
    public final BaseActivity host;

    public TransitionEndListener(BaseActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    public void onTransitionEnd(Transition transition) {
        switch (this.kind) {
            case 0:
                ModularReaderActivity reader = (ModularReaderActivity) this.host;
                // If no fragment exists yet, only transitionDone records that the transition
                // finished.
                ReaderBaseFragment fragment = reader.currentFragment;
                if (fragment != null) {
                    fragment.markReady();
                }
                reader.transitionDone = true;
                // Removing the listener keeps a later run of the same transition from repeating
                // this work.
                reader.getWindow().getSharedElementEnterTransition().removeListener(this);
                break;
            default:
                ViewerActivity viewer = (ViewerActivity) this.host;
                NewReaderFragment page = viewer.readerFragment;
                // readyToShow skips markReady when the page was already marked ready. The pending
                // loadTask is then removed from the handler and the flag is set.
                if (page != null && !viewer.readyToShow) {
                    page.markReady();
                }
                viewer.handler.removeCallbacks(viewer.loadTask);
                viewer.readyToShow = true;
                viewer.getWindow().getSharedElementEnterTransition().removeListener(this);
        }

    }

    /**
     * Start, cancel, pause and resume need no handling; only the end of the transition matters.
     */
    public void onTransitionStart(Transition transition) {
    }

    public void onTransitionCancel(Transition transition) {
    }

    public void onTransitionPause(Transition transition) {
    }

    public void onTransitionResume(Transition transition) {
    }

    private void handleStartA(Transition transition) {
    }

    private void handleStartB(Transition transition) {
    }

    private void handleEndB(Transition transition) {
    }

    private void handleEndC(Transition transition) {
    }

    private void handleCancelA(Transition transition) {
    }

    private void handleCancelB(Transition transition) {
    }

    private void handlePauseA(Transition transition) {
    }

    private void handlePauseB(Transition transition) {
    }
}
