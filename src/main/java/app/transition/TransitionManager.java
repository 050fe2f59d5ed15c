/*
 * Starts a transition on a view hierarchy from its current state, using a clone of the given
 * transition or of a shared default set. beginDelayedTransition marks the root as pending, pauses
 * any transitions already running on it and captures its starting values. It then registers a
 * DelayedTransitionListener for attach-state and pre-draw callbacks. Running transitions are
 * tracked per thread in a weakly held map.
 */
package app.transition;

import android.view.ViewGroup;

import br.com.telbetix.kuro_reader_pro.open.R;

import collection.ArrayBackedMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class TransitionManager {
    public static final TransitionSet defaultTransition = new TransitionSet();
    public static final ThreadLocal runningTransitions;
    public static final ArrayList pendingTransitions;

    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition2 transition) {
        ArrayList arrayList = pendingTransitions;
        // Skipped when the root is already pending or has not been laid out yet, so the same root
        // is never queued twice here.
        if (!(arrayList.contains(sceneRoot) || !sceneRoot.isLaidOut())) {
            Transition2 transitionCopy;
            arrayList.add(sceneRoot);
            if (transition != null) {
                transitionCopy = transition;
            } else {
                transitionCopy = defaultTransition;
            }
            // Works on a clone, so captured values and listeners go to a copy rather than to the
            // shared default or the caller's object.
            transitionCopy = transitionCopy.clone();
            ArrayList runningList = (ArrayList) getRunningTransitions().get(sceneRoot);
            if (runningList != null && runningList.size() > 0) {
                int size = runningList.size();
                for (int i = 0; i < size; i++) {
                    ((Transition2) runningList.get(i)).pause(sceneRoot);
                }
            }
            transitionCopy.captureValues(sceneRoot, true);
            // A non-null current-scene tag makes this throw ClassCastException; otherwise the tag
            // is set to null.
            if (sceneRoot.getTag(R.id.transition_current_scene) != null) {
                throw new ClassCastException();
            }
            sceneRoot.setTag(R.id.transition_current_scene, null);
            DelayedTransitionListener listener = new DelayedTransitionListener();
            listener.transition = transitionCopy;
            listener.sceneRoot = sceneRoot;
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    public static ArrayBackedMap getRunningTransitions() {
        ArrayBackedMap map;
        // The map is per thread and only weakly reachable; once it has been collected, the next
        // access installs a fresh empty map.
        WeakReference weakReference = (WeakReference) runningTransitions.get();
        if (weakReference != null) {
            map = (ArrayBackedMap) weakReference.get();
            if (map != null) {
                return map;
            }
        }
        map = new ArrayBackedMap(0);
        runningTransitions.set(new WeakReference(map));
        return map;
    }

    static {
        // defaultTransition was already built by its field initializer, which runs before this
        // block. Here it gets a fresh child list, reset flags with playTogether false, and three
        // children in order: Fade(2), ChangeBounds, then Fade(1).
        defaultTransition.transitions = new ArrayList();
        defaultTransition.started = false;
        defaultTransition.changeFlags = 0;
        defaultTransition.playTogether = false;
        defaultTransition.addTransition(new Fade(2));
        defaultTransition.addTransition(new ChangeBounds());
        defaultTransition.addTransition(new Fade(1));
        runningTransitions = new ThreadLocal();
        pendingTransitions = new ArrayList();
    }
}
