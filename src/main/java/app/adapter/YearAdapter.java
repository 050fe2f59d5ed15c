/*
 * Backs a RecyclerView with one row per year, each row showing a title, book count, progress and
 * up to three cover thumbnails. years must hold Integer year values before binding, because
 * getItemCount, getItemId and onBindViewHolder read it directly. Each bind rescans the whole
 * comics list through getComicsForYear, so the work per row grows with library size. Cover
 * requests come from one shared loader, are released when rows are recycled, and are cleared when
 * the adapter is detached.
 */
package app.adapter;

import android.app.Activity;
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

import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.reader.ui2.FragmentHolder;
import app.reader.TouchGestureHelper;
import app.prefs.MemoryCache;
import app.settings.CategoryListSettings;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.CategoryViewHolder;
import app.util.ErrorMapper;

public final class YearAdapter extends PageView implements Filterable {

    public final Activity activity;
    public final CategoryListSettings thumbnailConfig;
    public final ThumbnailLoader imageRequests;
    /**
     * years holds one Integer per row, and the value doubles as the row's item id.
     */
    public ArrayList years, yearItems;
    public ArrayList<ComicBookData> comics = KuroReaderApp.getInstance().getComicBooks();
    public FragmentHolder categoryFilter;
    public RecyclerView recyclerView;

    public YearAdapter(Activity activity) {
        this.activity = activity;
        // Thumbnails are 150 dp wide and 225 dp tall in RGB_565, with at most 4 requests and 4
        // threads at once.
        int size = Utils.dpToPixelsFor(activity, 150);
        thumbnailConfig = new CategoryListSettings(true);
        ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.defaults();
        builder.maxRequests = 4;
        builder.maxThreads = 4;
        builder.width = size;
        builder.height = (int) (size * 1.5);
        builder.config = Bitmap.Config.RGB_565;
        imageRequests = builder.build();
    }

    @Override
    public final int getItemCount() {
        return years.size();
    }

    @Override
    public final long getItemId(int index) {
        // The year itself is the item id, so ids stay stable and are unique while years has no
        // duplicates.
        return (Integer) years.get(index);
    }

    @Override
    public final Filter getFilter() {
        return new CollectionFilter(this, 6);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView view) {
        recyclerView = view;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView view) {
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
        if ((r = row.firstCoverRequest) != null) r.releaseView(row.firstCover);
        if ((r = row.secondCoverRequest) != null) r.releaseView(row.secondCover);
        if ((r = row.thirdCoverRequest) != null) r.releaseView(row.thirdCover);
    }

    @Override
    public final void onBindViewHolder(final BaseViewHolder baseViewHolder, int index) {
        CategoryViewHolder holder = (CategoryViewHolder) baseViewHolder;
        View itemView = holder.itemView;
        CoverImageView first = holder.firstCover,
                second = holder.secondCover,
                third = holder.thirdCover;
        // Clipping to the outline lets the row's background shape bound its children.
        itemView.setClipToOutline(true);
        String year = getYearLabel((Integer) years.get(index));
        // comics.get(0) below requires at least one comic for this year.
        ArrayList comics = getComicsForYear((Integer) years.get(index));
        int size = comics.size();
        holder.updateTitle(year);
        holder.updateBookCount(size);
        holder.updateIcon(R.drawable.ic_year);
        holder.applyBackground();
        holder.updateProgress(comics);
        int style = thumbnailConfig.mode;
        ThumbnailLoader loader = imageRequests;
        // Modes 1 and 3 load only the first cover, and mode 2 loads up to three, hiding unused
        // slots as INVISIBLE. Any other mode loads nothing.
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
        }
        TouchGestureHelper click = new TouchGestureHelper(itemView);
        click.listener = new MemoryCache(this, year, comics, holder);
    }

    /**
     * Scans every comic on each call. A comic with metadata year 2001 and year field 1999 is
     * counted only under 2001. Comics with no positive metadata year and a year field of 0 fall
     * under year 0.
     */
    public final ArrayList getComicsForYear(int year) {
        ArrayList result = new ArrayList();
        ArrayList comics = this.comics;
        int size = comics.size();
        for (int pos = 0; pos < size; ) {
            ComicBookData comic = (ComicBookData) comics.get(pos++);
            // A year from the metadata takes precedence over the comic's own year
            if (comic.metadata.getYear() > 0) {
                if (comic.metadata.getYear() == year) result.add(comic);
            } else if (comic.year == year) {
                result.add(comic);
            }
        }
        return result;
    }

    public final String getYearLabel(int year) {
        String text;
        // Year 0 is shown with the unknown category label; every other year is shown as its
        // number.
        if (year == 0) {
            text = activity.getResources().getString(R.string.unknown_category);
        } else {
            text = String.valueOf(year);
        }
        return text;
    }
}
