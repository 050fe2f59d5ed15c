/*
 * Adapts the app's comic list to a RecyclerView of ComicItemViewHolder rows. For each comic it
 * binds the text fields, HD badge, reading status and progress, and enqueues a cover thumbnail
 * through one loader built in the constructor. Multi-select state is read from
 * settings.owner.actionMode together with selectedComics, so settings must be assigned before rows
 * are bound or attached. filterComics builds a list by the favorites flag or the stored
 * reading-status filter, and refreshComics swaps that list into comics. Payload binds refresh
 * parts of a row without a new cover request.
 */
package app.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.multimode.MultiModeHandler;
import app.reader.TaskRunnable;
import app.reader.TouchGestureHelper;
import app.reader.ui2.FragmentHolder;
import app.reader.ui2.LibraryActionListener;
import app.settings.BookListSettings;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.ComicItemViewHolder;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ComicLibraryAdapter extends PageView implements Filterable {
    public final Activity activity;
    /**
     * The list the adapter shows; it is read by position in every bind and cleared and refilled by
     * refreshComics.
     */
    public ArrayList<ComicBookData> comics;
    public final BookListSettings selectionTracker;
    /**
     * Comics marked in multi-select mode; bind checks membership to draw each row's check state.
     */
    public final ArrayList selectedComics = new ArrayList();
    public final ThumbnailLoader thumbnailOptions;
    public final boolean multiSelect = true;
    public int selectedPosition = -1;
    public final boolean stableIds = true;
    public RecyclerView recyclerView;
    public FragmentHolder settings;
    public boolean favoritesOnly = false;
    public int displayMode = 0;
    public LibraryActionListener categoryFilter;

    public ComicLibraryAdapter(Activity activity) {
        new Handler();
        this.activity = activity;
        this.comics = KuroReaderApp.getInstance().getComicBooks();
        this.selectionTracker = new BookListSettings(true);

        boolean reversed = KuroReaderApp.getInstance().prefs.getBooleanPreference("main_book_list_reverse_sorting", false);
        if (reversed) {
            Collections.reverse(this.comics);
        }

        // Covers are requested at 200dp wide and 1.5 times as tall. At density 2 that is 400×600
        // px, which in RGB_565 (2 bytes per pixel) is 480,000 bytes, half of what ARGB_8888 would
        // take. At most four requests run, on four threads.
        int width = Utils.dpToPixelsFor(activity, 200);

        ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.defaults();
        builder.maxRequests = 4;
        builder.maxThreads = 4;
        builder.width = width;
        builder.height = (int) (width * 1.5);
        builder.config = Bitmap.Config.RGB_565;
        this.thumbnailOptions = builder.build();
    }

    @Override
    public int getItemCount() {
        return this.comics.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the comic's own id, so they stay with the comic when rows move.
        return this.comics.get(position).id;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public Filter getFilter() {
        // A new CollectionFilter is created on every call.
        return new CollectionFilter(this, 1);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The task is posted rather than run now, so it runs on the main thread only after the
        // current message, including this attach, has finished.
        recyclerView.post(new TaskRunnable(this, 26, recyclerView));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final ComicItemViewHolder viewHolder = (ComicItemViewHolder) holder;
        final ImageView coverView = viewHolder.coverImage;
        // Clears the old bitmap first, so a recycled row does not show the previous comic's cover
        // while the new one loads.
        coverView.setImageBitmap(null);
        
        final ComicBookData comic = this.comics.get(position);
        
        viewHolder.bindTitle(comic);
        viewHolder.bindAuthor(comic);
        viewHolder.bindSynopsis(comic);
        viewHolder.bindExtension(comic);
        viewHolder.bindPageCount(comic);
        viewHolder.bindSeries(comic);
        
        final boolean isHD = comic.isHD;
        if (viewHolder.hdBadge != null) {
            viewHolder.hdBadge.setVisibility(isHD ? View.VISIBLE : View.GONE);
        }
        
        viewHolder.bindReadingStatus(comic);
        viewHolder.animateProgress(comic);
        viewHolder.applyBackground();
        
        ThumbnailTarget onTapListener = new ThumbnailTarget(this, viewHolder, coverView, 1);
        
        ThumbnailTask requestParams = PoolThumbnailRequest.createParams(this.thumbnailOptions);
        requestParams.setComic(comic);
        requestParams.pageSource = onTapListener;
        
        // The request is kept on the holder so onViewRecycled can detach it from the ImageView
        // later.
        viewHolder.thumbnailRequest = requestParams.createRequest();
        viewHolder.thumbnailRequest.enqueue();
        
        // owner.actionMode is the multi-select flag. settings must be assigned before
        // the first bind, or this dereference throws.
        final boolean isMultiSelect = this.settings.owner.actionMode;
        // Outside multi-select, every row is bound as unchecked whatever selectedComics holds.
        boolean selected = isMultiSelect && this.selectedComics.contains(comic);
        viewHolder.bindCheckable(isMultiSelect, selected);
        
        // A new gesture helper is made on each bind. It passes touches to a MultiModeHandler that
        // holds the comic and the position as they were at bind time.
        TouchGestureHelper gestureHelper = new TouchGestureHelper(viewHolder.rootView);
        gestureHelper.listener = new MultiModeHandler(this, viewHolder, comic, position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List payloads) {
        ComicItemViewHolder viewHolder = (ComicItemViewHolder) holder;
        final ComicBookData comic;
        
        // Only the first payload is checked. Payloads other than 1000 and 1002 leave the row as it
        // is, and an empty list does a full bind.
        if (!payloads.isEmpty()) {
            Object payload = payloads.get(0);
            // equals compares boxed Integers, so the payload must be the Integer 1000; a Long 1000
            // would not match.
            if (payload.equals(1000)) {
                comic = this.comics.get(position);
                Thread thread = new ViewRefreshThread(viewHolder, comic, 1);
                thread.start();
                return;
            }
            // Rebinds every text and status field but makes no new thumbnail request, so the cover
            // already shown stays.
            if (payload.equals(1002)) {
                comic = this.comics.get(position);
                viewHolder.bindTitle(comic);
                viewHolder.bindAuthor(comic);
                viewHolder.bindSynopsis(comic);
                viewHolder.bindExtension(comic);
                viewHolder.bindPageCount(comic);
                viewHolder.bindSeries(comic);
                viewHolder.bindReadingStatus(comic);
                viewHolder.animateProgress(comic);
                viewHolder.applyBackground();
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = ComicItemViewHolder.inflateItemView(parent, this.selectionTracker);
        return new ComicItemViewHolder(itemView, this.selectionTracker, 0);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // On detach the loader's requests are recycled and the view pool is emptied, so no cached
        // holder keeps an old request. The RecyclerView reference is then dropped.
        if (this.thumbnailOptions != null) {
            this.thumbnailOptions.recycleRequests();
        }
        recyclerView.getRecycledViewPool().clear();
        this.recyclerView = null;
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        ComicItemViewHolder viewHolder = (ComicItemViewHolder) holder;
        final View checkableRoot = viewHolder.checkableRoot;
        final ImageView checkableImage = viewHolder.checkableImage;
        
        // The checkbox area shows only in action mode. Its image is set only when it has no
        // drawable yet, so an image already in place is kept.
        int visibility = this.settings.owner.actionMode ? View.VISIBLE : View.GONE;
        checkableRoot.setVisibility(visibility);
        
        if (this.settings.owner.actionMode && checkableImage.getDrawable() == null) {
            checkableImage.setImageResource(R.drawable.ic_checkbox_circle);
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        ComicItemViewHolder viewHolder = (ComicItemViewHolder) holder;
        if (viewHolder.thumbnailRequest != null) {
            // Releases the cover view from its request, so a thumbnail that arrives late is not
            // drawn into a row now showing another comic.
            viewHolder.thumbnailRequest.releaseView(viewHolder.coverImage);
        }
        viewHolder.coverImage.setImageBitmap(null);
    }

    /**
     * favoritesOnly takes precedence; the reading filter is read only when it is off. Filter
     * values: 2 is new and unread, 3 is in progress, 4 is not started, 5 is finished, and any
     * other value, including the default 1, keeps every comic. The result is reversed by the same
     * preference as the constructor uses.
     */
    public final ArrayList filterComics() {
        ArrayList result = new ArrayList();
        
        if (this.favoritesOnly) {
            ArrayList allComics = KuroReaderApp.getInstance().getComicBooks();
            int size = allComics.size();
            for (int i = 0; i < size; i++) {
                ComicBookData comic = (ComicBookData) allComics.get(i);
                if (comic.favorite) {
                    result.add(comic);
                }
            }
        } else {
            int readingStatusFilter = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("lib_reading_filter", 1);
            ArrayList allComics;
            int size;
            
            switch (readingStatusFilter) {
                case 2:
                    // added within the last week (604800 seconds) and not started yet
                    allComics = KuroReaderApp.getInstance().getComicBooks();
                    size = allComics.size();
                    for (int i = 0; i < size; i++) {
                        ComicBookData comic = (ComicBookData) allComics.get(i);
                        // addDate is compared in seconds. A comic added 3 days ago (259,200 s)
                        // with savedPage 0 is kept, and an addDate of 0 is always left out.
                        if (comic.addDate != 0L && System.currentTimeMillis() / 1000L - comic.addDate < 604800L && comic.savedPage == 0) {
                            result.add(comic);
                        }
                    }
                    break;
                    
                case 3:
                    allComics = KuroReaderApp.getInstance().getComicBooks();
                    size = allComics.size();
                    for (int i = 0; i < size; i++) {
                        ComicBookData comic = (ComicBookData) allComics.get(i);
                        // With 40 pages, savedPage 12 and maxPage 20 passes. Raising maxPage to 40
                        // fails it, as does savedPage 0 or savedPage 40.
                        if (comic.savedPage != comic.numPages && comic.savedPage != 0 && comic.maxPage != comic.numPages) {
                            result.add(comic);
                        }
                    }
                    break;
                    
                case 4:
                    allComics = KuroReaderApp.getInstance().getComicBooks();
                    size = allComics.size();
                    for (int i = 0; i < size; i++) {
                        ComicBookData comic = (ComicBookData) allComics.get(i);
                        if (comic.savedPage == 0) {
                            result.add(comic);
                        }
                    }
                    break;
                    
                case 5:
                    allComics = KuroReaderApp.getInstance().getComicBooks();
                    size = allComics.size();
                    for (int i = 0; i < size; i++) {
                        ComicBookData comic = (ComicBookData) allComics.get(i);
                        // The larger of the saved and furthest page is compared with the page
                        // count, so savedPage 5 with maxPage 40 of 40 pages counts as finished.
                        int maxPageValue = Math.max(comic.savedPage, comic.maxPage);
                        if (comic.numPages == maxPageValue) {
                            result.add(comic);
                        }
                    }
                    break;
                    
                default:
                    result = KuroReaderApp.getInstance().getComicBooks();
                    break;
            }
        }
        
        boolean reversed = KuroReaderApp.getInstance().prefs.getBooleanPreference("main_book_list_reverse_sorting", false);
        if (reversed) {
            Collections.reverse(result);
        }
        
        return result;
    }

    public final void refreshComics() {
        ArrayList filtered = filterComics();
        
        // When the new list is shorter, rows missing from it are removed one at a time with
        // notifyItemRemoved. The i-- keeps the index on the element that moved into the removed
        // slot. For example, with [A,B,C] and filtered [A,C], B goes at 1 and C is then checked at
        // 1.
        if (this.comics.size() != filtered.size()) {
            if (this.comics.size() > filtered.size()) {
                for (int i = 0; i < this.comics.size(); i++) {
                    ComicBookData comic = this.comics.get(i);
                    if (!filtered.contains(comic)) {
                        this.comics.remove(comic);
                        notifyItemRemoved(i);
                        i--;
                    }
                }
            }
        }
        
        // The list is then replaced by the filtered one and fully redrawn with
        // notifyDataSetChanged, whatever the sizes were.
        this.comics.clear();
        this.comics.addAll(filtered);
        notifyDataSetChanged();
        filtered.clear();
    }
}
