/*
 * Builds the author rows of a RecyclerView list, and each row shows an author name, how many
 * library comics link to that author, and up to three cover thumbnails. The constructor loads the
 * comic-to-author link rows once and sets up a thumbnail loader. loadCategories then reads the
 * author table and uses binary search over the links, which are sorted by comic id, to map each
 * comic to its authors, filling categoryIndex, uncategorized and the item lists. onBindViewHolder
 * gets a row's comics through comicsForCategory and queues cover requests, which onViewRecycled
 * releases. loadCategories must run before any rows appear, because the constructor leaves the
 * item lists empty.
 */
package app.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import app.util.ErrorMapper;
import app.database.ComicColumns;
import app.library3.Chapter;
import app.reader.NaturalOrderComparator;
import app.reader.TouchGestureHelper;
import app.reader.ui2.LibraryHolder;
import app.settings.CategoryListSettings;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.CategoryViewHolder;

public final class AuthorAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter
    implements Filterable
{

    /**
     * Link rows from getAuthorLinks. In each Chapter, volume holds a comic id and number holds an
     * author id. Both binary searches in loadCategories need this list sorted by volume in
     * ascending order.
     */
    public final ArrayList categoryRanges;
    public LibraryHolder pageCallback;
    public final Activity activity;
    public ArrayList<ComicBookData> comics;
    public ArrayList allItems;
    public final CategoryListSettings displayMode;
    /**
     * Comics that have no link row at all. comicsForCategory returns this list itself for the
     * synthetic entry whose id is 0.
     */
    public final ArrayList uncategorized;
    /**
     * Maps an author id (Integer) to a HashSet of positions in comics. loadCategories clears and
     * rebuilds it on each call.
     */
    public final HashMap categoryIndex = new HashMap();
    /**
     * The list the RecyclerView shows. loadCategories points this and allItems at the same list.
     */
    public ArrayList visibleItems;
    /**
     * One thumbnail loader shared by every row. The constructor builds it for 150dp-wide covers.
     */
    public final ThumbnailLoader imageCache;
    public final String unknownCategoryName;
    public RecyclerView recyclerView;

    public final int getItemCount()
    {
        return visibleItems.size();
    }

    /**
     * Uses the author id as the item id, so the synthetic unknown entry gets id 0.
     */
    public final long getItemId(int i)
    {
        return (long)((Chapter)visibleItems.get(i)).number;
    }

    public final Filter getFilter()
    {
        return new CollectionFilter(this, 2);
    }

    public final void onAttachedToRecyclerView(RecyclerView recycler)
    {
        recyclerView = recycler;
    }

    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder baseviewholder, int i)
    {
        CategoryViewHolder viewHolder = (CategoryViewHolder)baseviewholder;
        Chapter chapter = (Chapter)visibleItems.get(i);
        // Id 0 marks the entry that loadCategories prepends for uncategorized comics. That entry
        // shows the localized unknown-category name instead of a stored title.
        String title = chapter.number != 0 ? chapter.title : unknownCategoryName;
        // Every entry that loadCategories builds has at least one comic, so the get(0) calls below
        // find an element for those entries.
        ArrayList arraylist = comicsForCategory(chapter);
        int size = arraylist.size();
        viewHolder.updateTitle(title);
        CoverImageView cover3;
        CoverImageView cover2;
        CoverImageView cover1;
        cover1 = viewHolder.firstCover;
        cover2 = viewHolder.secondCover;
        cover3 = viewHolder.thirdCover;
        viewHolder.updateBookCount(size);
        // The downloaded flag holds the author's favorite column, so favorite authors get the pin
        // icon.
        viewHolder.updateIcon(chapter.downloaded ? R.drawable.ic_pin_fill : R.drawable.ic_author);
        viewHolder.applyBackground();
        viewHolder.updateProgress(arraylist);
        // Modes 1 and 3 load only the first cover. Mode 2 loads up to three covers. Any other mode
        // leaves the cover views as they are.
        int coverCount = displayMode.mode;
        ThumbnailTask thumbtask;

        switch (coverCount)
        {
            default:
                break;

            case 1:
            case 3:
                // Clears the bitmap left from this holder's previous bind, so an old cover doesn't
                // show while the new one loads asynchronously.
                cover1.setImageBitmap(null);
                thumbtask = PoolThumbnailRequest.createParams(imageCache);
                thumbtask.pageSource = ErrorMapper
                        .create(
                                thumbtask,
                                (ComicBookData) arraylist.get(0),
                                viewHolder,
                                cover1);
                // The request is kept on the holder so that onViewRecycled can release the view
                // later.
                viewHolder.firstCoverRequest = thumbtask.createRequest();
                viewHolder.firstCoverRequest.enqueue();
                break;

            case 2:
                cover1.setImageBitmap(null);
                thumbtask = PoolThumbnailRequest.createParams(imageCache);
                thumbtask.pageSource = ErrorMapper
                        .create(
                                thumbtask,
                                (ComicBookData) arraylist.get(0),
                                viewHolder,
                                cover1);
                viewHolder.firstCoverRequest = thumbtask.createRequest();
                viewHolder.firstCoverRequest.enqueue();
                if (size >= 2)
                {
                    cover2.setImageBitmap(null);
                    cover2.setVisibility(View.VISIBLE);
                    thumbtask = PoolThumbnailRequest.createParams(imageCache);
                    thumbtask.pageSource = ErrorMapper
                            .create(
                                    thumbtask,
                                    (ComicBookData) arraylist.get(1),
                                    viewHolder,
                                    cover2);
                    viewHolder.secondCoverRequest = thumbtask.createRequest();
                    viewHolder.secondCoverRequest.enqueue();
                }
                else
                {
                    // INVISIBLE rather than GONE keeps the empty slot's layout space. The same
                    // applies to the third cover below.
                    cover2.setVisibility(View.INVISIBLE);
                }
                if (size >= 3)
                {
                    cover3.setImageBitmap(null);
                    cover3.setVisibility(View.VISIBLE);
                    thumbtask = PoolThumbnailRequest.createParams(imageCache);
                    thumbtask.pageSource = ErrorMapper
                            .create(
                                    thumbtask,
                                    (ComicBookData) arraylist.get(2),
                                    viewHolder,
                                    cover3);
                    viewHolder.thirdCoverRequest = thumbtask.createRequest();
                    viewHolder.thirdCoverRequest.enqueue();
                }
                else
                {
                    cover3.setVisibility(View.INVISIBLE);
                }
                break;
        }

        (new TouchGestureHelper(viewHolder.itemView)).listener = new CategoryGestureListener(this, chapter, arraylist, viewHolder, title, 4);
    }

    /**
     * Uses the layout variant for non-empty categories, built for the current display mode.
     */
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
    {
        CategoryListSettings categorylistsettings = displayMode;
        return new CategoryViewHolder(
                CategoryViewHolder.inflateCategoryNonEmpty(viewgroup, categorylistsettings),
                categorylistsettings);
    }

    /**
     * Recycles the loader's pending requests and empties the shared view pool, so no holders from
     * this adapter are reused after detach.
     */
    public final void onDetachedFromRecyclerView(RecyclerView recycler)
    {
        if (imageCache != null)
        {
            imageCache.recycleRequests();
        }
        recycler.getRecycledViewPool().clear();
        recyclerView = null;
    }

    /**
     * Detaches each cover view from the request that onBindViewHolder queued for it. Slots that
     * never got a request are skipped.
     */
    public final void onViewRecycled(androidx.recyclerview.widget.RecyclerView.ViewHolder baseviewholder)
    {
        CategoryViewHolder viewHolder = (CategoryViewHolder)baseviewholder;

        if (viewHolder.firstCoverRequest != null)
        {
            viewHolder.firstCoverRequest.releaseView(viewHolder.firstCover);
        }

        if (viewHolder.secondCoverRequest != null)
        {
            viewHolder.secondCoverRequest.releaseView(viewHolder.secondCover);
        }

        if (viewHolder.thirdCoverRequest != null)
        {
            viewHolder.thirdCoverRequest.releaseView(viewHolder.thirdCover);
        }
    }

    /**
     * For a real author, sorts the stored comic positions in ascending order so the comics come
     * out in library order. For example, the set {7, 2, 4} yields comics.get(2), comics.get(4),
     * comics.get(7). An author with no index entry gets an empty list.
     */
    public final ArrayList comicsForCategory(Chapter category)
    {
        ArrayList arr = new ArrayList();

        int categoryId = category.number;
        if (categoryId == 0)
        {
            // Returns the field itself rather than a copy, so a caller that changes this list
            // changes the adapter's state.
            return uncategorized;
        }

        HashSet idx = (HashSet)categoryIndex.get(Integer.valueOf(categoryId));

        if (idx != null)
        {
            ArrayList arr2 = new ArrayList(idx);
            Collections.sort(arr2);
            Iterator iterator1 = arr2.iterator();

            for (; iterator1.hasNext();)
            {
                Integer integer = (Integer)iterator1.next();
                arr.add(comics.get(integer.intValue()));
            }
        }

        return arr;
    }

    /**
     * Rebuilds the authors and the comic mapping from the database and from the categoryRanges
     * loaded at construction. The links are not fetched again here. Ends by replacing allItems and
     * visibleItems.
     */
    public final void loadCategories()
    {
        uncategorized.clear();
        categoryIndex.clear();

        //get author info from db into hash
        Cursor cursor = ((SQLiteDatabase)KuroReaderApp.getInstance().database.mainReadDb).query("author", ComicColumns.categoryProjection, null, null, null, null, "_id ASC");
        // A temporary map from author id to that author's Chapter, used only in this pass to turn
        // link ids into display entries.
        HashMap hashmap = new HashMap();
        if (cursor.moveToFirst())
        {
            int k = cursor.getColumnIndex("_id");
            int l = cursor.getColumnIndex("name");
            int typeColumn = cursor.getColumnIndex("type");
            int favoriteColumn = cursor.getColumnIndex("favorite");
            do
            {
                Chapter chapter = new Chapter();
                chapter.number = cursor.getInt(k);
                chapter.title = cursor.getString(l);
                chapter.subNumber = cursor.getString(typeColumn);
                // The favorite column counts as set only when it equals exactly 1.
                chapter.downloaded = cursor.getInt(favoriteColumn) == 1;
                hashmap.put(Integer.valueOf(chapter.number), chapter);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Computed once. When true, the unknown entry may be added: either no author filter query
        // exists, or the query contains "7".
        boolean flag2 = KuroReaderApp.getInstance().prefs.buildAuthorFilterQuery() == null || KuroReaderApp.getInstance().prefs.buildAuthorFilterQuery().contains("7");

        // Tracks the author ids already added to arr1, so each author is listed once even when
        // several comics link to it.
        HashSet hashset2 = new HashSet((int)((double)comics.size() * 1.5D));
        ArrayList arr1 = new ArrayList();

        // for each comic
        int comicIndex = 0;
        // comicIndex advances with each comic, so it always equals the comic's position in comics.
        for (Iterator iterator1 = comics.iterator(); iterator1.hasNext();)
        {
            ComicBookData comic = (ComicBookData) iterator1.next();

            // lowest index of the comic's entries in the sorted ranges
            int searchId = comic.id;
            // Lower-bound search. On a match it records mid and keeps searching to the left.
            // Example: volumes [3,5,5,5,8] with id 5 go mid=2 (match, hi=1), mid=0 (lo=1), mid=1
            // (match, hi=0), which ends with lowIndex=1.
            int hi = categoryRanges.size() - 1;
            int lo = 0;
            int lowIndex = -1;
            while (lo <= hi)
            {
                // The unsigned shift keeps the midpoint non-negative even if lo+hi overflows int.
                int mid = (lo + hi) >>> 1;
                int s = ((Chapter)categoryRanges.get(mid)).volume;
                if (s < searchId)
                {
                    lo = mid + 1;
                } else
                if (s > searchId)
                {
                    hi = mid - 1;
                } else
                {
                    lowIndex = mid;
                    hi = mid - 1;
                }
            }

            int ranges[];
            if (lowIndex == -1)
            {
                ranges = null;
            } else
            {
                // highest index of the comic's entries
                int top = categoryRanges.size() - 1;
                int low = lowIndex;
                int highIndex = low;
                while (low <= top)
                {
                    int mid = (low + top) >>> 1;
                    if (((Chapter)categoryRanges.get(mid)).volume <= searchId)
                    {
                        low = mid + 1;
                        highIndex = mid;
                    } else
                    {
                        top = mid - 1;
                    }
                }
                ranges = new int[] {
                    lowIndex, highIndex
                };
            }

            // Each link row in the range adds this comic to its author's set. The author also
            // joins arr1 the first time its id is seen.
            if (ranges != null)
            {
                for (int m = ranges[0]; m <= ranges[1]; m++)
                {
                    Chapter chap = (Chapter)categoryRanges.get(m);
                    HashSet hashset = (HashSet)categoryIndex.get(Integer.valueOf(chap.number));
                    if (hashset == null)
                    {
                        hashset = new HashSet();
                        categoryIndex.put(Integer.valueOf(chap.number), hashset);
                    }
                    if (hashset2.add(Integer.valueOf(chap.number)))
                    {
                        Chapter chap2 = (Chapter)hashmap.get(Integer.valueOf(chap.number));
                        arr1.add(chap2);
                    }
                    // comicIndex is the comic's position in comics, which comicsForCategory maps back to
                    // the comic.
                    hashset.add(Integer.valueOf(comicIndex));
                }

            } else
            {
                // A comic with no link row goes into the unknown group instead.
                uncategorized.add(comic);
            }
            comicIndex++;
        }

        // Natural order, so names with numbers sort by value, for example "Vol 2" before "Vol 10".
        NaturalOrderComparator.sortList(arr1);
        if (KuroReaderApp.getInstance().prefs.getBooleanPreference("categories_reverse_sorting", false) && !arr1.isEmpty())
        {
            Collections.reverse(arr1);
        }
        // The unknown entry is inserted after sorting and reversing, so it stays at index 0 in
        // either direction.
        if (!uncategorized.isEmpty() && flag2)
        {
            Chapter chap3 = new Chapter();
            chap3.number = 0;
            chap3.title = unknownCategoryName;
            arr1.add(0, chap3);
        }
        allItems = arr1;
        visibleItems = arr1;
    }

    /**
     * Reads the comic list and the author links once, using the current author filter query. No
     * rows exist until loadCategories runs.
     */
    public AuthorAdapter(Activity activity)
    {

        this.activity = activity;
        comics = KuroReaderApp.getInstance().getComicBooks();
        allItems = new ArrayList();
        uncategorized = new ArrayList();
        visibleItems = new ArrayList();
        categoryRanges = KuroReaderApp.getInstance().database.getAuthorLinks(KuroReaderApp.getInstance().prefs.buildAuthorFilterQuery());
        displayMode = new CategoryListSettings(true);
        // Cover size: a 150dp width converted to pixels, with height 1.5 times the width. For
        // example, 300px gives 450px.
        int dim = Utils.dpToPixelsFor(activity, 150);
        ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.defaults();
        builder.maxRequests = 4;
        builder.maxThreads = 4;
        builder.width = dim;
        builder.height = (int) ((double)dim * 1.5D);
        // RGB_565 stores 2 bytes per pixel with no alpha, which halves thumbnail memory compared
        // with ARGB_8888.
        builder.config = Bitmap.Config.RGB_565;
        imageCache = builder.build();
        unknownCategoryName = activity.getResources().getString(R.string.unknown_category);
    }
}
