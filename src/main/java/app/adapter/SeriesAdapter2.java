/*
 * Backs a RecyclerView that lists series, each row showing a title, book count, progress and up to
 * three cover thumbnails. loadSeries must run before binding, because it builds items, allItems,
 * seriesIds and the maps that getItemCount, getItemId and getComicsForSeries read. It reads every
 * row of the serie table and walks the shared comics list, filing each comic's position under its
 * serieId. It then sorts the series and can fold single-comic series into an unknown category with
 * id 0. Binding turns each row's positions back into comics and queues cover requests on one
 * shared loader. Those requests are released when rows are recycled and when the adapter is
 * detached.
 */
package app.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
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
import java.util.Map;

import app.library3.SerieData;
import app.settings.CategoryListSettings;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.ui.holder.CategoryViewHolder;
import app.ui4.ComicHolder;
import app.reader.NaturalOrderComparator;
import app.reader.TouchGestureHelper;
import app.core.MessageHolder;
import app.permission.IndicatorCollectionUtils;
import app.database.ComicColumns;
import app.util.ErrorMapper;
import app.filters.IdSetPredicate;

public final class SeriesAdapter2 extends PageView implements Filterable {

    public final Activity activity;
    public final String unknownCategory;
    public final CategoryListSettings thumbnailConfig;
    public final ThumbnailLoader imageRequests;
    /**
     * Ids of the series added to the list, in the order comics first added them, before sorting.
     */
    public ArrayList seriesIds;
    /**
     * items is what the adapter shows; loadSeries points both fields at the same list.
     */
    public ArrayList items, allItems;
    /**
     * Positions in comics of the comics moved to the unknown category. They follow HashMap
     * iteration order, not comic order.
     */
    public ArrayList unknownIndexes;
    /**
     * Maps serieId to an ArrayList of positions in comics.
     */
    public HashMap categoryIndexes;
    /**
     * Taken once at construction. The stored positions index into this list, so it must not change
     * order between loadSeries and binding.
     */
    public ArrayList comics = KuroReaderApp.getInstance().getComicBooks();
    public ComicHolder categoryFilter;
    public RecyclerView recyclerView;

    public SeriesAdapter2(Activity activity) {
        this.activity = activity;
        // Thumbnails are 150 dp wide and 1.5 times as tall: at density 2 that is 300 by 450 px,
        // decoded as RGB_565 at two bytes per pixel. At most 4 requests and 4 threads run at once.
        int size = Utils.dpToPixelsFor(activity, 150);
        thumbnailConfig = new CategoryListSettings(true);
        ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.defaults();
        builder.maxRequests = 4;
        builder.maxThreads = 4;
        builder.width = size;
        builder.height = (int) (size * 1.5);
        builder.config = Bitmap.Config.RGB_565;
        imageRequests = builder.build();
        unknownCategory = activity.getResources().getString(R.string.unknown_category);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int index) {
        return ((SerieData) items.get(index)).id;
    }

    @Override
    public final Filter getFilter() {
        return new CollectionFilter(this, 5);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView view) {
        recyclerView = view;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView view) {
        // Recycling the loader's requests and clearing the view pool drops holders whose cover
        // requests belonged to this adapter.
        if (imageRequests != null) imageRequests.recycleRequests();
        view.getRecycledViewPool().clear();
        recyclerView = null;
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CategoryListSettings settings = thumbnailConfig;
        View view = CategoryViewHolder.inflateCategoryNonEmpty(parent, settings);
        return new CategoryViewHolder(view, settings);
    }

    @Override
    public final void onViewRecycled(BaseViewHolder holder) {
        CategoryViewHolder row = (CategoryViewHolder) holder;
        PoolThumbnailRequest r;
        // Each cover slot's request releases its view, so a slow load does not land on a reused
        // row.
        if ((r = row.firstCoverRequest) != null) r.releaseView(row.firstCover);
        if ((r = row.secondCoverRequest) != null) r.releaseView(row.secondCover);
        if ((r = row.thirdCoverRequest) != null) r.releaseView(row.thirdCover);
    }

    @Override
    public final void onBindViewHolder(final BaseViewHolder baseViewHolder, int index) {
        CategoryViewHolder holder = (CategoryViewHolder) baseViewHolder;
        SerieData serie = (SerieData) items.get(index);
        // comics.get(0) below requires the row to have at least one comic.
        ArrayList comics = getComicsForSeries((SerieData) items.get(index));
        int size = comics.size();
        holder.updateTitle(serie.name);
        CoverImageView first = holder.firstCover,
                second = holder.secondCover,
                third = holder.thirdCover;
        holder.updateBookCount(size);
        holder.updateIcon(serie.favorite ? R.drawable.ic_pin_fill : R.drawable.ic_series);
        holder.updateProgress(comics);
        holder.applyBackground();
        int style = thumbnailConfig.mode;
        ThumbnailLoader loader = imageRequests;
        // Modes 1 and 3 load only the first cover. Mode 2 loads up to three covers, and unused
        // slots become INVISIBLE so they still keep their space. Any other mode loads no covers.
        switch (style) {
            case 1:
            case 3: {
                first.setImageBitmap(null);
                ThumbnailTask key = PoolThumbnailRequest.createParams(loader);
                key.pageSource = ErrorMapper.create(key, (ComicBookData) comics.get(0), holder, first);
                holder.firstCoverRequest = key.createRequest();
                holder.firstCoverRequest.enqueue();
                break;
            }
            case 2: {
                first.setImageBitmap(null);
                ThumbnailTask key = PoolThumbnailRequest.createParams(loader);
                key.pageSource = ErrorMapper.create(key, (ComicBookData) comics.get(0), holder, first);
                holder.firstCoverRequest = key.createRequest();
                holder.firstCoverRequest.enqueue();
                if (size >= 2) {
                    second.setImageBitmap(null);
                    second.setVisibility(View.VISIBLE);
                    ThumbnailTask key_1 = PoolThumbnailRequest.createParams(loader);
                    key_1.pageSource = ErrorMapper.create(key_1, (ComicBookData) comics.get(1), holder, second);
                    holder.secondCoverRequest = key_1.createRequest();
                    holder.secondCoverRequest.enqueue();
                } else {
                    second.setVisibility(View.INVISIBLE);
                }
                if (size >= 3) {
                    third.setImageBitmap(null);
                    third.setVisibility(View.VISIBLE);
                    ThumbnailTask key_1 = PoolThumbnailRequest.createParams(loader);
                    key_1.pageSource = ErrorMapper.create(key_1, (ComicBookData) comics.get(2), holder, third);
                    holder.thirdCoverRequest = key_1.createRequest();
                    holder.thirdCoverRequest.enqueue();
                } else {
                    third.setVisibility(View.INVISIBLE);
                }
                break;
            }
            default:
                break;
        }
        // Every bind attaches a new gesture helper, whose listener holds this row's series, comics
        // and holder.
        TouchGestureHelper click = new TouchGestureHelper(holder.itemView);
        click.listener = new MessageHolder(this, serie, comics, holder);
    }

    /**
     * Returns a list that is empty for a null series or for an id with no recorded positions. With
     * categoryIndexes holding 7 -> [0, 3], series 7 yields the comics at positions 0 and 3.
     */
    public final ArrayList getComicsForSeries(SerieData serie) {
        ArrayList result = new ArrayList();
        if (serie != null) {
            ArrayList indices;
            // Id 0 is the unknown category
            if (serie.id == 0) {
                indices = unknownIndexes;
            } else {
                indices = (ArrayList) categoryIndexes.get(serie.id);
            }
            // For id 0, indices is unknownIndexes, which loadSeries always creates, so no null
            // check is needed.
            if (serie.id == 0 || indices != null) {
                int size = indices.size();
                for (int index = 0; index < size; ) {
                    int i = (Integer) indices.get(index++);
                    result.add((ComicBookData) comics.get(i));
                }
            }
        }
        return result;
    }

    public final void loadSeries() {
        seriesIds = new ArrayList();
        unknownIndexes = new ArrayList();
        categoryIndexes = new HashMap();
        HashSet currentSeriesIds = new HashSet();
        HashSet addedSeriesIds = new HashSet();
        ArrayList result = new ArrayList();
        // All serie rows are read in ascending _id order and keyed by id, so comics can find their
        // series in one lookup.
        Cursor cursor = ((SQLiteDatabase) KuroReaderApp.getInstance().database.mainReadDb)
                .query("serie", ComicColumns.columns, null, null, null, null, "_id ASC");
        HashMap seriesHashMap = new HashMap();
        if (cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndex("_id"),
                    nameColumn = cursor.getColumnIndex("name"),
                    fixedNameColumn = cursor.getColumnIndex("name_fixed"),
                    coverColumn = cursor.getColumnIndex("cover"),
                    lastReadColumn = cursor.getColumnIndex("last_read"),
                    readingDirectionColumn = cursor.getColumnIndex("readingDirection");
            do {
                SerieData data = new SerieData();
                data.id = cursor.getInt(idColumn);
                data.name = cursor.getString(nameColumn);
                data.nameFixed = cursor.getString(fixedNameColumn);
                data.cover = cursor.getString(coverColumn);
                data.lastRead = cursor.getLong(lastReadColumn);
                // Only a stored value of 1 counts as a favorite.
                data.favorite = cursor.getInt(cursor.getColumnIndex("favorite")) == 1;
                data.readingDirection = cursor.getInt(readingDirectionColumn);
                seriesHashMap.put(data.id, data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        boolean unknownsFlag = KuroReaderApp.getInstance().prefs.getBooleanPreference("single_files_as_unknown", false);
        // index counts every comic, so it always equals that comic's position in comics.
        int index = 0;
        ArrayList comics = this.comics;
        int size = comics.size();
        for (int pos = 0; pos < size; ) {
            ComicBookData comic = (ComicBookData) comics.get(pos++);
            int seriesId = comic.serieId;
            // add returns true only the first time a serieId is seen.
            boolean isFirstForSeries = currentSeriesIds.add(seriesId);
            String name = comic.metadata.getSeries();
            // A comic is skipped only when it is first in its series, the unknowns flag is on and
            // it has no series name in its metadata; later comics of the same series can still add
            // it. With the flag on, if comic A has no name and comic B follows in series 5, A is
            // skipped and B adds series 5.
            if (!isFirstForSeries || !unknownsFlag || name != null) {
                SerieData serie = (SerieData) seriesHashMap.get(seriesId);
                // A comic whose serieId has no serie row still has its position recorded, but it
                // never produces a row.
                if (serie != null) {
                    // A blank stored name is filled from the adding comic's metadata series name,
                    // or from COMPILED_NAME when that is null.
                    if (serie.name == null || serie.name.isEmpty()) {
                        if (name == null) name = comic.COMPILED_NAME;
                        serie.name = name;
                    }
                    // addedSeriesIds keeps each series in result at most once.
                    if (addedSeriesIds.add(serie.id)) {
                        seriesIds.add(seriesId);
                        result.add(serie);
                    }
                }
            }
            // Every comic's position is filed under its serieId, whether or not its series was
            // added.
            ArrayList i = (ArrayList) categoryIndexes.get(seriesId);
            if (i == null) {
                i = new ArrayList();
                categoryIndexes.put(seriesId, i);
            }
            i.add(index++);
        }
        // The list is sorted in natural order and reversed when categories_reverse_sorting is set.
        NaturalOrderComparator.sortList(result);
        if (KuroReaderApp.getInstance().prefs.getBooleanPreference("categories_reverse_sorting", false))
            Collections.reverse(result);
        if (unknownsFlag) {
            // Series holding a single comic are grouped under the unknown category
            HashSet unknowns = new HashSet();
            // Each series with exactly one comic hands that position to unknownIndexes and loses
            // its map entry. iterator.remove avoids a ConcurrentModificationException during the
            // loop.
            Iterator it = categoryIndexes.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                if (((ArrayList) pair.getValue()).size() == 1) {
                    unknownIndexes.add(((ArrayList) pair.getValue()).get(0));
                    unknowns.add((Integer) pair.getKey());
                    it.remove();
                }
            }
            // Both branches remove from result every series whose id was moved to the unknown
            // group.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                IndicatorCollectionUtils.removeIfInList(result, new IdSetPredicate(1, unknowns));
            } else {
                Iterator iterator = result.iterator();
                while (iterator.hasNext()) {
                    if (unknowns.contains(((SerieData) iterator.next()).id))
                        iterator.remove();
                }
            }
            // The unknown row is added only when it has comics. Inserting it at index 0 after
            // sorting keeps it first even when the order is reversed.
            if (!unknownIndexes.isEmpty()) {
                SerieData unknowns2 = new SerieData();
                unknowns2.id = 0;
                unknowns2.name = unknownCategory;
                result.add(0, unknowns2);
            }
        }
        allItems = result;
        items = result;
    }
}
