/*
 * Plain holder for a book list row whose views and thumbnail request are public fields left null
 * by the constructor, so the code that creates it must assign each field it uses before binding.
 */
package app.ui.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;

import app.tasks.BaseViewHolder;

public final class ComicListViewHolder extends BaseViewHolder {

    public TextView firstTextView;
    public TextView secondTextView;
    public TextView thirdTextView;
    public FrameLayout frameLayout;
    public ImageView coverView;
    public ProgressBar progressBar;
    public ImageView iconView;
    public PoolThumbnailRequest thumbRequest;
    public TextView titleView;
    public TextView badgeView;
    public TextView extensionView;

    public ComicListViewHolder(View view) {
        super(view);
    }
}
