/*
 * Adapter that fills a RecyclerView with one thumbnail per page of an archive. It draws images
 * through one of two paths, chosen once in the constructor from the
 * "pages_preview_high_resolution" preference: a pooled ThumbnailLoader queue when it is true, or a
 * Glide RequestManager otherwise. Binding starts a request for the position and stores its handle
 * on the PageViewHolder as thumbnailRequest or pageState; the detach, recycle and attach callbacks
 * release or restart those handles. Each item's container carries its position as a tag, which
 * onViewAttachedToWindow and onClick read back. Clicks go to the CoverSelectorFragment reached
 * through the DismissListener, and detaching from the RecyclerView tears down whichever loader was
 * built.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.archive.BaseArchive;
import app.cover2.CoverRequest;
import app.cover2.CoverTarget;
import app.dialogs.CoverSelectorFragment;
import app.reader.TaskRunnable;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.PageViewHolder;
import app.ui4.DismissListener;
import app.util.ErrorMapper;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerRetriever;

/**
 * RecyclerView Adapter for displaying the page thumbnails of an archive.
 */
public final class PageThumbAdapter extends PageView implements View.OnClickListener {

    //Global variables and constants
    public final BaseArchive pages;
    /**
     * Used by the Glide path to build each CoverRequest and to reach Glide's memory cache when the
     * adapter is detached.
     */
    public final Context context;
    /**
     * The constructor overwrites this from preferences, so the initializer only holds until the
     * constructor reads the preference.
     */
    public boolean useThumbnailRequests = true;
    /**
     * Non-null only when useThumbnailRequests was true at construction; detach destroys it when
     * present.
     */
    public volatile ThumbnailLoader thumbnailQueue;
    /**
     * Thumbnail width in pixels for 80dp; both paths derive the height as 1.5 times this, e.g. a
     * width of 240px gives a height of 360px.
     */
    public final int thumbSize;
    /**
     * Set by the caller; onClick ignores taps while this is null and otherwise casts its owner to
     * CoverSelectorFragment.
     */
    public DismissListener listener;
    public int currentPage = 0;
    /**
     * Assigned when the adapter is attached and cleared again when it is detached.
     */
    public RecyclerView recyclerView;
    /**
     * Non-null only on the Glide path, which is why onViewAttachedToWindow tests it to decide
     * whether to reload.
     */
    public RequestManager glideManager;

    public PageThumbAdapter(BaseArchive book, Context Activity) {
        this.pages = book;
        this.context = Activity;

        // Converts 80dp to pixels using the density of the given context.
        this.thumbSize = Utils.dpToPixelsFor(Activity, 80);
        this.useThumbnailRequests = KuroReaderApp.getInstance().prefs.getBooleanPreference("pages_preview_high_resolution", true);

        // Exactly one loader is created here; the field for the other path stays null.
        if (useThumbnailRequests) {
            //Thumbnails
            final ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.withSource(book);
            builder.maxRequests = 16;
            builder.width = thumbSize;
            // The cast truncates, so an odd width such as 211 gives a height of 316 rather than
            // 316.5.
            builder.height = (int) (thumbSize * 1.5);
            // RGB_565 stores two bytes per pixel instead of four, halving thumbnail memory but
            // dropping alpha.
            builder.config = Bitmap.Config.RGB_565;
            thumbnailQueue = builder.build();
        } else {
            //Glide call
            glideManager = RequestManagerRetriever.get().get(Activity);
        }
    }

    /**
     * Return the amount of available pages.
     */
    @Override
    public final int getItemCount() {
        // A null archive yields an empty list instead of failing on getPageCount.
        if (this.pages == null) {
            return 0;
        } else {
            return this.pages.getPageCount();
        }
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final void onViewDetachedFromWindow(BaseViewHolder holderBase) {
        final PageViewHolder holder = (PageViewHolder) holderBase;
        // pageState is dropped here, so a re-attached holder loads its page again.
        if (holder.pageState != null) {
            // Clears only the Glide load bound to this target. A pool request is left alone here
            // and is released in onViewRecycled.
            Glide.clear(holder.pageState);
            holder.pageState = null;
        }
    }

    @Override
    public final void onViewRecycled(BaseViewHolder holderBase) {
        final PageViewHolder holder = (PageViewHolder) holderBase;
        // Detaches the ImageView from the pool request, then drops the handle so the next bind
        // starts a fresh request.
        if (holder.thumbnailRequest != null) {
            holder.thumbnailRequest.releaseView(holder.coverView);
            holder.thumbnailRequest = null;
        }
        if (holder.pageState != null) {
            Glide.clear(holder.pageState);
            holder.pageState = null;
        }
        // Blanks the view so a reused holder does not briefly show the previous page.
        holder.coverView.setImageBitmap(null);
    }

    @Override
    public final void onViewAttachedToWindow(BaseViewHolder holderBase) {
        final PageViewHolder holder = (PageViewHolder) holderBase;
        // Only the Glide path reloads. A holder whose pageState was cleared on detach rebinds
        // using the position stored in the container tag at the end of onBindViewHolder.
        if (glideManager != null && holder.pageState == null) {
            onBindViewHolder(holder, (Integer) holder.container.getTag());
        }
    }

    /**
     * Keeps the attached RecyclerView and posts a task to it.
     */
    @Override
    public final void onAttachedToRecyclerView(RecyclerView view) {
        this.recyclerView = view;
        // Posting defers the task to the view's message queue instead of running it inside the
        // attach callback.
        recyclerView.post(new TaskRunnable(this, 27, view));
    }

    /**
     * Loads the thumbnail of the page at the given position into the holder's ImageView.
     */
    @Override
    public final void onBindViewHolder(BaseViewHolder holderBase, int position) {
        final PageViewHolder holder = (PageViewHolder) holderBase;
        // Cleared before loading so the old bitmap is not shown while the new request is pending.
        holder.coverView.setImageBitmap(null);

        if (useThumbnailRequests) {
            final ThumbnailTarget imageTarget = new ThumbnailTarget(this, holder, holder.coverView, 2);

            //Send request to thumbnail queue
            final ThumbnailTask builder = PoolThumbnailRequest.createParams(thumbnailQueue);
            // pageCount carries the adapter position of the page to render.
            builder.pageCount = position;
            builder.state = 3;
            builder.pageSource = imageTarget;
            // The handle is kept on the holder so onViewRecycled can release the view from it.
            holder.thumbnailRequest = builder.createRequest();
            holder.thumbnailRequest.enqueue();
        } else {

            // Identifies this archive and position for Glide to decode as a bitmap.
            final CoverRequest request = new CoverRequest(context, pages, position, true);
            BitmapTypeRequest<CoverRequest> glideLoader = glideManager.load(request).asBitmap();

            final CoverTarget imageTarget = new CoverTarget(2, holder);

            glideLoader.dontAnimate();
            // Uses the same 1.5 ratio as the queue path, computed in float, e.g. a width of 211
            // becomes a height of 316.
            glideLoader.override(thumbSize, (int) (thumbSize * 1.5f));
            glideLoader.priority(Priority.HIGH);
            glideLoader.into(imageTarget);
            // Stored so the detach and recycle callbacks can clear this exact Glide target.
            holder.pageState = imageTarget;
        }

        holder.container.setSelected(position == -1);
        holder.container.setClipToOutline(true);
        holder.coverView.setClipToOutline(true);
        // Labels are one-based: position 0 displays "1".
        holder.pageNumberView.setText(String.valueOf(position + 1));
        // Read back by onClick and onViewAttachedToWindow to recover the position.
        holder.container.setTag(position);
        holder.container.setOnClickListener(this);
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView view) {
        RequestManager refreshRequest;

        // Only the loader built in the constructor is non-null, so only that one is torn down.
        if (thumbnailQueue != null) {
            thumbnailQueue.destroy();
        }
        if (glideManager != null) {
            refreshRequest = glideManager;
            // Empties Glide's in-memory cache, then stops this manager's requests through its
            // onDestroy lifecycle hook.
            final Glide glide = Glide.get(context);
            glide.clearMemory();
            refreshRequest.onDestroy();
        }

        // Discards pooled holders that still reference cleared images.
        view.getRecycledViewPool().clear();
        recyclerView = null;
    }

    /**
     * Opens the clicked page; shows an error when it cannot be opened.
     */
    @Override
    public final void onClick(View view) {
        // Taps are ignored until a listener is assigned.
        if (listener != null) {
            int position = (Integer) view.getTag();
            final CoverSelectorFragment owner = (CoverSelectorFragment) listener.owner;
            try {
                // Reads the tapped page's data through the owner's load task and opens the
                // cropper. Any exception from reading or showing it becomes an error message
                // instead of propagating.
                owner.showCropper(view, owner.loadTask.readPageData(position));
            } catch (Exception error) {
                owner.showError(R.string.error_image, R.string.error_opening_file, null);
            }
        }
    }

    /**
     * Initialize the viewholder that will display the thumbnail.
     */
    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup adapter, int viewType) {
        final View rootView = ErrorMapper.inflate(adapter, R.layout.comic_cnt_thumb, adapter, false);
        return new PageViewHolder(rootView);
    }
}
