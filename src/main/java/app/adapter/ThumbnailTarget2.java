/*
 * Receives the outcome of one thumbnail request and writes it into a cover ImageView: for kind 0 a
 * comic list row owned by ComicListAdapter2, for any other kind a page row owned by RollAdapter.
 * Each view callback compares the holder's current adapter position with cachedOffset and touches
 * the view only on a match, so a holder rebound to another row keeps its new content.
 * getDecoratedInsets reports the cover view's current size.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.ImageView;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.cover.OrientationHelper;
import app.ui.holder.ComicItemViewHolder2;
import app.ui.holder.PageViewHolder;
import java.util.Objects;

public final class ThumbnailTarget2 extends OrientationHelper {
    public final int kind;
    public final PageView owner;
    public final BaseViewHolder holder;

    /**
     * layoutManager becomes the inherited manager the callbacks check, while holder is used only
     * for sizing; ComicListAdapter2 passes the same holder for both.
     */
    public ThumbnailTarget2(PageView owner, BaseViewHolder layoutManager, ImageView imageView, BaseViewHolder holder, int kind) {
        super(layoutManager, imageView);
        this.kind = kind;
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onLayoutComplete() {
        switch (kind) {
            case 0:
                BaseViewHolder comicHolder = (BaseViewHolder) this.manager;
                if (comicHolder.getAdapterPosition() == this.cachedOffset) {
                    ((ComicItemViewHolder2) comicHolder).coverView.setImageResource(R.drawable.ic_broken_image);
                }
                break;
            default:
                BaseViewHolder pageHolder = (BaseViewHolder) this.manager;
                if (pageHolder.getAdapterPosition() == this.cachedOffset) {
                    ((PageViewHolder) pageHolder).coverView.setImageResource(R.drawable.ic_broken_image);
                }
                break;
        }
    }

    @Override
    public final Rect getDecoratedInsets() {
        Rect rect = null;
        switch (kind) {
            case 0:
                ComicListAdapter2 comicListAdapter = (ComicListAdapter2) owner;
                ComicItemViewHolder2 comicItemViewHolder = (ComicItemViewHolder2) holder;
                try {
                    // Example: a 300 by 450 cover gives Rect(0, 0, 300, 450), and a view not yet
                    // laid out gives a 0 by 0 rect; a null owner or cover view throws inside the
                    // try, so the method returns null.
                    int width = comicItemViewHolder.coverView.getWidth();
                    int height = comicItemViewHolder.coverView.getHeight();
                    if (width == 0) {
                        Objects.requireNonNull(comicListAdapter);
                        width = 0;
                    }
                    if (height == 0) {
                        Objects.requireNonNull(comicListAdapter);
                        height = 0;
                    }
                    rect = new Rect(0, 0, width, height);
                } catch (Exception th) {
                    th.printStackTrace();
                }
                break;
            default:
                RollAdapter scroller = (RollAdapter) owner;
                PageViewHolder pageViewHolder = (PageViewHolder) holder;
                try {
                    int width = pageViewHolder.coverView.getWidth();
                    int height = pageViewHolder.coverView.getHeight();
                    if (width == 0) {
                        Objects.requireNonNull(scroller);
                        width = 0;
                    }
                    if (height == 0) {
                        Objects.requireNonNull(scroller);
                        height = 0;
                    }
                    rect = new Rect(0, 0, width, height);
                } catch (Exception th) {
                    th.printStackTrace();
                }
                break;
        }
        return rect;
    }

    @Override
    public final void applyBitmap(Bitmap bitmap) {
        switch (kind) {
            case 0:
                BaseViewHolder comicHolder = (BaseViewHolder) manager;
                if (comicHolder.getAdapterPosition() == this.cachedOffset) {
                    ((ComicItemViewHolder2) comicHolder).coverView.setImageBitmap(bitmap);
                    return;
                } else {
                    // A bitmap for a row the holder no longer shows is recycled at once, freeing
                    // its pixels, so the caller must not use it after this call.
                    bitmap.recycle();
                    return;
                }
            default:
                BaseViewHolder pageHolder = (BaseViewHolder) manager;
                if (pageHolder.getAdapterPosition() == this.cachedOffset) {
                    ((PageViewHolder) pageHolder).coverView.setImageBitmap(bitmap);
                    return;
                } else {
                    bitmap.recycle();
                    return;
                }
        }
    }
}
