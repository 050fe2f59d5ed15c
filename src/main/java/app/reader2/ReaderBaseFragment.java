/*
 * Base for reader fragments hosted by ModularReaderActivity. Subclasses handle keys, touches and
 * back presses, and receive onReady from markReady. getContext and getView are overridden to
 * return the activity stored in onAttach and the view stored in onViewCreated.
 */
package app.reader2;

import app.reader.VisibilityAnimListener;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.fragment.app.Fragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity;

public abstract class ReaderBaseFragment extends Fragment {
    public View rootView;
    public ModularReaderActivity readerActivity;
    public boolean ready = false;
    /**
     * markReady hides the splash and calls onReady only while this is true.
     */
    public boolean splashPending = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
    }

    public abstract boolean handleKey(KeyEvent event);

    public abstract boolean handleTouch(MotionEvent event);

    public abstract boolean handleBack();

    public abstract void onReady();

    /**
     * Fades comic_splash from opaque to transparent over 400 ms with ease-in-out, and
     * VisibilityAnimListener handles the animation's end.
     */
    public final synchronized void hideSplash() {
        var vg = readerActivity.findViewById(R.id.comic_splash);
        // A splash that is no longer attached to a window is left alone.
        if (!vg.isAttachedToWindow()) return;
        ObjectAnimator va = ObjectAnimator.ofFloat(vg, "alpha", 1f, 0f);
        va.setDuration(400);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.addListener(new VisibilityAnimListener(vg, 7));
        va.start();
    }

    /**
     * TransitionEndListener calls this when the shared-element enter transition ends; ready is set
     * even when splashPending is false.
     */
    public final void markReady() {
        ready = true;
        if (splashPending) {
            hideSplash();
            onReady();
        }
    }

    @Override
    public final Context getContext() {
        // This is the activity stored in onAttach; it stays null when the host is not a
        // ModularReaderActivity.
        return readerActivity;
    }

    @Override
    public final View getView() {
        return rootView;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ModularReaderActivity) {
            readerActivity = (ModularReaderActivity) context;
        }
    }
}
