/*
 * Holds references to a card's cover image, author, page number, page type, edit and delete
 * buttons, plus its thumbnail request; the constructor assigns none of them, so the creating code
 * must fill them in.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;

import com.google.android.material.button.MaterialButton;

import app.tasks.BaseViewHolder;

public final class ActionCardViewHolder extends BaseViewHolder {
    public ImageView coverView;
    public TextView authorView;
    public TextView pageNumberView;
    public TextView pageTypeView;
    public MaterialButton editButton;
    public MaterialButton deleteButton;

    public PoolThumbnailRequest thumbnailRequest;

    public ActionCardViewHolder(View view) {
        super(view);

    }

}
