/*
 * Shows series groups as RecyclerView rows, and each row gets its title from a ChapterGroup and
 * shows the group's entry count, progress and up to three covers taken from its comics. Rows come
 * from visibleGroups. Binding queues thumbnail requests on the shared loader, stores them on the
 * holder so onViewRecycled can release them, and attaches an ActionClickListener for the group.
 * sorter compares groups by the natural order of their titles.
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

import app.util.ErrorMapper;
import app.model2.ChapterGroup;
import app.settings.CategoryListSettings;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui.ActionClickListener;
import app.ui.holder.CategoryViewHolder;
import app.ui4.ComicHolder;

public final class SeriesAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter
    implements Filterable
{

    public ComicHolder dataSource;
    public final Activity activity;
    public ArrayList comics;
    /**
     * Both group lists are final, so any change to the groups happens inside these list objects
     * rather than by reassigning the fields.
     */
    public final ArrayList seriesGroups;
    public final ArrayList visibleGroups;
    public final CategoryListSettings displayMode;
    public final ThumbnailLoader imageCache;
    public RecyclerView recyclerView;
    public final SortComparator sorter;

    public final int getItemCount()
    {
        return visibleGroups.size();
    }

    public final long getItemId(int location)
    {
        return (long)location;
    }

    public final int getItemViewType(int i)
    {
        // Every row uses the same view type, so a single holder layout serves the whole list.
        return 1;
    }

    public final Filter getFilter()
    {
        return new CollectionFilter(this, 3);
    }

    public final void onAttachedToRecyclerView(RecyclerView recycler)
    {
        recyclerView = recycler;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder baseviewholder, int i)
    {
        CategoryViewHolder viewHolder = (CategoryViewHolder)baseviewholder;
        ChapterGroup bin = (ChapterGroup)visibleGroups.get(i);
        // The group's own entries supply both the count and the covers. The get(0) calls below
        // need at least one entry.
        ArrayList arraylist = bin.entries;
        int size = arraylist.size();
        viewHolder.updateTitle(bin.title);

        CoverImageView cover1, cover2, cover3;
        cover1 = viewHolder.firstCover;
        cover2 = viewHolder.secondCover;
        cover3 = viewHolder.thirdCover;
        viewHolder.updateBookCount(size);
        viewHolder.updateIcon(R.drawable.ic_folder_outline);
        viewHolder.applyBackground();
        viewHolder.updateProgress(arraylist);

        ThumbnailTask thumbtask;
        int mode = displayMode.mode;
        ThumbnailLoader aloadthumbnail = imageCache;
        // Modes 1 and 3 load only the first cover. Mode 2 loads up to three covers, hiding the
        // unused slots as INVISIBLE. Any other mode leaves the covers as they are.
        switch (mode)
        {
        default:
            break;

        case 1:
        case 3:
            // Clearing the bitmap first stops a recycled holder from showing the previous group's
            // cover while the new one loads.
            cover1.setImageBitmap(null);
            thumbtask = PoolThumbnailRequest.createParams(aloadthumbnail);
            thumbtask.pageSource = ErrorMapper
                    .create(
                            thumbtask,
                            (ComicBookData) arraylist.get(0),
                            viewHolder,
                            cover1);
            // Kept on the holder so onViewRecycled can release this cover view from its request.
            viewHolder.firstCoverRequest = thumbtask.createRequest();
            viewHolder.firstCoverRequest.enqueue();
            break;

        case 2:
            cover1.setImageBitmap(null);
            thumbtask = PoolThumbnailRequest.createParams(aloadthumbnail);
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
                thumbtask = PoolThumbnailRequest.createParams(aloadthumbnail);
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
                cover2.setVisibility(View.INVISIBLE);
            }
            if (size >= 3)
            {
                cover3.setImageBitmap(null);
                cover3.setVisibility(View.VISIBLE);
                thumbtask = PoolThumbnailRequest.createParams(aloadthumbnail);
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

        // Replaces any listener from a previous bind with one tied to this group and its entries.
        viewHolder.itemView.setOnClickListener(new ActionClickListener(this, bin, arraylist, 2));
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
    {
        CategoryListSettings categorylistsettings = displayMode;
        return new CategoryViewHolder(
                CategoryViewHolder.inflateCategoryNonEmpty(viewgroup, categorylistsettings),
                categorylistsettings);
    }

    /**
     * Recycles the loader's pending requests and empties the pool, so the holders are not reused
     * after detach.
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

    public final void onViewRecycled(RecyclerView.ViewHolder baseviewholder)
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

    public SeriesAdapter(Activity activity1)
    {
        comics = KuroReaderApp.getInstance().getComicBooks();
        seriesGroups = new ArrayList();
        visibleGroups = new ArrayList();
        activity = activity1;
        int dim = Utils.dpToPixelsFor(activity, 150);
        displayMode = new CategoryListSettings(true);
        ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.defaults();
        builder.maxRequests = 4;
        builder.maxThreads = 4;
        builder.width = dim;
        builder.height = (int) ((double)dim * 1.5D);
        builder.config = Bitmap.Config.RGB_565;
        imageCache = builder.build();
        // Mode 0 of SortComparator compares ChapterGroup titles in natural order.
        sorter = new SortComparator(0);
    }
}
