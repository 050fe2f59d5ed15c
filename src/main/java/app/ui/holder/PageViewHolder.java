/*
 * Caches the views of a page thumbnail cell. The root must be a FrameLayout because it is cast
 * directly, and the page number and cover image are found by id. pageState and thumbnailRequest
 * start null and are assigned elsewhere.
 */
package app.ui.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;

import app.tasks.BaseViewHolder;
import app.cover2.CoverTarget;

public final class PageViewHolder extends BaseViewHolder {
    public final FrameLayout container;
    public final ImageView coverView;
    public final TextView pageNumberView;
    public CoverTarget pageState;
    public PoolThumbnailRequest thumbnailRequest;

    public PageViewHolder(View view) {
        super(view);
        this.container = (FrameLayout) view;
        this.pageNumberView = (TextView) view.findViewById(R.id.page_number);
        this.coverView = (ImageView) view.findViewById(R.id.page_cover);
    }
}
