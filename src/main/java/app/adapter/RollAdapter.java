/*
 * Adapter for a strip of page thumbnails from one archive; it highlights the page being read and
 * reports taps through OnPageSelectedListener. Each bind sends a request to a ThumbnailLoader
 * built for the archive in the constructor, keeps the handle on the PageViewHolder and releases it
 * when the holder is recycled. Setting collapsed makes the strip report zero items. pauseRequests
 * and resumeRequests toggle the loader's released flag; resuming drains the loader's
 * pendingRequests queue and hands each waiting request to its executor until the queue is empty or
 * released is set again.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.archive.BaseArchive;
import app.reader.ui2.DeferredViewTask;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.PageViewHolder;
import app.util.ErrorMapper;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.bumptech.glide.Glide;

import java.util.concurrent.AbstractExecutorService;

public final class RollAdapter extends PageView implements View.OnClickListener {

    public final BaseArchive pages;
    public final boolean useThumbnailRequests = true;
    public volatile ThumbnailLoader thumbnailQueue;
    public OnPageSelectedListener listener;
    /**
     * Read only by getItemCount; when true the strip reports no items.
     */
    public boolean collapsed;
    /**
     * Zero-based position of the highlighted page, compared with adapter positions in
     * onBindViewHolder.
     */
    public int currentPage;

    public RollAdapter(BaseArchive book, Context Activity, int currentPage) {
        this.pages = book;
        // Takes a one-based page number and stores it zero-based, e.g. page 5 becomes position 4.
        this.currentPage = currentPage - 1;

        final int width = Utils.dpToPixelsFor(Activity, 80);
        // The loader is bound to this archive, so each request only needs a page position.
        final ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.withSource(book);
        builder.maxRequests = 16;
        builder.width = width;
        // The height is 1.5 times the width, truncated, e.g. 211px wide gives 316px high.
        builder.height = (int) (width * 1.5);
        builder.config = Bitmap.Config.RGB_565;

        //Build requests queue that we will use for thumbnails.
        thumbnailQueue = builder.build();
    }

    /**
     * Return the amount of available pages.
     */
    @Override
    public final int getItemCount() {
        // Reports zero items while collapsed, whatever the archive holds.
        if (collapsed) {
            return 0;
        }
        return this.pages.getPageCount();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final void onViewDetachedFromWindow(BaseViewHolder holderBase) {
        final PageViewHolder holder = (PageViewHolder) holderBase;
        // Drops the container background when the item leaves the window.
        holder.container.setBackground(null);
        if (holder.pageState != null) {
            Glide.clear(holder.pageState);
        }
    }

    @Override
    public final void onViewRecycled(BaseViewHolder holderBase) {
        PoolThumbnailRequest request;
        final PageViewHolder holder = (PageViewHolder) holderBase;

        //Abort reference
        if (this.useThumbnailRequests) {
            // The handle is not cleared here; the next bind replaces it.
            request = holder.thumbnailRequest;
            if (request != null) {
                request.releaseView(holder.coverView);
            }
        } else {
            Glide.clear(holder.pageState);
            holder.pageState = null;
        }
        // Blanks the view so a reused holder does not show the previous page's image.
        holder.coverView.setImageBitmap(null);
    }

    @Override
    public final void onViewAttachedToWindow(BaseViewHolder holderBase) {
        final PageViewHolder holder = (PageViewHolder) holderBase;
    }

    /**
     * Requests the thumbnail of the page at the given position and binds
     * it to the holder's ImageView.
     */
    @Override
    public final void onBindViewHolder(BaseViewHolder adapterHolder, int position) {
        final PageViewHolder holder = (PageViewHolder) adapterHolder;
        // Marks the item selected only when its position equals currentPage.
        holder.container.setSelected(position == this.currentPage);

        if (this.useThumbnailRequests) {
            final ThumbnailTarget2 imageTarget = new ThumbnailTarget2(this, holder, holder.coverView, holder, View.SCROLL_AXIS_HORIZONTAL);

            //Send request to thumbnail queue
            final ThumbnailTask builder = PoolThumbnailRequest.createParams(thumbnailQueue);
            // pageCount carries the adapter position of the page to render.
            builder.pageCount = position;
            builder.state = 3;
            builder.pageSource = imageTarget;
            // The handle is stored so onViewRecycled can release the cover view from it.
            holder.thumbnailRequest = builder.createRequest();
            holder.thumbnailRequest.enqueue();
        } else {
            throw new NullPointerException();
        }

        holder.container.setClipToOutline(true);
        holder.coverView.setClipToOutline(true);
        // Labels are one-based: position 0 shows "1".
        holder.pageNumberView.setText(String.valueOf(position + 1));
        holder.container.setTag(position);
        holder.container.setOnClickListener(this);
    }

    /**
     * Initialize the viewholder that will display the thumbnail.
     */
    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View rootView = ErrorMapper.inflate(parent, R.layout.comic_item_roll, parent, false);
        return new PageViewHolder(rootView);
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView view) {
        if (this.thumbnailQueue != null) {
            // Tears down the loader built in the constructor, then empties the pool of recycled
            // holders.
            this.thumbnailQueue.destroy();
        }
        view.getRecycledViewPool().clear();
    }

    /**
     * Listen when a specific page has been clicked and send to listener.
     */
    @Override
    public final void onClick(View view) {
        final OnPageSelectedListener listener = this.listener;
        if (listener != null) {
            // The tag holds the zero-based position set at bind time, which is passed on
            // unchanged.
            final int tag = (Integer) view.getTag();
            listener.onPageSelected2(tag);
        }
    }

    /**
     * Only raises the loader's released flag; resumeRequests lowers it and drains the pending
     * queue.
     */
    public final void pauseRequests() {
        if (this.thumbnailQueue != null) {
            this.thumbnailQueue.released = true;
        }
    }

    public final void resumeRequests() {
        if (this.thumbnailQueue != null) {
            // The flag is cleared before draining, and the loop also stops if released becomes
            // true again partway through.
            final ThumbnailLoader loaderQueue = this.thumbnailQueue;
            loaderQueue.released = false;
            while (!loaderQueue.released) {
                // Each poll removes one waiting request; a null result means the queue is empty
                // and ends the loop.
                PoolThumbnailRequest task = (PoolThumbnailRequest) loaderQueue.pendingRequests.poll();
                if (task == null) {
                    break;
                }
                // Any exception while resubmitting, such as the executor rejecting a task after
                // shutdown, is swallowed and the drain moves on to the next request.
                try {
                    //Attempt to reschedule, if not already set
                    if (task.state < 4) {
                        final AbstractExecutorService executor = loaderQueue.thumbnailExecutor;
                        // The new DeferredViewTask is stored on the request before it is submitted
                        // to the loader's executor.
                        task.loaderTask = new DeferredViewTask(task);
                        executor.submit(task.loaderTask);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    // Unused callbacks
    @Override
    public final void onAttachedToRecyclerView(RecyclerView view) {}
}
