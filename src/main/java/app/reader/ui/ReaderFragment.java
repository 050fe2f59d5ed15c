package app.reader.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.ArrayList;

import app.adapter.RollAdapter;
import app.archive.BaseArchive;
import app.cover.ImageTarget;
import app.decode.LoadTask;
import app.decode.WorkerHandlerThread;
import app.files.FileManager;
import app.folder.FileHeader;
import app.folder.StorageProvider;
import app.library2.LibraryMode;
import app.library3.ChapterList;
import app.library3.FileNameParser;
import app.pager.PageSlider;
import app.prefs.AppSettings;
import app.reader.util.TaggedDispatcher;
import app.reader2.ReaderBaseFragment;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.PageViewHolder;
import app.util.ConnectionFactory;
import app.history.DeleteLoginAction;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.webtoon.InfiniteScrollView;

/**
 * The reader of ModularReaderActivity (ViewerActivity hosts app.reader.ui2.NewReaderFragment).
 * The comic named in the arguments is opened on a worker by ComicOpenTask kind 0; once its pages
 * are listed, onArchiveReady binds them (ReaderInitTask 3), builds the thumbnail roll and its
 * bottom sheet (ReaderInitTask 4) and marks the splash pending (ReaderInitTask 2). Pages are shown
 * by ViewerPageAdapter kind 0 in comicPager (view modes 1 left-to-right, 2 right-to-left, 3
 * vertical) or in the webtoon strip (mode 4).
 *
 * currentPage is 1-based and counts spreads while doublePage is set, single pages otherwise; the
 * roll always counts single pages (getCurrentPageIndex, scrollToPage).
 */
public class ReaderFragment extends ReaderBaseFragment {
    public Context context;
    public FragmentManager fragmentManager;
    public AppSettings settings;
    public LibraryMode readerMode;
    public File currentFile;
    public FileHeader fileHeader;
    public ComicBookData currentComic;
    public BaseArchive pageSource;
    public DeleteLoginAction pageHistory;
    public ChapterList chapterList = new ChapterList();
    public String title;
    public String subtitle;
    public int currentPage = 1;
    /** 1 left-to-right, 2 right-to-left, 3 vertical pages, 4 webtoon strip. */
    public int viewMode = 1;
    /** The pager's orientation: 0 horizontal, 1 vertical. */
    public int orientation = 0;
    public boolean doublePage = false;
    public boolean loaded = false;
    public boolean attached = false;
    public boolean hasLibraryData = false;
    public boolean preferMetadataTitle = false;
    public boolean pendingFullscreen = false;
    public boolean pendingSplashFade = false;
    public boolean mappingInProgress = false;
    public boolean trackingTouch = false;
    public boolean transitionBusy = false;
    public boolean fullscreen = false;
    /** Position of this comic (or file) in the app's comic list (or file list); -1 outside one. */
    public int basePage = -1;
    public int screenWidth = 0;
    public int scrollSensitivity = 1;
    public int originalFlingSlop = -1;
    public ComicBookData nextComic = null;
    public ComicBookData prevComic = null;
    public FileHeader nextFile = null;
    public FileHeader prevFile = null;
    public ViewPager2 comicPager;
    public InfiniteScrollView webtoonView;
    public ViewerPageAdapter pageAdapter;
    public RecyclerView thumbnailList;
    public RollAdapter thumbnailAdapter;
    public ViewGroup topBar;
    public ViewGroup bottomLayout;
    public ViewGroup preloadLayout;
    public View bottomSheet;
    public SeekBar seekBar;
    public TextView progressText;
    /** Told the reader's state once pages are bound (1); unset unless a plugin bar installs one. */
    public PageSlider pageSlider;
    public Object coverTarget = null;
    public ImageView coverView = null;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Runnable fullscreenTask = () -> setFullscreen(true);
    public final WorkerHandlerThread decodeThread = new WorkerHandlerThread(1);
    public final WorkerHandlerThread mappingThread = new WorkerHandlerThread(0);

    public static ReaderFragment newInstance(FileHeader fileHeader, LibraryMode libraryMode) {
        ReaderFragment fragment = new ReaderFragment();
        Bundle args = new Bundle();
        args.putSerializable("reader_mode", libraryMode);
        args.putParcelable("file_header", fileHeader);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.decodeThread.isAlive()) this.decodeThread.start();
        if (!this.mappingThread.isAlive()) this.mappingThread.start();
        this.context = this.readerActivity;
        this.fragmentManager = this.readerActivity.getSupportFragmentManager();
        this.settings = new AppSettings(this.readerActivity);
        Bundle args = getArguments();
        if (args == null || !readArguments(args)) {
            Toast.makeText(this.readerActivity, "Internal APP Error: no data received. Please try again", Toast.LENGTH_SHORT).show();
            this.readerActivity.finish();
            return;
        }
        loadReadingDirection();
        this.orientation = this.viewMode == 3 ? 1 : 0;
        this.preferMetadataTitle = this.settings.getBooleanPreference("use_metadata_title", true);
        this.pendingFullscreen = this.settings.getBooleanPreference("auto_fullscreen", false);
        if (this.settings.getBooleanPreference("disable_reading_progress", false)) {
            this.currentPage = 1;
        }
        if (this.currentComic != null && this.hasLibraryData) {
            this.title = this.preferMetadataTitle && this.currentComic.metadata != null && this.currentComic.metadata.getTitle() != null
                    ? this.currentComic.metadata.getTitle() : Utils.buildComicTitle(this.currentComic);
            this.subtitle = this.currentComic.filepath;
        } else if (this.fileHeader != null) {
            this.title = Utils.buildChapterTitle(FileNameParser.parse(this.fileHeader.filename), this.fileHeader.toFile());
            this.subtitle = this.fileHeader.path;
        } else if (this.currentFile != null) {
            this.title = Utils.buildChapterTitle(FileNameParser.parse(this.currentFile.getName()), this.currentFile);
            this.subtitle = this.currentFile.getAbsolutePath();
        }
        if (savedInstanceState != null) {
            this.fullscreen = savedInstanceState.getBoolean("fullscreen");
        }
        new ComicOpenTask(0, this).execute(new Boolean[0]);
    }

    /**
     * Resolves what to open from the arguments written by ModularReaderActivity and newInstance,
     * with the saved page and the neighbours in the app's comic or file list. False when nothing
     * can be opened.
     */
    public final boolean readArguments(Bundle args) {
        KuroReaderApp app = KuroReaderApp.getInstance();
        this.readerMode = (LibraryMode) args.getSerializable("reader_mode");
        if (this.readerMode == LibraryMode.MODE_LIBRARY || this.readerMode == LibraryMode.MODE_RECENT_LIB) {
            ComicBookData received = (ComicBookData) args.getParcelable("comic_data");
            if (received == null) return false;
            app.ensureLoaded();
            int pos = app.comicBooks.indexOf(received);
            this.currentComic = pos != -1 ? app.comicBooks.get(pos) : app.database.getComic(received.id);
            if (this.currentComic == null) return false;
            this.hasLibraryData = true;
            this.currentPage = Math.max(1, this.currentComic.savedPage);
            // With reset_reading on, a finished book starts again at page 1.
            if (this.settings.getBooleanPreference("reset_reading", false) && this.currentPage == this.currentComic.numPages) {
                this.currentPage = 1;
            }
            if (app.filteredList != null) {
                this.basePage = app.selectedIndex;
                if (this.basePage == -1) {
                    this.basePage = app.filteredList.indexOf(this.currentComic);
                    app.selectedIndex = this.basePage;
                }
                if (this.basePage != -1) {
                    if (this.basePage > 0) this.prevComic = app.filteredList.get(this.basePage - 1);
                    if (this.basePage < app.filteredList.size() - 1) this.nextComic = app.filteredList.get(this.basePage + 1);
                }
            }
            return true;
        }
        if (this.readerMode == LibraryMode.MODE_FILE_INTENT) {
            this.currentFile = (File) args.getSerializable("handler");
            if (this.currentFile == null) return false;
            restoreSavedPage(this.currentFile.getAbsolutePath());
            return true;
        }
        if (this.readerMode == LibraryMode.MODE_FILE || this.readerMode == LibraryMode.MODE_RECENT_FILE
                || this.readerMode == LibraryMode.MODE_FOLDER) {
            this.fileHeader = (FileHeader) args.getParcelable("file_header");
            if (this.fileHeader == null) return false;
            // Source types 4 and 5 were copied by the activity into its temporary file first.
            int source = ConnectionFactory.toSourceType(this.fileHeader.provider);
            if (this.readerActivity.usingTempCopy && this.readerActivity.filePath != null) {
                this.currentFile = new File(this.readerActivity.filePath);
            } else if (source == 1) {
                this.currentFile = this.fileHeader.toFile();
            }
            if (this.readerMode == LibraryMode.MODE_FOLDER) return true;
            restoreSavedPage(this.fileHeader.path);
            if (this.readerMode == LibraryMode.MODE_FILE) {
                if (app.pendingItems == null) {
                    recoverFileList();
                } else {
                    resolveFileNeighbours();
                }
            }
            return true;
        }
        return false;
    }

    /** A comic of the library, or else the history entry of the file, gives the page to reopen at. */
    public final void restoreSavedPage(String path) {
        KuroReaderApp app = KuroReaderApp.getInstance();
        ComicBookData data = app.database.getComicByPath(path);
        if (data != null) {
            this.currentComic = data;
            this.hasLibraryData = true;
        } else {
            data = app.database.getRecentByPath(path);
            this.currentComic = data;
        }
        if (data != null) {
            this.currentPage = Math.max(1, data.savedPage);
        }
    }

    /**
     * The neighbours of fileHeader in the app's file list (bookIndex is its position there, -1
     * until looked up).
     */
    public final void resolveFileNeighbours() {
        KuroReaderApp app = KuroReaderApp.getInstance();
        ArrayList<FileHeader> files = app.pendingItems;
        if (files == null || this.fileHeader == null) return;
        this.basePage = app.bookIndex;
        if (this.basePage == -1) {
            this.basePage = files.indexOf(this.fileHeader);
            app.bookIndex = this.basePage;
        }
        this.prevFile = null;
        this.nextFile = null;
        if (this.basePage != -1) {
            if (this.basePage > 0) this.prevFile = files.get(this.basePage - 1);
            if (this.basePage < files.size() - 1) this.nextFile = files.get(this.basePage + 1);
        }
        updateNavButtons();
    }

    /**
     * After the app was killed the file list is gone: it is listed again from the last provider
     * path the file manager saved ("KEY(login):path"), on a ReaderTask (kind 0), which then
     * resolves the neighbours through runnables.UiRunnable kind 12.
     */
    public final void recoverFileList() {
        String lastPath = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("last_provider_path", null);
        if (lastPath == null || lastPath.isEmpty()) return;
        try {
            FileManager fileManager = new FileManager(this.readerActivity);
            fileManager.addDefaultProviders();
            fileManager.openPath(lastPath);
            if (fileManager.comicInfo == null) return;
            fileManager.path = FileHeader.fromPath(lastPath.substring(lastPath.indexOf(":") + 1), true);
            new ReaderTask(this, 0, fileManager).start();
        } catch (Exception e) {
            e.printStackTrace();
            KuroReaderApp.getInstance().broadcastLog("ReaderFragment -> recoverFileList() : " + e.getMessage());
        }
    }

    /**
     * "remember_reading_direction" picks where the view mode is kept: 0 keeps the current one, 2
     * the series, 3 the book, any other value the global "reader_orientation".
     */
    public final void loadReadingDirection() {
        int treatment = Integer.parseInt(((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("remember_reading_direction", "1"));
        if (treatment == 0) return;
        if (treatment == 2 && this.currentComic != null && this.hasLibraryData) {
            app.library3.SerieData serie = KuroReaderApp.getInstance().database.getSerie(this.currentComic.serieId);
            if (serie != null) {
                this.viewMode = ConnectionFactory.toReadingDirection(serie.readingDirection);
            }
            return;
        }
        if (treatment == 3 && this.currentComic != null) {
            this.viewMode = ConnectionFactory.toReadingDirection(this.currentComic.readingDirection);
            return;
        }
        this.viewMode = ConnectionFactory.toReadingDirection(((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_orientation", 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reader_fragment_frame, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.attached = true;
        this.comicPager = (ViewPager2) view.findViewById(R.id.comicPager);
        this.webtoonView = (InfiniteScrollView) view.findViewById(R.id.webtoonView);
        this.topBar = (ViewGroup) this.readerActivity.findViewById(R.id.top_bar);
        this.bottomLayout = (ViewGroup) this.readerActivity.findViewById(R.id.bottom_layout);
        this.bottomSheet = this.readerActivity.findViewById(R.id.content_roll_view);
        this.preloadLayout = (ViewGroup) this.readerActivity.findViewById(R.id.preload_comic);
        this.seekBar = (SeekBar) this.bottomLayout.findViewById(R.id.seek_progress);
        this.progressText = (TextView) this.bottomLayout.findViewById(R.id.progress_text);
        ((TextView) this.topBar.findViewById(R.id.title)).setText(this.title);
        ((TextView) this.topBar.findViewById(R.id.subtitle)).setText(this.subtitle);
        this.topBar.findViewById(R.id.back_button).setOnClickListener(new ReaderClickListener(this, 0));
        this.bottomLayout.findViewById(R.id.content_btn).setOnClickListener(new ReaderClickListener(this, 1));
        this.bottomLayout.findViewById(R.id.btn_next_comic).setOnClickListener(new ReaderClickListener(this, 2));
        this.bottomLayout.findViewById(R.id.btn_prev_comic).setOnClickListener(new ReaderClickListener(this, 3));
        this.bottomLayout.findViewById(R.id.action_previous_page).setOnClickListener(new ReaderClickListener(this, 4));
        this.bottomLayout.findViewById(R.id.action_next_page).setOnClickListener(new ReaderClickListener(this, 5));
        this.comicPager.setVisibility(this.viewMode == 4 ? View.GONE : View.VISIBLE);
        this.webtoonView.setVisibility(this.viewMode == 4 ? View.VISIBLE : View.GONE);
        updateNavButtons();
        // The roll and the control bar are sized once the screen width is known.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, view, 0));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("fullscreen", this.fullscreen);
    }

    /**
     * Runs on the UI thread once the archive has listed its pages: the pages are bound, the roll
     * is built and the splash goes as soon as the host is ready too.
     */
    public final void onArchiveReady() {
        if (!this.attached) return;
        new ReaderInitTask(this, 3).run();
        this.mainHandler.post(new ReaderInitTask(this, 4));
        this.mainHandler.post(new ReaderInitTask(this, 2));
    }

    @Override
    public void onReady() {
        showSplashState();
    }

    /**
     * The splash is gone and the pages show: the page counter is brought up to date and, with
     * auto_fullscreen on, the controls hide after "fullscreen_timeout" seconds (0 to 20, 2 by
     * default).
     */
    public final void showSplashState() {
        if (!this.attached || this.pageSource == null) return;
        updatePageText();
        if (this.pendingFullscreen) {
            int timeout = Math.max(0, Math.min(20, ((SharedPreferences) this.settings.preferences).getInt("fullscreen_timeout", 2)));
            this.mainHandler.removeCallbacks(this.fullscreenTask);
            this.mainHandler.postDelayed(this.fullscreenTask, timeout * 1000L);
        }
    }

    public final void updateNavButtons() {
        if (this.bottomLayout == null) return;
        boolean fileList = this.fileHeader != null;
        this.bottomLayout.findViewById(R.id.btn_next_comic).setEnabled(fileList ? this.nextFile != null : this.nextComic != null);
        this.bottomLayout.findViewById(R.id.btn_prev_comic).setEnabled(fileList ? this.prevFile != null : this.prevComic != null);
    }

    /** The unit count: spreads in double-page mode, pages otherwise. */
    public final int getUnitCount() {
        if (this.pageSource == null) return 0;
        return this.doublePage ? this.pageSource.getSpreadCount() : this.pageSource.getPageCount();
    }

    /** The page count of the webtoon strip (ActivityHolder kind 11 passes it to the strip). */
    public final int getPageCount() {
        return this.pageSource == null ? 0 : this.pageSource.getPageCount();
    }

    /** The 1-based single page of a 1-based unit (a spread in double-page mode shows its pair). */
    public final int toPageNumber(int unit) {
        if (!this.doublePage || this.pageSource == null) return unit;
        return Math.max(0, this.pageSource.findSpreadForPage(unit - 1)) + 1;
    }

    /** The 1-based single page shown now. */
    public final int getCurrentPageIndex() {
        return toPageNumber(this.currentPage);
    }

    public final boolean isRightToLeft() {
        return this.viewMode == 2;
    }

    public final String computeCacheKey() {
        if (this.fileHeader != null) return Utils.MD5(this.fileHeader.path);
        if (this.currentFile != null) return Utils.MD5(this.currentFile.getAbsolutePath());
        if (this.currentComic != null) return Utils.MD5(this.currentComic.getFile().getAbsolutePath());
        return null;
    }

    public final String getErrorMessage(int resId) {
        return this.readerActivity.getString(resId);
    }

    /** Moves the reader to a 1-based unit; fromScroll means the views are already there. */
    public final void setPage(int page, boolean smooth, boolean fromScroll) {
        if (this.pageSource == null || page < 1 || page > getUnitCount()) return;
        this.currentPage = page;
        this.pageSource.setCurrentPage(page);
        if (!fromScroll) {
            if (this.viewMode == 4) {
                this.webtoonView.resetToIndex(toPageNumber(page) - 1);
            } else {
                this.comicPager.setCurrentItem(page - 1, smooth);
            }
        }
        if (!this.trackingTouch) {
            this.seekBar.setProgress(page - 1);
        }
        updatePageText();
        saveReadingProgress(page);
    }

    /** Turns delta units in reading order, stopping at the first and last page. */
    public final void turnPage(int delta) {
        int target = this.currentPage + delta;
        if (this.pageSource == null || target < 1 || target > getUnitCount()) return;
        boolean animate = !((SharedPreferences) this.settings.preferences).getString("page_sliding_transition", "1").equals("0");
        setPage(target, animate, false);
        updatePageIndicator(target, true);
    }

    /** Brings the roll to the page of a 1-based unit. */
    public final void updatePageIndicator(int page, boolean smooth) {
        scrollToPage(toPageNumber(page), smooth);
    }

    public final void updatePageText() {
        if (this.progressText == null || this.pageSource == null) return;
        String shown = String.valueOf(getCurrentPageIndex());
        int count = this.pageSource.getPageCount();
        // Right-to-left puts the total first.
        this.progressText.setText(isRightToLeft() ? count + " / " + shown : shown + " / " + count);
    }

    /** Scrolls the thumbnail roll to a 1-based single page and marks it selected. */
    public final void scrollToPage(int page, boolean smooth) {
        RecyclerView roll = this.thumbnailList;
        if (roll == null || this.thumbnailAdapter == null) return;
        int index = Math.max(0, page - 1);
        if (smooth) {
            roll.smoothScrollToPosition(index);
        } else {
            roll.scrollToPosition(index);
        }
        RecyclerView.ViewHolder previous = roll.findViewHolderForAdapterPosition(this.thumbnailAdapter.currentPage);
        RecyclerView.ViewHolder selected = roll.findViewHolderForAdapterPosition(index);
        this.thumbnailAdapter.currentPage = index;
        if (previous instanceof PageViewHolder) ((PageViewHolder) previous).container.setSelected(false);
        if (selected instanceof PageViewHolder) ((PageViewHolder) selected).container.setSelected(true);
    }

    /**
     * Saves the page reached: in the library row for a library comic, and in the history for
     * every comic; a folder is only kept in memory.
     */
    public final void saveReadingProgress(int page) {
        if (this.pageSource == null || this.pageAdapter == null || this.pageAdapter.getItemCount() == 0) return;
        if (this.readerMode == LibraryMode.MODE_FOLDER) return;
        page = toPageNumber(page);
        KuroReaderApp app = KuroReaderApp.getInstance();
        if (this.hasLibraryData) {
            this.currentComic.maxPage = Math.max(page, this.currentComic.maxPage);
            this.currentComic.savedPage = page;
            this.currentComic.lastRead = System.currentTimeMillis() / 1000L;
            app.database.updateReadingProgress(this.currentComic.id, this.currentComic.serieId, page, this.currentComic.maxPage);
            app.updateComicBook(this.currentComic);
        }
        if (this.currentComic == null) {
            ComicBookData history = new ComicBookData();
            String name = this.fileHeader != null ? this.fileHeader.filename : this.currentFile.getName();
            FileNameParser parsed = FileNameParser.parse(name);
            history.COMPILED_NAME = parsed.title;
            history.FILENAME = name;
            history.filepath = this.fileHeader != null ? this.fileHeader.path : this.currentFile.getAbsolutePath();
            history.fileSize = this.pageSource.fileSize;
            history.numPages = this.pageSource.getPageCount();
            history.cover = Utils.getCoverFile(history.filepath).getAbsolutePath();
            this.currentComic = history;
        }
        this.currentComic.savedPage = page;
        String key = this.fileHeader != null ? this.fileHeader.path
                : this.currentFile != null ? this.currentFile.getAbsolutePath() : this.currentComic.filepath;
        long recentId = app.database.saveRecent(this.currentComic, key, page, this.hasLibraryData ? this.currentComic.id : 0);
        if (!this.hasLibraryData) {
            ComicBookData stored = app.database.getRecent((int) recentId);
            if (stored != null) this.currentComic = stored;
        }
    }

    /**
     * Lays the pager and roll out again for the current view mode, unit count and direction, and
     * shows the current page.
     */
    public final void refreshPager() {
        if (this.pageSource == null || this.pageAdapter == null) return;
        int direction = isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
        this.seekBar.setMax(Math.max(0, getUnitCount() - 1));
        this.seekBar.setLayoutDirection(direction);
        this.comicPager.setLayoutDirection(direction);
        this.orientation = this.viewMode == 3 ? 1 : 0;
        this.comicPager.setOrientation(this.orientation);
        this.pageAdapter.notifyDataSetChanged();
        this.currentPage = Math.max(1, Math.min(this.currentPage, getUnitCount()));
        setPage(this.currentPage, false, false);
        updateNavButtons();
        if (this.thumbnailList != null) {
            this.thumbnailList.setLayoutDirection(direction);
            scrollToPage(getCurrentPageIndex(), false);
        }
    }

    public final void setWebtoonMode(boolean webtoon) {
        if (webtoon) {
            this.webtoonView.setVisibility(View.VISIBLE);
            this.comicPager.setVisibility(View.GONE);
            // The strip shows single pages only.
            this.doublePage = false;
            this.settings.savePageDisplayMode(1);
        } else {
            this.webtoonView.setVisibility(View.GONE);
            this.comicPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Spreads need the page mapping of the comic: without it the comic stays on single pages and
     * the mapping is built on mappingThread (its progress and end reach TaggedDispatcher, which
     * applies double-page mode again when done).
     */
    public final synchronized void setDoublePageMode(boolean enable, boolean alwaysDouble) {
        if (this.pageSource == null || this.pageAdapter == null || this.mappingInProgress || this.viewMode == 4) return;
        int page = getCurrentPageIndex();
        if (enable) {
            this.pageSource.setSpreadMode(true, alwaysDouble);
            if (this.pageSource.pageSpreads == null) {
                this.pageSource.setSpreadMode(false, false);
                this.doublePage = false;
                startPageMapping();
                return;
            }
            this.doublePage = true;
            // The same page stays in view: its spread becomes the current unit.
            this.currentPage = Math.max(0, this.pageSource.findSpreadIndex(page - 1)) + 1;
        } else {
            this.pageSource.setSpreadMode(false, false);
            this.doublePage = false;
            this.currentPage = page;
        }
        refreshPager();
    }

    public final void startPageMapping() {
        File readyDirectory = new File(this.readerActivity.getFilesDir().getAbsolutePath(), "info/ready/");
        if (!readyDirectory.exists()) readyDirectory.mkdirs();
        String name = computeCacheKey();
        if (name == null || new File(readyDirectory, name).exists() || this.mappingThread.handler == null) return;
        this.mappingInProgress = true;
        LoadTask task = LoadTask.create(this.pageSource, readyDirectory);
        task.path = name;
        task.progressListener = new TaggedDispatcher(10, this);
        Message message = Message.obtain();
        message.what = 3;
        message.obj = task;
        this.mappingThread.handler.sendMessage(message);
    }

    /** Hides (true) or shows (false) the top and bottom bars with a slide. */
    public final void setFullscreen(boolean enable) {
        this.mainHandler.removeCallbacks(this.fullscreenTask);
        if (this.topBar == null || this.fullscreen == enable) return;
        this.fullscreen = enable;
        View decor = this.readerActivity.getWindow().getDecorView();
        // 5894 hides the status and navigation bars (immersive sticky); 1792 lays out behind them.
        decor.setSystemUiVisibility(enable ? 5894 : 1792);
        TranslateAnimation top = enable
                ? new TranslateAnimation(0f, 0f, 0f, -this.topBar.getHeight())
                : new TranslateAnimation(0f, 0f, -this.topBar.getHeight(), 0f);
        TranslateAnimation bottom = enable
                ? new TranslateAnimation(0f, 0f, 0f, this.bottomLayout.getHeight())
                : new TranslateAnimation(0f, 0f, this.bottomLayout.getHeight(), 0f);
        top.setDuration(200L);
        bottom.setDuration(200L);
        top.setAnimationListener(new ReaderAnimationListener(this, enable ? 0 : 2));
        bottom.setAnimationListener(new ReaderAnimationListener(this, enable ? 1 : 3));
        this.topBar.startAnimation(top);
        this.bottomLayout.startAnimation(bottom);
    }

    /**
     * Sizes the parts that depend on the screen width: the roll is padded so its first and last
     * pages can sit in the middle, and the sheet's handle is taller with gesture navigation.
     */
    public final void applyControlBarLayout() {
        if (this.thumbnailList != null) {
            int padding = this.screenWidth / 2 - Utils.dpToPixelsFor(this.readerActivity, 50);
            this.thumbnailList.setPadding(padding, 0, padding, 0);
        }
        if (this.bottomSheet != null) {
            boolean gestureNavigation = Settings.Secure.getInt(this.readerActivity.getContentResolver(), "navigation_mode", 0) == 2;
            int step = Utils.dpToPixelsFor(this.readerActivity, 5);
            BottomSheetBehavior.from(this.bottomSheet).setPeekHeight(gestureNavigation ? step * 4 : step * 3);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!this.loaded) return;
        int mode = KuroReaderApp.getInstance().prefs.getPageDisplayMode();
        boolean pageMode = mode == 3 || mode == 4;
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean spreads = pageMode && (!KuroReaderApp.getInstance().prefs.isDoublePageLandscape() || landscape);
        if (spreads != this.doublePage) {
            setDoublePageMode(spreads, mode == 4);
        }
        this.comicPager.post(new ReaderInitTask(this, 1));
    }

    public final void openNextComic() {
        if (this.nextComic != null) {
            KuroReaderApp.getInstance().selectedIndex = this.basePage + 1;
            openComic(this.nextComic);
        } else if (this.nextFile != null) {
            KuroReaderApp.getInstance().bookIndex = this.basePage + 1;
            openFile(this.nextFile);
        }
    }

    public final void openPreviousComic() {
        if (this.prevComic != null) {
            KuroReaderApp.getInstance().selectedIndex = this.basePage - 1;
            openComic(this.prevComic);
        } else if (this.prevFile != null) {
            KuroReaderApp.getInstance().bookIndex = this.basePage - 1;
            openFile(this.prevFile);
        }
    }

    /** Replaces this reader by one for another library comic, behind the splash. */
    public final void openComic(ComicBookData comic) {
        if (this.transitionBusy || comic == null) return;
        this.transitionBusy = true;
        loadCoverFromComic(comic, (ImageView) this.readerActivity.findViewById(R.id.splash_cover), false);
        ((TextView) this.readerActivity.findViewById(R.id.splash_title)).setText(
                this.preferMetadataTitle && comic.metadata != null && comic.metadata.getTitle() != null
                        ? comic.metadata.getTitle() : Utils.buildComicTitle(comic));
        ReaderFragment reader = new ReaderFragment();
        Bundle args = new Bundle();
        args.putSerializable("reader_mode", LibraryMode.MODE_LIBRARY);
        args.putParcelable("comic_data", comic);
        reader.setArguments(args);
        showNext(reader);
    }

    /** Replaces this reader by one for another file of the list, behind the splash. */
    public final void openFile(FileHeader file) {
        if (this.transitionBusy || file == null) return;
        this.transitionBusy = true;
        loadCoverFromFile(file, (ImageView) this.readerActivity.findViewById(R.id.splash_cover), false);
        ((TextView) this.readerActivity.findViewById(R.id.splash_title)).setText(
                Utils.buildChapterTitle(FileNameParser.parse(file.filename), file.toFile()));
        showNext(newInstance(file, LibraryMode.MODE_FILE));
    }

    public final void showNext(ReaderFragment reader) {
        View splash = this.readerActivity.findViewById(R.id.comic_splash);
        splash.setAlpha(1f);
        splash.setVisibility(View.VISIBLE);
        KuroReaderApp.getInstance().sectionRegistry.clear();
        // No shared-element transition comes for the next comic, so it is ready at once.
        reader.ready = true;
        this.readerActivity.showFragment(reader);
    }

    public final void loadCoverFromComic(ComicBookData comic, ImageView view, boolean skipIfSame) {
        if (skipIfSame && view == this.coverView && comic.equals(this.coverTarget)) return;
        this.coverTarget = comic;
        this.coverView = view;
        clearCover(view);
        ThumbnailTask task = PoolThumbnailRequest.defaultParams();
        task.setComic(comic);
        task.width = Utils.dpToPixels(200);
        task.height = Utils.dpToPixels(300);
        task.pageSource = new ImageTarget(view, 2);
        task.createRequest().startWorker();
    }

    public final void loadCoverFromFile(FileHeader file, ImageView view, boolean skipIfSame) {
        if (skipIfSame && view == this.coverView && file.equals(this.coverTarget)) return;
        this.coverTarget = file;
        this.coverView = view;
        clearCover(view);
        ThumbnailTask task = PoolThumbnailRequest.defaultParams();
        task.loader = file;
        task.state = 1;
        task.width = Utils.dpToPixels(200);
        task.height = Utils.dpToPixels(300);
        task.pageSource = new ImageTarget(view, 2);
        task.createRequest().startWorker();
    }

    public static void clearCover(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }
        view.setImageBitmap(null);
    }

    /**
     * Keys: volume keys when "use_volume_keys" is on (swapped with "use_volume_keys_reverse"),
     * arrows and page keys in reading direction, Move Home/End for the first and last page.
     */
    @Override
    public boolean handleKey(KeyEvent event) {
        if (!this.loaded || event.getAction() != KeyEvent.ACTION_DOWN || !event.hasModifiers(0)) return false;
        int forward = isRightToLeft() ? -1 : 1;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (!this.settings.getBooleanPreference("use_volume_keys", false)) return false;
                boolean next = (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) != this.settings.getBooleanPreference("use_volume_keys_reverse", false);
                turnPage(next ? 1 : -1);
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_PAGE_UP:
                turnPage(-forward);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_SPACE:
                turnPage(forward);
                return true;
            case KeyEvent.KEYCODE_MOVE_HOME:
                setPage(1, false, false);
                updatePageIndicator(1, false);
                return true;
            case KeyEvent.KEYCODE_MOVE_END:
                setPage(getUnitCount(), false, false);
                updatePageIndicator(getUnitCount(), false);
                return true;
            default:
                return false;
        }
    }

    /** A mouse wheel turns the pages: down goes forward, up goes back. */
    @Override
    public boolean handleTouch(MotionEvent event) {
        if (!this.loaded || event.getAction() != MotionEvent.ACTION_SCROLL) return false;
        float scroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
        if (scroll == 0f) return false;
        turnPage(scroll < 0f ? 1 : -1);
        return true;
    }

    /** An open thumbnail sheet is closed first; otherwise the reader may close. */
    @Override
    public boolean handleBack() {
        if (this.bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(this.bottomSheet);
            if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        this.attached = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        this.mainHandler.removeCallbacksAndMessages(null);
        if (this.decodeThread.handler != null) {
            this.decodeThread.handler.removeCallbacksAndMessages(null);
        }
        this.decodeThread.quitSafely();
        this.mappingThread.quit();
        if (this.pageAdapter != null) {
            this.pageAdapter.detached = true;
        }
        try {
            if (this.comicPager != null) this.comicPager.setAdapter(null);
            if (this.thumbnailList != null) this.thumbnailList.setAdapter(null);
            this.pageAdapter = null;
            this.thumbnailAdapter = null;
            if (this.pageSource != null) this.pageSource.close();
        } catch (Exception e) {
            KuroReaderApp.getInstance().broadcastLog("ReaderFragment -> onDestroy() : " + e.getMessage());
        }
        super.onDestroy();
    }
}
