/*
 * Shows folder rows in a RecyclerView, and each row has a title, a book count, up to three cover
 * thumbnails and an optional click action. visibleFolders holds the rows, while allFolders and
 * folderBooks back the lookups made during binding. collectFolderBooks gathers the subfolders
 * under a row and sums their progress values, and pickCoverBooks chooses cover comics from the
 * folder itself first and then from those subfolders. The thumbnail loader gets its executors
 * ensured on attach and is destroyed on detach, and each bind's cover requests stay on the holder
 * for onViewRecycled to release.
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
import java.util.Iterator;

import app.util.ErrorMapper;
import app.model2.ComicItem;
import app.model2.HeaderItem;
import app.model2.ListItem;
import app.reader.MultiActionClickListener;
import app.reader.ui2.LibraryHolder;
import app.settings.CategoryListSettings;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.CategoryViewHolder;

public final class FolderAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter
    implements Filterable
{

    public LibraryHolder holderRef;
    public ArrayList<ComicBookData> comics;
    public ArrayList pending;
    public final CategoryListSettings displayMode;
    /**
     * Every folder HeaderItem. collectFolderBooks scans it by label prefix to find a folder's
     * subfolders.
     */
    public ArrayList allFolders;
    /**
     * The rows being shown. onBindViewHolder casts each one to HeaderItem.
     */
    public ArrayList visibleFolders;
    /**
     * ComicItem entries that tie a comicBook to a folder index. pickCoverBooks matches them
     * against HeaderItem.index.
     */
    public ArrayList folderBooks;
    public final ThumbnailLoader imageCache;
    public RecyclerView recyclerView;

    public final int getItemCount()
    {
        return visibleFolders.size();
    }

    public final long getItemId(int location)
    {
        // Returns the position itself, so the id of a folder changes whenever the list order
        // changes.
        return (long)location;
    }

    public final int getItemViewType(int i)
    {
        ListItem listitem = (ListItem)visibleFolders.get(i);
        return listitem.getType();
    }

    public final Filter getFilter()
    {
        return new CollectionFilter(this, 4);
    }

    /**
     * ensureExecutors runs on each attach, matching the destroy call that
     * onDetachedFromRecyclerView makes.
     */
    public final void onAttachedToRecyclerView(RecyclerView recycler)
    {
        recyclerView = recycler;
        if (imageCache != null)
        {
            imageCache.ensureExecutors();
        }
    }

    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder baseviewholder, int i)
    {
        CategoryViewHolder categoryviewholder = (CategoryViewHolder)baseviewholder;
        // A one-element array, so collectFolderBooks can add subfolder progress into a value this
        // method reads afterwards.
        int ai[] = new int[1];

        HeaderItem headeritem = (HeaderItem)visibleFolders.get(i);
        // Starts from the folder's own progress. After collectFolderBooks returns, ai[0] also
        // includes the progress of every subfolder.
        ai[0] = headeritem.progress;
        ArrayList folderItems = collectFolderBooks(headeritem.label, ai);
        ArrayList coverBooks = pickCoverBooks(headeritem, folderItems);
        // From here on, i holds the number of cover books, not the adapter position. That number
        // is the count shown and the value that picks the branches below.
        i = coverBooks.size();
        categoryviewholder.updateTitle(headeritem.path);
        View listitem, empty;
        CoverImageView cover1, cover2, cover3;
        listitem = categoryviewholder.itemView;
        empty = categoryviewholder.emptyView;
        cover1 = categoryviewholder.firstCover;
        cover2 = categoryviewholder.secondCover;
        cover3 = categoryviewholder.thirdCover;
        categoryviewholder.updateBookCount(i);
        categoryviewholder.updateIcon(R.drawable.ic_folder_outline);
        categoryviewholder.applyBackground();
        categoryviewholder.updateProgress(coverBooks);

        ThumbnailTask thumbtask;
        // When there are no cover books, modes 1 and 2 swap the first cover for the empty view.
        // Mode 3 instead shows a broken-image icon and the "no books" text.
        if (i == 0)
        {
            int mode = displayMode.mode;
            if (mode == 2 || mode == 1)
            {
                cover1.setVisibility(View.INVISIBLE);
                empty.setVisibility(View.VISIBLE);
            } else
            if (mode == 3)
            {
                cover1.setImageResource(R.drawable.ic_broken_image);
                // This runs after updateBookCount, so the "no books" text replaces the count just
                // set.
                categoryviewholder.bookCountView.setText(R.string.folder_no_books);
            }

            // The second and third covers can be null here, so they are checked before use in
            // every branch.
            if (cover2 != null)
            {
                cover2.setVisibility(View.INVISIBLE);
            }

            if (cover3 != null)
            {
                cover3.setVisibility(View.INVISIBLE);
            }
        } else
        {
            // Undoes the empty-state changes a recycled holder may carry from a previous bind: it
            // shows the first cover again and hides the empty view.
            cover1.setVisibility(View.VISIBLE);
            int mode = displayMode.mode;
            if (mode == 2 || mode == 1)
            {
                empty.setVisibility(View.GONE);
            }

            mode = displayMode.mode;
            ThumbnailLoader aloadthumbnail = imageCache;
            switch (mode)
            {
            default:
                break;

            case 1:
            case 3:
                cover1.setImageBitmap(null);
                thumbtask = PoolThumbnailRequest.createParams(aloadthumbnail);
                thumbtask.pageSource = ErrorMapper
                        .create(
                                thumbtask,
                                (ComicBookData) coverBooks.get(0),
                                categoryviewholder,
                                cover1);
                categoryviewholder.firstCoverRequest = thumbtask.createRequest();
                categoryviewholder.firstCoverRequest.enqueue();
                break;

            case 2:
                cover1.setImageBitmap(null);
                thumbtask = PoolThumbnailRequest.createParams(aloadthumbnail);
                thumbtask.pageSource = ErrorMapper
                        .create(
                                thumbtask,
                                (ComicBookData) coverBooks.get(0),
                                categoryviewholder,
                                cover1);
                categoryviewholder.firstCoverRequest = thumbtask.createRequest();
                categoryviewholder.firstCoverRequest.enqueue();
                if (cover2 != null)
                {
                    if (i >= 2)
                    {
                        cover2.setImageBitmap(null);
                        cover2.setVisibility(View.VISIBLE);
                        thumbtask = PoolThumbnailRequest.createParams(aloadthumbnail);
                        thumbtask.pageSource = ErrorMapper
                                .create(
                                        thumbtask,
                                        (ComicBookData) coverBooks.get(1),
                                        categoryviewholder,
                                        cover2);
                        categoryviewholder.secondCoverRequest = thumbtask.createRequest();
                        categoryviewholder.secondCoverRequest.enqueue();
                    } else
                    {
                        cover2.setVisibility(View.INVISIBLE);
                    }
                }
                if (cover3 != null)
                {
                    if (i >= 3)
                    {
                        cover3.setImageBitmap(null);
                        cover3.setVisibility(View.VISIBLE);
                        thumbtask = PoolThumbnailRequest.createParams(aloadthumbnail);
                        thumbtask.pageSource = ErrorMapper
                                .create(
                                        thumbtask,
                                        (ComicBookData) coverBooks.get(2),
                                        categoryviewholder,
                                        cover3);
                        categoryviewholder.thirdCoverRequest = thumbtask.createRequest();
                        categoryviewholder.thirdCoverRequest.enqueue();
                    } else
                    {
                        cover3.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            }
        }

        // The row is clickable only when the folder and its subfolders together have a nonzero
        // progress sum. Setting null clears a listener left from an earlier bind of the same
        // holder.
        if (ai[0] != 0)
        {
            listitem.setOnClickListener(new MultiActionClickListener(this, categoryviewholder, headeritem, folderItems, 2));
        } else
        {
            listitem.setOnClickListener(null);
        }
    }

    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
    {
        CategoryListSettings categorylistsettings = displayMode;
        // Uses inflateCategory, unlike the author and series adapters, which use the non-empty
        // layout.
        return new CategoryViewHolder(
                CategoryViewHolder.inflateCategory(viewgroup, categorylistsettings),
                categorylistsettings);
    }

    /**
     * Destroys the loader rather than only recycling its requests, and empties the view pool.
     */
    public final void onDetachedFromRecyclerView(RecyclerView recycler)
    {
        if (imageCache != null)
        {
            imageCache.destroy();
        }
        recycler.getRecycledViewPool().clear();
        recyclerView = null;
    }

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
     * First takes the comics whose folder index equals this folder's index, but only when its
     * progress is nonzero. If that doesn't give exactly three, it adds comics from the subfolders
     * in arraylist, in folderBooks order. Example: 1 own comic and 5 subfolder comics give the own
     * comic plus the first 2 matches.
     */
    public final ArrayList pickCoverBooks(HeaderItem headeritem, ArrayList arraylist)
    {
        ArrayList arraylist1 = new ArrayList();
        if (headeritem.progress != 0)
        {
            Iterator iterator = folderBooks.iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                ComicItem comicitem = (ComicItem)iterator.next();
                if (comicitem.index == headeritem.index)
                {
                    arraylist1.add(comicitem.comicBook);
                }
            } while (true);
        }
        if (arraylist1.size() != 3)
        {
            ArrayList arraylist2 = new ArrayList();
            Iterator iterator = arraylist.iterator();
            while (iterator.hasNext()) 
            {
                arraylist2.add(Integer.valueOf(((ListItem)iterator.next()).getIndex()));
            }
            iterator = folderBooks.iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                ComicItem comicitem = (ComicItem)iterator.next();
                if (arraylist2.contains(Integer.valueOf(comicitem.index)))
                {
                    arraylist1.add(comicitem.comicBook);
                }
            } while (arraylist1.size() != 3);
        }
        return arraylist1;
    }


    /**
     * Appending "/" makes the prefix match only descendants. For folder "Comics", the labels
     * "Comics/A" and "Comics/A/B" match, but "ComicsB" and "Comics" itself don't. Each match adds
     * its progress into counts[0].
     */
    public final ArrayList collectFolderBooks(String folder, int counts[])
    {
        folder = folder.concat("/");
        ArrayList result = new ArrayList();

        HeaderItem subfolderinfo;

        for (Iterator iterator = allFolders.iterator(); iterator.hasNext(); ) {
            subfolderinfo = (HeaderItem) iterator.next();
            if (subfolderinfo.label.startsWith(folder)) {
                result.add(subfolderinfo);
                counts[0] += subfolderinfo.progress;
            }
        }
        return result;
    }

    /**
     * All lists start empty. The thumbnail loader uses the same 150dp width, 1.5 aspect ratio and
     * RGB_565 setup as the other category adapters.
     */
    public FolderAdapter(Activity activity)
    {
        comics = KuroReaderApp.getInstance().getComicBooks();
        visibleFolders = new ArrayList();
        pending = new ArrayList();
        allFolders = new ArrayList();
        folderBooks = new ArrayList();
        int size = Utils.dpToPixelsFor(activity, 150);
        displayMode = new CategoryListSettings(true);
        ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.defaults();
        builder.maxRequests = 4;
        builder.maxThreads = 4;
        builder.width = size;
        builder.height = (int) ((double)size * 1.5D);
        builder.config = Bitmap.Config.RGB_565;
        imageCache = builder.build();
    }
}
