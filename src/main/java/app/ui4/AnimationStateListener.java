package app.ui4;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

/* Left out: library types of the merged library listener cases below.
import app.anim.AnimationDispatcher;
import app.anim.TrackedAnimation;
import app.collections.AnimatorRegistry;
import app.motion.MotionTransition;
*/
import app.reader.ReaderUtils;
import app.reader.ui2.ActionRunnable;
import app.reader.ui2.NewReaderFragment;
import app.reader.ui2.TaskHandle;
/* Left out: imports used only by the library parts left out below.
import app.transition.TransitionInfo;
import app.transition.TransitionRunner;
*/

import br.com.telbetix.leitor_manga.FlexMainActivity;

/**
 * Shared animator listener; {@code op} selects which owner and target the callbacks act on.
 */
public final class AnimationStateListener
    extends AnimatorListenerAdapter
{
    public final int op;
    public final Object host;
    public final Object view;

    public AnimationStateListener(Object host, int op, Object view) {
        super();
        this.op = op;
        this.host = host;
        this.view = view;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Only op 2 handles cancel, hiding the view and resetting its alpha to 1 for the next
        // show. Animator.cancel() also delivers onAnimationEnd afterwards.
        switch (op) {
            case 2: {
                View view = (View) this.view;
                view.setVisibility(View.GONE);
                view.setAlpha(1.0F);
                return;
            }
            default:
                super.onAnimationCancel(animation);
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (op) {
            case 0: {
                View view = (View) this.view;
                // 8 is View.GONE. The parent check lets an already detached view end cleanly, and
                // -1 releases the orientation lock.
                view.setVisibility(View.GONE);
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                ((FlexMainActivity) host).setRequestedOrientation(-1);
                return;
            }
            /* Left out: ops 1, 3 and 4 are library listeners (insets animation, transitions) that the shrinker
               merged in; the libraries keep their own and nothing in the app constructs these ops.
            // The fraction is forced to 1 before dispatching, so end handlers see the finished
            // state.
            case 1:
                ((TrackedAnimation) host).state.setFraction(1.0F);
                AnimationDispatcher.dispatchEnd((View) view);
                return;
            */
            case 2: {
                View view = (View) this.view;
                NewReaderFragment fragment = (NewReaderFragment) host;
                if (fragment.settings.getBooleanPreference("auto_fullscreen", false)) {
                    TaskHandle task = fragment.splashTask;
                    // A pending task is cancelled first, so only one fullscreen timer is live.
                    if (task != null) {
                        task.cancel();
                    }
                    // Clamped to 0 to 20 seconds with a default of 2, so 5 becomes a 5000 ms task.
                    // A value of 0 posts the action at once instead of scheduling it.
                    int timeout = ReaderUtils.clamp(
                            ((SharedPreferences) fragment.settings.preferences).getInt("fullscreen_timeout", 2), 0, 20);
                    if (timeout == 0) {
                        fragment.rootView.post(new ActionRunnable(fragment, 2));
                    } else {
                        fragment.splashTask = new TaskHandle(timeout * 1000, 0, fragment);
                    }
                }
                view.setVisibility(View.GONE);
                view.setAlpha(1.0F);
                return;
            }
            /* Left out: ops 3 and 4, library listeners (see the note above).
            case 3:
                ((TransitionRunner) host).finish(((TransitionInfo) view).target);
                return;
            // Op 4 also lands here on end, undoing the add made in onAnimationStart.
            default: {
                ((AnimatorRegistry) view).remove(animation);
                ((MotionTransition) host).runningAnimators.remove(animation);
                return;
            }
            */
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (op) {
            /* Left out: op 4, a library listener (see onAnimationEnd).
            case 4: {
                ((MotionTransition) host).runningAnimators.add(animator);
                return;
            }
            */
            default:
                super.onAnimationStart(animator);
                return;
        }
    }
}
