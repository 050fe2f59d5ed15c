/*
 * Binds comics and archive file entries to list rows. Each bind resets the row, fills the title
 * and extension and, for comics, the author, series and reading badge. It then stores on the
 * holder a thumbnail request built from the shared ThumbnailLoader and enqueues it. File rows also
 * push a (holder, position) pair onto pendingQueue under its lock and notify it, starting one
 * low-priority WorkerThread, given this adapter, the first time. Detaching destroys the loader,
 * empties the queue, interrupts and forgets the thread, and swaps in a new recycled view pool.
 */
package app.comic.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.BadgeProgressView;
import br.com.telbetix.leitor_manga.views.CheckableConstraintLayout;

import java.util.ArrayDeque;
import java.util.ArrayList;


import app.ui4.WorkerThread;
import app.archive.BaseArchive;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.cover.ImageTarget;
import app.folder.FileHeader;
import app.metadata.toc.TocItemClickListener;
import androidx.core.util.Pair;
import app.decode.DismissHandler;
import app.util.ErrorMapper;

public final class ComicListAdapter extends RecyclerView.Adapter {
    public final BaseArchive comicSource;

    /**
     * Never null after construction: a null list becomes empty, so getItemCount returns 0.
     */
    public ArrayList items;

    /**
     * The row bound at this adapter position is drawn checked; the value never changes after
     * construction.
     */
    public final int selectedPosition;

    public DismissHandler thumbnailLoader;
    /**
     * Created lazily by the first file-entry bind and reset to null on detach, so a later bind
     * builds a fresh thread.
     */
    public WorkerThread loaderThread;

    // (holder, position) pairs waiting for the loader thread
    public final ArrayDeque pendingQueue = new ArrayDeque();

    /**
     * Built once in the constructor and destroyed on detach.
     */
    public final ThumbnailLoader imageRequestPool;

    public final Handler mainHandler;

    /**
     * The thumbnail size is fixed here from a 200dp width; highResolution only changes how many
     * requests may run at once.
     */
    public ComicListAdapter(Context context, BaseArchive comicSource, boolean highResolution,
                            ArrayList comics, int selectedPosition) {
        this.comicSource = comicSource;
        this.items = comics;

        if (items == null) this.items = new ArrayList();

        this.selectedPosition = selectedPosition;

        this.mainHandler = new Handler(Looper.getMainLooper());

        // Height is 1.5 times the width, so 400 px wide gives 600 px high.
        int width = Utils.dpToPixelsFor(context, 200);

        // Both branches use 4 threads and RGB_565; the high-resolution one allows 4 concurrent
        // requests instead of 2.
        if (highResolution) {
            ThumbnailConfigBuilder configBuilder = ThumbnailConfigBuilder.defaults();
            configBuilder.maxRequests = 4;
            configBuilder.maxThreads = 4;
            configBuilder.width = width;
            configBuilder.height = (int) (1.5 * width);
            configBuilder.config = Bitmap.Config.RGB_565;
            this.imageRequestPool = configBuilder.build();
        } else {
            ThumbnailConfigBuilder configBuilder = ThumbnailConfigBuilder.defaults();
            configBuilder.maxRequests = 2;
            configBuilder.maxThreads = 4;
            configBuilder.width = width;
            configBuilder.height = (int) (1.5f * width);
            configBuilder.config = Bitmap.Config.RGB_565;
            this.imageRequestPool = configBuilder.build();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the item's hashCode widened to long, so equal items share an id and the id
        // follows any change in the hash.
        return items.get(position).hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root must be a CheckableConstraintLayout, since it is cast to one below.
        View root = ErrorMapper.inflate(parent, R.layout.menu_comic_item_list_simple, parent, false);
        ComicViewHolder holder = new ComicViewHolder(root);

        holder.checkableLayout = (CheckableConstraintLayout) root;

        // A lookup for an id absent from the layout leaves its field null.
        holder.titleView = (TextView) root.findViewById(R.id.comic_title);
        TextView tv_comic_number = (TextView) root.findViewById(R.id.comic_number);
        holder.coverView = (ImageView) root.findViewById(R.id.comic_cover);
        holder.progressBar = (ProgressBar) root.findViewById(R.id.comic_progress_bar);
        holder.badgeView = (BadgeProgressView) root.findViewById(R.id.reading_status_badge);
        View checkableRootView = root.findViewById(R.id.checkableRootView);
        ImageView checkable_img = (ImageView) root.findViewById(R.id.checkable_img);
        TextView synopsis = (TextView) root.findViewById(R.id.comic_synopsis);
        holder.authorView = (TextView) root.findViewById(R.id.comic_author);
        holder.seriesView = (TextView) root.findViewById(R.id.comic_series);
        holder.extensionView = (TextView) root.findViewById(R.id.comic_extension);
        holder.totalPagesView = (TextView) root.findViewById(R.id.comic_total_pages);
        holder.currentPageView = (TextView) root.findViewById(R.id.comic_current_page);
        TextView highQuality = (TextView) root.findViewById(R.id.hd_badge);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ComicViewHolder viewHolder = (ComicViewHolder) holder;

        // Clears the recycled row's previous cover so the old image isn't shown while the new
        // thumbnail loads.
        viewHolder.coverView.setImageBitmap(null);
        viewHolder.checkableLayout.setChecked(position == selectedPosition);
        // Hidden by default; only the comic branch shows it again, so file rows carry no badge.
        viewHolder.badgeView.setVisibility(View.GONE);

        ImageTarget imageTarget = new ImageTarget(viewHolder, viewHolder.coverView, 6);
        // The item is read at the holder's layout position, while the selection and the click
        // listener use the position argument.
        Object rawItem = items.get(viewHolder.getLayoutPosition());

        if (rawItem instanceof ComicBookData) {
            ComicBookData comic = (ComicBookData) rawItem;

            String comicTitle = KuroReaderApp.getInstance().thumbnailCache.buildTitle(comic);

            //** Title **//

            if (viewHolder.titleView != null) {
                // A null or empty title hides the view rather than leaving stale text; the same
                // rule holds for author, extension and series.
                if (comicTitle != null && !comicTitle.isEmpty()) {
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                    viewHolder.titleView.setText(comicTitle);
                } else {
                    viewHolder.titleView.setVisibility(View.GONE);
                }
            }

            //** Author **//
            String comicAuthor = comic.getCredits();

            if (viewHolder.authorView != null) {
                if (comicAuthor != null && !comicAuthor.isEmpty()) {
                    viewHolder.authorView.setVisibility(View.VISIBLE);
                    viewHolder.authorView.setText(comicAuthor);
                } else {
                    viewHolder.authorView.setVisibility(View.GONE);
                }
            }

            //** Extension **//

            String extension = comic.type;

            if (viewHolder.extensionView != null) {
                if (extension != null && !extension.isEmpty()) {
                    viewHolder.extensionView.setVisibility(View.VISIBLE);
                    viewHolder.extensionView.setText(extension);
                } else {
                    viewHolder.extensionView.setVisibility(View.GONE);
                }
            }

            viewHolder.badgeView.setVisibility(View.VISIBLE);
            viewHolder.badgeView.setStatus(comic);

            viewHolder.updateProgress(comic);

            //** Series **//

            String rawSeries = comic.COMPILED_NAME;
            // A non-blank metadata series, trimmed, overrides COMPILED_NAME: ' Saga ' becomes
            // 'Saga', while an all-space series falls back to the compiled name.
            if (comic.metadata != null && comic.metadata.getSeries() != null && !comic.metadata.getSeries().trim().isEmpty()) {
                rawSeries = comic.metadata.getSeries().trim();
            }

            if (rawSeries == null || rawSeries.isEmpty()) {
                if (viewHolder.seriesView != null) viewHolder.seriesView.setVisibility(View.GONE);
            } else {
                if (viewHolder.seriesView != null) {
                    viewHolder.seriesView.setVisibility(View.VISIBLE);
                    viewHolder.seriesView.setText(rawSeries);
                }
            }

            //** Load the thumbnail **//

            ThumbnailTask request = PoolThumbnailRequest.createParams(this.imageRequestPool);
            // The request carries the comic and the image target; storing it on the holder lets
            // the shared enqueue call below start it.
            request.setComic(comic);
            request.pageSource = imageTarget;
            viewHolder.thumbnailRequest = request.createRequest();
        } else if (rawItem instanceof FileHeader) {

            FileHeader entry = (FileHeader) rawItem;

            String fileName = entry.filename;

            if (viewHolder.titleView != null) {
                if (fileName != null && !fileName.isEmpty()) {
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                    viewHolder.titleView.setText(fileName);
                } else {
                    viewHolder.titleView.setVisibility(View.GONE);
                }
            }

            //** Extension **//

            String extension = entry.extension;

            if (viewHolder.extensionView != null) {
                if (extension != null && !extension.isEmpty()) {
                    viewHolder.extensionView.setVisibility(View.VISIBLE);
                    viewHolder.extensionView.setText(extension);
                } else {
                    viewHolder.extensionView.setVisibility(View.GONE);
                }
            }

            viewHolder.authorView.setVisibility(View.GONE);

            viewHolder.seriesView.setVisibility(View.GONE);


            // Captures the holder together with the value getLayoutPosition() returns at bind time.
            Pair placeholder = new Pair(viewHolder, viewHolder.getLayoutPosition());

            // push inserts at the head, so the newest pair comes first; notify must be called
            // while holding the queue's monitor, and it wakes one thread waiting on it.
            synchronized (this.pendingQueue) {
                pendingQueue.push(placeholder);
                this.pendingQueue.notify();
            }

            // Start the loader thread on first use
            if (loaderThread == null) {
                loaderThread = new WorkerThread(14, this);

                // Minimum priority lets the UI thread take precedence.
                loaderThread.setPriority(Thread.MIN_PRIORITY);
            }

            // A Thread can be started only once; calling start() on a running or finished thread
            // throws IllegalThreadStateException, so the call is limited to the NEW state.
            if (loaderThread.getState() == Thread.State.NEW) {
                loaderThread.start();
            }

            ThumbnailTask params = PoolThumbnailRequest.createParams(this.imageRequestPool);

            // The file entry goes into the request in place of a comic.
            params.loader = entry;
            params.state = 1;
            params.pageSource = imageTarget;
            viewHolder.thumbnailRequest = params.createRequest();
        }

        // Runs for both branches with the request the branch just stored.
        viewHolder.thumbnailRequest.enqueue();

        // Each bind installs a new listener carrying this adapter, the item and the bound
        // position.
        viewHolder.checkableLayout.setOnClickListener(new TocItemClickListener(this, rawItem, position, 3));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (this.imageRequestPool != null) {
            this.imageRequestPool.destroy();
        }

        // Pending pairs hold view holders, so they are dropped along with the list.
        pendingQueue.clear();
        // Interrupt signals the thread to stop; clearing the field makes the next file bind create
        // a new one, since a finished thread can't restart.
        if (loaderThread != null) {
            loaderThread.interrupt();
            loaderThread = null;
        }

        // A fresh pool discards holders recycled while this adapter was attached.
        recyclerView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        recyclerView.getRecycledViewPool().clear();
    }
}
