/*
 * Bare holder for a checkable row whose constructor only passes the view up, so the code that
 * creates it must assign both texts, the icon, the checkable layout and the thumbnail request
 * before using them.
 */
package app.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.views.CheckableConstraintLayout;

import app.tasks.BaseViewHolder;

public final class CheckableItemViewHolder extends BaseViewHolder {

    public TextView firstTextView;
    public TextView secondTextView;
    public ImageView iconView;
    public CheckableConstraintLayout checkableLayout;
    public PoolThumbnailRequest thumbRequest;

    public CheckableItemViewHolder(View view) {
        super(view);
    }
}
