/*
 * Gives a view an outline that covers its current width and height with rounded corners. The
 * radius comes from PathUtils.lerp over the layout's touchSlop and maxSwipeDistance, at the
 * fraction fixed when the provider was built. A different fraction therefore needs a new provider.
 */
package app.reader.ui3;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import br.com.telbetix.leitor_manga.views.widget.PredictiveFrameLayout;

import app.util.PathUtils;

public final class RoundOutlineProvider
        extends ViewOutlineProvider {
    public final PredictiveFrameLayout layout;
    public final float fraction;

    public RoundOutlineProvider(final PredictiveFrameLayout layout, final float fraction) {
        this.layout = layout;
        this.fraction = fraction;
    }

    @Override
    public void getOutline(final View view, final Outline out) {
        final int width = view.getWidth();
        final int height = view.getHeight();
        final PredictiveFrameLayout layout = this.layout;
        final float maxSwipeDistance = layout.maxSwipeDistance;
        final float radius = PathUtils.lerp(layout.touchSlop, maxSwipeDistance, this.fraction, maxSwipeDistance);
        out.setRoundRect(0, 0, width, height, radius);
    }
}
