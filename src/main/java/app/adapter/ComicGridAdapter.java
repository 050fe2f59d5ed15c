/*
 * Feeds a RecyclerView with comic cards from a list the caller owns, and loads each cover through
 * a thumbnail pool built in the constructor. A full bind fills the card's text, HD badge, progress
 * and background, enqueues a cover request aimed at a ThumbnailTarget, and sends touch gestures on
 * the card to a MultiModeHandler. Checkbox state comes from selectedItems and from the action-mode
 * flag of the fragment reached through settings.target. On attach the pool's executors are
 * ensured; on detach its requests are recycled and the pool is destroyed.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.accessibility.HostDelegate;
import app.multimode.MultiModeHandler;
import app.reader.TaskRunnable;
import app.reader.TouchGestureHelper;
import app.reader.ui2.BatchActionCallback;
import app.reader.ui2.ComicCategoryExpandedFragment;
import app.settings.BookListSettings;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.ComicItemViewHolder;

import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public final class ComicGridAdapter extends PageView {
    /**
     * Held by reference, not copied, so a caller that changes the list must notify the adapter.
     */
    public final ArrayList<ComicBookData> comics;
    public final int viewMode;
    public final BookListSettings bitmapCache;
    public final ThumbnailLoader thumbnailPool;
    /**
     * Comics checked in action mode; matched with contains, so ComicBookData equality decides
     * whether a card shows as checked.
     */
    public final ArrayList<ComicBookData> selectedItems;
    public RecyclerView recyclerView;
    public HostDelegate settings;
    public BatchActionCallback callback;
    public int lastPosition, selectedPosition;

    public ComicGridAdapter(ArrayList<ComicBookData> comics, Activity activity, int viewMode) {
        this.selectedItems = new ArrayList<>();
        this.lastPosition = 0;
        this.selectedPosition = -1;
        this.comics = comics;
        this.viewMode = viewMode;
        this.bitmapCache = new BookListSettings(true);
        // Covers are 200 dp wide and 1.5 times as tall, so a width of 400 px gives 400 by 600;
        // RGB_565 takes 2 bytes per pixel instead of 4.
        int width = Utils.dpToPixelsFor(activity, 200);
        ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.defaults();
        builder.maxRequests = 4;
        builder.maxThreads = 4;
        builder.width = width;
        builder.height = (int) (width * 1.5);
        builder.config = Bitmap.Config.RGB_565;
        thumbnailPool = builder.build();
    }

    @Override
    public int getItemCount() { return comics.size(); }

    @Override
    public long getItemId(int position) {
        return getComic(position).id;
    }

    public final ComicBookData getComic(int position) {
        return comics.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (thumbnailPool != null) {
            // Called on every attach because detach calls destroy on this pool, and binds enqueue
            // into it.
            thumbnailPool.ensureExecutors();
        }

        // Posted, so the task runs on the UI thread after this callback returns; it receives the
        // adapter, 25 and the RecyclerView.
        this.recyclerView.post(new TaskRunnable(this, 25, recyclerView));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
        ComicItemViewHolder holder = (ComicItemViewHolder) baseViewHolder;
        ImageView coverImage = holder.coverImage;
        // Cleared first so a reused holder does not show the previous comic's cover while the new
        // one loads.
        coverImage.setImageBitmap(null);
        ComicBookData comic = getComic(i);

        holder.bindTitle(comic);
        holder.bindAuthor(comic);
        holder.bindSynopsis(comic);
        holder.bindExtension(comic);
        holder.bindPageCount(comic);
        holder.bindSeries(comic);

        boolean isHd = comic.isHD;
        if (holder.hdBadge != null) {
            holder.hdBadge.setVisibility(isHd ? View.VISIBLE : View.GONE);
        }

        holder.bindReadingStatus(comic);
        holder.animateProgress(comic);
        holder.applyBackground();

        // A new request is made on each bind and stored on the holder, so onViewRecycled can
        // release it from the cover view.
        ThumbnailTask request = PoolThumbnailRequest.createParams(thumbnailPool);
        request.setComic(comic);
        ThumbnailTarget target = new ThumbnailTarget(this, holder, coverImage, 0);
        request.pageSource = target;
        holder.thumbnailRequest = request.createRequest();
        holder.thumbnailRequest.enqueue();

        // Without settings no checkbox state is bound; a comic counts as selected only while
        // action mode is on.
        if (settings != null) {
            boolean isActionMode = ((ComicCategoryExpandedFragment) settings.target).inActionMode;
            boolean isSelected = isActionMode && selectedItems.contains(comic);
            holder.bindCheckable(isActionMode, isSelected);
        }
        // A new helper is made on each bind, so the handler always holds the comic and position
        // that were bound last.
        TouchGestureHelper gestureHelper = new TouchGestureHelper(holder.rootView);
        gestureHelper.listener = new MultiModeHandler(this, comic, i, holder, 3);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int i, List list) {
        ComicItemViewHolder holder = (ComicItemViewHolder) baseViewHolder;
        if (!list.isEmpty()) {
            Object payload = list.get(0);
            if (payload.equals(1000)) {
                ComicBookData comic = getComic(i);
                new ViewRefreshThread(holder, comic, 0).start();
                return;
            } else if (payload.equals(1002)) {
                ComicBookData comic = getComic(i);
                holder.bindTitle(comic);
                holder.bindAuthor(comic);
                holder.bindSynopsis(comic);
                holder.bindExtension(comic);
                holder.bindPageCount(comic);
                holder.bindSeries(comic);
                holder.bindReadingStatus(comic);
                holder.animateProgress(comic);
                holder.applyBackground();
                return;
            }
            return;
        }
        onBindViewHolder(baseViewHolder, i);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflatedView = ComicItemViewHolder.inflateItemView(viewGroup, bitmapCache);
        return new ComicItemViewHolder(inflatedView, bitmapCache, this.viewMode);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Requests are recycled before the pool is destroyed. The view reference is dropped, so
        // clearSelection then skips its loop.
        ThumbnailLoader pool = this.thumbnailPool;
        pool.recycleRequests();
        pool.destroy();
        recyclerView.getRecycledViewPool().clear();
        this.recyclerView = null;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder baseViewHolder) {
        ComicItemViewHolder holder = (ComicItemViewHolder) baseViewHolder;
        // Reads settings without a null check, so settings must be set before any holder is
        // attached; 0 is VISIBLE and 8 is GONE.
        boolean inActionMode = ((ComicCategoryExpandedFragment) settings.target).inActionMode;
        int visibility = inActionMode ? 0 : 8;
        holder.checkableRoot.setVisibility(visibility);
    }

    @Override
    public void onViewRecycled(BaseViewHolder baseViewHolder) {
        ComicItemViewHolder comicItemViewHolder = (ComicItemViewHolder) baseViewHolder;
        PoolThumbnailRequest request = comicItemViewHolder.thumbnailRequest;
        ImageView imageView = comicItemViewHolder.coverImage;
        // There is no request when the holder was never fully bound; the cover is blanked either
        // way.
        if (request != null) {
            request.releaseView(imageView);
        }
        imageView.setImageBitmap(null);
    }

    /**
     * Empties the selection and unchecks the cards now on screen; other cards pick up the empty
     * selectedItems at their next bind.
     */
    public final void clearSelection() {
        this.selectedItems.clear();
        this.selectedPosition = -1;
        if (this.recyclerView != null) {
            int count = comics.size();
            // getChildAt returns null past the child count, so looping up to comics.size reaches
            // every attached child.
            for (int i = 0; i < count; i++) {
                if (this.recyclerView.getChildAt(i) != null) {
                    ComicItemViewHolder holder = (ComicItemViewHolder) this.recyclerView.getChildViewHolder(this.recyclerView.getChildAt(i));
                    if (holder != null) {
                        boolean inActionMode = ((ComicCategoryExpandedFragment) settings.target).inActionMode;
                        holder.bindCheckable(inActionMode, false);
                    }
                }
            }
        }
    }
}
