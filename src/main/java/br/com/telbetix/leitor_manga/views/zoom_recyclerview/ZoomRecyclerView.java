package br.com.telbetix.leitor_manga.views.zoom_recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that also reports pinch gestures to a scale listener (the page previews use it
 * to change their column count). Touches go to the scale detector first and then to the list as
 * usual, so scrolling keeps working.
 */
public class ZoomRecyclerView extends RecyclerView {
    public ScaleGestureDetector scaleDetector;

    public ZoomRecyclerView(Context context) {
        super(context);
    }

    public ZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A null listener stops the pinch handling. */
    public void setOnScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener listener) {
        scaleDetector = listener != null ? new ScaleGestureDetector(getContext(), listener) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
            // While two fingers pinch, the list does not scroll.
            if (scaleDetector.isInProgress()) return true;
        }
        return super.onTouchEvent(event);
    }
}
