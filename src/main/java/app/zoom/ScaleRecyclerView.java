package app.zoom;

import android.content.SharedPreferences;
import android.view.ScaleGestureDetector;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.views.zoom_recyclerview.ZoomRecyclerView;

/**
 * Pinch-to-zoom for a grid of page previews: spreading the fingers shows fewer, larger columns
 * and pinching shows more (1 to 10). The chosen count is kept as "pages_preview_grid_size", which
 * the preview screens read when they open. It is also the list's item animator, so the items
 * move to their new cells instead of jumping.
 */
public final class ScaleRecyclerView extends DefaultItemAnimator implements ScaleGestureDetector.OnScaleGestureListener {
    public ZoomRecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    /** Scale gathered since the last column change. */
    public float accumulatedScale = 1.0f;

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        accumulatedScale = 1.0f;
        return layoutManager != null;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        accumulatedScale *= detector.getScaleFactor();
        int spanCount = layoutManager.getSpanCount();
        // A quarter larger removes a column, a fifth smaller adds one.
        if (accumulatedScale > 1.25f && spanCount > 1) {
            setSpanCount(spanCount - 1);
            accumulatedScale = 1.0f;
        } else if (accumulatedScale < 0.8f && spanCount < 10) {
            setSpanCount(spanCount + 1);
            accumulatedScale = 1.0f;
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).edit()
                .putInt("pages_preview_grid_size", layoutManager.getSpanCount()).apply();
    }

    public void setSpanCount(int spanCount) {
        layoutManager.setSpanCount(spanCount);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }
}
