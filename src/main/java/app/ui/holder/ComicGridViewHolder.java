/*
 * Holds the views of a comic grid cell. The constructor finds no views, so every field, including
 * the thumbnail request, stays null until other code assigns it.
 */
package app.ui.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;

import app.tasks.BaseViewHolder;

public final class ComicGridViewHolder extends BaseViewHolder {
    public View badge;
    public ImageView cover;
    public TextView infoText;
    public TextView subtitle;
    public TextView title;
    public View divider;
    public PoolThumbnailRequest thumbnailRequest;
    public FrameLayout container;

    public ComicGridViewHolder(View view) {
        super(view);
    }
}
