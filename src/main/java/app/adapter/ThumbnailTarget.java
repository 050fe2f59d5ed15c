/*
 * Serves as the size-and-delivery callback for one thumbnail request on one row of an adapter.
 * `mode` selects the adapter and view it works with: 0 for ComicGridAdapter, 1 for
 * ComicLibraryAdapter, 2 for PageThumbAdapter, 3 for FileListAdapter, and any other value for
 * PagePreviewAdapter. getDecoratedInsets reports the target size. onLayoutComplete and applyBitmap
 * act only while the holder's position still equals the inherited cachedOffset, so work for a
 * rebound row is dropped.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.cover.OrientationHelper;
import app.cover.ViewTaskRunnable;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.ui.holder.FileItemViewHolder;
import br.com.telbetix.kuro_reader_pro.open.R;

public final class ThumbnailTarget extends OrientationHelper {
    /**
     * Fixed at construction; each method switches on it and casts adapter, holder and view to the
     * matching types.
     */
    private final int mode;
    private final PageView adapter;

    /**
     * The holder and target view go to the superclass, which exposes them as `manager` and
     * `scratch`.
     */
    public ThumbnailTarget(PageView adapter, BaseViewHolder manager, View scratch2, int viewMode) {
        super(manager, scratch2);
        this.mode = viewMode;
        this.adapter = adapter;
    }

    @Override
    public Rect getDecoratedInsets() {
        switch (this.mode) {
            case 0: {
                View view = (View) this.scratch;
                Rect rect = null;
                try {
                    int viewWidth = view.getWidth();
                    int viewHeight = view.getHeight();
                    ComicGridAdapter adapter = (ComicGridAdapter) this.adapter;
                    // In modes 0 and 1 the fallback applies only when the adapter's cache mode is
                    // 1; otherwise an unlaid view yields a 0x0 rect.
                    if (adapter.bitmapCache.mode == 1) {
                        if (viewWidth == 0) {
                            // Estimates one cell as the adapter's total width divided by the span
                            // count. For example, 1080 / 3 gives 360 wide, and the 2:3 height
                            // below gives 540.
                            viewWidth = adapter.lastPosition / ((GridLayoutManager) adapter.recyclerView.getLayoutManager()).getSpanCount();
                        }
                        if (viewHeight == 0) {
                            viewHeight = (int) (((double) viewWidth) * 1.5d);
                        }
                    }
                    rect = new Rect(0, 0, viewWidth, viewHeight);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return rect;
            }
            case 1: {
                View view = (View) this.scratch;
                Rect rect = null;
                try {
                    int viewWidth = view.getWidth();
                    int viewHeight = view.getHeight();
                    ComicLibraryAdapter adapter = (ComicLibraryAdapter) this.adapter;
                    if (adapter.selectionTracker.mode == 1) {
                        if (viewWidth == 0) {
                            viewWidth = adapter.displayMode / ((GridLayoutManager) adapter.recyclerView.getLayoutManager()).getSpanCount();
                        }
                        if (viewHeight == 0) {
                            viewHeight = (int) (((double) viewWidth) * 1.5d);
                        }
                    }
                    rect = new Rect(0, 0, viewWidth, viewHeight);
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                return rect;
            }
            case 2: {
                View view = (View) this.scratch;
                Rect rect = null;
                try {
                    int viewWidth = view.getWidth();
                    int viewHeight = view.getHeight();
                    // Mode 2 applies the width fallback without any cache-mode check.
                    if (viewWidth == 0) {
                        PageThumbAdapter adapter = (PageThumbAdapter) this.adapter;
                        viewWidth = adapter.currentPage / ((GridLayoutManager) adapter.recyclerView.getLayoutManager()).getSpanCount();
                    }
                    if (viewHeight == 0) {
                        viewHeight = (int) (((double) viewWidth) * 1.5d);
                    }
                    rect = new Rect(0, 0, viewWidth, viewHeight);
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                }
                return rect;
            }
            case 3: {
                Rect rect = null;
                FileItemViewHolder holder = (FileItemViewHolder) this.manager;
                FileListAdapter adapter = (FileListAdapter) this.adapter;
                try {
                    int coverWidth = holder.coverView.getWidth();
                    int coverHeight = holder.coverView.getHeight();
                    // A measured cover updates the adapter's shared size, and an unmeasured one
                    // borrows it. If no cover has been measured yet, the rect is 0x0.
                    if (coverWidth == 0) {
                        coverWidth = adapter.thumbWidth;
                    } else {
                        adapter.thumbWidth = coverWidth;
                    }
                    if (coverHeight == 0) {
                        coverHeight = adapter.thumbHeight;
                    } else {
                        adapter.thumbHeight = coverHeight;
                    }
                    rect = new Rect(0, 0, coverWidth, coverHeight);
                } catch (Exception ex4) {
                    ex4.printStackTrace();
                }
                return rect;
            }
            default: {
                View view = (View) this.scratch;
                Rect rect = null;
                try {
                    int viewWidth = view.getWidth();
                    int viewHeight = view.getHeight();
                    // Uses PagePreviewAdapter.pendingIndex as the total width, so a pendingIndex
                    // of 0 gives a 0x0 rect.
                    if (viewWidth == 0) {
                        PagePreviewAdapter adapter = (PagePreviewAdapter) this.adapter;
                        viewWidth = adapter.pendingIndex / ((GridLayoutManager) adapter.recyclerView.getLayoutManager()).getSpanCount();
                    }
                    if (viewHeight == 0) {
                        viewHeight = (int) (((double) viewWidth) * 1.5d);
                    }
                    rect = new Rect(0, 0, viewWidth, viewHeight);
                } catch (Exception ex5) {
                    ex5.printStackTrace();
                }
                return rect;
            }
        }
    }

    @Override
    public void onLayoutComplete() {
        // In each mode the action runs only if the holder is still at cachedOffset.
        BaseViewHolder holder = (BaseViewHolder) this.manager;
        switch(this.mode) {
            case 0:
                // Modes 0 and 1 show the broken-image icon in the target view.
                if (holder.getPosition() == this.cachedOffset) {
                    ((ImageView) this.scratch).setImageResource(R.drawable.ic_broken_image);
                }
            return;
            case 1:
                if (holder.getPosition() == this.cachedOffset) {
                    ((ImageView) this.scratch).setImageResource(R.drawable.ic_broken_image);
                }
            return;
            case 2:
                // Modes 2 and default post a ViewTaskRunnable, with codes 27 and 28, to the target
                // view's queue instead of acting directly.
                if (holder.getPosition() == this.cachedOffset) {
                    ((View) this.scratch).post(new ViewTaskRunnable(27, this));
                }
            return;
            case 3:
                // For file rows, stops the cover's progress and shows the type icon.
                if(holder.getPosition() == this.cachedOffset) {
                    ((FileItemViewHolder) holder).coverView.stopProgress();
                    ((FileItemViewHolder) holder).iconView.setVisibility(View.VISIBLE);
                }
            return;
            default:
                if (holder.getPosition() == this.cachedOffset) {
                    ((View) this.scratch).post(new ViewTaskRunnable(28, this));
                }
            return;
        }

    }

    @Override
    public final void applyBitmap(Bitmap result) {
        // In every mode, a bitmap for a holder that has moved on is recycled at once, so it must
        // not be used after this call.
        BaseViewHolder holder = (BaseViewHolder) this.manager;
        switch (this.mode) {
            case 0:
                if (holder.getPosition() == this.cachedOffset) {
                    ImageView imgView = (ImageView) this.scratch;
                    imgView.setImageBitmap(result);
                } else {
                    result.recycle();
                }

            return;
            case 1:
                if (holder.getPosition() == this.cachedOffset) {
                    ImageView imgView = (ImageView) this.scratch;
                    imgView.setImageBitmap(result);
                } else{
                    result.recycle();
                }

                return;
            case 2:
                if (holder.getPosition() == this.cachedOffset) {
                    ImageView imgView = (ImageView) this.scratch;
                    imgView.setImageBitmap(result);
                } else {
                    result.recycle();
                }

            return;
            case 3:
                if (holder.getPosition() == this.cachedOffset) {
                    FileItemViewHolder fileHolder = (FileItemViewHolder) holder;
                    fileHolder.coverView.setImageBitmap(result);
                } else {
                    result.recycle();
                }
            return;
            default:
                if (holder.getPosition() == this.cachedOffset) {
                    ImageView imgView = (ImageView) this.scratch;
                    imgView.setImageBitmap(result);
                } else {
                    result.recycle();
                }
            return;
        }
    }
}
