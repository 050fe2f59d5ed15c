/*
 * A ViewPager that ignores all touches while locked and drops IllegalArgumentException raised
 * during interception. It records where each gesture goes down so that a release left of that
 * point can be detected.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui2.AsyncResult;

import java.util.Objects;

public class ExtendedViewPager extends ViewPager {
    public float downX;
    public boolean locked = false;

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.locked)
            return false;
        try {
            // downX is kept from the down event and read on release in onTouchEvent.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
            }
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            return false;
        }
    }

    public void setOnSwipeListener(AsyncResult onSwipeListener) {
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A negative delta means the finger ended left of where it went down. The results of
            // the following calls are discarded, but requireNonNull throws NullPointerException if
            // no adapter is set.
            float delta = ev.getX() - downX;
            if (delta < 0f) {
                this.getCurrentItem();
                PagerAdapter adapter = this.getAdapter();
                Objects.requireNonNull(adapter);
                adapter.getCount();
            }
        }

        // The lock is checked only after the release handling, so that branch runs even while
        // locked.
        if (this.locked)
            return false;
        return super.onTouchEvent(ev);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
