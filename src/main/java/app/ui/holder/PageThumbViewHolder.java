/*
 * Holds a page thumbnail cell whose root must be a CheckableFrameLayout. The constructor casts the
 * root, clips it to its outline, and looks up the page number, page image and check overlay views.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.views.widget.CheckableFrameLayout;

import app.tasks.BaseViewHolder;

public final class PageThumbViewHolder extends BaseViewHolder {

    public final CheckableFrameLayout checkableLayout;
    public final TextView pageNumberView;
    public final ImageView pageCoverView;
    public final View checkableRootView;
    public final ImageView checkableImage;
    /**
     * Not set by the constructor, so it is null until a thumbnail load assigns it.
     */
    public PoolThumbnailRequest thumbRequest;

    public PageThumbViewHolder(View view) {
        super(view);
        checkableLayout = (CheckableFrameLayout) view;
        // Clipping keeps the page image inside the outline of the root's background.
        checkableLayout.setClipToOutline(true);
        pageNumberView = view.findViewById(R.id.page_number);
        pageCoverView = view.findViewById(R.id.page_cover);
        checkableRootView = view.findViewById(R.id.checkableRootView);
        checkableImage = view.findViewById(R.id.checkable_img);
    }
}
