/*
 * Feeds a RecyclerView list of comic books and folder headers, choosing item layouts from the
 * display settings and loading cover thumbnails through one shared ThumbnailLoader. Books get
 * their text, badges, progress and a cover request bound in onBindViewHolder; headers start a
 * BackgroundTask that collects preview books and posts them back through AdapterRunnable. The
 * loader's executors are ensured on attach and the loader destroyed on detach, and onViewRecycled
 * releases every thumbnail request a holder carries. library must be set before rows are bound,
 * because selection state is read from its host fragment.
 */
package app.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.ArrayList;

import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.ui4.BookSelection;
import app.reader.ui2.UiThreadTask;
import app.reader.ui2.ComicFolderFragment;
import app.settings.MainBookListSettings;
import app.settings.CategoryListSettings;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.ComicItemViewHolder2;
import app.model2.ListItem;
import app.model2.ComicItem;
import app.model2.HeaderItem;
import app.ui.ActionClickListener;
import app.folder.ActionLongClickListener;
import app.reader.ReaderUtils;
import app.util.ErrorMapper;

public final class ComicListAdapter2 extends PageView {
    /**
     * library.host is cast to ComicFolderFragment wherever selection mode is read; a null library
     * makes onBindViewHolder and refreshVisibleHolders throw, while onViewAttachedToWindow
     * swallows the exception.
     */
    public BookSelection library;
    public final ThumbnailLoader imageCache;
    public UiThreadTask filter;
    public final Activity activity;
    public ArrayList<ListItem> items;
    public ArrayList pending;
    public RecyclerView recyclerView;
    public final MainBookListSettings displayOptions;
    /**
     * Comic books currently checked; membership is tested with contains, so it follows
     * ComicBookData equality.
     */
    public final ArrayList selected;

    public ComicListAdapter2(Activity activity) {
        this.items = new ArrayList();
        this.pending = new ArrayList();
        this.selected = new ArrayList();
        this.activity = activity;

        // Defaults are assigned before loadSettings(true) runs, and this one settings object is
        // shared by every holder that onCreateViewHolder creates.
        MainBookListSettings settings = new MainBookListSettings();
        settings.adaptiveFilename = true;
        settings.scrollLongTitle = false;
        settings.gridType = 0;
        settings.gridShowTitle = true;
        settings.gridShowBadge = true;
        settings.gridShowProgress = true;
        settings.gridSolidBorder = true;
        settings.gridSolidBg = false;
        settings.categoriesGridSolidBorder = true;
        settings.categoriesGridSolidBg = false;
        settings.expandedShowBadge = true;
        settings.expandedShowFormat = true;
        settings.expandedShowProgress = true;
        settings.expandedShowProgressText = true;
        settings.expandedShowAuthor = true;
        settings.expandedShowSeries = true;
        settings.expandedShowSynopsis = true;
        settings.expandedSolidBorder = true;
        settings.expandedSolidBg = false;
        settings.categoriesExpandedSolidBorder = true;
        settings.categoriesExpandedSolidBg = false;
        settings.simpleShowBadge = true;
        settings.simpleShowFormat = true;
        settings.simpleShowProgress = true;
        settings.simpleShowProgressText = true;
        settings.simpleShowAuthor = true;
        settings.simpleShowSeries = true;
        settings.loadSettings(true);
        this.displayOptions = settings;

        new CategoryListSettings(true);

        // Thumbnails aim at 200 dp wide and 1.5 times as tall, truncated to int: a 401-pixel width
        // gives a height of 601. RGB_565 stores two bytes per pixel with no alpha.
        int thumbWidth = Utils.dpToPixelsFor(activity, 200);
        ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.defaults();
        builder.maxRequests = 4;
        builder.maxThreads = 4;
        builder.width = thumbWidth;
        builder.height = (int) (thumbWidth * 1.5);
        builder.config = Bitmap.Config.RGB_565;
        this.imageCache = builder.build();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Ids come from the item's hashCode, so two items with equal hash codes share an id and an
        // item whose hash changes gets a new one.
        return this.items.get(position).hashCode();
    }

    @Override
    public final int getItemViewType(int position) {
        // This value reaches onCreateViewHolder as its int argument, where 1 selects a category
        // layout.
        return this.items.get(position).getType();
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // ensureExecutors here balances destroy() in onDetachedFromRecyclerView for an adapter
        // that is detached and attached again.
        this.recyclerView = recyclerView;
        ThumbnailLoader thumbCache = this.imageCache;
        if (thumbCache != null) {
            thumbCache.ensureExecutors();
        }
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        ComicItemViewHolder2 holder = (ComicItemViewHolder2) baseViewHolder;
        View rootView = holder.rootView;

        MainBookListSettings settings = holder.options;
        ListItem item = this.items.get(position);

        if (item instanceof ComicItem) {
            ImageView coverView = holder.coverView;
            // A layout without a cover view ends the bind here, before the click, long-click and
            // context listeners at the end are set.
            if (coverView == null) {
                return;
            }

            // Clears the previous row's cover first so a reused holder does not show it while the
            // new thumbnail loads.
            coverView.setImageBitmap(null);
            ComicItem comicItem2 = (ComicItem) item;

            ComicBookData comicBook = comicItem2.comicBook;
            // With no ComicBookData nothing is bound, yet the listeners below are still set.
            if (comicBook != null) {
                holder.bindTitle(comicBook);
                holder.bindAuthor(comicBook);
                holder.bindSynopsis(comicBook);
                holder.bindExtension(comicBook);
                holder.bindPages(comicBook);
                holder.bindSeries(comicBook);

                boolean isHD = comicBook.isHD;
                View hdBadge = holder.hdBadgeView;
                if (hdBadge != null) {
                    hdBadge.setVisibility(isHD ? View.VISIBLE : View.GONE);
                }

                holder.bindReadingStatus(comicBook);
                holder.bindProgress(comicBook);
                holder.updateBackground();

                if (comicBook.cover != null) {
                    // Kind 0 makes the target work on ComicItemViewHolder2; the same holder is
                    // passed both as its manager and as its holder.
                    ThumbnailTarget2 target = new ThumbnailTarget2(
                            this,
                            holder,
                            coverView,
                            holder,
                            0
                    );

                    ThumbnailTask params = PoolThumbnailRequest.createParams(this.imageCache);
                    params.setComic(comicBook);
                    params.pageSource = target;

                    // The request is kept on the holder so onViewRecycled can release it against
                    // coverView.
                    holder.coverThumbRequest = params.createRequest();
                    holder.coverThumbRequest.enqueue();
                } else {
                    coverView.setImageResource(R.drawable.ic_broken_image);
                }

                boolean selectionMode = ((ComicFolderFragment) this.library.host).selectionMode;
                // A book is shown checked only in selection mode and only when selected contains
                // it.
                boolean isSelected = selectionMode && this.selected.contains(comicBook);
                holder.updateCheckState(selectionMode, isSelected);
            }
        } else {
            ImageView iconView = holder.iconView;
            if (iconView != null) {
                // Folder icon visibility follows the grid show-title flag whatever the current
                // mode is.
                if (settings.isGridShowTitle()) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.ic_folder_outline);
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }

            // A new thread is started on every header bind; it posts its result back to this
            // holder's root view when done.
            new BackgroundTask(
                    this,
                    item,
                    holder,
                    0
            ).start();

            HeaderItem headerItem = (HeaderItem) item;
            holder.bindTitleText(headerItem.path);
            holder.bindBookCount(headerItem.progress);

            int mode = settings.mode;
            boolean isSolidBorder = true;

            // Mode 1 applies the category grid border and background flags, mode 2 in the block
            // below applies the expanded ones, and other modes keep the background the layout set.
            if (mode == 1) {
                if (mode == 1) {
                    isSolidBorder = settings.categoriesGridSolidBorder;
                } else if (mode == 2) {
                    isSolidBorder = settings.categoriesExpandedSolidBorder;
                }

                // A true border flag selects the outline drawable, false the filled one.
                if (isSolidBorder) {
                    rootView.setBackgroundResource(R.drawable.rounded_outline_box);
                } else {
                    rootView.setBackgroundResource(R.drawable.rounded_solid_box);
                }

                mode = settings.mode;
                boolean isSolidBg = true;
                if (mode == 1) {
                    isSolidBg = settings.categoriesGridSolidBg;
                } else if (mode == 2) {
                    isSolidBg = settings.categoriesExpandedSolidBg;
                }

                // A solid background tints the box with the theme's statusBarColor; otherwise the
                // tint is cleared so a reused root does not keep an earlier one.
                if (isSolidBg) {
                    rootView.setBackgroundTintList(ColorStateList.valueOf(ReaderUtils.resolveThemeAttribute(rootView.getContext(), R.attr.statusBarColor)));
                } else {
                    rootView.setBackgroundTintList(null);
                }
            }

            mode = settings.mode;
            if (mode == 2) {
                if (mode == 1) {
                    isSolidBorder = settings.categoriesGridSolidBorder;
                } else if (mode == 2) {
                    isSolidBorder = settings.categoriesExpandedSolidBorder;
                }

                if (isSolidBorder) {
                    rootView.setBackgroundResource(R.drawable.rounded_outline_box);
                } else {
                    rootView.setBackgroundResource(R.drawable.rounded_solid_box);
                }

                mode = settings.mode;
                boolean isSolidBg = true;
                if (mode == 1) {
                    isSolidBg = settings.categoriesGridSolidBg;
                } else if (mode == 2) {
                    isSolidBg = settings.categoriesExpandedSolidBg;
                }

                if (isSolidBg) {
                    rootView.setBackgroundTintList(ColorStateList.valueOf(ReaderUtils.resolveThemeAttribute(rootView.getContext(), R.attr.statusBarColor)));
                } else {
                    rootView.setBackgroundTintList(null);
                }
            }

            // Folder rows always hide the overall progress bar.
            View progressBar = rootView.findViewById(R.id.overall_progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(ViewGroup.GONE);
            }
        }

        // Listeners are recreated on every bind so they capture the current item and holder.
        rootView.setOnClickListener(new ActionClickListener(this, item, holder, 3));
        rootView.setOnLongClickListener(new ActionLongClickListener(this, item, holder, 2));
        rootView.setOnContextClickListener(new ItemContextClickListener(this, item, holder));
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        int layoutRes;

        View view;
        MainBookListSettings settings = this.displayOptions;

        // The int is the view type from getItemViewType: 1 gets a category layout for the current
        // mode, falling back to the grid, and anything else gets a book layout.
        if (position == 1) {
            int mode = settings.mode;

            if (mode == 1) {
                layoutRes = R.layout.comic_item_categories_grid;
            } else if (mode == 2) {
                layoutRes = R.layout.comic_item_categories_expanded;
            } else if (mode == 3) {
                layoutRes = R.layout.comic_item_categories_list;
            } else {
                layoutRes = R.layout.comic_item_categories_grid;
            }

            view = ErrorMapper.inflate(viewGroup, layoutRes, viewGroup, false);
        } else {
            int mode = settings.mode;

            // Example: mode 1 with gridType 1 inflates comic_item_grid; gridType 0 or any other
            // value uses the flex grid, as do modes outside 1 to 3.
            if (mode == 1) {
                int gridType = settings.gridType;

                if (gridType == 0) {
                    layoutRes = R.layout.comic_item_grid_flex;
                } else if (gridType == 1) {
                    layoutRes = R.layout.comic_item_grid;
                } else {
                    view = ErrorMapper.inflate(viewGroup, R.layout.comic_item_grid_flex, viewGroup, false);
                    return new ComicItemViewHolder2(view, position, settings);
                }
            } else if (mode == 2) {
                layoutRes = R.layout.comic_item_list_full;
            } else if (mode == 3) {
                layoutRes = R.layout.comic_item_list_simple;
            } else {
                layoutRes = R.layout.comic_item_grid_flex;
            }

            view = ErrorMapper.inflate(viewGroup, layoutRes, viewGroup, false);
        }

        return new ComicItemViewHolder2(view, position, settings);
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Destroys the shared loader and drops cached holders; with recyclerView null,
        // refreshVisibleHolders only clears the selection afterwards.
        this.imageCache.destroy();

        recyclerView.getRecycledViewPool().clear();
        this.recyclerView = null;
    }

    @Override
    public final void onViewAttachedToWindow(BaseViewHolder baseViewHolder) {
        ComicItemViewHolder2 holder = (ComicItemViewHolder2) baseViewHolder;

        try {
            // Outside selection mode nothing changes; inside it, book rows show their checkable
            // overlay. A holder with no position (NO_POSITION, -1) or a null library throws inside
            // the try and is ignored.
            if (!((ComicFolderFragment) this.library.host).selectionMode) {
                return;
            }

            ListItem item = this.items.get(holder.getAdapterPosition());
            if (item instanceof ComicItem) {
                boolean selectionMode = ((ComicFolderFragment) this.library.host).selectionMode;
                int checkableRootViewVisibility = selectionMode ? View.VISIBLE : View.GONE;
                holder.checkableRootView.setVisibility(checkableRootViewVisibility);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onViewRecycled(BaseViewHolder baseViewHolder) {
        ComicItemViewHolder2 holder = (ComicItemViewHolder2) baseViewHolder;

        PoolThumbnailRequest coverThumbRequest = holder.coverThumbRequest;
        ImageView coverView = holder.coverView;

        // Each request is released against the view it fills: the second against coverViewOne, the
        // third against coverViewTwo, the fourth against coverViewThree.
        if (coverThumbRequest != null) {
            coverThumbRequest.releaseView(coverView);
        }

        PoolThumbnailRequest thumbRequestTwo = holder.thumbRequestTwo;
        if (thumbRequestTwo != null) {
            ImageView coverViewOne = holder.coverViewOne;
            thumbRequestTwo.releaseView(coverViewOne);
        }

        PoolThumbnailRequest thumbRequestThree = holder.thumbRequestThree;
        if (thumbRequestThree != null) {
            ImageView coverViewTwo = holder.coverViewTwo;
            thumbRequestThree.releaseView(coverViewTwo);
        }

        PoolThumbnailRequest thumbRequestFour = holder.thumbRequestFour;
        if (thumbRequestFour != null) {
            ImageView coverViewThree = holder.coverViewThree;
            thumbRequestFour.releaseView(coverViewThree);
        }

        // The main cover is cleared last so the recycled holder starts empty.
        if (coverView != null) {
            coverView.setImageBitmap(null);
        }
    }

    public final void refreshVisibleHolders() {
        // The selection is emptied even when no RecyclerView is attached.
        this.selected.clear();

        if (this.recyclerView == null) {
            return;
        }

        // Covers every attached child view. Indices go to getChildAt, which counts attached child
        // views, and empty slots are skipped.
        int start = 0;
        int total = this.recyclerView.getChildCount();

        for (int i = start; i < total; ++i) {
            if (this.recyclerView.getChildAt(i) == null) {
                continue;
            }

            RecyclerView recyclerView = this.recyclerView;
            View childAt = recyclerView.getChildAt(i);

            ComicItemViewHolder2 holder =
                    (ComicItemViewHolder2) recyclerView.getChildViewHolder(childAt);

            if (holder != null) {
                // Every attached holder is shown unchecked to match the now empty selection;
                // holders off screen pick this up when onBindViewHolder runs again.
                boolean selectionMode = ((ComicFolderFragment) this.library.host).selectionMode;
                holder.updateCheckState(selectionMode, false);
            }
        }
    }
}
