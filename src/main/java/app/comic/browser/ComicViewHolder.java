/*
 * Holds one comic row's views and its current thumbnail request, and writes a comic's page counter
 * and percentage into them.
 */
package app.comic.browser;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.views.BadgeProgressView;
import br.com.telbetix.leitor_manga.views.CheckableConstraintLayout;

import java.util.Locale;

import app.tasks.BaseViewHolder;

public final class ComicViewHolder extends BaseViewHolder {
    public CheckableConstraintLayout checkableLayout;
    public TextView titleView;
    public ImageView coverView;
    public PoolThumbnailRequest thumbnailRequest;
    public ProgressBar progressBar;
    public BadgeProgressView badgeView;
    public TextView authorView;
    public TextView seriesView;
    public TextView extensionView;
    public TextView totalPagesView;
    public TextView currentPageView;

    public ComicViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The text counters are set only when both views exist; the bar takes the integer percentage
     * of savedPage over numPages.
     */
    public final void updateProgress(ComicBookData comic) {
        if (totalPagesView != null && currentPageView != null) {
            currentPageView.setText(String.valueOf(comic.savedPage));
            // Formatted as a slash and the count, such as /120, beside the current page text.
            totalPagesView.setText(String.format(Locale.getDefault(), "/%d", comic.numPages));
        }

        // Zero pages would divide by zero, so the bar keeps its previous value.
        if (comic.numPages != 0) {
            // Page 37 of 120 gives 3700 / 120 = 30.
            int progress = (comic.savedPage * 100) / comic.numPages;
            progressBar.setProgress(progress);
        }
    }
}
