package app.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.utils.Utils;

/**
 * Pull past the ends of a list (the reader's page pager and webtoon list): once the list cannot
 * scroll further, a drag moves the list itself and the pull is told to listener as
 * onPageProgress(n, percent): n 1 for a pull past the start (positive percent), 2 past the end
 * (negative percent), 3 on release with the last percent; 100 percent is a drag of FULL_PULL_DP.
 * The list then springs back.
 */
public final class OverscrollDecor implements View.OnTouchListener {
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;
    public static final int FULL_PULL_DP = 120;

    public final RecyclerView list;
    public final int orientation;
    public final int touchSlop;
    public final float fullPull;
    public OverscrollListener listener;

    public float startPosition;
    public int side;
    public float progress;

    public OverscrollDecor(RecyclerView list, int orientation) {
        this.list = list;
        this.orientation = orientation;
        this.touchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        this.fullPull = Utils.dpToPixelsFor(list.getContext(), FULL_PULL_DP);
    }

    /** Sets the list up for pulls in the given orientation (0 vertical, 1 horizontal). */
    public static OverscrollDecor attach(RecyclerView list, int orientation) {
        OverscrollDecor decor = new OverscrollDecor(list, orientation);
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.setOnTouchListener(decor);
        // the page under the finger takes the down, so the list's own listener would not see where the drag began
        list.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) decor.onTouch(rv, e);
                return false;
            }
        });
        return decor;
    }

    public final boolean canScroll(int direction) {
        return this.orientation == ORIENTATION_VERTICAL ? this.list.canScrollVertically(direction) : this.list.canScrollHorizontally(direction);
    }

    public final void setOffset(float offset) {
        if (this.orientation == ORIENTATION_VERTICAL) {
            this.list.setTranslationY(offset);
        } else {
            this.list.setTranslationX(offset);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float position = this.orientation == ORIENTATION_VERTICAL ? event.getRawY() : event.getRawX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.startPosition = position;
                this.side = 0;
                return false;
            case MotionEvent.ACTION_MOVE: {
                float delta = position - this.startPosition;
                if (this.side == 0) {
                    // A pull starts only at an end the list cannot scroll past.
                    if (delta > this.touchSlop && !canScroll(-1)) {
                        this.side = 1;
                    } else if (delta < -this.touchSlop && !canScroll(1)) {
                        this.side = 2;
                    } else {
                        if (Math.abs(delta) > this.touchSlop) this.startPosition = position;
                        return false;
                    }
                    this.startPosition = position;
                    delta = 0;
                }
                // Going back past the starting point ends at zero, not in a pull the other way.
                if (this.side == 1) delta = Math.max(0, delta);
                else delta = Math.min(0, delta);
                this.progress = delta * 100f / this.fullPull;
                setOffset(delta / 2f);
                if (this.listener != null) this.listener.onPageProgress(this.side, this.progress);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.side != 0) {
                    this.side = 0;
                    if (this.orientation == ORIENTATION_VERTICAL) this.list.animate().translationY(0).setDuration(200L).start();
                    else this.list.animate().translationX(0).setDuration(200L).start();
                    if (this.listener != null) this.listener.onPageProgress(3, this.progress);
                    this.progress = 0;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
