/*
 * Shows a grid of page thumbnails for a BaseArchive, with one pool request per bound page. Each
 * request carries a ThumbnailTarget in its default mode that draws into the holder's page cover.
 * Outside selection mode the last page (pageCount - 1) is highlighted. Inside it, a checkbox
 * overlay reflects selectedPages whenever the holder has an overlay view and `host` is set.
 * clearSelection updates only the bound holders directly and reports to selectionCallback. A click
 * forwards the page position to the host fragment's shared listener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.archive.BaseArchive;
import app.util.ErrorMapper;
import app.multimode.PageClickListener;
import app.prefs.AppSettings;
import app.reader.TaskRunnable;
import app.reader.TouchGestureHelper;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.PageThumbViewHolder;
import app.ui4.BookSelection;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.fragment.ComicContentFragment;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CheckableFrameLayout;
import gdrive.sync.SyncListener;
import java.util.HashSet;

public final class PagePreviewAdapter extends PageView implements View.OnClickListener {
    /**
     * Raw set of page positions. contains(position) autoboxes the int, so entries must be
     * Integers.
     */
    public final HashSet selectedPages;
    public final Context context;
    /**
     * Used only for the last-page highlight; getItemCount asks pageSource instead.
     */
    public final int pageCount;
    /**
     * Read from the preference (default true) and also passed to the loader as useCache.
     */
    public boolean highResolution;
    public final BaseArchive pageSource;
    public volatile ThumbnailLoader bitmapPool;

    public boolean selectionMode = false;
    /**
     * Reset to -1 by clearSelection.
     */
    public int lastSelectedPosition = -1;
    public RecyclerView recyclerView;
    public int thumbSize;
    public SyncListener selectionCallback;
    /**
     * Total width used by ThumbnailTarget's default mode when a cover has no width yet; it is
     * divided by the grid span count. At its initial 0, that fallback width is 0.
     */
    public int pendingIndex = 0;
    public BookSelection host;

    public PagePreviewAdapter(BaseArchive baseArchive, Context context, int pageCount) {
        this.pageSource = baseArchive;
        this.context = context;
        this.pageCount = pageCount;
        this.selectedPages = new HashSet();
        AppSettings prefs = KuroReaderApp.getInstance().prefs;
        this.highResolution = prefs.getBooleanPreference("pages_preview_high_resolution", true);
        // Thumbnails are 80 dp wide at a 2:3 ratio. For example, 200 px gives (int)(200 * 1.5) =
        // 300 px height.
        this.thumbSize = Utils.dpToPixelsFor(context, 80);
        ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.withSource(baseArchive);
        // Allows up to 16 requests and 16 threads, compared with 2 and 4 in the file list's
        // loader.
        builder.maxRequests = 16;
        builder.useCache = this.highResolution;
        builder.maxThreads = 16;
        builder.width = this.thumbSize;
        builder.height = (int) (this.thumbSize * 1.5);
        builder.config = Bitmap.Config.RGB_565;
        this.bitmapPool = builder.build();
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageThumbViewHolder(ErrorMapper.inflate(parent, R.layout.pages_preview_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        PageThumbViewHolder pageHolder = (PageThumbViewHolder) holder;
        // Clears the cover left from the previous page so it does not show while this page loads.
        pageHolder.pageCoverView.setImageBitmap(null);

        // Mode 4 selects ThumbnailTarget's default branch, which reads this holder's page cover.
        ThumbnailTarget thumbnailTarget = new ThumbnailTarget(this, pageHolder, pageHolder.pageCoverView, 4);
        ThumbnailTask createParams = PoolThumbnailRequest.createParams(bitmapPool);
        // The task's pageCount field carries the page index to render, with state 3 for page
        // previews.
        createParams.pageCount = position;
        createParams.state = 3;
        createParams.pageSource = thumbnailTarget;
        pageHolder.thumbRequest = createParams.createRequest();
        pageHolder.thumbRequest.enqueue();

        // With pageCount 10, only position 9 is highlighted outside selection mode, and no page is
        // highlighted inside it.
        if (selectionMode) {
            pageHolder.checkableLayout.setSelected(false);
        } else {
            pageHolder.checkableLayout.setSelected(position == pageCount - 1);
        }

        pageHolder.checkableLayout.setClipToOutline(true);
        pageHolder.pageCoverView.setClipToOutline(true);
        pageHolder.pageNumberView.setText(String.valueOf(position + 1));
        // The tag holds the position that onClick reads back.
        pageHolder.checkableLayout.setTag(Integer.valueOf(position));
        pageHolder.checkableLayout.setOnClickListener(this);

        View checkableRootView = pageHolder.checkableRootView;
        // The overlay is updated only when the layout has the overlay view and a host is set.
        if (checkableRootView != null && host != null) {
            checkableRootView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            pageHolder.checkableLayout.setChecked(selectionMode && selectedPages.contains(position));
            pageHolder.checkableRootView.setBackgroundColor(selectionMode && selectedPages.contains(position) ? 1426063360 : 0);

            if (selectionMode) {
                pageHolder.checkableImage.setImageResource(!selectedPages.contains(position) ? R.drawable.ic_checkbox_circle : R.drawable.ic_checkbox_circle_checked);
            }
        }

        // A fresh gesture helper on each bind sends touches to a PageClickListener holding this
        // position and holder.
        TouchGestureHelper touchHelper = new TouchGestureHelper(pageHolder.checkableLayout);
        touchHelper.listener = new PageClickListener(this, position, pageHolder);
    }

    @Override
    public final int getItemCount() {
        // The count comes from the archive, or 0 when there is none, independent of the pageCount
        // field.
        BaseArchive baseArchive = this.pageSource;
        if (baseArchive == null) {
            return 0;
        }
        return baseArchive.getPageCount();
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Stored so clearSelection and ThumbnailTarget's size fallback can reach the RecyclerView.
        // The TaskRunnable is posted, so it runs after the current call returns.
        this.recyclerView = recyclerView;
        recyclerView.post(new TaskRunnable(this, 28, recyclerView));
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Destroys the loader; onAttachedToRecyclerView does not rebuild it.
        if (this.bitmapPool != null) {
            this.bitmapPool.destroy();
        }
        recyclerView.getRecycledViewPool().clear();
        this.recyclerView = null;
    }

    public final void clearSelection() {
        // Empties the selection before the loop, so every visible holder below is drawn unchecked.
        this.selectedPages.clear();
        this.lastSelectedPosition = -1;

        // With no attached RecyclerView, nothing is redrawn and selectionCallback is not told.
        if (this.recyclerView != null) {
            int count = getItemCount();
            for (int position = 0; position < count; position++) {
                // Returns null for positions not currently bound; those rows pick up the cleared
                // state on their next bind.
                PageThumbViewHolder holder = (PageThumbViewHolder) this.recyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    ImageView checkableImage = holder.checkableImage;
                    View checkableRootView = holder.checkableRootView;
                    CheckableFrameLayout checkableLayout = holder.checkableLayout;

                    checkableRootView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
                    checkableLayout.setChecked(selectionMode && selectedPages.contains(position));
                    checkableRootView.setBackgroundColor(selectionMode && selectedPages.contains(position) ? 1426063360 : 0);

                    if (selectionMode) {
                        checkableImage.setImageResource(R.drawable.ic_checkbox_circle);
                        checkableLayout.setSelected(false);
                    } else {
                        checkableImage.setImageDrawable(null);
                        // Outside selection mode, the checkbox image is removed and only the last
                        // page is highlighted.
                        checkableLayout.setSelected(position == pageCount - 1 && pageCount != -1);
                    }
                }
            }

            // The callback receives the set itself, which is now empty.
            SyncListener listener = this.selectionCallback;
            if (listener != null) {
                listener.onScopesChanged(this.selectedPages);
            }
        }
    }

    @Override
    public final void onViewRecycled(BaseViewHolder baseViewHolder) {
        PageThumbViewHolder holder = (PageThumbViewHolder) baseViewHolder;
        // Releases the cover from its request and drops the reference, so a later recycle does not
        // release it again.
        PoolThumbnailRequest thumbRequest = holder.thumbRequest;
        if (thumbRequest != null) {
            thumbRequest.releaseView(holder.pageCoverView);
            holder.thumbRequest = null;
        }
    }

    @Override
    public final void onViewAttachedToWindow(BaseViewHolder baseViewHolder) {
        PageThumbViewHolder holder = (PageThumbViewHolder) baseViewHolder;
    }

    @Override
    public void onClick(View v) {
        if (this.host != null) {
            // Reads the Integer tag that onBindViewHolder set for this position.
            int position = (Integer) v.getTag();
            // Assumes the selection host's `host` is a ComicContentFragment; the click is
            // forwarded only when its sharedState is non-null.
            ComicContentFragment fragment = (ComicContentFragment) this.host.host;
            SyncListener listener = fragment.sharedState;

            if (listener != null) {
                listener.onStatusChanged(position);
            }
        }
    }
}
