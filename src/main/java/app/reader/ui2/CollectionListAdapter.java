/*
 * Lists the library's collections in a RecyclerView, each row showing a name, a book count,
 * reading progress and cover thumbnails. reloadBooks fills the list from the database, sorts it
 * and toggles the host fragment's empty-state views. Each bind rebuilds that collection's book
 * list through booksInCollection, then asks a shared thumbnail pool for up to three covers,
 * depending on thumbOptions.mode. Every cover request is stored on its holder so that
 * onViewRecycled can release it. Detaching from the RecyclerView recycles the pool's requests and
 * empties the recycled view pool.
 */
package app.reader.ui2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CollectionFilter;
import app.util.ErrorMapper;
import app.comicinfo.Collection2;
import app.database.LibraryDatabase;
import app.reader.NaturalOrderComparator;
import app.reader.TouchGestureHelper;
import app.multimode.MultiModeHandler;
import app.database.ComicColumns;
import app.settings.CategoryListSettings;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.CategoryViewHolder;
import app.ui4.BookSelection;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Backs the collection list. books holds Collection2 rows and is what binding, getItemId and
 * getItemCount index into.
 */
public final class CollectionListAdapter extends PageView implements Filterable {

    /**
     * Set to the same list as books on each reload; the object returned by getFilter receives this
     * adapter, so that filter can replace this field.
     */
    public ArrayList filteredBooks;

    public RecyclerView recyclerView;
    public BookSelection selectionHolder;
    public ArrayList books;
    public final LibraryFlexFragment host;
    public final CategoryListSettings thumbOptions;
    /**
     * A single pool shared by every row. It is built once in the constructor and recycled when the
     * adapter leaves its RecyclerView.
     */
    public final ThumbnailLoader thumbPool;
    public final FragmentActivity context;

    public CollectionListAdapter(LibraryFlexFragment fragment, FragmentActivity main) {
        this.host = fragment;
        this.context = main;
        // The thumbnail size is derived from 100dp at a 2:3 aspect ratio. For example, a density
        // giving w = 300 px makes the height 300 × 1.5 = 450 px. RGB_565 stores 2 bytes per pixel,
        // so each such bitmap takes about 270 KB.
        int w = Utils.dpToPixelsFor(main, 100);

        thumbOptions = new CategoryListSettings(true);
        ThumbnailConfigBuilder config = ThumbnailConfigBuilder.defaults();
        // Limits the pool to 4 worker threads and 4 queued requests.
        config.maxThreads = 4;
        config.maxRequests = 4;
        config.width = w;
        config.height = (int) ((double) w * 1.5D);
        config.config = Bitmap.Config.RGB_565;
        thumbPool = config.build();
        // Loads the list at construction time, which needs host's emptyView and noCollectionsView
        // to exist already.
        reloadBooks();
    }

    /**
     * Re-reads every collection, sorts it in natural order and then reverses it when the
     * "categories_reverse_sorting" preference is on. It then resets the filtered list to the full
     * list. The generic empty view is always hidden here; the "no collections" view shows only
     * when the result has zero entries.
     */
    public void reloadBooks() {
        this.books = KuroReaderApp.getInstance().database.getCollections();
        NaturalOrderComparator.sortList(books);
        if (KuroReaderApp.getInstance().prefs.getBooleanPreference("categories_reverse_sorting", false)) {
            Collections.reverse(books);
        }
        this.filteredBooks = books;
        int filteredItems = this.filteredBooks.size();
        host.emptyView.setVisibility(View.GONE);
        host.noCollectionsView.setVisibility(filteredItems == 0 ? View.VISIBLE : View.GONE);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        return new CategoryViewHolder(CategoryViewHolder.inflateCategory(parent, thumbOptions), thumbOptions);
    }

    /**
     * Builds a collection's books from two sources: comic ids linked to it in the collection_books
     * table, and books whose tags contain any space-separated word of its tagFilter. The result
     * follows the order of the app's comic list, not the query order. A book that matches both
     * ways, or matches several tag words, is added once. For example, with filter "action comedy",
     * a book tagged comedy that is also linked by id appears a single time. A null or blank filter
     * leaves only the linked books.
     */
    @NonNull
    public static ArrayList<ComicBookData> booksInCollection(Collection2 c) {
        ArrayList<ComicBookData> bookList = new ArrayList<>();

        LibraryDatabase db = KuroReaderApp.getInstance().database;
        // All matching rows share one collection_id, so sorting by it does not change the order;
        // the id list is only used for membership tests.
        String selection = "collection_id = " + c.id;
        Cursor cursor = ((SQLiteDatabase) db.mainReadDb)
                .query("collection_books", ComicColumns.COLLECTION_BOOKS, selection, null, null, null, "collection_id ASC");
        ArrayList<Integer> allComics = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("comic_id");
            do {
                allComics.add(cursor.getInt(columnIndex));
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the long loop over every book.
        cursor.close();

        String myFilter = c.tagFilter;
        // Runs the tag match and the id match for each book in the app's full comic list, so the
        // cost grows with library size times collection size.
        for (ComicBookData b : KuroReaderApp.getInstance().getComicBooks()) {
            if (myFilter != null && !myFilter.trim().isEmpty()) {
                for (String part : Utils.splitToList(myFilter.trim(), ' ')) {
                    if (b.tags != null && b.tags.contains(part)) {
                        if (!bookList.contains(b)) {
                            bookList.add(b);
                        }
                    }
                }
            }

            if (allComics.contains(b.id)) {
                if (!bookList.contains(b)) {
                    bookList.add(b);
                }
            }
        }


        return bookList;
    }

    /**
     * Runs on every bind, so it queries the database and scans the whole library for each visible
     * row.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holderBase, int position) {
        CategoryViewHolder holder = (CategoryViewHolder) holderBase;

        Collection2 c = (Collection2) this.books.get(position);
        ArrayList<ComicBookData> books = booksInCollection(c);
        int n = books.size();

        holder.updateTitle(c.name);
        final CoverImageView first = holder.firstCover;
        final CoverImageView second = holder.secondCover;
        final CoverImageView third = holder.thirdCover;
        holder.updateBookCount(n);
        holder.updateIcon(R.drawable.ic_bookshelf);
        holder.applyBackground();

        // Passes the computed book list to the holder so it can show progress for this collection.
        holder.updateProgress(books);

        // Empty collection. Modes 1 and 2 hide the first cover and show the holder's empty view.
        // Mode 3 shows the app icon and replaces the count text with the "no books" string. Mode 0
        // leaves the first cover untouched. The second and third covers are null-checked here
        // because a holder may not have them.
        if (n == 0) {
            int mode = this.thumbOptions.mode;
            if (mode != 2 && mode != 1) {
                if (mode == 3) {
                    first.setImageResource(R.drawable.ic_launcher_inside);
                    holder.bookCountView.setText(R.string.folder_no_books);
                }
            } else {
                first.setVisibility(View.INVISIBLE);
                holder.emptyView.setVisibility(View.VISIBLE);
            }

            if (second != null) {
                second.setVisibility(View.INVISIBLE);
            }

            if (third != null) {
                third.setVisibility(View.INVISIBLE);
            }
        } else {
            ThumbnailTask task;
            // Holders are reused, so modes 1 and 2 undo the hidden-cover and empty-view state that
            // an earlier empty bind may have left.
            if (this.thumbOptions.mode == 1 || this.thumbOptions.mode == 2) {
                first.setVisibility(View.VISIBLE);
                holder.emptyView.setVisibility(View.GONE);
            }
            switch (this.thumbOptions.mode) {
                case 0:
                default:
                    break;
                case 1:
                case 3:
                    // Clears the recycled holder's old bitmap before the asynchronous load so a
                    // stale cover is not shown. Modes 1 and 3 load only the first book's cover.
                    first.setImageBitmap(null);
                    task = PoolThumbnailRequest.createParams(this.thumbPool);
                    task.pageSource = ErrorMapper.create(task, books.get(0), holder, first);
                    holder.firstCoverRequest = task.createRequest();
                    holder.firstCoverRequest.enqueue();
                    break;
                // Mode 2 shows up to three covers, one per book in list order. For example, with n
                // = 2 the first and second covers load and the third is made invisible. Each
                // request is saved on the holder so that recycling can release its view.
                case 2:
                    first.setImageBitmap(null);
                    task = PoolThumbnailRequest.createParams(this.thumbPool);
                    task.pageSource = ErrorMapper.create(task, books.get(0), holder, first);
                    holder.firstCoverRequest = task.createRequest();
                    holder.firstCoverRequest.enqueue();
                    if (n >= 2) {
                        second.setImageBitmap(null);
                        second.setVisibility(View.VISIBLE);
                        task = PoolThumbnailRequest.createParams(this.thumbPool);
                        task.pageSource = ErrorMapper.create(task, books.get(1), holder, second);
                        holder.secondCoverRequest = task.createRequest();
                        holder.secondCoverRequest.enqueue();
                    } else {
                        second.setVisibility(View.INVISIBLE);
                    }

                    if (n >= 3) {
                        third.setImageBitmap(null);
                        third.setVisibility(View.VISIBLE);
                        task = PoolThumbnailRequest.createParams(this.thumbPool);
                        task.pageSource = ErrorMapper.create(task, books.get(2), holder, third);
                        holder.thirdCoverRequest = task.createRequest();
                        holder.thirdCoverRequest.enqueue();
                    } else {
                        third.setVisibility(View.INVISIBLE);
                    }
            }
        }


        // A new gesture helper and handler are attached to the row on every bind. The handler
        // receives the collection, its count and its books.
        TouchGestureHelper helper = new TouchGestureHelper(holder.itemView);
        MultiModeHandler d = new MultiModeHandler(this, c, n, books, 2);
        helper.listener = d;
    }

    @Override
    public long getItemId(int position) {
        // Reads from the unfiltered books list, the same list used by onBindViewHolder and
        // getItemCount.
        Collection2 c = (Collection2) this.books.get(position);
        return c.id;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Releases the pool's outstanding requests and drops every cached holder, so no recycled row
     * keeps a request or a reference to this RecyclerView.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        if (thumbPool != null) {
            thumbPool.recycleRequests();
        }

        recyclerView.getRecycledViewPool().clear();
        this.recyclerView = null;
    }

    @Override
    public void onViewRecycled(BaseViewHolder holderBase) {
        CategoryViewHolder holder = (CategoryViewHolder) holderBase;
        if (holder.firstCoverRequest != null) {
            holder.firstCoverRequest.releaseView(holder.firstCover);
        }

        if (holder.secondCoverRequest != null) {
            holder.secondCoverRequest.releaseView(holder.secondCover);
        }

        if (holder.thirdCoverRequest != null) {
            holder.thirdCoverRequest.releaseView(holder.thirdCover);
        }
    }

    @Override
    public Filter getFilter() {
        // Creates a new filter on every call, bound to this adapter with kind 0.
        return new CollectionFilter(this, 0);
    }
}
