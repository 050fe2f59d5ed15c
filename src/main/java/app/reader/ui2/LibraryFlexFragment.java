/*
 * Drives the library screen: one RecyclerView whose adapter, layout manager and filter bar are
 * rebuilt by reloadFilter for whichever of six views libraryMode selects (all comics, author,
 * year, series, folder, collection). onCreate registers a broadcast receiver that onDestroy
 * removes, and onViewCreated caches views and wires the toolbar, drawer and list before the first
 * reloadFilter. Column counts come from computeColumnCount and computeAutoColumnCount and are
 * re-applied by setColumnCount and reloadAdapter when the width or list mode changes. Keyboard
 * shortcuts go first to any open comic-info, category or folder overlay found by fragment tag, and
 * only then to this screen. Selection, the resume card, empty-state views and the sync indicator
 * all read shared fields such as actionMode, favoriteMode and adapter, whose concrete class must
 * match libraryMode whenever they run.
 */
package app.reader.ui2;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.ContentSlideView;
import br.com.telbetix.leitor_manga.views.ExtendedViewPager;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.IconButton;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.adapter.AuthorAdapter;
import app.adapter.ComicGridAdapter;
import app.adapter.ComicLibraryAdapter;
import app.adapter.FolderAdapter;
import app.adapter.SeriesAdapter;
import app.adapter.SeriesAdapter2;
import app.adapter.SortComparator;
import app.adapter.YearAdapter;
import app.broadcast.LocalBroadcaster;
import app.codec.AccountUtil;
import app.comicinfo.Collection2;
import app.comic.editor.MultiTextWatcher;
import app.constraint.ConstraintSetBuilder;
import app.folder.TaggedValue;
import app.layout.LayoutChangeHandler;
import app.ui.LayoutUtils;
import app.layout.LayoutChangeListener;
import app.library.AppStateHolder;
import app.library2.AuthorFilter;
import app.library2.LibraryFilter;
import app.library3.Chapter;
import app.library3.SerieData;
import app.library4.ComicRecord;
import app.library4.SyncDialog;
import app.metadata.util.ConnectionType;
import app.model2.ChapterGroup;
import app.model2.ComicItem;
import app.model2.HeaderItem;
import app.observer.GlobalLayoutListener;
import app.prefs.AppSettings;
import app.reader.DispatchReceiver;
import app.reader.ReaderUtils;
import app.thumbnail.ThumbnailTask;
import androidx.recyclerview.widget.SimpleItemAnimator;
import app.tasks.PageView;
import app.ui.ActionClickListener;
import app.ui.holder.CategoryViewHolder;
import app.ui.holder.ComicItemViewHolder;
import app.ui2.ContentSlideClickListener;
import app.ui2.BaseActivity;
import app.ui4.BookSelection;
import app.ui4.ComicHolder;
import app.widget.FilterSpinnerAdapter;
import sync.CloudSyncReceiver;

/**
 * The helpers called without a receiver, such as hasFlagsSet, getSecondMenuView, getHostActivity
 * and dismissSlideView, come from ReaderBaseFragment or its ancestors.
 */
public class LibraryFlexFragment extends ReaderBaseFragment {

    /**
     * Library view codes held in libraryMode. ConnectionType.fromCode turns each into the index
     * used by the drawer button array and by the reloadFilter switch, and saved state stores that
     * index rather than the constant itself.
     */
    private static final int CAT_ALL_COMICS = 1;
    private static final int CAT_AUTHOR = 2;
    private static final int CAT_YEAR = 3;
    private static final int CAT_SERIES = 4;
    private static final int CAT_FOLDER = 5;
    private static final int CAT_COLLECTION = 6;
    /**
     * List layout codes for mainListMode and categoryListMode. MODE_LIST always means a single
     * column; the two grid codes get a column count computed from the list width or from saved
     * per-orientation counts.
     */
    private static final int MODE_GRID = 1;
    private static final int MODE_GRID_EXPANDED = 2;
    private static final int MODE_LIST = 3;

    /**
     * Pull-to-refresh container; reloadFilter enables it from the library_pullrefresh preference
     * and setActionMode turns it off while selecting.
     */
    public SwipeRefreshLayout swipeRefresh;
    public KuroReaderApp app;
    public RecyclerView comicList;
    /**
     * emptyView, filterStatusNone and noCollectionsView are found on the activity in
     * onViewCreated; updateEmptyViews decides which of them is visible.
     */
    public View emptyView;
    public View filterStatusNone;
    public View noCollectionsView;
    public LinearLayout noComicsLayout;

    /**
     * Which library view is shown. The Alt+digit shortcuts and restored state change it, and the
     * shortcuts follow each change with reloadFilter so the adapter matches the new view.
     */
    public int libraryMode = CAT_ALL_COMICS;
    /**
     * Search field inside the current filter bar; replaced every time reloadFilter inflates a new
     * bar, and the field whose window token hideKeyboard uses.
     */
    public EditText filterText;
    /**
     * Read once in onCreate from the use_metadata_title preference, default true.
     */
    public boolean useMetadataTitle = false;
    public View rootView;
    /** A second root holding item_name (UiUpdateTask mode 0 sets the title there when rootView is gone); none is set up now. */
    public View secondaryRootView;
    /**
     * Root of the inflated filter bar, or null when no bar applies; updateListModeButton and
     * reloadFilter look up controls inside it.
     */
    public View filterView;
    public androidx.fragment.app.FragmentActivity activity;
    /**
     * A value of 1 restricts every view to favorite books and switches the empty-state logic to
     * the no-favorites view; the collection view forces it back to 0.
     */
    public int favoriteMode = 0;
    /**
     * Shared adapter slot whose concrete class follows libraryMode: ComicLibraryAdapter,
     * AuthorAdapter, YearAdapter, SeriesAdapter2, SeriesAdapter or FolderAdapter, or
     * CollectionListAdapter. Many methods cast it without checking, so it must be replaced
     * together with libraryMode.
     */
    public RecyclerView.Adapter adapter;
    /**
     * One listener instance, code 16, shared by the six drawer category buttons that setupDrawer
     * wires.
     */
    public final LibraryClickListener menuClickListener = new LibraryClickListener(this, 16);
    /**
     * Last arrangement applied by updateWideLayout; constraints are only rewritten when the
     * computed state differs from this.
     */
    public boolean wideLayout = false;
    /**
     * True while multi-select is active in the all-comics view; reloadFilter and
     * onMenuItemSelected leave it before doing anything else.
     */
    public boolean actionMode = false;
    /**
     * Handler on the main looper. Tasks posted here run in posting order, which the folder
     * initialisers rely on to install the layout manager before the adapter.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Layout code for the all-comics list; overwritten from AppSettings on every reloadFilter and
     * saved under main_book_list_mode by the Ctrl+Shift+digit shortcuts.
     */
    public int mainListMode = MODE_GRID;
    /**
     * Layout code shared by all category views; overwritten from AppSettings on every reloadFilter
     * and saved under category_list_mode by the shortcuts.
     */
    public int categoryListMode = MODE_GRID_EXPANDED;
    /**
     * Failed initCloudService2 attempts; retries stop after 4 and the count returns to 0 after a
     * successful start.
     */
    public int cloudInitRetries = 0;
    /**
     * Receiver registered in onCreate; onDestroy unregisters this same instance and then nulls the
     * field so it is not unregistered twice.
     */
    private DispatchReceiver libraryReceiver;

    /**
     * Reads the saved display-size percentage for the current view, getLibraryGridDisplaySize for
     * all comics or library_cat_grid_display_size (default 100) for categories, and passes it to
     * setColumnCount, which also rereads that preference when handed 1.
     */
    public static void applyDisplaySize(LibraryFlexFragment fragment) {
        if (fragment.libraryMode == CAT_ALL_COMICS) {
            fragment.setColumnCount(KuroReaderApp.getInstance().prefs.getLibraryGridDisplaySize());
        } else
            fragment.setColumnCount(((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("library_cat_grid_display_size", 100));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = requireActivity();
        this.app = KuroReaderApp.getInstance();
        // Arguments are applied first and saved state second, so a restored mode overrides the one
        // the fragment was created with.
        if (this.getArguments() != null) {
            // getInt returns 0 when the key is absent, which the search below treats like any
            // other index.
            final int code = this.getArguments().getInt("param_mode");
            int mode = CAT_ALL_COMICS;
            // The stored value is a fromCode index; this searches the codes from
            // ConnectionType.codes(6) for the one that maps back to it and keeps CAT_ALL_COMICS
            // when none does.
            for (final int value : ConnectionType.codes(6)) {
                if (ConnectionType.fromCode(value) == code) {
                    mode = value;
                    break;
                }
            }
            this.libraryMode = mode;
        }
        if (savedInstanceState != null) {
            final int code = savedInstanceState.getInt("param_mode");
            int mode = CAT_ALL_COMICS;
            for (final int value : ConnectionType.codes(6)) {
                if (ConnectionType.fromCode(value) == code) {
                    mode = value;
                    break;
                }
            }
            this.libraryMode = mode;
        }
        this.useMetadataTitle = KuroReaderApp.getInstance().prefs.getBooleanPreference("use_metadata_title", true);
        // Listens for the library action broadcast through LocalBroadcaster; the receiver is kept
        // in a field so onDestroy can unregister the exact instance.
        final DispatchReceiver r = new DispatchReceiver(3, this);
        final IntentFilter filter = new IntentFilter("br.com.example.leitor_manga.ACTION_LIBRARY");
        LocalBroadcaster.getInstance(this.activity).registerReceiver(r, filter);
        this.libraryReceiver = r;
    }

    /**
     * Refreshes the empty-state views on the main thread: calls updateEmptyViews directly when
     * already there, otherwise posts RefreshRunnable code 0 to mainHandler. It is the fragment's
     * own method, not Activity.runOnUiThread.
     */
    public final void runOnUiThread() {
        if (Looper.getMainLooper().isCurrentThread())
            this.updateEmptyViews();
        else {
            final RefreshRunnable task = new RefreshRunnable(this, 0);
            this.mainHandler.post(task);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flex_fragment_library, container, false);
    }

    /**
     * Recomputes the grid span for the current view and list mode and, when it differs and is
     * nonzero, posts GridSpanUpdateTask to the list. Nothing happens unless the list uses a
     * GridLayoutManager, and MODE_LIST leaves columnCount at the current span so no update is
     * posted. A value of 1 means the saved display-size percentage is reread.
     */
    public final void setColumnCount(int value) {
        final androidx.recyclerview.widget.RecyclerView.LayoutManager lm = this.comicList.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gm = (GridLayoutManager) lm;
            int columnCount = gm.getSpanCount();
            if (this.libraryMode == CAT_ALL_COMICS) {
                if (this.app.prefs.getBooleanPreference("use_relative_column_size", true)) {
                    if (this.mainListMode == MODE_GRID) {
                        DisplayMetrics metrics = Utils.getDisplayMetricsSafe(this.activity);
                        if (metrics != null) {
                            if (value == 1) value = KuroReaderApp.getInstance().prefs.getLibraryGridDisplaySize();
                            // Relative sizing for the plain grid uses a 140dp base scaled by the
                            // percentage. Example: value 100 and a 1080px list at density 2.625 is
                            // about 411dp; with hasFlagsSet columns are 140dp wide giving 2,
                            // otherwise 120dp giving 3.
                            int columnSize = 140 * value / 100;
                            int listWidth = this.comicList.getWidth();
                            // The list reports width 0 before its first layout, so the display
                            // width in pixels is used for the division instead.
                            if (listWidth == 0) listWidth = metrics.widthPixels;
                            if (hasFlagsSet()) columnCount = (int) ((float) listWidth / metrics.density / (float) columnSize);
                            else columnCount = (int) ((float) listWidth / metrics.density / (float) (columnSize - 20));
                        }
                    } else if (this.mainListMode == MODE_GRID_EXPANDED) columnCount = this.computeColumnCount(this.mainListMode);
                } else {
                    // Without relative sizing the plain grid takes the saved portrait or landscape
                    // count through computeAutoColumnCount, and the expanded grid goes through
                    // computeColumnCount.
                    if (this.mainListMode == MODE_GRID) columnCount = this.computeAutoColumnCount();
                    else if (this.mainListMode == MODE_GRID_EXPANDED) columnCount = this.computeColumnCount(this.mainListMode);
                }
            } else if (this.app.prefs.getBooleanPreference("lib_cat_use_relative_column_size", true)) {
                if (this.categoryListMode == MODE_GRID) {
                    DisplayMetrics metrics = Utils.getDisplayMetricsSafe(this.activity);
                    if (metrics != null) {
                        if (value == 1) value = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("library_cat_grid_display_size", 100);
                        // Inside this branch categoryListMode is MODE_GRID, so the ternary yields
                        // a 150dp base; at 100% on a 411dp list that gives 2 columns.
                        int columnSize = (this.categoryListMode == MODE_GRID_EXPANDED ? 290 : this.categoryListMode == MODE_GRID ? 150 : 0) * value / 100;
                        int listWidth = this.comicList.getWidth();
                        if (listWidth == 0) listWidth = metrics.widthPixels;
                        columnCount = (int) ((float) listWidth / metrics.density / (float) columnSize);
                    }
                } else if (this.categoryListMode == MODE_GRID_EXPANDED)
                    columnCount = this.computeColumnCount(this.categoryListMode);
            } else {
                if (this.categoryListMode == MODE_GRID) columnCount = this.computeAutoColumnCount();
                else if (this.categoryListMode == MODE_GRID_EXPANDED)
                    columnCount = this.computeColumnCount(this.categoryListMode);
            }
            // A zero count, which the int cast produces when the list is narrower than one column,
            // is ignored; the span change itself runs later from the list's message queue.
            if (gm.getSpanCount() != columnCount && columnCount != 0) {
                GridSpanUpdateTask runnable = new GridSpanUpdateTask(this.comicList, gm, columnCount, 2);
                this.comicList.post(runnable);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.libraryReceiver != null) {
            LocalBroadcaster.getInstance(this.activity).unregisterReceiver(this.libraryReceiver);
            this.libraryReceiver = null;
        }
        // The sync receiver singleton is destroyed here too when one exists, alongside the
        // broadcast receiver above.
        final CloudSyncReceiver instance = CloudSyncReceiver.sInstance;
        if (instance != null) instance.destroy2(this.activity);
    }

    /**
     * Rebinds only the rows currently attached to the list, in place, rather than notifying the
     * adapter. Each view branch first reloads its adapter's display settings, then reads each
     * row's item by layout position and pushes title, count, icon and background into the holder.
     */
    public final void refreshVisibleItems() {
        if (this.libraryMode == CAT_ALL_COMICS) {
            final ComicLibraryAdapter adapter = (ComicLibraryAdapter) this.adapter;
            adapter.selectionTracker.loadSettings(false);
            final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = adapter.recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so grids pass this check as well;
            // getChildCount counts only the views currently attached.
            if (layoutManager instanceof LinearLayoutManager) {
                final int first = layoutManager.getChildCount();
                for (int i = 0; i < first; ++i) {
                    final View view = layoutManager.getChildAt(i);
                    if (view != null) {
                        final ComicItemViewHolder holder = (ComicItemViewHolder) adapter.recyclerView.getChildViewHolder(view);
                        if (holder != null) {
                            int position = holder.getLayoutPosition();
                            // -1 means the holder has no layout position yet, so there is no item
                            // to read from the list.
                            if (position != -1) {
                                final ComicBookData item = adapter.comics.get(position);
                                holder.bindTitle(item);
                                holder.bindAuthor(item);
                                holder.bindSynopsis(item);
                                holder.bindExtension(item);
                                holder.bindPageCount(item);
                                holder.bindSeries(item);
                                holder.bindReadingStatus(item);
                                holder.animateProgress(item);
                                holder.applyBackground();
                            }
                        }
                    }
                }
            }
        } else if (this.libraryMode == CAT_AUTHOR) {
            final AuthorAdapter adapter = (AuthorAdapter) this.adapter;
            adapter.displayMode.loadSettings(false);
            final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = adapter.recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                final int first = layoutManager.getChildCount();
                for (int i = 0; i < first; ++i) {
                    final View view = layoutManager.getChildAt(i);
                    if (view != null) {
                        final CategoryViewHolder holder = (CategoryViewHolder) adapter.recyclerView.getChildViewHolder(view);
                        if (holder != null && holder.getLayoutPosition() != -1) {
                            final Chapter item = (Chapter) adapter.visibleItems.get(holder.getLayoutPosition());
                            // A category numbered 0 is shown with the adapter's unknown-category
                            // label rather than its own title.
                            String title = item.number == 0 ? adapter.unknownCategoryName : item.title;
                            final ArrayList<ComicBookData> comicsForCategory = adapter.comicsForCategory(item);
                            int comicCount = comicsForCategory.size();
                            holder.updateTitle(title);
                            holder.updateBookCount(comicCount);
                            holder.updateIcon(R.drawable.ic_author);
                            holder.applyBackground();
                            // Only the author branch passes the category's books on for a progress
                            // display; the other category branches stop after the background.
                            holder.updateProgress(comicsForCategory);
                        }
                    }
                }
            }
        } else if (this.libraryMode == CAT_SERIES) {
            final SeriesAdapter2 adapter = (SeriesAdapter2) this.adapter;
            adapter.thumbnailConfig.loadSettings(false);
            final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = adapter.recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                final int first = layoutManager.getChildCount();
                for (int i = 0; i < first; ++i) {
                    final View view = layoutManager.getChildAt(i);
                    if (view != null) {
                        final CategoryViewHolder holder = (CategoryViewHolder) adapter.recyclerView.getChildViewHolder(view);
                        if (holder != null && holder.getLayoutPosition() != -1) {
                            // The series row's count is the size of the books getComicsForSeries
                            // returns for that series.
                            String title = ((SerieData) adapter.items.get(holder.getLayoutPosition())).name;
                            int bookCount = adapter.getComicsForSeries((SerieData) adapter.items.get(holder.getLayoutPosition())).size();
                            holder.updateTitle(title);
                            holder.updateBookCount(bookCount);
                            holder.updateIcon(R.drawable.ic_series);
                            holder.applyBackground();
                        }
                    }
                }
            }
        } else if (this.libraryMode == CAT_YEAR) {
            final YearAdapter adapter = (YearAdapter) this.adapter;
            adapter.thumbnailConfig.loadSettings(false);
            final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = adapter.recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                final int first = layoutManager.getChildCount();
                for (int i = 0; i < first; ++i) {
                    final View view = layoutManager.getChildAt(i);
                    if (view != null) {
                        final CategoryViewHolder holder = (CategoryViewHolder) adapter.recyclerView.getChildViewHolder(view);
                        if (holder != null && holder.getLayoutPosition() != -1) {
                            // Years are labelled through getYearLabel, so year 0 and real years
                            // can show differently; the count is the books for that year.
                            String title = adapter.getYearLabel((Integer) adapter.years.get(holder.getLayoutPosition()));
                            int bookCount = adapter.getComicsForYear((Integer) adapter.years.get(holder.getLayoutPosition())).size();
                            holder.updateTitle(title);
                            holder.updateBookCount(bookCount);
                            holder.updateIcon(R.drawable.ic_year);
                            holder.applyBackground();
                        }
                    }
                }
            }
        } else if (this.libraryMode == CAT_COLLECTION) {
            final CollectionListAdapter adapter = (CollectionListAdapter) this.adapter;
            adapter.thumbOptions.loadSettings(false);
            final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = adapter.recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                final int first = layoutManager.getChildCount();
                for (int i = 0; i < first; ++i) {
                    final View view = layoutManager.getChildAt(i);
                    if (view != null) {
                        final CategoryViewHolder holder = (CategoryViewHolder) adapter.recyclerView.getChildViewHolder(view);
                        if (holder != null && holder.getLayoutPosition() != -1) {
                            final Collection2 item = (Collection2) adapter.books.get(holder.getLayoutPosition());
                            // Collection counts come from the static booksInCollection for the
                            // row's Collection2.
                            int bookCount = CollectionListAdapter.booksInCollection(item).size();
                            holder.updateTitle(item.name);
                            holder.updateBookCount(bookCount);
                            holder.updateIcon(R.drawable.ic_bookshelf);
                            holder.applyBackground();
                        }
                    }
                }
            }
        } else if (this.libraryMode == CAT_FOLDER && this.adapter instanceof SeriesAdapter) {
            final SeriesAdapter adapter = (SeriesAdapter) this.adapter;
            adapter.displayMode.loadSettings(false);
            final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = adapter.recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                final int first = layoutManager.getChildCount();
                for (int i = 0; i < first; ++i) {
                    final View view = layoutManager.getChildAt(i);
                    if (view != null) {
                        final CategoryViewHolder holder = (CategoryViewHolder) adapter.recyclerView.getChildViewHolder(view);
                        if (holder != null && holder.getLayoutPosition() != -1) {
                            final ChapterGroup item = (ChapterGroup) adapter.visibleGroups.get(holder.getLayoutPosition());
                            int bookCount = item.entries.size();
                            holder.updateTitle(item.title);
                            holder.updateBookCount(bookCount);
                            holder.updateIcon(R.drawable.ic_folder_outline);
                            holder.applyBackground();
                        }
                    }
                }
            }
        } else if (this.libraryMode == CAT_FOLDER && this.adapter instanceof FolderAdapter) {
            final FolderAdapter adapter = (FolderAdapter) this.adapter;
            adapter.displayMode.loadSettings(false);
            final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = adapter.recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                final int first = layoutManager.getChildCount();
                for (int i = 0; i < first; ++i) {
                    final View view = layoutManager.getChildAt(i);
                    if (view != null) {
                        final CategoryViewHolder holder = (CategoryViewHolder) adapter.recyclerView.getChildViewHolder(view);
                        if (holder != null && holder.getLayoutPosition() != -1) {
                            // The header's book count seeds a one-element array handed to
                            // collectFolderBooks; the number shown is the size of what
                            // pickCoverBooks returns for that header.
                            final int[] count = new int[1];
                            final HeaderItem item = (HeaderItem) adapter.visibleFolders.get(holder.getLayoutPosition());
                            count[0] = item.progress;
                            final ArrayList<ComicBookData> v = adapter.pickCoverBooks(item, adapter.collectFolderBooks(item.label, count));
                            int bookCount = v.size();
                            holder.updateTitle(item.path);
                            holder.updateBookCount(bookCount);
                            holder.updateIcon(R.drawable.ic_folder_outline);
                            holder.applyBackground();
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the current list mode to the existing adapter: sets the new span count, reloads the
     * adapter's display settings, reattaches the same adapter to the list and, when the list was
     * scrolled, posts UiUpdateTask with the old first-visible position. The Ctrl+Shift+digit
     * shortcuts use this instead of a full reloadFilter.
     */
    public final void reloadAdapter() {
        int numberOfColumns = 1;
        if (this.libraryMode == CAT_ALL_COMICS) {
            // For category views MODE_GRID also goes through computeColumnCount here, while the
            // all-comics plain grid uses computeAutoColumnCount.
            if (this.mainListMode == MODE_GRID_EXPANDED) numberOfColumns = this.computeColumnCount(this.mainListMode);
            else if (this.mainListMode == MODE_LIST) numberOfColumns = 1;
            else if (this.mainListMode == MODE_GRID) numberOfColumns = this.computeAutoColumnCount();
        } else if (this.categoryListMode == MODE_GRID_EXPANDED) numberOfColumns = this.computeColumnCount(this.categoryListMode);
        else if (this.categoryListMode == MODE_LIST) numberOfColumns = 1;
        else if (this.categoryListMode == MODE_GRID) numberOfColumns = this.computeColumnCount(this.categoryListMode);
        if (this.comicList != null) {
            final androidx.recyclerview.widget.RecyclerView.LayoutManager lm = this.comicList.getLayoutManager();
            int pos = 0;
            // The first visible position is read before the span changes; a non-grid manager
            // leaves pos at 0 and skips the posted task.
            if (lm instanceof GridLayoutManager) {
                final GridLayoutManager gm = (GridLayoutManager) lm;
                pos = gm.findFirstVisibleItemPosition();
                gm.setSpanCount(numberOfColumns);
            }
            // Each adapter's display settings are reloaded before the adapter is reattached, the
            // same step refreshVisibleItems takes.
            if (this.libraryMode == CAT_ALL_COMICS) {
                final ComicLibraryAdapter adapter = (ComicLibraryAdapter) this.adapter;
                adapter.selectionTracker.loadSettings(false);
            } else if (this.adapter instanceof AuthorAdapter) {
                final AuthorAdapter adapter = (AuthorAdapter) this.adapter;
                adapter.displayMode.loadSettings(false);
            } else if (this.adapter instanceof SeriesAdapter2) {
                final SeriesAdapter2 adapter = (SeriesAdapter2) this.adapter;
                adapter.thumbnailConfig.loadSettings(false);
            } else if (this.adapter instanceof YearAdapter) {
                final YearAdapter adapter = (YearAdapter) this.adapter;
                adapter.thumbnailConfig.loadSettings(false);
            } else if (this.adapter instanceof SeriesAdapter) {
                final SeriesAdapter adapter = (SeriesAdapter) this.adapter;
                adapter.displayMode.loadSettings(false);
            } else if (this.adapter instanceof FolderAdapter) {
                final FolderAdapter adapter = (FolderAdapter) this.adapter;
                adapter.displayMode.loadSettings(false);
            } else if (this.adapter instanceof CollectionListAdapter) {
                final CollectionListAdapter adapter = (CollectionListAdapter) this.adapter;
                adapter.thumbOptions.loadSettings(false);
            }
            this.comicList.setAdapter(this.adapter);
            // Position 0 and -1 for an empty list post nothing; the 2 ms delay queues the task
            // after the reattach has been handled.
            if (pos > 0) {
                final int finalPos = pos;
                final Handler handler = new Handler();
                final UiUpdateTask runnable = new UiUpdateTask(this, finalPos, 2);
                handler.postDelayed(runnable, 2L);
            }
        }
    }

    /**
     * Shows the icon of the current view's list mode on the filter bar's list_mode button, index 0
     * grid, 1 expanded grid, 2 list, and rebinds its click listener code 10. Without a filter bar
     * or that button nothing happens.
     */
    public final void updateListModeButton() {
        if (this.filterView != null) {
            final CircleButton listMode = (CircleButton) this.filterView.findViewById(R.id.list_mode);
            if (listMode != null) {
                int currentMode;
                if (this.libraryMode == CAT_ALL_COMICS) currentMode = this.mainListMode;
                else currentMode = this.categoryListMode;
                currentMode = ConnectionType.fromCode(currentMode);
                if (currentMode == 0) listMode.setIcon(R.drawable.ic_view_grid_outline);
                else if (currentMode == 1) listMode.setIcon(R.drawable.ic_view_grid_expanded_outline);
                else if (currentMode == 2) listMode.setIcon(R.drawable.ic_view_list_outline);
                listMode.setOnClickListener(new LibraryClickListener(this, 10));
            }
        }
    }

    /**
     * Installs an exit shared-element callback built for the given position: in the all-comics
     * view on the host activity, otherwise on each open category overlay's activity, while open
     * folder fragments get showItemAt instead. Exceptions while building or installing a callback
     * are swallowed.
     */
    public final void refreshItemAt(int position) {
        if (this.libraryMode == CAT_ALL_COMICS) {
            try {
                final SharedCoverTransitCallback task = new SharedCoverTransitCallback(this, position, 0);
                ((BaseActivity) this.getHostActivity()).setExitSharedElementCallback(task);
            }
            catch (Exception ignored) {
            }
        } else {
            final List<androidx.fragment.app.Fragment> fragments = this.getHostActivity().getSupportFragmentManager().getFragments();
            for (final androidx.fragment.app.Fragment fragment : fragments) {
                if (fragment instanceof ComicCategoryExpandedFragment) {
                    final ComicCategoryExpandedFragment catFragment = (ComicCategoryExpandedFragment) fragment;
                    try {
                        final CoverTransitionTask task = new CoverTransitionTask(position, 0, catFragment);
                        catFragment.activity.setExitSharedElementCallback(task);
                    }
                    catch (Exception ignored) {
                    }
                } else if (fragment instanceof ComicFolderFragment) {
                    final ComicFolderFragment folderFragment = (ComicFolderFragment) fragment;
                    folderFragment.showItemAt(position);
                }
            }
        }
    }

    /**
     * Same as refreshItemAt but starting from a book: its position is found with indexOf, which
     * compares with equals, in whichever list holds it. Overlays and folder fragments whose list
     * does not contain the book (index -1) are skipped.
     */
    public final void refreshComic(final ComicBookData item) {
        if (this.libraryMode == CAT_ALL_COMICS) {
            try {
                final ComicLibraryAdapter adapter = (ComicLibraryAdapter) this.adapter;
                final int position = adapter.comics.indexOf(item);
                final SharedCoverTransitCallback task = new SharedCoverTransitCallback(this, position, 1);
                ((BaseActivity) this.activity).setExitSharedElementCallback(task);
            }
            catch (Exception ignored) {
            }
        } else {
            final List<androidx.fragment.app.Fragment> fragments = this.activity.getSupportFragmentManager().getFragments();
            for (final androidx.fragment.app.Fragment fragment : fragments) {
                if (fragment instanceof ComicCategoryExpandedFragment) {
                    final ComicCategoryExpandedFragment catFragment = (ComicCategoryExpandedFragment) fragment;
                    try {
                        final int position = catFragment.comicList.indexOf(item);
                        if (position != -1) {
                            final CoverTransitionTask task = new CoverTransitionTask(position, 0, catFragment);
                            catFragment.activity.setExitSharedElementCallback(task);
                        }
                    }
                    catch (Exception ignored) {
                    }
                } else if (fragment instanceof ComicFolderFragment) {
                    final ComicFolderFragment folderFragment = (ComicFolderFragment) fragment;
                    try {
                        final int position = folderFragment.comicBooks.indexOf(item);
                        if (position != -1)
                            folderFragment.showItemAt(position);
                    }
                    catch (Exception ignored) {
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {
        // The library is reloaded and the view rebuilt only when the configured folder list no
        // longer equals the one last scanned; this runs before super.onResume.
        if (!this.app.scannedFiles.equals(AppStateHolder.createFolderList())) {
            this.app.loadComicBooks();
            this.reloadFilter();
        }
        super.onResume();
    }

    /**
     * Rearranges the top bar when the root width crosses 600dp: wide left-aligns the title and
     * fixes the filter bar at 400dp with bias 1, narrow centres the title and gives the filter bar
     * width 0 with bias 0.5. Example: 1280px at density 2 is 640dp and wide, while 1200px is
     * exactly 600dp and stays narrow. Since wideLayout starts false, a narrow first call leaves
     * the inflated constraints untouched, and a width of 0 before layout counts as narrow.
     */
    public final void updateWideLayout() {
        final int width = this.rootView.getWidth();
        final float dp = Utils.getDensity(KuroReaderApp.getInstance().getApplicationContext());
        final int widthDp = (int) ((float) width / dp);
        final boolean isWide = widthDp > 600;
        if (this.wideLayout != isWide) {
            this.wideLayout = isWide;
            final ConstraintLayout parentLayout = (ConstraintLayout) this.rootView;
            final ConstraintSetBuilder constraintSet = new ConstraintSetBuilder();
            // Constraints are cloned from the live layout, so only the connections listed below
            // change; everything else keeps its inflated values.
            constraintSet.cloneFrom(parentLayout);
            final TextView itemName = this.rootView.findViewById(R.id.item_name);
            if (isWide) {
                itemName.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                constraintSet.setHorizontalBias(R.id.item_name, 0.0F);
                constraintSet.constrainWidth(R.id.filter_view, (int) (dp * 400.0F));
                constraintSet.setHorizontalBias(R.id.filter_view, 1.0F);
                constraintSet.clear(R.id.filter_view, 7);
                constraintSet.connect(R.id.item_name, 6, 0, 6);
                constraintSet.connect(R.id.item_name, 4, R.id.top_bar_barrier, 3);
                constraintSet.connect(R.id.filter_view, 6, R.id.item_name, 7);
                constraintSet.connect(R.id.filter_view, 7, R.id.sync_status, 6);
                constraintSet.connect(R.id.filter_view, 3, 0, 3);
                constraintSet.connect(R.id.filter_view, 4, R.id.top_bar_barrier, 3);
                constraintSet.connect(R.id.menu_favorite, 4, R.id.filter_view, 4);
                constraintSet.connect(R.id.sync_status, 4, R.id.filter_view, 4);
            } else {
                itemName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                constraintSet.setHorizontalBias(R.id.item_name, 0.5F);
                constraintSet.constrainWidth(R.id.filter_view, 0);
                constraintSet.setHorizontalBias(R.id.filter_view, 0.5F);
                constraintSet.connect(R.id.item_name, 7, 0, 7);
                constraintSet.connect(R.id.item_name, 6, 0, 6);
                constraintSet.connect(R.id.filter_view, 6, 0, 6);
                constraintSet.connect(R.id.filter_view, 7, 0, 7);
                constraintSet.connect(R.id.filter_view, 3, R.id.item_name, 4);
                constraintSet.connect(R.id.item_name, 4, R.id.filter_view, 3);
                constraintSet.connect(R.id.menu_favorite, 4, R.id.item_name, 4);
                constraintSet.connect(R.id.sync_status, 4, R.id.item_name, 4);
            }
            constraintSet.applyTo(parentLayout);
        }
    }

    /**
     * Stores the fromCode index of libraryMode; onCreate searches the codes to map it back to a
     * view constant.
     */
    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        bundle.putInt("param_mode", ConnectionType.fromCode(this.libraryMode));
    }

    /**
     * Chooses which empty-state and filter views show for the current view and favorites setting,
     * then posts UiUpdateTask code 1 with the library size. Nothing happens before both the
     * activity and the adapter exist.
     */
    public final void updateEmptyViews() {
        final Activity activity = this.activity;
        if (activity != null && this.adapter != null) {
            // In favorites mode only the no-favorites view is used, shown when the filtered
            // adapter has no rows.
            final boolean string = 1 == this.favoriteMode;
            final View filterStatus = activity.findViewById(R.id.filter_view);
            if (string) {
                this.noComicsLayout.setVisibility(View.GONE);
                this.filterStatusNone.setVisibility(View.GONE);
                if (this.emptyView != null)
                    this.emptyView.setVisibility(this.adapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
            } else {
                if (this.libraryMode == CAT_ALL_COMICS) {
                    this.app.ensureLoaded();
                    final int comicCount = this.app.comicBooks.size();
                    // noComicsLayout means the library itself is empty, while filterStatusNone
                    // means books exist but the reading filter leaves none; 20 books and 0 rows
                    // shows only filterStatusNone. The filter bar hides when the library is empty.
                    this.noComicsLayout.setVisibility(comicCount == 0 ? View.VISIBLE : View.GONE);
                    final KuroReaderApp instance = KuroReaderApp.getInstance();
                    instance.ensureLoaded();
                    final boolean allComicsIsEmpty = instance.comicBooks.isEmpty();
                    this.filterStatusNone.setVisibility((this.adapter.getItemCount() == 0 && !allComicsIsEmpty) ? View.VISIBLE : View.GONE);
                    if (filterStatus != null) filterStatus.setVisibility(comicCount == 0 ? View.GONE : View.VISIBLE);
                }
                else {
                    final int count = this.adapter.getItemCount();
                    // Category views show noComicsLayout when they have no rows, except
                    // collections. The filter bar stays visible for collections and authors even
                    // with no rows; other categories hide it.
                    this.noComicsLayout.setVisibility((count != 0 || this.libraryMode == CAT_COLLECTION) ? View.GONE : View.VISIBLE);
                    final boolean isAuthor = this.libraryMode == CAT_AUTHOR;
                    if (filterStatus != null)
                        filterStatus.setVisibility((count != 0 || this.libraryMode == CAT_COLLECTION || isAuthor) ? View.VISIBLE : View.GONE);
                }
                // Outside favorites mode the no-favorites view is hidden whatever the counts.
                if (this.emptyView != null) this.emptyView.setVisibility(View.GONE);
            }
            this.app.ensureLoaded();
            final UiUpdateTask task = new UiUpdateTask(this, this.app.comicBooks.size(), 1);
            this.mainHandler.post(task);
        }
    }

    /**
     * Caches views and wires toolbar, list and drawer listeners, then calls reloadFilter last: it
     * needs comicList, swipeRefresh, filterStatusNone and noComicsLayout already assigned, since
     * it toggles them and reaches updateEmptyViews through runOnUiThread.
     */
    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        (this.comicList = (RecyclerView) view.findViewById(R.id.comicList)).addOnLayoutChangeListener(new LayoutChangeListener(6, this));
        this.comicList.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(5, this));
        // Turning off motion-event splitting keeps two fingers from pressing two rows at the same
        // time.
        this.comicList.setMotionEventSplittingEnabled(false);
        this.comicList.setItemViewCacheSize(2);
        LayoutUtils.attach(this.comicList, new TaggedValue(5, this));
        final ContentSlideView slideView = (ContentSlideView) this.requireActivity().findViewById(R.id.slide_view);
        this.rootView.findViewById(R.id.menu_button).setOnClickListener(new ContentSlideClickListener(slideView, 3));
        this.setupDrawer();
        final CircleButton btnFav = (CircleButton) this.rootView.findViewById(R.id.menu_favorite);
        btnFav.setIcon(1 == this.favoriteMode ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
        btnFav.setOnClickListener(new LibraryToolbarClickListener(this, btnFav, 0));
        this.rootView.findViewById(R.id.sync_status).setOnClickListener(new LibraryClickListener(this, 0));
        (this.swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipe_refresh_comic)).setOnRefreshListener(new LibraryActionListener(this, 0));
        // These three views are looked up on the activity rather than on rootView.
        this.emptyView = this.activity.findViewById(R.id.no_favorites);
        this.filterStatusNone = this.activity.findViewById(R.id.filter_status_none);
        this.noCollectionsView = this.activity.findViewById(R.id.no_collections);
        this.noComicsLayout = (LinearLayout) this.rootView.findViewById(R.id.no_comics);
        ((Button) this.rootView.findViewById(R.id.update_button)).setOnClickListener(new LibraryClickListener(this, 1));
        this.rootView.findViewById(R.id.add_folders_button).setOnClickListener(new LibraryClickListener(this, 2));
        // With change animations off, notifyItemChanged redraws a row in place instead of
        // cross-fading it.
        if (this.comicList.getItemAnimator() instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) this.comicList.getItemAnimator()).setSupportsChangeAnimations(false);
        this.reloadFilter();
        this.rootView.addOnLayoutChangeListener(new LayoutChangeHandler(5, this));
    }

    /**
     * Routes a shortcut to the topmost library layer: the comic-info overlay, then the category
     * overlay, then the folder tree, each found by fragment tag; only when none is present does
     * this screen handle it. Overlays return false for keys they do not use, so those never reach
     * this screen's own shortcuts, and every layer here acts only on key-down events without
     * repeat.
     */
    @Override
    public final boolean onKeyShortcut(final KeyEvent shortcut) {
        final Handler handler = this.mainHandler;
        final androidx.fragment.app.FragmentManager fm = this.activity.getSupportFragmentManager();
        final androidx.fragment.app.Fragment predictivePage = fm.findFragmentByTag("ComicInfoPredictiveFragment");
        if (predictivePage instanceof ComicInfoFragment) {
            final ComicInfoFragment infoFragment = (ComicInfoFragment) predictivePage;
            return infoFragment.handleKeyShortcut(shortcut);
        } else {
            final androidx.fragment.app.Fragment catPred = fm.findFragmentByTag("CategoryExpandedPredictive");
            if (catPred instanceof ComicCategoryExpandedFragment) {
                final ComicCategoryExpandedFragment catFragment = (ComicCategoryExpandedFragment) catPred;
                // hasModifiers matches the exact set of meta keys, so Ctrl+Shift+C is never seen
                // by the Ctrl-only branch and the order of these checks does not matter.
                if (shortcut != null && shortcut.getAction() == KeyEvent.ACTION_DOWN && shortcut.getRepeatCount() == 0) {
                    // In the overlay's selection mode bulk actions click the matching action-bar
                    // view; with nothing selected the key is still consumed but does nothing.
                    if (catFragment.inActionMode) {
                        if (shortcut.hasModifiers(KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON)) {
                            final int keyCode = shortcut.getKeyCode();
                            if (keyCode == KeyEvent.KEYCODE_C) {
                                if (!catFragment.adapter.selectedItems.isEmpty())
                                    catFragment.clickView(catFragment.predictiveView, R.id.menu_collection_action_mode);
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_G) {
                                if (!catFragment.adapter.selectedItems.isEmpty())
                                    catFragment.clickView(catFragment.predictiveView, R.id.menu_status_action_mode);
                                return true;
                            }
                        } else if (shortcut.hasModifiers(KeyEvent.META_SHIFT_ON)) {
                            final int keyCode = shortcut.getKeyCode();
                            if (keyCode == KeyEvent.KEYCODE_F) {
                                if (!catFragment.adapter.selectedItems.isEmpty())
                                    catFragment.clickView(catFragment.predictiveView, R.id.menu_favorite_action_mode);
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                                if (!catFragment.adapter.selectedItems.isEmpty())
                                    catFragment.clickView(catFragment.predictiveView, R.id.menu_delete_action_mode);
                                return true;
                            }
                        } else if (shortcut.hasModifiers(KeyEvent.META_CTRL_ON)) {
                            final int keyCode = shortcut.getKeyCode();
                            if (keyCode == KeyEvent.KEYCODE_A) {
                                catFragment.clickView(catFragment.predictiveView, R.id.menu_sel_all_action_mode);
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_I) {
                                catFragment.clickView(catFragment.predictiveView, R.id.menu_sel_invert_action_mode);
                                return true;
                            }
                        } else {
                            if (shortcut.hasModifiers(0)) {
                                if (shortcut.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                                    catFragment.clickView(catFragment.predictiveView, R.id.menu_close_action_mode);
                                    return true;
                                }
                            }
                        }
                    } else if (shortcut.hasModifiers(KeyEvent.META_ALT_ON)) {
                        if (shortcut.getKeyCode() == KeyEvent.KEYCODE_V) {
                            catFragment.clickView(catFragment.predictiveView, R.id.list_mode);
                            return true;
                        }
                    } else if (shortcut.hasModifiers(KeyEvent.META_CTRL_ON | KeyEvent.META_ALT_ON)) {
                        if (shortcut.getKeyCode() == KeyEvent.KEYCODE_V) {
                            catFragment.clickView(catFragment.predictiveView, R.id.setup_view_btn);
                            return true;
                        }
                    } else if (shortcut.hasModifiers(KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON)) {
                        final int keyCode = shortcut.getKeyCode();
                        if (keyCode == KeyEvent.KEYCODE_1) {
                            // Ctrl+Shift+1..3 pick grid, expanded grid or list for the overlay.
                            // The choice is saved under main_book_list_mode and the list refreshed
                            // only when the mode actually changes, but the key is consumed either
                            // way.
                            if (catFragment.viewMode != MODE_GRID) {
                                catFragment.listModeButton.setIcon(R.drawable.ic_view_grid_outline);
                                catFragment.viewMode = MODE_GRID;
                                KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.fromCode(catFragment.viewMode), "main_book_list_mode");
                                catFragment.refreshList();
                            }
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_2) {
                            if (catFragment.viewMode != MODE_GRID_EXPANDED) {
                                catFragment.listModeButton.setIcon(R.drawable.ic_view_grid_expanded_outline);
                                catFragment.viewMode = MODE_GRID_EXPANDED;
                                KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.fromCode(catFragment.viewMode), "main_book_list_mode");
                                catFragment.refreshList();
                            }
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_3) {
                            if (catFragment.viewMode != MODE_LIST) {
                                catFragment.listModeButton.setIcon(R.drawable.ic_view_list_outline);
                                catFragment.viewMode = MODE_LIST;
                                KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.fromCode(catFragment.viewMode), "main_book_list_mode");
                                catFragment.refreshList();
                            }
                            return true;
                        }
                    } else if (shortcut.hasModifiers(KeyEvent.META_CTRL_ON)) {
                        final int keyCode = shortcut.getKeyCode();
                        if (keyCode == KeyEvent.KEYCODE_A) {
                            // Ctrl+A starts selection only when the overlay has a view and books;
                            // the key is consumed regardless.
                            if (catFragment.predictiveView != null && !catFragment.comicList.isEmpty())
                                catFragment.setActionMode(true);
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            if (catFragment.resumeButton != null) catFragment.resumeButton.performClick();
                            return true;
                        }
                    } else if (shortcut.hasModifiers(0)) {
                        if (shortcut.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                            catFragment.startEnterAnimation();
                            return true;
                        }
                    }
                }
                return false;
            } else {
                final androidx.fragment.app.Fragment fPage = fm.findFragmentByTag("ComicListFolderTreePred");
                if (fPage instanceof ComicFolderFragment) {
                    final ComicFolderFragment fTree = (ComicFolderFragment) fPage;
                    if (shortcut != null && shortcut.getAction() == KeyEvent.ACTION_DOWN && shortcut.getRepeatCount() == 0) {
                        // The folder tree repeats the overlay's key map but reaches action views
                        // through focusViewById, and Escape outside selection calls navigateUp
                        // instead of closing.
                        if (fTree.selectionMode) {
                            if (shortcut.hasModifiers(KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON)) {
                                final int keyCode = shortcut.getKeyCode();
                                if (keyCode == KeyEvent.KEYCODE_C) {
                                    if (!fTree.comicAdapter.selected.isEmpty())
                                        fTree.focusViewById(fTree.rootView, R.id.menu_collection_action_mode);
                                    return true;
                                } else if (keyCode == KeyEvent.KEYCODE_G) {
                                    if (!fTree.comicAdapter.selected.isEmpty())
                                        fTree.focusViewById(fTree.rootView, R.id.menu_status_action_mode);
                                    return true;
                                }
                            } else if (shortcut.hasModifiers(KeyEvent.META_SHIFT_ON)) {
                                final int keyCode = shortcut.getKeyCode();
                                if (keyCode == KeyEvent.KEYCODE_F) {
                                    if (!fTree.comicAdapter.selected.isEmpty())
                                        fTree.focusViewById(fTree.rootView, R.id.menu_favorite_action_mode);
                                    return true;
                                } else if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                                    if (!fTree.comicAdapter.selected.isEmpty())
                                        fTree.focusViewById(fTree.rootView, R.id.menu_delete_action_mode);
                                    return true;
                                }
                            } else if (shortcut.hasModifiers(KeyEvent.META_CTRL_ON)) {
                                final int keyCode = shortcut.getKeyCode();
                                if (keyCode == KeyEvent.KEYCODE_A) {
                                    fTree.focusViewById(fTree.rootView, R.id.menu_sel_all_action_mode);
                                    return true;
                                } else if (keyCode == KeyEvent.KEYCODE_I) {
                                    fTree.focusViewById(fTree.rootView, R.id.menu_sel_invert_action_mode);
                                    return true;
                                }
                            } else {
                                if (shortcut.hasModifiers(0)) {
                                    if (shortcut.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                                        fTree.focusViewById(fTree.rootView, R.id.menu_close_action_mode);
                                        return true;
                                    }
                                }
                            }
                        } else if (shortcut.hasModifiers(KeyEvent.META_ALT_ON)) {
                            if (shortcut.getKeyCode() == KeyEvent.KEYCODE_V) {
                                fTree.focusViewById(fTree.rootView, R.id.list_mode);
                                return true;
                            }
                        } else if (shortcut.hasModifiers(KeyEvent.META_CTRL_ON | KeyEvent.META_ALT_ON)) {
                            if (shortcut.getKeyCode() == KeyEvent.KEYCODE_V) {
                                fTree.focusViewById(fTree.rootView, R.id.setup_view_btn);
                                return true;
                            }
                        } else if (shortcut.hasModifiers(KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON)) {
                            final int keyCode = shortcut.getKeyCode();
                            if (keyCode == KeyEvent.KEYCODE_1) {
                                if (fTree.columnMode != MODE_GRID) {
                                    fTree.listModeButton.setIcon(R.drawable.ic_view_grid_outline);
                                    fTree.columnMode = MODE_GRID;
                                    KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.fromCode(fTree.columnMode), "main_book_list_mode");
                                    fTree.refreshGrid();
                                }
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_2) {
                                if (fTree.columnMode != MODE_GRID_EXPANDED) {
                                    fTree.listModeButton.setIcon(R.drawable.ic_view_grid_expanded_outline);
                                    fTree.columnMode = MODE_GRID_EXPANDED;
                                    KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.fromCode(fTree.columnMode), "main_book_list_mode");
                                    fTree.refreshGrid();
                                }
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_3) {
                                if (fTree.columnMode != MODE_LIST) {
                                    fTree.listModeButton.setIcon(R.drawable.ic_view_list_outline);
                                    fTree.columnMode = MODE_LIST;
                                    KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.fromCode(fTree.columnMode), "main_book_list_mode");
                                    fTree.refreshGrid();
                                }
                                return true;
                            }
                        } else if (shortcut.hasModifiers(KeyEvent.META_CTRL_ON)) {
                            final int keyCode = shortcut.getKeyCode();
                            if (keyCode == KeyEvent.KEYCODE_A) {
                                if (fTree.rootView != null && !fTree.allComics.isEmpty())
                                    fTree.setSelectionMode(true);
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                if (fTree.resumeButton != null) fTree.resumeButton.performClick();
                                return true;
                            }
                        } else if (shortcut.hasModifiers(0)) {
                            if (shortcut.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                                fTree.navigateUp();
                                return true;
                            }
                        }
                    }
                    return false;
                } else if (shortcut != null) {
                    // This screen's selection shortcuts apply only in the all-comics view, where
                    // the adapter is a ComicLibraryAdapter and the casts below hold.
                    if (this.actionMode && this.libraryMode == CAT_ALL_COMICS) {
                        if (shortcut.getAction() == KeyEvent.ACTION_DOWN && shortcut.getRepeatCount() == 0) {
                            if (shortcut.hasModifiers(KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON)) {
                                final int keyCode = shortcut.getKeyCode();
                                if (keyCode == KeyEvent.KEYCODE_C) {
                                    final ComicLibraryAdapter adapter = (ComicLibraryAdapter) this.adapter;
                                    if (!adapter.selectedComics.isEmpty())
                                        this.clickMenuItem(this.rootView, R.id.menu_collection_action_mode);
                                    return true;
                                } else if (keyCode == KeyEvent.KEYCODE_G) {
                                    final ComicLibraryAdapter adapter = (ComicLibraryAdapter) this.adapter;
                                    if (!adapter.selectedComics.isEmpty())
                                        this.clickMenuItem(this.rootView, R.id.menu_status_action_mode);
                                    return true;
                                }
                            } else if (shortcut.hasModifiers(KeyEvent.META_SHIFT_ON)) {
                                final int keyCode = shortcut.getKeyCode();
                                if (keyCode == KeyEvent.KEYCODE_F) {
                                    final ComicLibraryAdapter adapter = (ComicLibraryAdapter) this.adapter;
                                    if (!adapter.selectedComics.isEmpty())
                                        this.clickMenuItem(this.rootView, R.id.menu_favorite_action_mode);
                                    return true;
                                } else if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                                    final ComicLibraryAdapter adapter = (ComicLibraryAdapter) this.adapter;
                                    if (!adapter.selectedComics.isEmpty())
                                        this.clickMenuItem(this.rootView, R.id.menu_delete_action_mode);
                                    return true;
                                }
                            } else if (shortcut.hasModifiers(KeyEvent.META_CTRL_ON)) {
                                final int keyCode = shortcut.getKeyCode();
                                if (keyCode == KeyEvent.KEYCODE_A) {
                                    this.clickMenuItem(this.rootView, R.id.menu_sel_all_action_mode);
                                    return true;
                                } else if (keyCode == KeyEvent.KEYCODE_I) {
                                    this.clickMenuItem(this.rootView, R.id.menu_sel_invert_action_mode);
                                    return true;
                                }
                            } else {
                                if (shortcut.hasModifiers(0)) {
                                    if (shortcut.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                                        this.clickMenuItem(this.rootView, R.id.menu_close_action_mode);
                                        return true;
                                    }
                                }
                            }
                        }
                    } else if (shortcut.getAction() == KeyEvent.ACTION_DOWN && shortcut.getRepeatCount() == 0) {
                        // Alt shortcuts: F clicks the favorite button, V the list-mode button, and
                        // 1 to 6 switch to all comics, author, series, year, folder and
                        // collection. Unlike the drawer order, 3 is series and 4 is year; a real
                        // switch is saved with saveLibMode and rebuilt through reloadFilter.
                        if (shortcut.hasModifiers(KeyEvent.META_ALT_ON)) {
                            final int keyCode = shortcut.getKeyCode();
                            if (keyCode == KeyEvent.KEYCODE_F) {
                                this.clickMenuItem(this.rootView, R.id.menu_favorite);
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_V) {
                                this.clickMenuItem(this.rootView, R.id.list_mode);
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_1) {
                                if (this.libraryMode != CAT_ALL_COMICS) {
                                    this.libraryMode = CAT_ALL_COMICS;
                                    this.app.prefs.saveLibMode(this.libraryMode);
                                    this.reloadFilter();
                                }
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_2) {
                                if (this.libraryMode != CAT_AUTHOR) {
                                    this.libraryMode = CAT_AUTHOR;
                                    this.app.prefs.saveLibMode(this.libraryMode);
                                    this.reloadFilter();
                                }
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_3) {
                                if (this.libraryMode != CAT_SERIES) {
                                    this.libraryMode = CAT_SERIES;
                                    this.app.prefs.saveLibMode(this.libraryMode);
                                    this.reloadFilter();
                                }
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_4) {
                                if (this.libraryMode != CAT_YEAR) {
                                    this.libraryMode = CAT_YEAR;
                                    this.app.prefs.saveLibMode(this.libraryMode);
                                    this.reloadFilter();
                                }
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_5) {
                                if (this.libraryMode != CAT_FOLDER) {
                                    this.libraryMode = CAT_FOLDER;
                                    this.app.prefs.saveLibMode(this.libraryMode);
                                    this.reloadFilter();
                                }
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_6) {
                                if (this.libraryMode != CAT_COLLECTION) {
                                    this.libraryMode = CAT_COLLECTION;
                                    this.app.prefs.saveLibMode(this.libraryMode);
                                    this.reloadFilter();
                                }
                                return true;
                            }
                        } else if (shortcut.hasModifiers(KeyEvent.META_CTRL_ON | KeyEvent.META_ALT_ON)) {
                            if (shortcut.getKeyCode() == KeyEvent.KEYCODE_V) {
                                if (this.rootView != null) {
                                    // The setup_categories button is assumed to exist in rootView
                                    // once rootView is set.
                                    final CircleButton button = this.rootView.findViewById(R.id.setup_categories);
                                    button.performClick();
                                }
                                return true;
                            }
                        } else if (shortcut.hasModifiers(KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON)) {
                            // Ctrl+Shift+1..3 set grid, expanded grid or list in whichever
                            // list-mode field belongs to the current view, save it under
                            // main_book_list_mode or category_list_mode, and apply it with
                            // reloadAdapter rather than a full rebuild.
                            int currentMode;
                            if (this.libraryMode == CAT_ALL_COMICS) currentMode = this.mainListMode;
                            else currentMode = this.categoryListMode;
                            final int keyCode = shortcut.getKeyCode();
                            if (keyCode == KeyEvent.KEYCODE_1) {
                                if (currentMode != MODE_GRID) {
                                    final CircleButton listMode = this.rootView.findViewById(R.id.list_mode);
                                    if (listMode != null) listMode.setIcon(R.drawable.ic_view_grid_outline);
                                    if (this.libraryMode == CAT_ALL_COMICS) {
                                        this.mainListMode = MODE_GRID;
                                        KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.fromCode(this.mainListMode), "main_book_list_mode");
                                    } else {
                                        this.categoryListMode = MODE_GRID;
                                        KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.fromCode(this.categoryListMode), "category_list_mode");
                                    }
                                    this.reloadAdapter();
                                }
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_2) {
                                if (currentMode != MODE_GRID_EXPANDED) {
                                    final CircleButton listMode = this.rootView.findViewById(R.id.list_mode);
                                    if (listMode != null) listMode.setIcon(R.drawable.ic_view_grid_expanded_outline);
                                    if (this.libraryMode == CAT_ALL_COMICS) {
                                        this.mainListMode = MODE_GRID_EXPANDED;
                                        KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.fromCode(this.mainListMode), "main_book_list_mode");
                                    } else {
                                        this.categoryListMode = MODE_GRID_EXPANDED;
                                        KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.fromCode(this.categoryListMode), "category_list_mode");
                                    }
                                    this.reloadAdapter();
                                }
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_3) {
                                if (currentMode != MODE_LIST) {
                                    final CircleButton listMode = this.rootView.findViewById(R.id.list_mode);
                                    if (listMode != null) listMode.setIcon(R.drawable.ic_view_list_outline);
                                    if (this.libraryMode == CAT_ALL_COMICS) {
                                        this.mainListMode = MODE_LIST;
                                        KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.fromCode(this.mainListMode), "main_book_list_mode");
                                    } else {
                                        this.categoryListMode = MODE_LIST;
                                        KuroReaderApp.getInstance().prefs.saveInt(ConnectionType.fromCode(this.categoryListMode), "category_list_mode");
                                    }
                                    this.reloadAdapter();
                                }
                                return true;
                            }
                        } else if (shortcut.hasModifiers(KeyEvent.META_CTRL_ON)) {
                            final int keyCode = shortcut.getKeyCode();
                            // Ctrl+A is consumed only in the all-comics view with a root view;
                            // anywhere else it falls through to super.onKeyShortcut.
                            if (keyCode == KeyEvent.KEYCODE_A) {
                                if (this.libraryMode == CAT_ALL_COMICS && this.rootView != null) {
                                    this.setActionMode(true);
                                    return true;
                                }
                            } else if (keyCode == KeyEvent.KEYCODE_F) {
                                this.clickMenuItem(this.rootView, R.id.filter_button);
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                // Ctrl+Enter clicks the resume card only while it is visible, but
                                // consumes the key in every case.
                                final View resumeBtn = this.rootView.findViewById(R.id.resume_read_button);
                                if (resumeBtn != null && resumeBtn.getVisibility() == View.VISIBLE)
                                    resumeBtn.performClick();
                                return true;
                            }
                        } else if (shortcut.hasModifiers(0)) {
                            // F5 reloads data for the current view: the drawer's book-count text
                            // is reposted first, then all comics refresh the library adapter,
                            // authors reload their ranges from the database under the saved role
                            // filter, collections reload their books, and every other case,
                            // including favorites in the all-comics view, rebuilds through
                            // reloadFilter.
                            if (shortcut.getKeyCode() == KeyEvent.KEYCODE_F5) {
                                try {
                                    final Resources resources = this.getHostActivity().getResources();
                                    final int bookCount = KuroReaderApp.getInstance().getComicBooks().size();
                                    final String sQuantity = "" + KuroReaderApp.getInstance().getComicBooks().size();
                                    // getQuantityString picks the plural form from the integer
                                    // count while the formatted argument is the same count as
                                    // text.
                                    final String strCon = resources.getQuantityString(R.plurals.book_count, bookCount, new Object[] {sQuantity});
                                    final ListUpdateTask task = new ListUpdateTask(this, 8, strCon);
                                    handler.post(task);
                                }
                                catch (final Exception ex) {
                                    KuroReaderApp.getInstance().broadcastLog("LibraryFlexFragment -> refreshBookList() : " + ex.getMessage());
                                    ex.printStackTrace();
                                }
                                if (this.adapter != null && this.comicList != null) {
                                    if (this.libraryMode == CAT_ALL_COMICS && this.favoriteMode != 1) {
                                        final ComicLibraryAdapter adapter = (ComicLibraryAdapter) this.adapter;
                                        adapter.refreshComics();
                                        // When the refreshed list is empty the drawer count text
                                        // is cleared and noComicsLayout shown; otherwise the
                                        // layout is hidden.
                                        if (this.adapter.getItemCount() == 0) {
                                            handler.post(new ListUpdateTask(this, 8, ""));
                                            this.noComicsLayout.setVisibility(this.favoriteMode == 1 ? View.GONE : View.VISIBLE);
                                        } else this.noComicsLayout.setVisibility(View.GONE);
                                    } else {
                                        if (this.libraryMode == CAT_AUTHOR) {
                                            final AuthorAdapter adapter = (AuthorAdapter) this.adapter;
                                            // The author ranges are replaced wholesale from the
                                            // database before loadCategories regroups them.
                                            adapter.categoryRanges.clear();
                                            adapter.categoryRanges.addAll(KuroReaderApp.getInstance().database.getAuthorLinks(KuroReaderApp.getInstance().prefs.buildAuthorFilterQuery()));
                                            adapter.loadCategories();
                                            adapter.notifyItemChanged(adapter.visibleItems.size());
                                        } else {
                                            if (this.libraryMode == CAT_COLLECTION) {
                                                final CollectionListAdapter adapter = (CollectionListAdapter) this.adapter;
                                                adapter.reloadBooks();
                                                this.adapter.notifyDataSetChanged();
                                            } else {
                                                this.reloadFilter();
                                            }
                                        }
                                    }
                                    // For a category view outside favorites mode, every open
                                    // category overlay's grid adapter is notified as well.
                                    if (this.libraryMode != CAT_ALL_COMICS && this.favoriteMode != 1){
                                    final androidx.fragment.app.FragmentActivity activity = this.activity;
                                    if (activity != null){
                                    final androidx.fragment.app.FragmentManager fm1 = activity.getSupportFragmentManager();
                                    if (!fm1.getFragments().isEmpty()){
                                    final List<androidx.fragment.app.Fragment> fragments = fm1.getFragments();
                                    for (final androidx.fragment.app.Fragment fragment : fragments){
                                    if (fragment instanceof ComicCategoryExpandedFragment){
                                    final ComicGridAdapter catAdapter = ((ComicCategoryExpandedFragment) fragment).adapter;
                                    catAdapter.notifyItemChanged(catAdapter.comics.size());
                                    }
                                    }
                                    }
                                    }
                                    }
                                    // Empty-state views are updated last, after the data above has
                                    // changed.
                                    this.runOnUiThread();
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return super.onKeyShortcut(shortcut);
    }

    @Override
    public final void onMenuItemSelected(final int itemId) {
        // Any menu selection ends multi-select first.
        if (this.actionMode) this.setActionMode(false);
    }

    @Override
    public final void onReadyForInput() {
        // The drawer menu button is hidden when hasFlagsSet is true; the wide-layout check
        // follows.
        this.rootView.findViewById(R.id.menu_button).setVisibility(this.hasFlagsSet() ? View.GONE : View.VISIBLE);
        this.updateWideLayout();
    }

    /**
     * A Drive account was signed in (gdrive.sync.SignInCallback): the sync indicator and receiver
     * start as they do at launch.
     */
    public final void onAccountConnected() {
        this.initCloudService2();
    }

    /**
     * The Drive account was signed out (gdrive.sync.SignInClickListener): the sync indicator and
     * receiver go away.
     */
    public final void onAccountDisconnected() {
        this.hideSyncStatus();
    }

    /**
     * Destroys the sync receiver singleton if one exists and hides the sync indicator; a missing
     * activity or indicator view only skips the hiding.
     */
    public final void hideSyncStatus() {
        final CloudSyncReceiver instance = CloudSyncReceiver.sInstance;
        if (instance != null) instance.destroy2(this.activity);
        final Activity activity = this.activity;
        if (activity != null && activity.findViewById(R.id.sync_status) != null)
            this.activity.findViewById(R.id.sync_status).setVisibility(View.GONE);
    }

    /**
     * Opens the category overlay over the whole activity content. The books, title, type and texts
     * are set on the new fragment, and the source view's screen position and size go into its
     * arguments as startX, startY, startWidth and startHeight. It is added and put on the back
     * stack under the tag onKeyShortcut looks up, and returns early when a fragment with that tag
     * is already present.
     */
    public final synchronized void openCategoryExpanded(final View sourceView, final String title, final ArrayList<ComicBookData> books, final int mode, final String imagePath, final String description) {
        final androidx.fragment.app.FragmentManager fm = this.activity.getSupportFragmentManager();
        final androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        if (fm.findFragmentByTag("CategoryExpandedPredictive") != null) return;
        final ComicCategoryExpandedFragment catExpanded = new ComicCategoryExpandedFragment();
        catExpanded.series = title;
        catExpanded.comicList = books;
        catExpanded.categoryType = mode;
        catExpanded.subtitle = imagePath;
        catExpanded.description = description;
        // getLocationOnScreen fills x then y; a cell at (24, 610) sized 300 by 450 gives startX
        // 24, startY 610, startWidth 300 and startHeight 450.
        final int[] location = new int[2];
        sourceView.getLocationOnScreen(location);
        final int startX = location[0];
        final int startY = location[1];
        final int startWidth = sourceView.getWidth();
        final int startHeight = sourceView.getHeight();
        final Bundle bundle = new Bundle();
        bundle.putInt("startX", startX);
        bundle.putInt("startY", startY);
        bundle.putInt("startWidth", startWidth);
        bundle.putInt("startHeight", startHeight);
        catExpanded.setArguments(bundle);
        transaction.add(android.R.id.content, catExpanded, "CategoryExpandedPredictive");
        transaction.addToBackStack("CategoryExpandedPredictive");
        transaction.setReorderingAllowed(true);
        transaction.commit();
    }

    /**
     * Taps a view found under parent, or on the activity when parent is null, requesting focus on
     * it first; a missing view is ignored.
     */
    public final void clickMenuItem(final View parent, final int id) {
        final View target = parent != null ? parent.findViewById(id) : this.activity.findViewById(id);
        if (target != null) {
            target.requestFocus();
            target.performClick();
        }
    }

    /**
     * Enters or leaves multi-select in the all-comics view. It casts adapter to
     * ComicLibraryAdapter, so it may only run while that adapter is installed; reloadFilter calls
     * it before replacing the adapter. Every call rebinds the action-bar listeners, disables the
     * four bulk action buttons, clears the selection, resets the check state of attached rows and
     * refreshes empty views.
     */
    public final void setActionMode(final boolean enabled) {
        this.actionMode = enabled;
        this.rootView.findViewById(R.id.actionView).setVisibility(enabled ? View.VISIBLE : View.GONE);
        ((ExtendedViewPager) this.activity.findViewById(R.id.viewpager)).setLocked(enabled);
        ((ContentSlideView) this.activity.findViewById(R.id.slide_view)).setLocked(enabled);
        this.rootView.findViewById(R.id.menu_sel_all_action_mode).setOnClickListener(new LibraryClickListener(this, 4));
        this.rootView.findViewById(R.id.menu_sel_invert_action_mode).setOnClickListener(new LibraryClickListener(this, 9));
        final ComicLibraryAdapter comicAdapter = (ComicLibraryAdapter) this.adapter;
        comicAdapter.categoryFilter = new LibraryActionListener(this, 7);
        this.rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(false);
        this.rootView.findViewById(R.id.menu_delete_action_mode).setOnClickListener(new LibraryClickListener(this, 11));
        this.rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(false);
        this.rootView.findViewById(R.id.menu_collection_action_mode).setOnClickListener(new LibraryClickListener(this, 12));
        this.rootView.findViewById(R.id.menu_status_action_mode).setEnabled(false);
        this.rootView.findViewById(R.id.menu_status_action_mode).setOnClickListener(new LibraryClickListener(this, 13));
        final CircleButton btnFav = this.rootView.findViewById(R.id.menu_favorite_action_mode);
        btnFav.setEnabled(false);
        btnFav.setOnClickListener(new LibraryClickListener(this, 14));
        // In favorites mode the favorite action uses the remove tooltip and a filled icon;
        // otherwise the add tooltip and an outline.
        final boolean isFavorite = this.favoriteMode == 1;
        btnFav.setTooltip(isFavorite ? R.string.favorite_selected_remove : R.string.favorite_selected_add);
        btnFav.setIcon(isFavorite ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
        ((TextView) this.rootView.findViewById(R.id.selectionText)).setText(String.format(Locale.getDefault(), "%d/%d", comicAdapter.selectedComics.size(), comicAdapter.comics.size()));
        // Pull-to-refresh is toggled only when the preference enables it at all; with the
        // preference off it stays disabled.
        if (this.app.prefs.getBooleanPreference("library_pullrefresh", true))
            this.swipeRefresh.setEnabled(!enabled);
        if (enabled) {
            // Entering collapses the filter bar over 180 ms; leaving expands it again only outside
            // favorites mode and when the list has rows.
            ReaderUtils.collapseHeight(this.rootView.findViewById(R.id.filter_view), 180);
        } else if (!isFavorite && this.adapter.getItemCount() != 0)
            ReaderUtils.expandViewWithDuration(this.rootView.findViewById(R.id.filter_view), 180);
        this.rootView.findViewById(R.id.menu_close_action_mode).setOnClickListener(new LibraryClickListener(this, 15));
        final View resumeBtn = this.rootView.findViewById(R.id.resume_read_button);
        // The resume card hides while selecting and is re-evaluated by updateResumeCard on exit.
        if (enabled) resumeBtn.setVisibility(View.GONE);
        else this.updateResumeCard();
        final LinearLayoutCompat bottomNav = this.rootView.findViewById(R.id.bottom_navigation);
        if (enabled) {
            // On entry the bottom bar is first shifted down by its height plus 16dp, then animated
            // back to translation 0 so it slides up; on exit it animates down by the same
            // distance. A 56dp bar at density 3 moves 168 + 48 = 216px.
            bottomNav.setY(bottomNav.getY() + bottomNav.getHeight() + Utils.dpToPixelsFor(this.getContext(), 16));
            bottomNav.animate().translationY(0.0F).setListener(new VisibilityAnimatorListener(bottomNav, 4)).start();
        }
        if (!enabled) {
            bottomNav.animate().translationY((float) (Utils.dpToPixelsFor(this.getContext(), 16) + bottomNav.getHeight())).setListener(new VisibilityAnimatorListener(bottomNav, 5)).start();
        }
        // The selection is cleared on both entry and exit, and attached rows are rebound to show
        // or hide their check state from comicAdapter.settings.owner.actionMode.
        comicAdapter.selectedComics.clear();
        final RecyclerView recyclerView = comicAdapter.recyclerView;
        if (recyclerView != null) {
            final androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                final int first = layoutManager.getChildCount();
                for (int i = 0; i < first; ++i) {
                    final View child = layoutManager.getChildAt(i);
                    if (child != null) {
                        final ComicItemViewHolder holder = (ComicItemViewHolder) comicAdapter.recyclerView.getChildViewHolder(child);
                        if (holder != null) {
                            holder.bindCheckable(comicAdapter.settings.owner.actionMode, false);
                        }
                    }
                }
            }
        }
        this.runOnUiThread();
    }

    /**
     * Builds the author view: columns from computeColumnCount unless in list mode, a new
     * AuthorAdapter fed with the library or only its favorites, categories loaded before the
     * adapter is attached, and a LibraryHolder callback set afterwards.
     */
    public final void initAuthorList() {
        this.setTitleResource(R.string.comic_title_author);
        this.filterStatusNone.setVisibility(View.GONE);
        this.comicList.setHasFixedSize(true);
        int columns;
        if (this.categoryListMode == MODE_GRID_EXPANDED || this.categoryListMode == MODE_GRID) columns = this.computeColumnCount(this.categoryListMode);
        else columns = 1;
        this.comicList.setLayoutManager(new GridLayoutManager(this.activity, Math.max(1, columns)));
        this.adapter = new AuthorAdapter(this.activity);
        this.adapter.setHasStableIds(true);
        final AuthorAdapter adapter = (AuthorAdapter) this.adapter;
        // In favorites mode the adapter's own list is cleared and refilled with favorite books;
        // otherwise it takes the list getComicBooks returns. The year and series views follow the
        // same pattern.
        if (this.favoriteMode == 1) {
            adapter.comics.clear();
            final ArrayList<ComicBookData> books = KuroReaderApp.getInstance().getComicBooks();
            final int size = books.size();
            for (int i = 0; i < size; ++i) {
                final ComicBookData book = books.get(i);
                if (book.favorite) adapter.comics.add(book);
            }
        } else {
            adapter.comics = KuroReaderApp.getInstance().getComicBooks();
        }
        adapter.loadCategories();
        this.comicList.setAdapter(this.adapter);
        ((AuthorAdapter) this.adapter).pageCallback = new LibraryHolder(this);
        this.runOnUiThread();
    }

    /**
     * Builds the flat folder view used when tree navigation is off. Books are grouped by directory
     * path into ChapterGroups named after the last path segment, sorted with the adapter's sorter
     * and copied into both seriesGroups and visibleGroups under their locks; the layout manager,
     * adapter and a refresh are then posted to mainHandler in that order.
     */
    public final void initSeriesFolderTree() {
        this.setTitleResource(R.string.comic_title_folder);
        final View filterStatusNone = this.filterStatusNone;
        if (filterStatusNone != null) {
            filterStatusNone.post(new app.runnables.IntRunnable(8, 7, filterStatusNone));
        }
        this.comicList.setHasFixedSize(true);
        this.adapter = new SeriesAdapter(this.activity);
        this.adapter.setHasStableIds(true);
        final SeriesAdapter adapter = (SeriesAdapter) this.adapter;
        adapter.dataSource = new ComicHolder(this);
        final boolean isFav = this.favoriteMode == 1;
        adapter.visibleGroups.clear();
        if (isFav) {
            adapter.comics.clear();
            ArrayList<ComicBookData> comicBooks = KuroReaderApp.getInstance().getComicBooks();
            for (int bookI = 0, listSize = comicBooks.size(); bookI < listSize; ++bookI) {
                ComicBookData data = comicBooks.get(bookI);
                if (data.favorite) adapter.comics.add(data);
            }
        } else {
            adapter.comics = KuroReaderApp.getInstance().getComicBooks();
        }
        // LinkedHashMap keeps directories in the order their first book appears; the sort below
        // then decides the final order.
        LinkedHashMap<String, ArrayList<ComicBookData>> dirMap = new LinkedHashMap<>();
        for (ComicBookData book : (ArrayList<ComicBookData>) adapter.comics) {
            String dirPath = book.filepath;
            ArrayList<ComicBookData> bookList = dirMap.get(dirPath);
            if (bookList == null) {
                bookList = new ArrayList<>();
                dirMap.put(dirPath, bookList);
            }
            bookList.add(book);
        }
        ArrayList<ChapterGroup> groupList = new ArrayList<>(dirMap.size());
        for (Map.Entry<String, ArrayList<ComicBookData>> dirEntry : dirMap.entrySet()) {
            String path = dirEntry.getKey();
            // Character 47 is '/', so '/books/Bleach' is named 'Bleach' and a path without a
            // separator is used whole.
            int lastSeparator = path.lastIndexOf(47);
            String dirName;
            if (lastSeparator >= 0) dirName = path.substring(lastSeparator + 1);
            else dirName = path;
            groupList.add(new ChapterGroup(dirName, dirEntry.getValue()));
        }
        // Sorting happens before either list is filled, so both hold the same sorted groups.
        Collections.sort(groupList, adapter.sorter);
        synchronized (adapter.seriesGroups) {
            adapter.seriesGroups.clear();
            adapter.seriesGroups.addAll(groupList);
        }
        synchronized (adapter.visibleGroups) {
            adapter.visibleGroups.clear();
            adapter.visibleGroups.addAll(groupList);
        }

        final int libMode = ConnectionType.fromCode(this.categoryListMode);
        // Index 0 or 1, either grid, gets computed columns, which computeColumnCount never returns
        // below 1; index 2, the list, gets one column; any other value installs no layout manager.
        if (libMode == 0 || libMode == 1) {
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity, this.computeColumnCount(this.categoryListMode));
            this.mainHandler.post(new ListUpdateTask(this, 6, gridLayoutManager));
        } else if (libMode == 2) {
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity, 1);
            this.mainHandler.post(new ListUpdateTask(this, 6, gridLayoutManager));
        }
        this.adapter.setHasStableIds(true);
        // Posted after the layout-manager task, so the new manager is in place when the adapter
        // attaches.
        this.mainHandler.post(new ListUpdateTask(this, 7, this.adapter));
        this.mainHandler.post(new RefreshRunnable(this, 1));
    }


    /**
     * Builds the tree folder view. One header per enabled configured folder forms the root level,
     * and each book directory not already known gets its own header that goes only into
     * allFolders; each header's progress counts the books whose filepath equals its path, and each
     * book becomes a ComicItem carrying its header's index.
     */
    public final void initFolderTree() {
        if (this.filterStatusNone != null) this.filterStatusNone.post(new app.runnables.IntRunnable(8, 7, this.filterStatusNone));
        this.comicList.setHasFixedSize(true);
        this.adapter = new FolderAdapter(this.activity);
        this.adapter.setHasStableIds(true);
        final FolderAdapter folderAdapter = (FolderAdapter) this.adapter;
        folderAdapter.holderRef = new LibraryHolder(this);
        final boolean isFav = this.favoriteMode == 1;
        folderAdapter.visibleFolders.clear();
        folderAdapter.allFolders.clear();
        if (isFav) {
            folderAdapter.comics.clear();
            final ArrayList<ComicBookData> comicBooks = KuroReaderApp.getInstance().getComicBooks();
            for (int bookI = 0, listSize = comicBooks.size(); bookI < listSize; ++bookI) {
                final ComicBookData data = comicBooks.get(bookI);
                if (data.favorite) folderAdapter.comics.add(data);
            }
        } else {
            folderAdapter.comics = KuroReaderApp.getInstance().getComicBooks();
        }
        final HashMap<String, HeaderItem> folderMap = new HashMap<>();
        final ArrayList<HeaderItem> folders = new ArrayList<>();
        final ArrayList<HeaderItem> rootFolders = new ArrayList<>();
        final ArrayList<ComicItem> folderComics = new ArrayList<>();
        final ArrayList<ComicRecord> folderRecords = AppStateHolder.createFolderList();
        int folderI = 0;
        for (int folderCount = folderRecords.size(); folderI < folderCount; ++folderI) {
            final ComicRecord record = folderRecords.get(folderI);
            // Disabled folders get no header; their books end up under headers created from their
            // own directories in the loop below.
            if (!record.enabled) continue;
            HeaderItem headerItem = new HeaderItem();
            // Index is the 1-based creation order, set before sorting, so it links ComicItems to
            // their header but does not match sorted positions.
            headerItem.index = folders.size() + 1;
            headerItem.progress = 0;
            headerItem.path = Utils.getFileName(record.folder);
            headerItem.label = record.folder;
            folders.add(headerItem);
            rootFolders.add(headerItem);
            folderMap.put(headerItem.label, headerItem);
        }
        for (final ComicBookData book : folderAdapter.comics) {
            String dirPath = book.filepath;
            HeaderItem folder = folderMap.get(dirPath);
            // Example: root /a enabled, books in /a and /a/x give /a progress 1 with index 1, plus
            // a new header /a/x with progress 1 and index 2 that appears only in allFolders.
            if (folder == null) {
                folder = new HeaderItem();
                folder.index = folders.size() + 1;
                folder.progress = 0;
                folder.path = Utils.getFileName(dirPath);
                folder.label = dirPath;
                folders.add(folder);
                folderMap.put(dirPath, folder);
            }
            folder.progress++;
            ComicItem item = new ComicItem();
            item.index = folder.index;
            item.comicBook = book;
            folderComics.add(item);
        }
        final SortComparator sorter = new SortComparator(1);
        Collections.sort(rootFolders, sorter);
        Collections.sort(folders, sorter);
        folderAdapter.allFolders = folders;
        folderAdapter.visibleFolders = rootFolders;
        folderAdapter.folderBooks = folderComics;
        // pending starts as a separate copy of the root level, so adding to or removing from one
        // list leaves the other as it is.
        folderAdapter.pending = new ArrayList<>(rootFolders);

        final int columns;
        if (this.categoryListMode == MODE_GRID_EXPANDED || this.categoryListMode == MODE_GRID) columns = this.computeColumnCount(this.categoryListMode);
        else columns = 1;
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity, Math.max(1, columns));
        this.mainHandler.post(new ListUpdateTask(this, 6, gridLayoutManager));
        this.adapter.setHasStableIds(true);
        this.mainHandler.post(new ListUpdateTask(this, 7, this.adapter));
        this.setTitleResource(R.string.comic_title_folder);
        this.mainHandler.post(new RefreshRunnable(this, 0));
    }

    /**
     * Columns for the expanded-grid and grid modes. With relative sizing the base width, 290dp
     * expanded or 150dp grid, is scaled by the view's display-size percentage and divided into the
     * list width in dp; otherwise the saved portrait or landscape count applies, defaults 3 and 6.
     * A 411dp list at 100% gives 1 expanded or 2 grid columns; at 80% the expanded base is 232dp,
     * still 1.
     */
    public final int computeColumnCount(int mode) {
        if (mode == MODE_LIST) return 1;

        // All comics and categories have separate relative-size switches, display-size preferences
        // and fallback column keys.
        boolean useDisplaySize = (this.libraryMode == CAT_ALL_COMICS)
                ? app.prefs.getBooleanPreference("use_relative_column_size", true)
                : app.prefs.getBooleanPreference("lib_cat_use_relative_column_size", true);

        if (useDisplaySize) {
            DisplayMetrics metrics = Utils.getDisplayMetricsSafe(this.activity);
            if (metrics != null) {
                int columnDp = (mode == MODE_GRID_EXPANDED) ? 290 : (mode == MODE_GRID) ? 150 : 0;

                int displaySize = (this.libraryMode == CAT_ALL_COMICS)
                        ? KuroReaderApp.getInstance().prefs.getLibraryGridDisplaySize()
                        : ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("library_cat_grid_display_size", 100);

                columnDp = columnDp * displaySize / 100;

                // Before the first layout the list width is 0, so the display width in pixels is
                // divided instead.
                int listWidth = this.comicList.getWidth();
                if (listWidth == 0) listWidth = metrics.widthPixels;

                // max(1, ...) garante que nunca será 0
                return Math.max(1, (int) ((float) listWidth / metrics.density / (float) columnDp));
            }
        }

        // Fallback para configurações portrait/landscape
        if (this.libraryMode == CAT_ALL_COMICS) {
            return Math.max(1, Utils.isLandscape(this.activity)
                    ? ((SharedPreferences) app.prefs.preferences).getInt("landscape_column_size", 6)
                    : ((SharedPreferences) app.prefs.preferences).getInt("portrait_column_size", 3));
        } else {
            return Math.max(1, Utils.isLandscape(this.activity)
                    ? ((SharedPreferences) app.prefs.preferences).getInt("lib_cat_landscape_column_size", 6)
                    : ((SharedPreferences) app.prefs.preferences).getInt("lib_cat_portrait_column_size", 3));
        }
    }

    /**
     * Columns for the plain grid from a 140dp base scaled by getLibraryGridDisplaySize, reduced by
     * 20dp unless hasFlagsSet. Both branches use that same percentage and differ only in the
     * relative-size switch and fallback keys. A 360dp list at 100% gives 360/120 = 3, or 360/140 =
     * 2 with hasFlagsSet.
     */
    public final int computeAutoColumnCount() {
        if (this.libraryMode == CAT_ALL_COMICS) {
            if (app.prefs.getBooleanPreference("use_relative_column_size", true)) {
                DisplayMetrics metrics = Utils.getDisplayMetricsSafe(this.activity);
                if (metrics != null) {
                    int columnSize = 140 * app.prefs.getLibraryGridDisplaySize() / 100;
                    int listWidth = this.comicList.getWidth();
                    if (listWidth == 0) listWidth = metrics.widthPixels;
                    final int columnCount;
                    if (hasFlagsSet()) columnCount = (int) ((float) listWidth / metrics.density / (float) columnSize);
                    else columnCount = (int) ((float) listWidth / metrics.density / (float) (columnSize - 20));
                    return Math.max(1, columnCount);
                }
            }
            return Math.max(1, Utils.isLandscape(this.activity) ? ((SharedPreferences) app.prefs.preferences).getInt("landscape_column_size", 6) : ((SharedPreferences) app.prefs.preferences).getInt("portrait_column_size", 3));
        } else {
            if (app.prefs.getBooleanPreference("lib_cat_use_relative_column_size", true)) {
                DisplayMetrics metrics = Utils.getDisplayMetricsSafe(this.activity);
                if (metrics != null) {
                    int columnSize = 140 * app.prefs.getLibraryGridDisplaySize() / 100;
                    int listWidth = this.comicList.getWidth();
                    if (listWidth == 0) listWidth = metrics.widthPixels;
                    final int columnCount;
                    if (hasFlagsSet()) columnCount = (int) ((float) listWidth / metrics.density / (float) columnSize);
                    else columnCount = (int) ((float) listWidth / metrics.density / (float) (columnSize - 20));
                    return Math.max(1, columnCount);
                }
            }
            return Math.max(1, Utils.isLandscape(this.activity)
                    ? ((SharedPreferences) app.prefs.preferences).getInt("lib_cat_landscape_column_size", 6)
                    : ((SharedPreferences) app.prefs.preferences).getInt("lib_cat_portrait_column_size", 3));
        }
    }

    /**
     * Hides the soft keyboard for the filter field's window; without a filter field nothing
     * happens.
     */
    public final void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) this.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (this.filterText != null) imm.hideSoftInputFromWindow(this.filterText.getWindowToken(), 0);
        }
    }

    /**
     * Shows the sync indicator and registers the sync receiver when a Google account is signed in,
     * rootView exists and no receiver singleton exists yet. On an exception it logs and retries at
     * once, up to 4 more times, so at most 5 attempts per run; a successful start resets the
     * counter.
     */
    public final synchronized void initCloudService2() {
        try {
            if (GoogleSignIn.getLastSignedInAccount(this.activity) != null && this.rootView != null && CloudSyncReceiver.sInstance == null) {
                this.rootView.findViewById(R.id.sync_status).setVisibility(View.VISIBLE);
                CloudSyncReceiver.register(this.activity);
                this.cloudInitRetries = 0;
            }
        }
        catch (Exception ex) {
            KuroReaderApp.getInstance().broadcastLog("LibraryFlexFragment -> initCloudService() : " + ex.getMessage());
            ex.printStackTrace();
            if (this.cloudInitRetries < 4) {
                ++this.cloudInitRetries;
                this.initCloudService2();
            }
        }
    }

    /**
     * In selection mode a pull only cancels the spinner; otherwise it opens SyncDialog with code 1
     * under the tag lib_update_dialog. The spinner is stopped right away in both cases.
     */
    public final void onSwipeRefresh() {
        if (this.actionMode) {
            this.swipeRefresh.setRefreshing(false);
        }
        else {
            SyncDialog.newInstance(1).show(this.requireActivity().getSupportFragmentManager(), "lib_update_dialog");
            this.swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Shows the continue-reading card for the most recently read book when the per-view preference
     * allows it, and sets the list padding to match. It finds the book itself, while
     * bindResumeCard takes one from the caller.
     */
    public final void updateResumeCard() {
        if (this.rootView != null) {
            final View resumeBtn = this.rootView.findViewById(R.id.resume_read_button);
            if (resumeBtn != null) {
                boolean isEnabled;
                if (this.libraryMode == CAT_ALL_COMICS)
                    isEnabled = this.app.prefs.getBooleanPreference("main_book_list_show_continue", true);
                else
                    isEnabled = this.app.prefs.getBooleanPreference("categories_show_continue", true);
                if (isEnabled) {
                    ComicBookData lastHistoryBook = null;
                    if (this.app.getComicBooks() != null && !this.app.getComicBooks().isEmpty()) {
                        for (final ComicBookData book : this.app.getComicBooks()) {
                            // The <= comparison lets a later book with an equal lastRead win the
                            // tie.
                            if (lastHistoryBook == null || lastHistoryBook.lastRead <= book.lastRead) {
                                lastHistoryBook = book;
                            }
                        }
                        // A top lastRead of 0 means no book has been read, so no card is shown.
                        if (lastHistoryBook != null && lastHistoryBook.lastRead == 0L) {
                            lastHistoryBook = null;
                        }
                    }
                    if (lastHistoryBook != null) {
                        resumeBtn.setClipToOutline(true);
                        ((TextView) this.rootView.findViewById(R.id.comic_resume_title)).setText(Utils.buildComicTitle(lastHistoryBook));
                        ((ProgressBar) this.rootView.findViewById(R.id.resumeProgressBar)).setProgress(lastHistoryBook.numPages == 0 ? 0 : lastHistoryBook.savedPage * 100 / lastHistoryBook.numPages);
                        final int columnSize = Utils.dpToPixelsFor(this.activity, 40);
                        final ThumbnailTask request = PoolThumbnailRequest.createParams(PoolThumbnailRequest.createThumbnailConfig(this.activity));
                        request.setComic(lastHistoryBook);
                        request.width = columnSize;
                        // The cover is requested 40dp wide and 1.5 times as high, 120 by 180px at
                        // density 3.
                        request.height = (int) ((float) columnSize * 1.5F);
                        request.pageSource = new CoverLoadTarget(this, (ImageView) this.rootView.findViewById(R.id.coverImageView), 0);
                        request.createRequest().enqueue();
                        // Tapping the card opens that book through ComicOpenClickListener code 0.
                        resumeBtn.setOnClickListener(new ComicOpenClickListener(this, lastHistoryBook, 0));
                    } else isEnabled = false;
                }
                // Bottom padding follows the card: 0dp when it is hidden, 92dp when it is shown.
                if (!isEnabled) {
                    resumeBtn.setVisibility(View.GONE);
                    this.comicList.setPadding(Utils.dpToPixelsFor(this.activity, 3), Utils.dpToPixelsFor(this.activity, 10), Utils.dpToPixelsFor(this.activity, 3), Utils.dpToPixelsFor(this.activity, 0));
                } else {
                    resumeBtn.setClipToOutline(true);
                    resumeBtn.setVisibility(View.VISIBLE);
                    this.comicList.setPadding(Utils.dpToPixelsFor(this.activity, 3), Utils.dpToPixelsFor(this.activity, 10), Utils.dpToPixelsFor(this.activity, 3), Utils.dpToPixelsFor(this.activity, 92));
                }
            }
        }
    }

    /**
     * Fills the second menu host with the library drawer: the six category buttons share
     * menuClickListener, the current one is checked through its fromCode index into idArray, and
     * the book-count text is posted. Returns early when there is no second menu view.
     */
    public final void setupDrawer() {
        final ViewGroup secondMenuHost = this.getSecondMenuView();
        if (secondMenuHost == null) return;
        secondMenuHost.removeAllViews();
        LayoutInflater.from(this.getContext()).inflate(R.layout.drawer_library, secondMenuHost);
        // Order must follow the fromCode indices, the same order as reloadFilter's switch: all,
        // author, year, series, folder, collection.
        final int[] idArray = {R.id.menu_all_comics, R.id.menu_author, R.id.menu_year, R.id.menu_series, R.id.menu_folder, R.id.menu_collection};
        for (int id : idArray) {
            final View view = secondMenuHost.findViewById(id);
            if (view != null) view.setOnClickListener(this.menuClickListener);
        }
        final IconButton button = secondMenuHost.findViewById(idArray[ConnectionType.fromCode(this.libraryMode)]);
        if (button != null) button.setChecked(true);
        // The plural form is chosen from the count and the count is also passed as text for the
        // format.
        final String quantityStr = this.getHostActivity().getResources().getQuantityString(R.plurals.book_count, this.app.getComicBooks().size(), new Object[]{"" + this.app.getComicBooks().size()});
        final ListUpdateTask task = new ListUpdateTask(this, 8, quantityStr);
        this.mainHandler.post(task);
        final LibraryClickListener menuClick = new LibraryClickListener(this, 7);
        secondMenuHost.findViewById(R.id.library_options).setOnClickListener(menuClick);
        secondMenuHost.findViewById(R.id.library_add_folder).setOnClickListener(menuClick);
        // The refresh button is looked up on the activity and must exist there.
        this.requireActivity().findViewById(R.id.btn_refresh_library).setOnClickListener(new LibraryClickListener(this, 8));
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fragment lifecycle runs onActivityCreated after onViewCreated, so rootView is set by the
        // time cloud sync is checked.
        this.initCloudService2();
    }

    /**
     * Same card as updateResumeCard but for a given book; null hides the card and drops the bottom
     * padding as when the preference is off.
     */
    public final void bindResumeCard(final ComicBookData info) {
        final View resumeBtn = this.rootView.findViewById(R.id.resume_read_button);
        if (resumeBtn != null) {
            boolean isEnabled;
            if (this.libraryMode == CAT_ALL_COMICS) isEnabled = this.app.prefs.getBooleanPreference("main_book_list_show_continue", true);
            else isEnabled = this.app.prefs.getBooleanPreference("categories_show_continue", true);
            if (isEnabled) {
                if (info != null) {
                    resumeBtn.setClipToOutline(true);
                    ((TextView) this.rootView.findViewById(R.id.comic_resume_title)).setText(Utils.buildComicTitle(info));
                    ((ProgressBar) this.rootView.findViewById(R.id.resumeProgressBar)).setProgress(info.numPages == 0 ? 0 : info.savedPage * 100 / info.numPages);
                    final int columnSize = Utils.dpToPixelsFor(this.activity, 40);
                    final ThumbnailTask request = PoolThumbnailRequest.createParams(PoolThumbnailRequest.createThumbnailConfig(this.activity));
                    request.setComic(info);
                    request.width = columnSize;
                    request.height = (int) ((float) columnSize * 1.5F);
                    request.pageSource = new CoverLoadTarget(this, (ImageView) this.rootView.findViewById(R.id.coverImageView), 1);
                    request.createRequest().enqueue();
                    resumeBtn.setOnClickListener(new ComicOpenClickListener(this, info, 1));
                } else isEnabled = false;
            }
            if (!isEnabled) {
                resumeBtn.setVisibility(View.GONE);
                this.comicList.setPadding(Utils.dpToPixelsFor(this.activity, 3), Utils.dpToPixelsFor(this.activity, 10), Utils.dpToPixelsFor(this.activity, 3), Utils.dpToPixelsFor(this.activity, 0));
            } else {
                resumeBtn.setClipToOutline(true);
                resumeBtn.setVisibility(View.VISIBLE);
                this.comicList.setPadding(Utils.dpToPixelsFor(this.activity, 3), Utils.dpToPixelsFor(this.activity, 10), Utils.dpToPixelsFor(this.activity, 3), Utils.dpToPixelsFor(this.activity, 92));
            }
        }
    }

    public final void setTitleResource(final int stringRes) {
        // Posted to mainHandler, so the title update runs on the main thread whichever thread
        // calls this.
        final UiUpdateTask task = new UiUpdateTask(this, stringRes, 0);
        this.mainHandler.post(task);
    }

    /**
     * Rebuilds the whole library view for libraryMode: leaves selection, replaces the filter bar,
     * rereads list modes, creates a fresh adapter and layout manager for that view in the switch,
     * then refreshes the resume card, slide view and drawer checks. Runs from onViewCreated,
     * onResume after a folder change, view-switch shortcuts and F5 in most views.
     */
    public final void reloadFilter() {
        // Must run before this.adapter is replaced, because setActionMode casts the current
        // adapter to ComicLibraryAdapter.
        if (this.actionMode) this.setActionMode(false);
        final FrameLayout filterContainer = this.rootView.findViewById(R.id.filter_view);
        filterContainer.removeAllViews();
        filterContainer.setVisibility(View.VISIBLE);
        // List modes come from saved settings each time, so a mode saved by a shortcut or overlay
        // applies on the next rebuild.
        this.categoryListMode = AppSettings.getCategoryListMode();
        this.mainListMode = AppSettings.getMainBookListMode();
        this.rootView.findViewById(R.id.no_collections).setVisibility(View.GONE);
        final CircleButton btnFav = this.rootView.findViewById(R.id.menu_favorite);
        btnFav.setVisibility(View.VISIBLE);
        btnFav.setIcon(1 == this.favoriteMode ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
        if (this.libraryMode == CAT_ALL_COMICS) {
            this.filterView = LayoutInflater.from(this.activity).inflate(R.layout.filter_main_library, filterContainer, true);
            final Spinner filterMenu = this.filterView.findViewById(R.id.status_spinner);
            final View btnSettings = (CircleButton) this.filterView.findViewById(R.id.filter_button);
            btnSettings.setOnClickListener(new ActionClickListener(this, btnSettings, filterMenu, 5));
            this.filterView.findViewById(R.id.setup_categories).setOnClickListener(new LibraryClickListener(this, 3));
            this.updateListModeButton();
        } else if (this.libraryMode == CAT_AUTHOR) {
            this.filterView = LayoutInflater.from(this.activity).inflate(R.layout.filter_authors, filterContainer, true);
            final int[] ids = new int[]{R.id.filter_writer, R.id.filter_penciller, R.id.filter_inker, R.id.filter_colorist, R.id.filter_letterer, R.id.filter_cover, R.id.filter_editor, R.id.filter_all};
            try {
                final ArrayList<AuthorFilter> tempFilterState = this.app.prefs.getAuthorFilters();
                final AuthorFilter[] contributors = new AuthorFilter[]{AuthorFilter.WRITER, AuthorFilter.PENCILLER, AuthorFilter.INKER, AuthorFilter.COLORIST, AuthorFilter.LETTERER, AuthorFilter.COVER_ARTIST, AuthorFilter.EDITOR, AuthorFilter.UNKNOWN};
                // ids and contributors are parallel arrays of 8; each chip starts checked when the
                // saved filters contain AuthorFilter.fromCode of its index, and any exception
                // leaves the rest of the chips as inflated.
                for (int i = 0; i < 8; ++i) {
                    final Chip chip = this.filterView.findViewById(ids[i]);
                    chip.setOnCheckedChangeListener(new ContributorFilterListener(this, ids, tempFilterState, contributors));
                    chip.setChecked(tempFilterState.contains(AuthorFilter.fromCode(i)));
                }
            }
            catch (Exception ignored) {
            }
            final CircleButton btnSettings = this.filterView.findViewById(R.id.filter_button);
            btnSettings.setOnClickListener(new LibraryToolbarClickListener(this, btnSettings, 1));
        } else if (this.libraryMode == CAT_COLLECTION) {
            // Collections ignore favorites: the mode resets to 0 and the favorite button and
            // no-favorites view are hidden.
            this.favoriteMode = 0;
            this.rootView.findViewById(R.id.no_favorites).setVisibility(View.GONE);
            this.rootView.findViewById(R.id.menu_favorite).setVisibility(View.GONE);
            this.filterView = LayoutInflater.from(this.activity).inflate(R.layout.filter_collections, filterContainer, true);
            this.filterView.findViewById(R.id.filter_create_collection).setOnClickListener(new LibraryClickListener(this, 5));
            final CircleButton btnSettings = this.filterView.findViewById(R.id.filter_button);
            // With hasFlagsSet the collection filter button gets no listener.
            if (!this.hasFlagsSet()) {
                btnSettings.setOnClickListener(new LibraryToolbarClickListener(this, btnSettings, 2));
            }
        } else if (this.libraryMode == CAT_SERIES) {
            this.filterView = LayoutInflater.from(this.activity).inflate(R.layout.filter_series, filterContainer, true);
        } else if (this.libraryMode == CAT_YEAR) {
            this.filterView = LayoutInflater.from(this.activity).inflate(R.layout.filter_series, filterContainer, true);
        } else if (this.libraryMode == CAT_FOLDER) {
            this.filterView = LayoutInflater.from(this.activity).inflate(R.layout.filter_folders, filterContainer, true);
            final CircleButton navButton = this.filterView.findViewById(R.id.navigation_mode);
            if (navButton != null) {
                if (KuroReaderApp.getInstance().prefs.getBooleanPreference("tree_navigation", true)) {
                    navButton.setIcon(R.drawable.ic_folder_outline);
                } else {
                    navButton.setIcon(R.drawable.ic_folder_outline_off);
                }
                navButton.setOnClickListener(new LibraryToolbarClickListener(this, navButton, 3));
            }
        } else {
            this.filterView = null;
        }
        // Every inflated bar is expected to contain filter_text_view; its watcher is attached once
        // per rebuild to the new field.
        if (this.filterView != null) {
            (this.filterText = this.filterView.findViewById(R.id.filter_text_view)).addTextChangedListener(new MultiTextWatcher(2, this));
        }
        // Each category bar's setup_categories button gets listener code 6 and the list-mode icon,
        // while the all-comics bar used code 3 above.
        if (this.libraryMode != CAT_ALL_COMICS && this.filterView != null) {
            this.filterView.findViewById(R.id.setup_categories).setOnClickListener(new LibraryClickListener(this, 6));
            this.updateListModeButton();
        }
        if (this.libraryMode == CAT_SERIES || this.libraryMode == CAT_YEAR || this.libraryMode == CAT_FOLDER) {
            if (this.filterView != null) {
                final CircleButton btnSettings = this.filterView.findViewById(R.id.filter_button);
                btnSettings.setOnClickListener(new LibraryToolbarClickListener(this, btnSettings, 4));
            }
        }
        if (this.comicList != null)
            this.comicList.post(new app.runnables.IntRunnable(0, 7, this.comicList));
        if (this.swipeRefresh != null) this.swipeRefresh.setEnabled(this.app.prefs.getBooleanPreference("library_pullrefresh", true));
        // The switch uses the fromCode index of libraryMode: 0 all comics, 1 author, 2 year, 3
        // series, 4 folder, 5 collection.
        switch (ConnectionType.fromCode(this.libraryMode)) {
            case 0:
                this.setTitleResource(R.string.comic_title_all);
                this.comicList.setHasFixedSize(true);
                final int listMode = ConnectionType.fromCode(this.mainListMode);
                int columns = 1;
                // List mode, index 2, keeps one column.
                if (listMode == 0) columns = this.computeAutoColumnCount();
                else if (listMode == 1) columns = this.computeColumnCount(this.mainListMode);
                this.comicList.setLayoutManager(new GridLayoutManager(this.activity, columns));
                this.adapter = new ComicLibraryAdapter(this.activity);
                this.adapter.setHasStableIds(true);
                final ComicLibraryAdapter comicAdapter = (ComicLibraryAdapter) this.adapter;
                // favoritesOnly is set before filterComics runs and its result becomes the
                // adapter's list.
                comicAdapter.favoritesOnly = 1 == this.favoriteMode;
                comicAdapter.comics = comicAdapter.filterComics();
                this.comicList.setAdapter(this.adapter);
                final FilterSpinnerAdapter spinnerAdapter = new FilterSpinnerAdapter(this.activity, LibraryFilter.values());
                final Spinner filterMenu = this.rootView.findViewById(R.id.status_spinner);
                filterMenu.setAdapter(spinnerAdapter);
                // Restores the saved reading filter, default position 1; the spinner is disabled
                // in favorites mode.
                filterMenu.setSelection(((SharedPreferences) this.app.prefs.preferences).getInt("lib_reading_filter", 1));
                filterMenu.setEnabled(this.favoriteMode != 1);
                filterMenu.setOnItemSelectedListener(new ReadingFilterSelectionListener(this, filterMenu));
                ((ComicLibraryAdapter) this.adapter).settings = new FragmentHolder(this);
                this.runOnUiThread();
                break;
            case 1:
                this.initAuthorList();
                break;
            case 2:
                this.setTitleResource(R.string.comic_title_year);
                this.filterStatusNone.setVisibility(View.GONE);
                this.comicList.setHasFixedSize(true);
                int numberOfColumns = 1;
                if (this.categoryListMode == MODE_GRID_EXPANDED || this.categoryListMode == MODE_GRID)
                    numberOfColumns = this.computeColumnCount(this.categoryListMode);
                this.comicList.setLayoutManager(new GridLayoutManager(this.activity, Math.max(1, numberOfColumns)));
                this.adapter = new YearAdapter(this.activity);
                this.adapter.setHasStableIds(true);
                final YearAdapter yearAdapter = (YearAdapter) this.adapter;
                if (this.favoriteMode == 1) {
                    yearAdapter.comics.clear();
                    final ArrayList<ComicBookData> books = KuroReaderApp.getInstance().getComicBooks();
                    for (int bookI = 0, listSize = books.size(); bookI < listSize; ++bookI) {
                        final ComicBookData book = books.get(bookI);
                        if (book.favorite) yearAdapter.comics.add(book);
                    }
                } else {
                    yearAdapter.comics = KuroReaderApp.getInstance().getComicBooks();
                }
                final ArrayList<Integer> yearItems = new ArrayList<>();
                for (final ComicBookData comicItem : yearAdapter.comics) {
                    // A book's year comes from its metadata when positive, else from its own year
                    // field; duplicates are skipped with contains.
                    if (comicItem.metadata.getYear() > 0) {
                        if (!yearItems.contains(comicItem.metadata.getYear()))
                            yearItems.add(comicItem.metadata.getYear());
                    } else if (!yearItems.contains(comicItem.year))
                        yearItems.add(comicItem.year);
                }
                Collections.sort(yearItems);
                // Reversed order still puts year 0 first: [0, 1999, 2005] becomes [1999, 2005, 0]
                // by moving index 0 to the end, then [0, 2005, 1999]; remove(0) removes by index,
                // not by value.
                if (KuroReaderApp.getInstance().prefs.getBooleanPreference("categories_reverse_sorting", false) && !yearItems.isEmpty()) {
                    if (yearItems.contains(0)) {
                        yearItems.add(yearItems.get(0));
                        yearItems.remove(0);
                    }
                    Collections.reverse(yearItems);
                }
                // yearItems and years are set to the same list instance.
                yearAdapter.yearItems = yearItems;
                yearAdapter.years = yearItems;
                this.comicList.setAdapter(this.adapter);
                ((YearAdapter) this.adapter).categoryFilter = new FragmentHolder(this);
                this.runOnUiThread();
                break;
            case 3:
                this.setTitleResource(R.string.comic_title_serie);
                this.filterStatusNone.setVisibility(View.GONE);
                this.comicList.setHasFixedSize(true);
                int optimalColumns = 1;
                if (this.categoryListMode == MODE_GRID_EXPANDED || this.categoryListMode == MODE_GRID) optimalColumns = this.computeColumnCount(this.categoryListMode);
                this.comicList.setLayoutManager(new GridLayoutManager(this.activity, Math.max(1, optimalColumns)));
                this.adapter = new SeriesAdapter2(this.activity);
                this.adapter.setHasStableIds(true);
                final SeriesAdapter2 seriesAdapter = (SeriesAdapter2) this.adapter;
                if (this.favoriteMode == 1) {
                    seriesAdapter.comics.clear();
                    final ArrayList<ComicBookData> seriesBooks = KuroReaderApp.getInstance().getComicBooks();
                    for (int bookI = 0, listSize = seriesBooks.size(); bookI < listSize; ++bookI) {
                        final ComicBookData book = seriesBooks.get(bookI);
                        if (book.favorite) seriesAdapter.comics.add(book);
                    }
                } else seriesAdapter.comics = KuroReaderApp.getInstance().getComicBooks();
                seriesAdapter.loadSeries();
                this.comicList.setAdapter(this.adapter);
                ((SeriesAdapter2) this.adapter).categoryFilter = new ComicHolder(this);
                this.runOnUiThread();
                break;
            case 4:
                if (this.filterStatusNone != null) this.filterStatusNone.post(new app.runnables.IntRunnable(8, 7, this.filterStatusNone));
                // Tree navigation on builds the nested FolderAdapter view, off builds the flat
                // SeriesAdapter grouping.
                if (KuroReaderApp.getInstance().prefs.getBooleanPreference("tree_navigation", true)) this.initFolderTree();
                else this.initSeriesFolderTree();
                break;
            case 5:
                this.setTitleResource(R.string.library_collection_title);
                this.filterStatusNone.setVisibility(View.GONE);
                this.comicList.setHasFixedSize(true);
                // CollectionListAdapter takes the fragment itself; its selection holder is
                // BookSelection code 9.
                this.adapter = new CollectionListAdapter(this, this.activity);
                this.adapter.setHasStableIds(true);
                final CollectionListAdapter collectionAdapter = (CollectionListAdapter) this.adapter;
                collectionAdapter.selectionHolder = new BookSelection(9, this);
                int cols = 1;
                if (this.categoryListMode == MODE_GRID_EXPANDED || this.categoryListMode == MODE_GRID) cols = this.computeColumnCount(this.categoryListMode);
                this.comicList.setLayoutManager(new GridLayoutManager(this.activity, Math.max(1, cols)));
                this.comicList.setAdapter(this.adapter);
                this.runOnUiThread();
                break;
        }
        // After any view is built, the resume card is refreshed, the slide view dismissed unless
        // hasFlagsSet, and every drawer button unchecked before the current one is checked.
        this.updateResumeCard();
        if (!this.hasFlagsSet()) this.dismissSlideView();
        final int[] idArray = {R.id.menu_all_comics, R.id.menu_author, R.id.menu_year, R.id.menu_series, R.id.menu_folder, R.id.menu_collection};
        final View secondMenuHost = this.getSecondMenuView();
        if (secondMenuHost != null) {
            for (int id : idArray) {
                if (secondMenuHost.findViewById(id) != null) {
                    ((IconButton) secondMenuHost.findViewById(id)).setChecked(false);
                }
            }
            if (secondMenuHost.findViewById(idArray[ConnectionType.fromCode(this.libraryMode)]) != null) {
                ((IconButton) secondMenuHost.findViewById(idArray[ConnectionType.fromCode(this.libraryMode)])).setChecked(true);
            }
        }
    }

    /**
     * Copies changed fields from info into the matching book in the all-comics list, matched with
     * equals, and redraws only that row; other views and books not in the list are ignored.
     */
    public final void refreshComicData(final ComicBookData info) {
        if (this.adapter != null && this.libraryMode == CAT_ALL_COMICS) {
            final ComicLibraryAdapter adapter = (ComicLibraryAdapter) this.adapter;
            final int pos = adapter.comics.indexOf(info);
            if (pos == -1) return;
            ComicBookData dataInfo = adapter.comics.get(pos);
            if (dataInfo != null) {
                dataInfo.updateFrom(info);
                adapter.notifyItemChanged(pos);
            }
        }
    }
}
