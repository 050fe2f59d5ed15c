/*
 * Runs the comic reader screen inside ViewerActivity. onCreate decides what to open from the
 * arguments bundle according to the reader mode (library or recent-library entry, recent file,
 * browsed file, file intent or folder), fixes the start page and the previous and next neighbours,
 * then starts a ComicOpenTask; onViewCreated binds the activity's bars, buttons, pager and
 * vertical list. Once the archive is open, onArchiveReady attaches one ViewerPageAdapter to the
 * ViewPager2 for reading directions 1 to 3, or to the vertical RecyclerView for direction 4. Every
 * page change goes through showPage, which moves the archive, chapter label, saved progress, seek
 * bar and page counter together, and saveProgress writes the position to the library database and
 * the recent list. Double-page spreads depend on a mapping built on mappingThread, and onDestroy
 * aborts downloads, stops both worker threads, detaches the adapters and closes the archive.
 */
package app.reader.ui2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RollAdapter;
import app.archive.BaseArchive;
import app.background.ActionHandler;
import app.codec.AccountUtil;
import app.comic.browser.ReaderMenuOverlay;
import app.comicinfo2.ComicInfo;
import app.cover.ImageTarget;
import app.database.LibraryDatabase;
import app.decode.DecodeHandler;
import app.decode.DismissHandler;
import app.decode.ImageHandler;
import app.decode.LoadTask;
import app.decode.WorkerHandlerThread;
import app.dialogs.ComicSaveDialog;
import app.files.ComicFiles;
import app.files.FileManager;
import app.folder.FileHeader;
import app.folder.StorageProvider;
import app.history.DeleteLoginAction;
import app.constraint.ConstraintSetBuilder;
import app.library2.LibraryMode;
import app.library2.LibraryUpdate;
import app.library3.ChapterKey;
import app.library3.ChapterList;
import app.library3.FileNameParser;
import app.library3.IdTimestamp;
import app.library3.SerieData;
import app.metadata.util.ConnectionType;
import app.offline.OfflineCache;
import app.offline.OfflineFile;
import app.permission.SafPermissionFragment;
import app.sections.SectionRegistry;
import app.prefs.AppSettings;
import app.reader.ReaderSettings;
import app.reader.ReaderUtils;
import app.reader.StorageInfo;
import app.reader.action.ReaderAction;
import app.reader.ui.ComicOpenTask;
import app.reader.ui.LayoutListener;
import app.reader.ui.ReaderTask;
import app.reader.ui.SeekBarListener;
import app.reader.ui.SlideAnimator;
import app.reader.ui.SplashProgressListener;
import app.reader.ui.ViewerPageAdapter;
import app.reader.ui3.AlertDialogFragment;
import app.recent.RecentFiles;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;
import app.tasks.BaseViewHolder;
import app.reader2.DownloadTask;
import androidx.recyclerview.widget.RecyclerView.ItemDecoration;
import app.thumbnail.ThumbnailTask;
import transform.TransformerType;
import app.ui.holder.PageViewHolder;
import app.ui4.AnimationStateListener;
import app.ui4.BookSelection;
import app.reader.ui3.DialogCallback;
import app.ui4.WorkerThread;
import app.util.ConnectionFactory;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.fragment.ComicContentFragment;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.ShapeableCoordinatorLayout;
import br.com.telbetix.leitor_manga.views.ShapeableLinearLayout;
import br.com.telbetix.leitor_manga.views.viewpager2.adapter.ReaderPageCallback;
import androidx.viewpager2.widget.ViewPager2;
import br.com.telbetix.leitor_manga.views.webtoon.WebtoonScalableView;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.MiniStatusBarView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Objects;
import app.widget.OverscrollDecor;
import app.ui4.ActionDispatcher;

/**
 * Views are mostly looked up on the hosting activity rather than on this fragment's own layout, so
 * the fragment assumes ViewerActivity's layout provides the top bar, control bar, splash and stub
 * views; onClick serves the back, contents, next, previous, undo and redo buttons.
 */
public class NewReaderFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Shared by every instance of the reader. applyScreenSettings creates it or swaps its
     * background, and onDestroy removes and clears it only while the activity is finishing or
     * changing configuration, so a reader replaced by another inside the same activity leaves the
     * overlay in place for the next one to reuse.
     */
    public static LinearLayout screenFilter;
    /**
     * Default control-bar sizes, computed in loadReaderPreferences before the stored preferences
     * are read and used as their fallbacks.
     */
    public int defaultPaddingVertical;
    public int defaultControlBarWidth;
    public ViewerActivity viewerActivity;
    public androidx.fragment.app.FragmentManager fragmentManager;
    public AppSettings settings;
    /**
     * Read from reader_controlbar_position. applyControlBarLayout handles the values 0 to 3 when
     * anchoring the bar; applyControlBarShape treats 0 as a full-width bar with only its top
     * corners rounded, and any other value as a floating bar with margins and all corners rounded.
     */
    public int controlBarPosition;
    public ReaderSettings readerSettings;
    public int controlBarWidth;
    /**
     * showPage, goToPage and refreshPages dereference this without a null check, so they need the
     * archive to be open before they run.
     */
    public BaseArchive archive;
    public int controlBarRound;
    /**
     * Saved state of the open book: a library entry, a recent-history row, or a blank record in
     * folder mode. saveProgress may fill it with a freshly built history record and then replace
     * it with the row reread from the database.
     */
    public ComicBookData comicData;
    public int controlBarPaddingVertical;
    public int controlBarPaddingHorizontal;
    public int controlBarMargin;
    public int pluginBarVisibility;
    public int selectionSliderVisibility;
    /**
     * Local file backing the book, when one exists. For source types 4 and 5 it points at the
     * offline copy, and onDestroy deletes that copy when it lies under the tmp_comic folder of the
     * storage path.
     */
    public File comicFile;
    public int navBarVisibility;
    /**
     * One-based page number. The pager is positioned at currentPage - 1, and onCreate clamps a
     * saved page of 0 up to 1.
     */
    public int currentPage;
    public int scrollPreviewVisibility;
    public String title;
    /**
     * Cancelled by setFullscreen, onDestroy and the remote branch of openFile, so a pending splash
     * step cannot run after the user toggles the controls or leaves.
     */
    public TaskHandle splashTask;
    public String fileName;
    public SlideAnimator slideAnimator;
    /**
     * Lazily filled by getFileHash; once set, later calls return it even if comicFile or
     * fileHeader change.
     */
    public String fileHash;
    public CircleButton nextButton;
    public CircleButton prevButton;
    public CircleButton redoButton;
    public CircleButton undoButton;
    public ViewGroup topBar;
    public ViewGroup bottomLayout;
    public ViewGroup preloadView;
    public SeekBar progressSeekBar;
    public TextView progressText;
    public ViewPager2 comicPager;
    /**
     * One adapter serves whichever view is active. onArchiveReady marks any previous adapter
     * detached and reports its items removed before creating a new one, and onDestroy does the
     * same before dropping it.
     */
    public ViewerPageAdapter pageAdapter;
    /**
     * Undo and redo stack of page jumps: goToPage pushes entries unless fromFileIntent is set, and
     * navigateHistory walks it.
     */
    public DeleteLoginAction pageHistory;
    public RecyclerView webtoonView;
    public WebtoonScalableView webtoonZoomView;
    /**
     * This class only clears it, in onDestroy; scrollToPage and refreshPages skip their
     * thumbnail-strip updates while it is null.
     */
    public RecyclerView rollView;
    public RollAdapter rollAdapter;
    /**
     * Chooses which branch of onCreate resolves the book; also gates the neighbour updates sent by
     * openComic and openFile.
     */
    public LibraryMode readerMode;
    /**
     * Kept so onDestroy can set the finished flag on its download task and stop a transfer that is
     * still running.
     */
    public OfflineCache offlineCache;
    public View rootView;
    /**
     * Provider, path, locator and uri of the book. When set, its path takes precedence over
     * comicFile for hashes and for the title.
     */
    public FileHeader fileHeader;
    public ConstraintLayout bottomBarConstraint;
    public ShapeableLinearLayout controlBar;
    public ShapeableLinearLayout contentRollView;
    public MiniStatusBarView miniStatusBar;
    /**
     * Created in onViewCreated; onArchiveReady, setWebtoonMode and showPage notify it of mode and
     * position changes, each after a null check.
     */
    public BookSelection bookSelection;
    public int defaultRound;
    public final int bottomLayoutId = R.id.bottom_layout;
    /**
     * Starts at 1, so updateScrollSensitivity leaves the pager untouched while the stored
     * sensitivity is also 1.
     */
    public int scrollSensitivity = 1;
    /**
     * -1 until updateScrollSensitivity first reads the pager's stored value; later changes scale
     * from this captured value.
     */
    public int originalFlingSlop = -1;
    public final String keyFullscreen = "fullscreen";
    public final String keyReady = "ready";
    /**
     * Neighbours in the filtered library list (comic data) or in the pending file list (file
     * headers); updateNavButtons enables the buttons from whichever pair useFileList selects.
     */
    public ComicBookData nextComicData = null;
    public ComicBookData prevComicData = null;
    public FileHeader prevFileHeader = null;
    public FileHeader nextFileHeader = null;
    public boolean fullscreen = false;
    /**
     * True only when the book was found in the library database. saveProgress then updates the
     * library row; otherwise it builds a history record from the archive.
     */
    public boolean hasLibraryData = false;
    /**
     * Set in MODE_FILE when the file was found in the pending file list, so navigation uses the
     * file-header neighbours.
     */
    public boolean useFileList = false;
    /**
     * Set by onArchiveReady and kept across recreation through onSaveInstanceState;
     * onConfigurationChanged does nothing until it is true.
     */
    public boolean readyFlag = false;
    /**
     * When true, goToPage stops recording jumps in pageHistory.
     */
    public boolean fromFileIntent = false;
    /**
     * Guards openComic and openFile so the splash and the next reader are set up once, even if
     * both are triggered repeatedly.
     */
    public boolean splashShown = false;
    /**
     * False only in folder mode; saveProgress then keeps the page in memory and writes nothing to
     * the database.
     */
    public boolean libraryMode = true;
    public boolean doublePageMode = false;
    public boolean overscrollGesture = true;
    public ChapterList chapterList = new ChapterList();
    /**
     * ViewPager2 orientation, 0 horizontal and 1 vertical, derived from readingDirection in
     * onCreate and refreshPages. setupPageScrollListener also reads it.
     */
    public int pageOrientation = 1;
    /**
     * Result of ConnectionFactory.toSourceType for the provider. 1 is resolved as a file path, 4
     * and 5 through OfflineFile copies.
     */
    public int sourceType = 1;
    /**
     * Index of the book in the filtered library list or the pending file list, or -1 when it is in
     * neither; neighbours and list updates depend on it.
     */
    public int listPosition = -1;
    /**
     * Values 1 to 3 use the paged ViewPager2 and 4 uses the vertical webtoon list; isRtl treats 2
     * as right-to-left.
     */
    public int readingDirection = 1;
    /**
     * 0 means the width is not known yet; applyControlBarShape then uses controlBarWidth without
     * clamping it.
     */
    public int availableWidth = 0;
    public boolean useMetadataTitle = false;
    /**
     * Runs the stub's SlideAnimator; onDestroy removes that callback so it cannot fire after the
     * fragment is gone.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by startPageMapping; while true, setDoublePageMode ignores every call.
     */
    public boolean mappingInProgress = false;
    /**
     * markReady sets readyToShow and fades the splash at once if pendingSplashFade was already
     * set, so the fade happens whichever of the two flags is set second.
     */
    public boolean readyToShow = false;
    public boolean pendingSplashFade = false;
    // Last cover load, used to skip reloading the same cover
    public FileHeader cachedFileHeader = null;
    public ComicBookData cachedComicData = null;
    public ImageView cachedCoverView = null;
    /**
     * Two background loopers started in onCreate: the thumbnail thread's handler is used as an
     * ImageHandler, and the mapping thread's handler receives LoadTask messages with what = 3 from
     * startPageMapping.
     */
    public final WorkerHandlerThread thumbnailThread = new WorkerHandlerThread(1);
    public final WorkerHandlerThread mappingThread = new WorkerHandlerThread(0);

    /**
     * Fills only reader_mode and file_header, which suits the file modes; the library modes read
     * comic_data instead, and openComic builds that bundle itself.
     */
    public static NewReaderFragment newInstance(FileHeader fileHeader, LibraryMode libraryMode) {
        NewReaderFragment fragment = new NewReaderFragment();
        Bundle args = new Bundle();
        args.putSerializable("reader_mode", libraryMode);
        args.putParcelable("file_header", fileHeader);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps a brightness level to a black overlay whose alpha falls off exponentially: alpha = 255
     * - round(e^(4i/100 - 4) * 255). Level 100 gives e^0 = 1, so alpha 0 and no dimming; level 50
     * gives round(34.5) = 35, so alpha 220; level 0 gives round(4.67) = 5, so alpha 250, the
     * darkest the formula reaches.
     */
    public static ColorDrawable createFilterDrawable(int i) {
        int alpha = 255 - (int) Math.round(Math.exp(i / 100.0 * 4.0 - 4.0) * 255.0);
        return new ColorDrawable(Color.argb(alpha, 0, 0, 0));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Start background workers
        if (!this.thumbnailThread.isAlive()) {
            this.thumbnailThread.start();
        }
        if (!this.mappingThread.isAlive()) {
            this.mappingThread.start();
        }
        this.readerSettings = new ReaderSettings(3);
        this.viewerActivity = (ViewerActivity) requireActivity();
        // Hidden here; showLoadingStub makes it visible again when saved data is being restored.
        LinearLayout stubBook = (LinearLayout) this.viewerActivity.findViewById(R.id.stub_data);
        if (stubBook != null) {
            stubBook.setVisibility(View.INVISIBLE);
        }
        this.fragmentManager = this.viewerActivity.getSupportFragmentManager();
        this.settings = new AppSettings(this.viewerActivity);
        Bundle args = this.getArguments();
        // Without arguments nothing can be opened, so the reader backs out; this return, like the
        // others below, skips the ComicOpenTask at the end.
        if (args == null) {
            Toast.makeText(this.viewerActivity, "Internal APP Error: no data received. Please try again", Toast.LENGTH_SHORT).show();
            this.viewerActivity.onBackPressed();
            return;
        }
        this.readerMode = (LibraryMode) args.getSerializable("reader_mode");
        // Both library modes receive the comic as a parcel and resolve it to the live object held
        // by the app before using it.
        if (this.readerMode == LibraryMode.MODE_LIBRARY || this.readerMode == LibraryMode.MODE_RECENT_LIB) {
            ComicBookData received = (ComicBookData) args.getParcelable("comic_data");
            if (received == null) {
                Toast.makeText(this.viewerActivity, "Internal APP Error: no data received. Please try again", Toast.LENGTH_SHORT).show();
                this.viewerActivity.onBackPressed();
                return;
            }
            // Look the comic up in the in-memory library first
            KuroReaderApp app = KuroReaderApp.getInstance();
            app.ensureLibraryLoaded();
            // indexOf relies on ComicBookData equality. A comic missing from comicBooks is
            // reloaded from the database by id, and a found position is used as an index into
            // getLibrary().
            int pos = app.comicBooks.indexOf(received);
            if (pos == -1) {
                this.comicData = KuroReaderApp.getInstance().database.getComic(received.id);
            } else {
                this.comicData = KuroReaderApp.getInstance().getLibrary().get(pos);
            }
            if (this.comicData == null) {
                Toast.makeText(this.viewerActivity, "Internal APP Error: no data received. Please try again", Toast.LENGTH_SHORT).show();
                this.viewerActivity.onBackPressed();
                return;
            }
            // Source 0 reads a plain file outside minimal mode; in minimal mode, and for source 5,
            // access goes through a granted folder permission and a content uri. Other source
            // values leave comicFile and fileHeader unset.
            int protocol = this.comicData.fileSource;
            if (protocol == 0) {
                if (!KuroReaderApp.isMinimalMode()) {
                    this.comicFile = this.comicData.getFile();
                    this.fileHeader = ComicFiles.headerFor(this.comicFile);
                } else {
                    // Without permission for the folder, a SafPermissionFragment is placed in
                    // permission_frame and onCreate stops, so no book opens until access is
                    // granted.
                    if (!AccountUtil.hasPermission(this.comicData.filepath)) {
                        SafPermissionFragment permissionLocker = SafPermissionFragment.newInstance(this.comicData.filepath, true);
                        androidx.fragment.app.FragmentManager _localFm = this.viewerActivity.getSupportFragmentManager();
                        androidx.fragment.app.FragmentTransaction _localFt = _localFm.beginTransaction();
                        _localFt.add(R.id.permission_frame, permissionLocker, null);
                        _localFt.commit();
                        return;
                    }
                    this.fileHeader = new FileHeader();
                    this.fileHeader.provider = this.comicData.fileSource;
                    this.fileHeader.filename = this.comicData.FILENAME;
                    this.fileHeader.size = this.comicData.fileSize;
                    // The path joins the folder and the file name with a slash; for folder
                    // "/comics" and file "a.cbz" it is "/comics/a.cbz", and the content uri is
                    // looked up from that path.
                    this.fileHeader.path = this.comicData.filepath + "/" + this.comicData.FILENAME;
                    this.fileHeader.uri = AccountUtil.getUri(this.fileHeader.path);
                    this.fileHeader.extension = this.comicData.type;
                }
            } else if (protocol == 5) {
                if (!AccountUtil.hasPermission(this.comicData.filepath)) {
                    SafPermissionFragment permissionLocker2 = SafPermissionFragment.newInstance(this.comicData.filepath, true);
                    androidx.fragment.app.FragmentManager _localFm2 = this.viewerActivity.getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction _localFt2 = _localFm2.beginTransaction();
                    _localFt2.add(R.id.permission_frame, permissionLocker2, null);
                    _localFt2.commit();
                    return;
                }
                this.fileHeader = new FileHeader();
                this.fileHeader.provider = this.comicData.fileSource;
                this.fileHeader.filename = this.comicData.FILENAME;
                this.fileHeader.size = this.comicData.fileSize;
                this.fileHeader.path = this.comicData.filepath + "/" + this.comicData.FILENAME;
                this.fileHeader.uri = AccountUtil.getUri(this.fileHeader.path);
                this.fileHeader.extension = this.comicData.type;
            }
            // A saved page of 0 still starts at page 1. With reset_reading on, a book left on its
            // last page restarts: numPages 24 and savedPage 24 give currentPage 1.
            this.currentPage = Math.max(1, this.comicData.savedPage);
            this.hasLibraryData = true;
            if (this.settings.getBooleanPreference("reset_reading", false) && this.currentPage == this.comicData.numPages) {
                this.currentPage = 1;
            }
            // Fills the splash before the archive opens; the subtitle shows the ComicInfo title
            // only when the thumbnail cache settings are active and that title is non-empty, and
            // is hidden otherwise.
            if (this.comicData.xml != null) {
                // Pre-populate the splash title and subtitle
                TextView stubTitle = (TextView) this.viewerActivity.findViewById(R.id.splash_title);
                TextView stubSubtitle = (TextView) this.viewerActivity.findViewById(R.id.splash_subtitle);
                if (stubTitle != null) {
                    stubTitle.setText(KuroReaderApp.getInstance().thumbnailCache.buildPlainTitle(this.comicData));
                }
                if (stubSubtitle != null) {
                    ReaderSettings titleSettings = KuroReaderApp.getInstance().thumbnailCache;
                    ComicBookData book = this.comicData;
                    String season = null;
                    ComicInfo info = book.metadata;
                    if (info != null && titleSettings.active) {
                        String metadataTitle = info.getTitle();
                        if (metadataTitle != null && !metadataTitle.isEmpty()) {
                            season = metadataTitle;
                        }
                    }
                    if (season != null) {
                        stubSubtitle.setVisibility(View.VISIBLE);
                        stubSubtitle.setText(season);
                    } else {
                        stubSubtitle.setVisibility(View.GONE);
                    }
                }
            } else {
                TextView stubSubtitle = (TextView) this.viewerActivity.findViewById(R.id.splash_subtitle);
                if (stubSubtitle != null) {
                    stubSubtitle.setVisibility(View.GONE);
                }
            }
            // selectedIndex from the library screen is preferred; if it is -1 the comic's index in
            // the filtered list is found and stored back. Position 0 has no previous comic and the
            // last position has no next.
            if (KuroReaderApp.getInstance().filteredList != null) {
                this.listPosition = KuroReaderApp.getInstance().selectedIndex;
                if (this.listPosition == -1) {
                    this.listPosition = KuroReaderApp.getInstance().filteredList.indexOf(this.comicData);
                    KuroReaderApp.getInstance().selectedIndex = this.listPosition;
                }
                int i = this.listPosition;
                if (i != -1) {
                    if (i != 0) {
                        this.prevComicData = KuroReaderApp.getInstance().filteredList.get(this.listPosition - 1);
                        // A neighbour without a cover is swapped for the app's library copy at its
                        // comicBooks index.
                        if (this.prevComicData != null && this.prevComicData.cover == null) {
                            ArrayList library = KuroReaderApp.getInstance().getLibrary();
                            KuroReaderApp libraryApp = KuroReaderApp.getInstance();
                            libraryApp.ensureLibraryLoaded();
                            this.prevComicData = (ComicBookData) library.get(libraryApp.comicBooks.indexOf(this.prevComicData));
                        }
                    }
                    if (this.listPosition < KuroReaderApp.getInstance().filteredList.size() - 1) {
                        this.nextComicData = KuroReaderApp.getInstance().filteredList.get(this.listPosition + 1);
                        if (this.nextComicData != null && this.nextComicData.cover == null) {
                            ArrayList comicsLibrary = KuroReaderApp.getInstance().getLibrary();
                            KuroReaderApp libraryApp = KuroReaderApp.getInstance();
                            libraryApp.ensureLibraryLoaded();
                            this.nextComicData = (ComicBookData) comicsLibrary.get(libraryApp.comicBooks.indexOf(this.nextComicData));
                        }
                    }
                }
            }
            // Only a comic found in the filtered list triggers the library items update.
            if (this.listPosition != -1) {
                LibraryUpdate.sendItemsUpdate(this.viewerActivity);
            }
        } else if (this.readerMode == LibraryMode.MODE_RECENT_FILE) {
            // A recent file arrives as a FileHeader; without one the whole activity is finished
            // rather than only backing out of the reader.
            this.fileHeader = (FileHeader) args.getParcelable("file_header");
            this.currentPage = 1;
            if (this.fileHeader == null) {
                Toast.makeText(this.viewerActivity, "Internal APP Error: no data received. Please try again", Toast.LENGTH_SHORT).show();
                this.viewerActivity.finish();
                return;
            }
            this.sourceType = ConnectionFactory.toSourceType(this.fileHeader.provider);
            // For local files in minimal mode, paths under the app's storage path are read
            // directly; other paths need a granted folder permission, and the uri is resolved from
            // the path when the header has none.
            if (this.sourceType == 1) {
                if (!KuroReaderApp.isMinimalMode()) {
                    this.comicFile = this.fileHeader.toFile();
                } else if (this.fileHeader.path.startsWith(Utils.getStoragePath())) {
                    this.comicFile = this.fileHeader.toFile();
                } else if (!AccountUtil.hasPermission(this.fileHeader.path)) {
                    SafPermissionFragment permissionLocker3 = SafPermissionFragment.newInstance(this.fileHeader.path, true);
                    androidx.fragment.app.FragmentManager _localFm3 = this.viewerActivity.getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction _localFt3 = _localFm3.beginTransaction();
                    _localFt3.add(R.id.permission_frame, permissionLocker3, null);
                    _localFt3.commit();
                    return;
                } else {
                    if (this.fileHeader.uri == null) {
                        this.fileHeader.uri = AccountUtil.getUri(this.fileHeader.path);
                    } else if (this.comicData != null) {
                        this.fileHeader.uri = Uri.parse(this.comicData.uri);
                    }
                }
            } else if (this.sourceType == 4 || this.sourceType == 5) {
                // Offline sources use the stored OfflineFile for the locator when the database has
                // one, otherwise the location derived from the chapter inside the offline
                // directory.
                OfflineFile storedFile = KuroReaderApp.getInstance().database.getOfflineFile(this.fileHeader.toLocator());
                OfflineFile offFile = storedFile == null ? OfflineFile.fromChapter(this.fileHeader, Utils.getOfflineDir()) : storedFile;
                this.comicFile = new File(offFile.path);
            }
            // The library row for the path wins and marks hasLibraryData; failing that, a
            // recent-history row restores only the page.
            if (this.fileHeader != null) {
                this.comicData = KuroReaderApp.getInstance().database.getComicByPath(this.fileHeader.path);
                if (this.comicData != null) {
                    this.currentPage = Math.max(1, this.comicData.savedPage);
                    this.hasLibraryData = true;
                } else {
                    this.comicData = KuroReaderApp.getInstance().database.getRecentByPath(this.fileHeader.toLocator());
                    if (this.comicData != null) {
                        this.currentPage = Math.max(1, this.comicData.savedPage);
                    }
                }
            }
        } else if (this.readerMode == LibraryMode.MODE_FILE) {
            this.fileHeader = (FileHeader) args.getParcelable("file_header");
            this.currentPage = 1;
            if (this.fileHeader != null) {
                this.sourceType = ConnectionFactory.toSourceType(this.fileHeader.provider);
                if (this.sourceType == 1) {
                    this.comicFile = this.fileHeader.toFile();
                } else if (this.sourceType == 4 || this.sourceType == 5) {
                    OfflineFile offFile2 = KuroReaderApp.getInstance().database.getOfflineFile(this.fileHeader.toLocator());
                    if (offFile2 != null) {
                        this.comicFile = new File(offFile2.path);
                    } else {
                        OfflineFile offFile3 = OfflineFile.fromChapter(this.fileHeader, Utils.getOfflineDir());
                        this.comicFile = new File(offFile3.path);
                    }
                }
                // When the app no longer holds the pending file list, it is rebuilt from the last
                // provider path saved in preferences.
                if (KuroReaderApp.getInstance().pendingItems == null) {
                    // Try to rebuild the file list from the last provider path
                    String lastPath = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("last_provider_path", null);
                    if (lastPath != null && !lastPath.isEmpty()) {
                        try {
                            // The saved path is split as key(id):path. For "abc(12):/comics/a"
                            // this gives key "abc", id "12" and path "/comics/a". Only the first
                            // ":" counts, and a value without parentheses throws, which is caught
                            // and logged below.
                            String pk = lastPath.substring(0, lastPath.indexOf("("));
                            String pu = lastPath.substring(lastPath.indexOf("(") + 1, lastPath.indexOf(")"));
                            String pp = lastPath.substring(lastPath.indexOf(":") + 1);
                            FileManager fileManager = new FileManager(this.viewerActivity);
                            fileManager.addDefaultProviders();
                            StorageProvider storageProvider = fileManager.findProvider(pk);
                            if (storageProvider != null) {
                                fileManager.setRemotePath(StorageProvider.loginById(pu), storageProvider, pp,
                                        ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("last_provider_home_path", null));
                                fileManager.path = FileHeader.fromPath(pp, true);
                                new ReaderTask(this, 5, fileManager).start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            KuroReaderApp.getInstance().log("NewReaderFragment -> recoverFileListFromKill() : " + e.getMessage());
                        }
                    }
                } else {
                    // Same lookup as for library comics: the stored bookIndex first, then the
                    // header's index in pendingItems, with the result stored back for the next
                    // reader.
                    this.listPosition = KuroReaderApp.getInstance().bookIndex;
                    if (this.listPosition == -1) {
                        this.listPosition = KuroReaderApp.getInstance().pendingItems.indexOf(this.fileHeader);
                    }
                    KuroReaderApp.getInstance().bookIndex = this.listPosition;
                    if (this.listPosition != -1) {
                        this.useFileList = true;
                        if (this.listPosition != 0) {
                            this.prevFileHeader = KuroReaderApp.getInstance().pendingItems.get(this.listPosition - 1);
                        }
                        if (this.listPosition < KuroReaderApp.getInstance().pendingItems.size() - 1) {
                            this.nextFileHeader = KuroReaderApp.getInstance().pendingItems.get(this.listPosition + 1);
                        }
                    }
                }
            }
            // Only files found in the file list are reported to RecentFiles as opened.
            if (this.listPosition != -1 && this.fileHeader != null) {
                RecentFiles.onOpen(this.viewerActivity, this.fileHeader);
            }
            if (this.fileHeader != null) {
                this.comicData = KuroReaderApp.getInstance().database.getComicByPath(this.fileHeader.path);
                if (this.comicData != null) {
                    // Shows the stub telling the user saved data came from the library; the
                    // history branch below shows a different message.
                    showLoadingStub(this.viewerActivity.getString(R.string.reader_loading_data_from_library), this.viewerActivity.getString(R.string.reader_loading_saved_data));
                    this.currentPage = Math.max(1, this.comicData.savedPage);
                    this.hasLibraryData = true;
                } else {
                    this.comicData = KuroReaderApp.getInstance().database.getRecentByPath(this.fileHeader.toLocator());
                    if (this.comicData != null) {
                        showLoadingStub(this.viewerActivity.getString(R.string.reader_loading_data_from_history), this.viewerActivity.getString(R.string.reader_loading_saved_data));
                        this.currentPage = Math.max(1, this.comicData.savedPage);
                    }
                }
            }
        } else if (this.readerMode == LibraryMode.MODE_FILE_INTENT) {
            // A file opened from an external intent arrives as a File under the handler key; saved
            // data is announced with MessageDialog instead of the stub.
            this.comicFile = (File) args.getSerializable("handler");
            this.currentPage = 1;
            if (this.comicFile != null) {
                this.title = Utils.getFileTitle(FileNameParser.parse(this.comicFile.getName()), this.comicFile);
                this.fileName = this.comicFile.getName();
                this.comicData = KuroReaderApp.getInstance().database.getComicByPath(this.comicFile.getAbsolutePath());
                if (this.comicData != null) {
                    Context context = this.viewerActivity;
                    app.dialogs.MessageDialog.show(context, R.drawable.ic_save_loading,
                            context.getString(R.string.reader_loading_data_from_library),
                            this.viewerActivity.getString(R.string.reader_loading_saved_data));
                    this.currentPage = Math.max(1, this.comicData.savedPage);
                    this.hasLibraryData = true;
                } else {
                    this.comicData = KuroReaderApp.getInstance().database.getRecentByPath(this.comicFile.getAbsolutePath());
                    if (this.comicData != null) {
                        Context context = this.viewerActivity;
                        app.dialogs.MessageDialog.show(context, R.drawable.ic_save_loading,
                                context.getString(R.string.reader_loading_data_from_history),
                                this.viewerActivity.getString(R.string.reader_loading_saved_data));
                        this.currentPage = Math.max(1, this.comicData.savedPage);
                    }
                }
            }
            if (this.readerMode == LibraryMode.MODE_FILE) {
                this.useFileList = true;
            }
        } else if (this.readerMode == LibraryMode.MODE_FOLDER) {
            // Folder mode saves nothing, so it starts from an empty record at page 1 with the
            // library flags cleared.
            this.libraryMode = false;
            this.fileHeader = (FileHeader) args.getParcelable("file_header");
            this.comicData = new ComicBookData();
            this.comicData.savedPage = 1;
            this.currentPage = 1;
            this.hasLibraryData = false;
        } else {
            // An unknown reader mode backs out like missing arguments.
            Toast.makeText(this.viewerActivity, "Internal APP Error: no data received. Please try again", Toast.LENGTH_SHORT).show();
            this.viewerActivity.onBackPressed();
            return;
        }
        // Preferences, including the reading direction, must be loaded before the orientation is
        // derived. Direction ordinals 0 and 1 select a horizontal pager and 2 and 3 a vertical
        // one; any other ordinal keeps the current value.
        loadReaderPreferences();
        int directionOrdinal = ConnectionType.toOrdinal(this.readingDirection);
        if (directionOrdinal == 0 || directionOrdinal == 1) {
            this.pageOrientation = 0;
        } else if (directionOrdinal == 2 || directionOrdinal == 3) {
            this.pageOrientation = 1;
        }
        // This preference overrides any saved page, so every book starts at page 1.
        if (this.settings.getBooleanPreference("disable_reading_progress", false)) {
            this.currentPage = 1;
        }
        // Later steps overwrite earlier ones: the comic's title is replaced by one parsed from the
        // file header's name, and folder mode replaces both with the folder's or its parent's
        // name.
        if (this.comicData != null || this.fileHeader != null) {
            if (this.comicData != null) {
                if (this.useMetadataTitle && this.comicData.metadata != null && this.comicData.metadata.getTitle() != null) {
                    this.title = this.comicData.metadata.getTitle();
                } else {
                    this.title = Utils.getComicTitle(this.comicData);
                }
                this.fileName = this.comicData.FILENAME;
            } else if (this.comicFile != null) {
                this.title = Utils.getFileTitle(FileNameParser.parse(this.comicFile.getName()), this.comicFile);
            }
            if (this.fileHeader != null) {
                FileHeader f = this.fileHeader;
                this.fileName = f.filename;
                this.title = Utils.getFileTitle(FileNameParser.parse(this.fileName), new File(this.fileHeader.path));
            }
            if (this.readerMode == LibraryMode.MODE_FOLDER && this.fileHeader != null) {
                if (this.fileHeader.matched) {
                    this.title = this.fileHeader.getParent().filename;
                    this.fileName = this.fileHeader.getParent().path;
                } else {
                    this.title = this.fileHeader.filename;
                    this.fileName = this.fileHeader.path;
                }
            }
        }
        // Restores the flags written by onSaveInstanceState when the fragment is recreated.
        if (bundle != null) {
            this.fullscreen = bundle.getBoolean(this.keyFullscreen);
            this.readyFlag = bundle.getBoolean(this.keyReady);
        }
        // Started last, after every field used to open the book has been resolved.
        new ComicOpenTask(2, this).execute(new Boolean[0]);
    }

    /**
     * Called after neighbours change; it needs the buttons found in onViewCreated.
     */
    public final void updateNavButtons() {
        if (this.useFileList) {
            this.prevButton.setEnabled(this.prevFileHeader != null);
            this.nextButton.setEnabled(this.nextFileHeader != null);
            return;
        }
        this.prevButton.setEnabled(this.prevComicData != null);
        this.nextButton.setEnabled(this.nextComicData != null);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.new_reader_fragment_frame, viewGroup, false);
    }

    /**
     * Shows the loading stub with a title and subtitle.
     */
    public final void showLoadingStub(String title, String subtitle) {
        // The stub slides in over 300 ms, and slideAnimator slides it out after 2 s. It is kept in
        // a field so onDestroy can cancel it.
        LinearLayout stub = (LinearLayout) this.viewerActivity.findViewById(R.id.stub_data);
        // If the activity has no stub view, nothing is shown and no slide-out is scheduled.
        if (stub != null) {
            ((ImageView) stub.findViewById(R.id.stub_icon)).setImageResource(R.drawable.ic_save_loading);
            ((TextView) stub.findViewById(R.id.stub_title)).setText(title);
            ((TextView) stub.findViewById(R.id.stub_subtitle)).setText(subtitle);
            stub.setVisibility(View.VISIBLE);
            stub.animate().setDuration(300L).translationX(0.0F).start();
            this.slideAnimator = new SlideAnimator(stub, 1);
            this.mainHandler.postDelayed(this.slideAnimator, 2000L);
        }
    }

    @Override
    public final void onDestroy() {
        // Signal the offline download to abort
        OfflineCache cache = this.offlineCache;
        if (cache != null) {
            DownloadTask token = cache.task;
            if (token != null) {
                token.finished = true;
            }
        }
        if (this.slideAnimator != null) {
            this.mainHandler.removeCallbacks(this.slideAnimator);
        }
        // Stop the worker threads
        Handler thumbnailHandler = (ImageHandler) this.thumbnailThread.handler;
        // Pending thumbnail work is dropped first, so quitSafely only lets messages already due
        // finish; the mapping thread uses quit, which discards its pending messages.
        if (thumbnailHandler != null) {
            thumbnailHandler.removeCallbacksAndMessages(null);
        }
        this.thumbnailThread.quitSafely();
        this.thumbnailThread.interrupt();
        this.mappingThread.quit();
        this.mappingThread.interrupt();
        this.slideAnimator = null;
        if (this.archive != null) {
            // The removed range counts spreads in double-page mode and pages otherwise.
            int release = this.doublePageMode ? this.archive.getSpreadCount() : this.archive.getPageCount();
            if (this.pageAdapter != null) {
                this.pageAdapter.detached = true;
                this.pageAdapter.notifyItemRangeRemoved(0, release);
            }
            if (this.rollAdapter != null) {
                this.rollAdapter.collapsed = true;
                this.rollAdapter.notifyItemRangeRemoved(0, this.archive.getPageCount());
            }
        }
        // Detach adapters and close the archive
        try {
            if (this.comicPager != null) {
                this.comicPager.setAdapter(null);
            }
            this.pageAdapter = null;
            if (this.webtoonView != null) {
                this.webtoonView.setAdapter(null);
            }
            if (this.rollView != null) {
                this.rollView.setAdapter(null);
            }
            this.rollAdapter = null;
            if (this.archive != null) {
                this.archive.close();
            }
        } catch (Exception e) {
        }
        try {
            int source = this.sourceType;
            // Only copies of remote books under tmp_comic are deleted; files elsewhere, such as
            // the offline directory, stay.
            if (source == 4 || source == 5) {
                String tmpFolder = Utils.getStoragePath() + "/tmp_comic/";
                if (this.comicFile.exists() && this.comicFile.getAbsolutePath().startsWith(tmpFolder)) {
                    this.comicFile.delete();
                }
            }
        } catch (Exception e) {
            KuroReaderApp.getInstance().log("NewReaderFragment -> onDestroy() : " + e.getMessage());
        }
        try {
            Glide glide = Glide.get(this.viewerActivity);
            // Glide's clearMemory must run on the main thread; assertMainThread throws otherwise,
            // and the catch logs that instead of crashing.
            Util.assertMainThread();
            glide.clearMemory();
            Glide.get(this.viewerActivity).getBitmapPool().clearMemory();
        } catch (Exception glideEx) {
            KuroReaderApp.getInstance().log("NewReaderFragment -> onDestroy() : " + glideEx.getMessage());
        }
        if (this.splashTask != null) {
            this.splashTask.cancel();
        }
        // Leaving while fullscreen shows the controls again, which resets the system UI flags set
        // by hideControls.
        if (this.fullscreen) {
            setFullscreen(false);
        }
        this.rollView = null;
        // The overlay is removed from the window only when attached, since removeView on a
        // detached view throws.
        if (NewReaderFragment.screenFilter != null && (this.viewerActivity.isFinishing() || this.viewerActivity.isChangingConfigurations())) {
            if (NewReaderFragment.screenFilter.getWindowToken() != null) {
                this.viewerActivity.getWindowManager().removeView(NewReaderFragment.screenFilter);
            }
            NewReaderFragment.screenFilter = null;
        }
        super.onDestroy();
    }

    /**
     * Running bar animations are cancelled first so they cannot fight the new one; the bars slide
     * from one bar height off screen back to 0 over 200 ms.
     */
    public final void showControls() {
        this.fullscreen = false;
        // Content stays laid out behind the bars while they are visible, so showing them does not
        // shift the pages.
        this.comicPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        this.webtoonView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        this.topBar.animate().cancel();
        this.bottomLayout.animate().cancel();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new ReaderFadeListener(this, 1));
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this.topBar, "translationY", -this.topBar.getHeight(), 0.0F),
                ObjectAnimator.ofFloat(this.bottomLayout, "translationY", this.bottomLayout.getHeight(), 0.0F)
        );
        animatorSet.setDuration(200L);
        animatorSet.start();
    }

    /**
     * Called once the archive is open, and again whenever a new one replaces it, since any
     * previous adapter is released first.
     */
    public final void onArchiveReady() {
        int release = this.doublePageMode ? this.archive.getSpreadCount() : this.archive.getPageCount();
        if (this.pageAdapter != null) {
            this.pageAdapter.detached = true;
            this.pageAdapter.notifyItemRangeRemoved(0, release);
        }
        this.readyFlag = true;
        new WorkerThread(4, this).start();
        this.archive.setCurrentPage(this.currentPage);
        // Progress is zero-based, so a 24-page book spans 0 to 23 while pages are numbered 1 to
        // 24.
        this.progressSeekBar.setMax(this.archive.getPageCount() - 1);
        this.progressSeekBar.setOnSeekBarChangeListener(new SeekBarListener(3, this));
        this.pageAdapter = new ViewerPageAdapter(1, this);
        // Directions 1 to 3 use the pager and 4 the webtoon list; any other value attaches the
        // adapter to neither view.
        if (this.readingDirection == 1 || this.readingDirection == 2 || this.readingDirection == 3) {
            setWebtoonMode(false);
            this.comicPager.setAdapter(this.pageAdapter);
            if (AppSettings.isClassicReader()) {
                // -1 is ViewPager2's default offscreen limit, leaving caching to its RecyclerView;
                // the other reader keeps one page on each side.
                this.comicPager.setOffscreenPageLimit(-1);
            } else {
                this.comicPager.setOffscreenPageLimit(1);
            }
            this.comicPager.setCurrentItem(this.currentPage - 1, false);
            this.comicPager.setOrientation(this.pageOrientation);
            // The transition preference is parsed as an index into TransformerType.values(); a
            // non-numeric value throws.
            this.comicPager.setPageTransformer(TransformerType.getTransformer(TransformerType.values()[Integer.parseInt(((SharedPreferences) this.settings.preferences).getString("page_sliding_transition", "1"))], this.comicPager));
            updateScrollSensitivity();
            setupPageScrollListener();
            ReaderPageCallback pageCallback = new ReaderPageCallback(3, this);
            this.comicPager.registerOnPageChangeCallback(pageCallback);
        } else if (this.readingDirection == 4) {
            setWebtoonMode(true);
            this.webtoonView.setAdapter(this.pageAdapter);
            setupWebtoonSpacing();
            this.webtoonView.scrollToPosition(this.currentPage - 1);
            setupPageScrollListener();
            this.webtoonView.addOnScrollListener(new PageScrollListener(this));
        }
        // Pages are drawn over black only when black_background is set; otherwise the root is
        // transparent.
        this.rootView.setBackgroundColor(this.settings.getBooleanPreference("black_background", false) ? Color.BLACK : Color.TRANSPARENT);
        // Records the opened book and its page in history immediately, before the user turns a
        // page.
        saveProgress(this.currentPage);
        int pageModeType = KuroReaderApp.getInstance().prefs.getPageDisplayMode();
        if (getContext() != null) {
            // Display modes 3 and 4 ask for spreads, with 4 passed on as always-double. With
            // double pages limited to landscape, mode 3 in portrait turns spreads off; in
            // landscape or without the limit it turns them on.
            boolean isPageMode = pageModeType == 4 || pageModeType == 3;
            boolean isLandscapeOrientation = Utils.getScreenOrientation(this.viewerActivity) == 2;
            boolean onlyOnLandscape = KuroReaderApp.getInstance().prefs.isDoublePageLandscape();
            this.doublePageMode = isPageMode && (!onlyOnLandscape || isLandscapeOrientation);
            setDoublePageMode(this.doublePageMode, pageModeType == 4);
            // Repeated after setDoublePageMode, which may refresh the pager.
            if (AppSettings.isClassicReader()) {
                this.comicPager.setOffscreenPageLimit(-1);
            } else {
                this.comicPager.setOffscreenPageLimit(1);
            }
        }
        if (this.bookSelection != null) {
            this.bookSelection.setMode(1);
        }
    }

    /**
     * The webtoon list only shows single pages, so double-page mode is cleared and display mode 1
     * is saved.
     */
    public final void setWebtoonMode(boolean isWebtoon) {
        if (isWebtoon) {
            this.webtoonView.setVisibility(View.VISIBLE);
            this.comicPager.setVisibility(View.GONE);
            this.doublePageMode = false;
            this.settings.savePageDisplayMode(1);
        } else {
            this.webtoonView.setVisibility(View.GONE);
            this.comicPager.setVisibility(View.VISIBLE);
        }
        if (this.bookSelection != null) {
            this.bookSelection.setMode(3);
        }
    }

    public final void updateChapterName() {
        // Views may only be touched on the main thread; called from another thread, the update is
        // reposted to the main looper as an ActionRunnable.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // With no chapters, the label and the status bar's chapter name are cleared.
            if (!this.chapterList.isEmpty()) {
                TextView textView = (TextView) this.viewerActivity.findViewById(R.id.chapter_name);
                boolean displayChapterNameEnabled = this.settings.getBooleanPreference("display_chapter_name", true);
                ChapterKey key = getChapterForCurrentPage();
                if (key != null) {
                    this.miniStatusBar.setChapterName(key.name);
                    textView.setText(key.name);
                } else {
                    this.miniStatusBar.setChapterName(null);
                }
                // The label is shown only when display_chapter_name is on and a chapter was found
                // for the page.
                textView.setVisibility(displayChapterNameEnabled && key != null ? View.VISIBLE : View.GONE);
                return;
            }
            this.viewerActivity.findViewById(R.id.chapter_name).setVisibility(View.GONE);
            this.miniStatusBar.setChapterName(null);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, 0));
    }

    public final void applyControlBarLayout() {
        ConstraintSetBuilder constraintSet = new ConstraintSetBuilder();
        constraintSet.cloneFrom(this.bottomBarConstraint);
        int position = this.controlBarPosition;
        int barId = this.bottomLayoutId;
        boolean gestureNavigation = false;
        // Positions 0 and 2 anchor both sides of the bar, 1 and 3 anchor one side and clear the
        // other; any other value leaves the cloned constraints as they were.
        if (position == 0) {
            constraintSet.connect(barId, 1, 0, 1);
            constraintSet.connect(barId, 2, 0, 2);
        } else if (position == 1) {
            constraintSet.connect(barId, 1, 0, 1);
            constraintSet.clear(barId, 2);
        } else if (position == 2) {
            constraintSet.connect(barId, 1, 0, 1);
            constraintSet.connect(barId, 2, 0, 2);
        } else if (position == 3) {
            constraintSet.connect(barId, 2, 0, 2);
            constraintSet.clear(barId, 1);
        }
        constraintSet.applyTo(this.bottomBarConstraint);
        // Shape and visibility are applied after the constraints so the bar's width and margins
        // match its anchoring.
        applyControlBarShape();
        this.viewerActivity.findViewById(R.id.page_selection_slider_view).setVisibility(this.selectionSliderVisibility == 1 ? View.VISIBLE : View.GONE);
        this.viewerActivity.findViewById(R.id.plugins_bar_view).setVisibility(this.pluginBarVisibility == 1 ? View.VISIBLE : View.GONE);
        this.viewerActivity.findViewById(R.id.bottom_nav_bar).setVisibility(this.navBarVisibility == 1 ? View.VISIBLE : View.GONE);
        this.contentRollView.setVisibility(this.scrollPreviewVisibility == 1 ? View.VISIBLE : View.GONE);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(this.contentRollView);
        // A navigation_mode setting of 2 is treated as gesture navigation; a missing setting reads
        // as 0.
        if (Settings.Secure.getInt(this.viewerActivity.getContentResolver(), "navigation_mode", 0) == 2) {
            gestureNavigation = true;
        }
        View swipeUpHandle = this.viewerActivity.findViewById(R.id.swipe_up_handle);
        ImageView clickableExpand = (ImageView) this.viewerActivity.findViewById(R.id.clickable_expand);
        if (swipeUpHandle != null && clickableExpand != null) {
            LinearLayout.LayoutParams swipeUpParams = (LinearLayout.LayoutParams) swipeUpHandle.getLayoutParams();
            FrameLayout.LayoutParams clickableExpandParams = (FrameLayout.LayoutParams) clickableExpand.getLayoutParams();
            // Peek and handle heights are Utils.dpToPx of 5 times 3, or times 4 with gesture
            // navigation, so the swipe handle, tap target and sheet peek stay the same height.
            int baseHeightDp = 5;
            int baseHeightPx = Utils.dpToPx(this.viewerActivity, baseHeightDp);
            int defaultHeight = baseHeightPx * 3;
            clickableExpand.setOnClickListener(new listeners.TargetClickListener(13, this));
            try {
                if (gestureNavigation) {
                    int gestureHeight = baseHeightPx * 4;
                    behavior.setPeekHeight(gestureHeight);
                    swipeUpParams.height = gestureHeight;
                    clickableExpandParams.height = gestureHeight;
                } else {
                    behavior.setPeekHeight(defaultHeight);
                    swipeUpParams.height = defaultHeight;
                    clickableExpandParams.height = defaultHeight;
                }
                clickableExpand.setLayoutParams(clickableExpandParams);
                swipeUpHandle.setLayoutParams(swipeUpParams);
            } catch (Exception ignored) {
            }
        }
    }

    public final void applyControlBarShape() {
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.controlBar.getLayoutParams();
        if (this.controlBarPosition == 0) {
            // Width 0 in a ConstraintLayout means match constraints, so the bar spans the width
            // its anchors allow.
            layoutParams.width = 0;
            layoutParams.bottomMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.leftMargin = 0;
            this.controlBar.setPadding(this.controlBarPaddingHorizontal, this.controlBarPaddingVertical, this.controlBarPaddingHorizontal, this.controlBarPaddingVertical);
            ShapeableLinearLayout shapeableLinearLayout = this.controlBar;
            float radius = this.controlBarRound;
            shapeableLinearLayout.topLeftCorner = radius;
            shapeableLinearLayout.topRightCorner = radius;
            shapeableLinearLayout.bottomRightCorner = 0.0F;
            shapeableLinearLayout.bottomLeftCorner = 0.0F;
            // Round only the top corners
            EdgeTreatment topEdge = new EdgeTreatment();
            EdgeTreatment rightEdge = new EdgeTreatment();
            EdgeTreatment bottomEdge = new EdgeTreatment();
            EdgeTreatment leftEdge = new EdgeTreatment();
            CornerTreatment topLeft = new RoundedCornerTreatment();
            AbsoluteCornerSize topLeftSize = new AbsoluteCornerSize(radius);
            CornerTreatment topRight = new RoundedCornerTreatment();
            AbsoluteCornerSize topRightSize = new AbsoluteCornerSize(radius);
            CornerTreatment bottomRight = new RoundedCornerTreatment();
            AbsoluteCornerSize bottomRightSize = new AbsoluteCornerSize(0.0F);
            CornerTreatment bottomLeft = new RoundedCornerTreatment();
            AbsoluteCornerSize bottomLeftSize = new AbsoluteCornerSize(0.0F);
            ShapeAppearanceModel.Builder shapeModel = ShapeAppearanceModel.builder();
            shapeModel.setTopLeftCorner(topLeft);
            shapeModel.setTopRightCorner(topRight);
            shapeModel.setBottomRightCorner(bottomRight);
            shapeModel.setBottomLeftCorner(bottomLeft);
            shapeModel.setTopLeftCornerSize(topLeftSize);
            shapeModel.setTopRightCornerSize(topRightSize);
            shapeModel.setBottomRightCornerSize(bottomRightSize);
            shapeModel.setBottomLeftCornerSize(bottomLeftSize);
            shapeModel.setTopEdge(topEdge);
            shapeModel.setRightEdge(rightEdge);
            shapeModel.setBottomEdge(bottomEdge);
            shapeModel.setLeftEdge(leftEdge);
            shapeableLinearLayout.setShapeAppearanceModel(shapeModel.build());
        } else {
            int available = this.availableWidth;
            // The floating width is capped by the room left after both margins: width 600,
            // availableWidth 500 and margin 40 give min(600, 420) = 420.
            layoutParams.width = available != 0 ? Math.min(this.controlBarWidth, available - this.controlBarMargin * 2) : this.controlBarWidth;
            layoutParams.bottomMargin = this.controlBarMargin;
            layoutParams.rightMargin = this.controlBarMargin;
            layoutParams.leftMargin = this.controlBarMargin;
            this.controlBar.setPadding(this.controlBarPaddingHorizontal, this.controlBarPaddingVertical, this.controlBarPaddingHorizontal, this.controlBarPaddingVertical);
            this.controlBar.setCornerRadius(this.controlBarRound);
        }
        // The thumbnail sheet and its parent coordinator layout share the bar's radius so the
        // corners match.
        this.contentRollView.setCornerRadius(this.controlBarRound);
        ((ShapeableCoordinatorLayout) this.contentRollView.getParent()).setCornerRadius(this.controlBarRound);
        this.controlBar.setLayoutParams(layoutParams);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Both values are read back at the end of onCreate.
        bundle.putBoolean(this.keyFullscreen, this.fullscreen);
        bundle.putBoolean(this.keyReady, this.readyFlag);
    }

    public final void setupPageScrollListener() {
        (this.readingDirection == 4
                ? OverscrollDecor.attach(this.webtoonView, 0)
                : OverscrollDecor.attach((RecyclerView) this.comicPager.getChildAt(0), this.pageOrientation == 0 ? 1 : 0)).listener = new ReaderProgressListener(this, 1);
    }

    public final void updateScrollSensitivity() {
        int sensitivity = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("page_scroll_sensibility", 1);
        // Runs only when the preference differs from the last applied value; the original stored
        // value is captured once, so a value of 16 becomes 48 at sensitivity 3 and then 32 at 2,
        // not 96.
        if (this.scrollSensitivity != sensitivity) {
            this.scrollSensitivity = sensitivity;
            RecyclerView recyclerView = (RecyclerView) this.comicPager.getChildAt(0);
            try {
                // The field is read by its name through reflection; if it cannot be found or
                // accessed, the exception is ignored and the pager keeps its current value.
                Field touchSlopField = RecyclerView.class.getDeclaredField("t2");
                touchSlopField.setAccessible(true);
                int touchSlop = (Integer) touchSlopField.get(recyclerView);
                if (this.originalFlingSlop == -1) {
                    this.originalFlingSlop = touchSlop;
                }
                touchSlopField.set(recyclerView, this.originalFlingSlop * sensitivity);
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }
    }

    public final void loadReadingDirection() {
        // Preference 0 keeps the current direction, 2 reads the series' direction, 3 the comic's
        // own, and anything else, including the default 1, the global reader_orientation. Without
        // comicData nothing is applied, not even the global value.
        int treatment = Integer.parseInt(((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("remember_reading_direction", "1"));
        if (this.comicData == null) {
            return;
        }
        if (treatment == 0) {
            return;
        }
        if (treatment == 2) {
            SerieData serie = KuroReaderApp.getInstance().database.getSerie(this.comicData.serieId);
            if (serie != null) {
                this.readingDirection = ConnectionFactory.toReadingDirection(serie.readingDirection);
            }
            return;
        }
        if (treatment == 3) {
            this.readingDirection = ConnectionFactory.toReadingDirection(this.comicData.readingDirection);
            return;
        }
        this.readingDirection = ConnectionFactory.toReadingDirection(((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_orientation", 0));
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        this.rootView = view;
        // Section buttons are added to the top bar and plugin bar on every view creation;
        // openComic and openFile clear the registry before the next reader adds its own.
        KuroReaderApp.getInstance().sectionRegistry.attach(this.viewerActivity, true);
        KuroReaderApp.getInstance().sectionRegistry.addTopBarButtons((ViewGroup) this.viewerActivity.findViewById(R.id.top_bar_buttons), this);
        KuroReaderApp.getInstance().sectionRegistry.addPluginButtons((ViewGroup) this.viewerActivity.findViewById(R.id.plugins_bar_view), this);
        // The listener watches the activity's first content child, whose layout passes can report
        // the width stored in availableWidth.
        ViewGroup rootNavigationView = (ViewGroup) ((ViewGroup) this.viewerActivity.findViewById(android.R.id.content)).getChildAt(0);
        if (rootNavigationView != null) {
            LayoutListener listener = new LayoutListener(this, rootNavigationView, 3);
            rootNavigationView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }
        ConstraintLayout controlsConstraint = (ConstraintLayout) this.viewerActivity.findViewById(R.id.controls_constraint);
        this.bottomBarConstraint = (ConstraintLayout) this.viewerActivity.findViewById(R.id.bottom_bar_constraint);
        this.controlBar = (ShapeableLinearLayout) this.viewerActivity.findViewById(this.bottomLayoutId);
        this.contentRollView = (ShapeableLinearLayout) this.viewerActivity.findViewById(R.id.content_roll_view);
        this.miniStatusBar = (MiniStatusBarView) this.rootView.findViewById(R.id.miniStatusBarView);
        applyScreenSettings();
        applyControlBarLayout();
        SectionRegistry registry = KuroReaderApp.getInstance().sectionRegistry;
        this.bookSelection = new BookSelection(3, registry);
        this.comicPager = (ViewPager2) this.rootView.findViewById(R.id.comicPager);
        this.webtoonView = (RecyclerView) this.rootView.findViewById(R.id.webtoonView);
        // No item animator and a fixed size keep the vertical page list from animating or relaying
        // out when items are rebound.
        this.webtoonView.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.viewerActivity, LinearLayoutManager.VERTICAL, false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.webtoonView.setLayoutManager(layoutManager);
        this.webtoonView.setHasFixedSize(true);
        this.webtoonZoomView = (WebtoonScalableView) this.rootView.findViewById(R.id.webtoonViewZoom);
        this.webtoonZoomView.setDisplayZoneTouchListener(new BookSelection(10, this));
        this.topBar = (ViewGroup) this.viewerActivity.findViewById(R.id.top_bar);
        ReaderProgressListener insetsListener = new ReaderProgressListener(this, 0);
        ViewCompat.setOnApplyWindowInsetsListener(this.topBar, insetsListener);
        this.bottomLayout = (ViewGroup) this.viewerActivity.findViewById(R.id.bottom_layout);
        this.preloadView = (ViewGroup) this.viewerActivity.findViewById(R.id.preload_comic);
        this.topBar.findViewById(R.id.back_button).setOnClickListener(this);
        // Folder mode, and books without saved data, show the plain title; a known comic gets the
        // formatted title built by the thumbnail cache.
        if (this.readerMode == LibraryMode.MODE_FOLDER) {
            TextView _tx = (TextView) this.topBar.findViewById(R.id.title);
            _tx.setText(this.title);
        } else if (this.comicData == null) {
            TextView _tx = (TextView) this.topBar.findViewById(R.id.title);
            _tx.setText(this.title);
        } else {
            TextView _tx = (TextView) this.viewerActivity.findViewById(R.id.top_bar).findViewById(R.id.title);
            _tx.setText(KuroReaderApp.getInstance().thumbnailCache.buildSpannableTitle(this.viewerActivity, this.comicData));
        }
        if (this.fileName != null) {
            try {
                ArrayList<StorageInfo> storageVolumes = ReaderUtils.getStorageVolumes(this.viewerActivity);
                // The path is HTML-escaped first, then the first storage volume it starts with is
                // swapped for that volume's label in bold: "/storage/x/Comics/a.cbz" on a volume
                // at "/storage/x" labelled "Card" becomes "<b>Card</b>/Comics/a.cbz".
                String bookPathToShow = Html.escapeHtml(this.fileName);
                // Show the storage volume label in bold instead of its path
                for (StorageInfo volume : storageVolumes) {
                    if (this.fileName.startsWith(volume.path)) {
                        bookPathToShow = bookPathToShow.replace(Html.escapeHtml(volume.path), "<b>" + volume.description + "</b>");
                        break;
                    }
                }
                TextView _stx = (TextView) this.topBar.findViewById(R.id.subtitle);
                _stx.setText(Html.fromHtml(bookPathToShow));
            } catch (Exception ex) {
                TextView _stx = (TextView) this.topBar.findViewById(R.id.subtitle);
                _stx.setText(this.fileName);
            }
        }
        this.nextButton = (CircleButton) this.bottomLayout.findViewById(R.id.btn_next_comic);
        this.prevButton = (CircleButton) this.bottomLayout.findViewById(R.id.btn_prev_comic);
        this.undoButton = (CircleButton) this.bottomLayout.findViewById(R.id.btn_undo);
        this.redoButton = (CircleButton) this.bottomLayout.findViewById(R.id.btn_redo);
        this.bottomLayout.findViewById(R.id.content_btn).setOnClickListener(this);
        // Undo and redo start disabled because the page history is empty.
        this.undoButton.setEnabled(false);
        this.redoButton.setEnabled(false);
        this.nextButton.setOnClickListener(this);
        this.prevButton.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        this.progressText = (TextView) this.bottomLayout.findViewById(R.id.progress_text);
        this.progressSeekBar = (SeekBar) this.bottomLayout.findViewById(R.id.seek_progress);
    }

    /**
     * Does nothing until an adapter with items exists. In double-page mode the page is first
     * converted to its spread: page 7 in spread 3 (index) becomes 4.
     */
    public final void saveProgress(int pageToShow) {
        if (this.pageAdapter != null && this.pageAdapter.getItemCount() != 0) {
            if (this.doublePageMode) {
                pageToShow = this.archive.findSpreadForPage(pageToShow - 1) + 1;
            }
            if (this.libraryMode) {
                if (this.hasLibraryData) {
                    // maxPage only grows: saving page 10 with maxPage 15 keeps 15, and saving 18
                    // raises it to 18; the database row and the in-memory comic are updated to the
                    // same values.
                    KuroReaderApp.getInstance().database.updateReadingProgress(this.comicData.id, this.comicData.serieId, pageToShow, Math.max(pageToShow, this.comicData.maxPage));
                    this.comicData.maxPage = Math.max(pageToShow, this.comicData.maxPage);
                    this.comicData.savedPage = pageToShow;
                    this.comicData.lastRead = System.currentTimeMillis() / 1000L;
                    KuroReaderApp.getInstance().updateComic(this.comicData);
                }
                ComicBookData historyData = new ComicBookData();
                if (this.hasLibraryData) {
                    historyData.filepath = this.comicData.filepath;
                } else {
                    // Books outside the library get a history record built from the archive. The
                    // cover file is keyed by the header's locator, or by name@0@size when there is
                    // no header.
                    File coverFile = Utils.getCoverFile(this.fileHeader != null ? this.fileHeader.toLocator() : this.fileName + "@0@" + this.archive.fileSize);
                    InputStream comicInfoStream = this.archive.readComicInfoStream();
                    String comicInfoXml;
                    if (comicInfoStream != null) {
                        comicInfoXml = Utils.getStringFromStream(comicInfoStream);
                        historyData.metadata = ComicInfo.parse(comicInfoXml);
                    } else {
                        comicInfoXml = null;
                    }
                    FileNameParser fromName = FileNameParser.parse(this.fileName);
                    // Without a title in the file name, the parent folder's name is used, and an
                    // empty title if no parent is known.
                    if (fromName.title.isEmpty()) {
                        if (this.comicFile != null && this.comicFile.getParentFile() != null) {
                            fromName.title = this.comicFile.getParentFile().getName();
                        } else if (this.fileHeader != null) {
                            if (this.fileHeader.path != null) {
                                fromName.title = Utils.getFileName(Utils.getParentPath(this.fileHeader.path));
                            } else {
                                fromName.title = "";
                            }
                        } else {
                            fromName.title = "";
                        }
                    }
                    historyData.COMPILED_NAME = fromName.title;
                    historyData.cover = coverFile.getAbsolutePath();
                    historyData.FILENAME = this.fileName;
                    historyData.fileSize = this.archive.fileSize;
                    historyData.numPages = this.archive.getPageCount();
                    // The extension follows the last dot: "a.cbz" gives "cbz", and a name without
                    // a dot gives the whole name.
                    historyData.type = this.fileName.substring(this.fileName.lastIndexOf(".") + 1);
                    if (fromName.year != -1) {
                        historyData.year = fromName.year;
                    }
                    historyData.CHAPTER = fromName.chapter;
                    if (fromName.volume != null) {
                        // Single-character volumes are zero-padded: "3" becomes "03".
                        historyData.VOLUME = fromName.volume.length() == 1 ? "0" + fromName.volume : fromName.volume;
                    }
                    historyData.xml = comicInfoXml;
                    historyData.savedPage = pageToShow;
                }
                // The built record is used only when no saved data existed; otherwise the existing
                // comicData is saved with the new page.
                if (this.comicData == null) {
                    this.comicData = historyData;
                }
                this.comicData.savedPage = pageToShow;
                int comicId = this.hasLibraryData ? this.comicData.id : 0;
                String key = this.fileHeader != null ? this.fileHeader.toLocator() : this.archive.archivePath;
                // Key choice matches onCreate's history lookups: the header's locator, else the
                // archive path. Books outside the library are then reread from history so
                // comicData carries the row's id.
                int historyId = (int) KuroReaderApp.getInstance().database.saveRecent(this.comicData, key, pageToShow, comicId);
                if (!this.hasLibraryData) {
                    this.comicData = KuroReaderApp.getInstance().database.getRecent(historyId);
                }
                KuroReaderApp app = KuroReaderApp.getInstance();
                app.ensureLibraryLoaded();
                // Removing before inserting at the front moves the book to the top of the recent
                // list instead of duplicating it.
                app.recentBooks.remove(this.comicData);
                KuroReaderApp app1 = KuroReaderApp.getInstance();
                app1.ensureLibraryLoaded();
                app1.recentBooks.add(0, this.comicData);
                return;
            }
            // Folder mode only keeps the page in memory.
            this.comicData.savedPage = pageToShow;
        }
    }

    public final void applyScreenSettings() {
        WindowManager.LayoutParams attributes = this.viewerActivity.getWindow().getAttributes();
        // Brightness values 0 to 100 set the window brightness directly, 40 giving 0.4; negative
        // values set the window to 0 and dim further with the overlay; without custom brightness,
        // -1 returns control to the system setting.
        boolean customBrightness = this.settings.getBooleanPreference("custom_brightness", false);
        int orientation = -1;
        if (customBrightness) {
            int brightness = ((SharedPreferences) this.settings.preferences).getInt("custom_brightness_value", -1);
            if (brightness < 0) {
                // Negative values dim the screen below the minimum with an overlay
                attributes.screenBrightness = 0.0F;
                int dim = Math.abs(brightness);
                try {
                    ViewManager windowManager = this.viewerActivity.getWindowManager();
                    // The overlay level counts down from 100: a stored -30 gives level 70 and,
                    // through createFilterDrawable, alpha 178. A custom setting with no stored
                    // value reads -1, giving level 99 and alpha 10.
                    int level = 100 - dim;
                    // screenFilter is static, so the overlay outlives this fragment. It is added
                    // to the window manager when it is not attached; otherwise only its background
                    // is swapped.
                    if (windowManager != null && (NewReaderFragment.screenFilter == null || NewReaderFragment.screenFilter.getParent() == null)) {
                        NewReaderFragment.screenFilter = new LinearLayout(this.viewerActivity);
                        NewReaderFragment.screenFilter.setId(R.id.screen_filter);
                        NewReaderFragment.screenFilter.setFocusable(false);
                        NewReaderFragment.screenFilter.setClickable(false);
                        NewReaderFragment.screenFilter.setKeepScreenOn(false);
                        NewReaderFragment.screenFilter.setLongClickable(false);
                        NewReaderFragment.screenFilter.setFocusableInTouchMode(false);
                        NewReaderFragment.screenFilter.setBackground(createFilterDrawable(level));
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.height = -1;
                        params.width = -1;
                        params.flags = 536;
                        params.format = -3;
                        params.windowAnimations = R.style.Tooltip_Animation;
                        params.type = 1002;
                        params.gravity = 80;
                        params.x = 0;
                        params.y = 0;
                        windowManager.addView(NewReaderFragment.screenFilter, params);
                    } else {
                        View filter = NewReaderFragment.screenFilter;
                        if (filter != null) {
                            filter.setBackground(createFilterDrawable(level));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Brightness at or above 0 needs no overlay, so an attached one is removed.
                ViewManager windowManager = this.viewerActivity.getWindowManager();
                if (windowManager != null) {
                    View filter = NewReaderFragment.screenFilter;
                    if (filter != null && filter.getWindowToken() != null) {
                        windowManager.removeView(NewReaderFragment.screenFilter);
                    }
                }
                attributes.screenBrightness = brightness / 100.0F;
            }
        } else {
            ViewManager windowManager = this.viewerActivity.getWindowManager();
            if (windowManager != null) {
                View filter = NewReaderFragment.screenFilter;
                if (filter != null && filter.getWindowToken() != null) {
                    windowManager.removeView(NewReaderFragment.screenFilter);
                }
            }
            attributes.screenBrightness = -1.0F;
        }
        // In multi-window mode the requested orientation is left alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !this.viewerActivity.isInMultiWindowMode()) {
            Activity activity = this.viewerActivity;
            int screenOrientation = Integer.parseInt(((SharedPreferences) this.settings.preferences).getString("reader_screen_orientation", "1"));
            // Preference 2 requests 4, 3 requests 1 and 4 requests 0; any other value requests -1,
            // which leaves the orientation unspecified.
            if (screenOrientation == 2) {
                orientation = 4;
            } else if (screenOrientation == 3) {
                orientation = 1;
            } else if (screenOrientation == 4) {
                orientation = 0;
            }
            activity.setRequestedOrientation(orientation);
        }
        this.viewerActivity.getWindow().setAttributes(attributes);
        // The keep-on flag is added or cleared each time so turning the preference off takes
        // effect immediately.
        if (this.settings.getBooleanPreference("keep_screen_on", false)) {
            this.viewerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            this.viewerActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Re-syncs the views after a spread-mode, direction or data change, starting from the saved
     * page; it needs pageAdapter, archive and comicData set.
     */
    public final void refreshPages() {
        int page = this.comicData.savedPage;
        if (this.doublePageMode) {
            page = this.archive.findSpreadIndex(page - 1) + 1;
        }
        scrollToPage(page, false);
        // The seek bar counts spreads in double-page mode, so 24 pages in 13 spreads give a
        // maximum of 12.
        this.progressSeekBar.setMax((this.doublePageMode ? this.archive.getSpreadCount() : this.archive.getPageCount()) - 1);
        loadReadingDirection();
        // Direction 2 flips the seek bar and pager to right-to-left so dragging and swiping follow
        // the reading order.
        if (!isRtl()) {
            this.progressSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            this.comicPager.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            this.progressSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            this.comicPager.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        int directionOrdinal = ConnectionType.toOrdinal(this.readingDirection);
        if (directionOrdinal == 0 || directionOrdinal == 1) {
            this.pageOrientation = 0;
        } else if (directionOrdinal == 2 || directionOrdinal == 3) {
            this.pageOrientation = 1;
        }
        this.comicPager.setOrientation(this.pageOrientation);
        setupPageScrollListener();
        this.pageAdapter.notifyDataSetChanged();
        showPage(page, false, false);
        updateNavButtons();
        if (this.rollView != null) {
            // Half the window width minus 50 dp of padding on each side lets the first and last
            // thumbnails reach the centre; a 1080 px width with 50 dp at 150 px gives 390 px.
            int padding = this.viewerActivity.getWindow().getDecorView().getWidth() / 2 - Utils.dpToPx(getContext(), 50);
            this.rollView.setPadding(padding, 0, padding, 0);
            // Layout direction 1 is right-to-left and 0 left-to-right, following isRtl.
            this.rollView.setLayoutDirection(isRtl() ? 1 : 0);
        }
    }

    public final void setupWebtoonSpacing() {
        // Only the webtoon direction uses spacing. Enabled, a spacing decoration is added;
        // disabled, the first existing decoration is removed.
        if (this.readingDirection == 4) {
            if (KuroReaderApp.getInstance().prefs.getBooleanPreference("webtoon_spacing", false)) {
                this.webtoonView.addItemDecoration(new app.webtoon.WebtoonSpacingDecoration());
                return;
            }
            if (this.webtoonView.getItemDecorationCount() != 0) {
                RecyclerView recyclerView = this.webtoonView;
                int itemDecorationCount = recyclerView.getItemDecorationCount();
                if (itemDecorationCount <= 0) {
                    throw new IndexOutOfBoundsException(ConnectionFactory.join(itemDecorationCount, "0 is an invalid index for size "));
                }
                ItemDecoration itemDecoration = recyclerView.getItemDecorationAt(0);
                this.webtoonView.removeItemDecoration(itemDecoration);
                return;
            }
        }
    }

    public final void setFullscreen(boolean enable) {
        // Any pending splash step is cancelled before the controls change.
        if (this.splashTask != null) {
            this.splashTask.cancel();
        }
        if (enable) {
            hideControls();
            return;
        }
        showControls();
    }

    public final void removeCurrentAndOpenNext() {
        // Errors, such as an index of -1 or no filtered list, are printed and do not stop the next
        // book from opening.
        try {
            KuroReaderApp.getInstance().filteredList.remove(this.listPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // After the removal the next item has moved into listPosition, so selectedIndex is
            // left alone; the previous item still sits at listPosition - 1 and the index is set to
            // it. With no neighbour left, the activity finishes.
            if (this.nextComicData != null) {
                openComic(this.nextComicData);
            } else if (this.nextFileHeader != null) {
                openFile(this.nextFileHeader);
            } else if (this.prevComicData != null) {
                KuroReaderApp.getInstance().selectedIndex = this.listPosition - 1;
                openComic(this.prevComicData);
            } else if (this.prevFileHeader != null) {
                KuroReaderApp.getInstance().bookIndex = this.listPosition - 1;
                openFile(this.prevFileHeader);
            } else {
                getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().finish();
        }
    }

    public final void navigateHistory(int direction) {
        // Direction 1 redoes and any other value undoes; an empty stack returns null and nothing
        // moves.
        IdTimestamp entry;
        if (direction == 1) {
            entry = this.pageHistory.redo();
        } else {
            entry = this.pageHistory.undo();
        }
        if (entry != null) {
            // Calls showPage directly rather than goToPage so stepping through history does not
            // push new entries.
            showPage(entry.id, true, false);
        }
    }

    public final void performAction(ReaderAction action) {
        if (action != null) {
            // Switches on the action's ordinal: 1 and 2 turn pages, 3 and 4 move between chapters,
            // 5 and 6 change book, 7 to 9 change control visibility and 10 opens the menu; other
            // ordinals do nothing.
            int ordinal = action.ordinal();
            ChapterKey chapterKey = null;
            switch (ordinal) {
                case 1:
                    // In the webtoon direction the zoom view scrolls instead of changing pages.
                    if (this.readingDirection == 4) {
                        this.webtoonZoomView.scrollDirection(4);
                        return;
                    }
                    // The next page is only requested while the current one is below the adapter's
                    // item count, so the last item stays put.
                    if (getCurrentPageNumber() < this.pageAdapter.getItemCount()) {
                        goToPage(getCurrentPageNumber() + 1);
                    }
                    break;
                case 2:
                    if (this.readingDirection == 4) {
                        this.webtoonZoomView.scrollDirection(3);
                        return;
                    }
                    if (getCurrentPageNumber() > 1) {
                        goToPage(getCurrentPageNumber() - 1);
                        return;
                    }
                    break;
                case 3: {
                    // Next chapter
                    ChapterList chapters = this.chapterList;
                    if (chapters != null) {
                        // Chapters are found from the saved page, and chapter numbers are
                        // zero-based page indexes, so showPage gets number + 1; in double-page
                        // mode the page is converted to its spread first.
                        int page = this.comicData.savedPage;
                        if (!chapters.isEmpty()) {
                            ChapterKey currentChapter = chapters.findNearest(page);
                            if (currentChapter != null) {
                                int index = chapters.indexOf(currentChapter);
                                if (index != -1) {
                                    int nextIndex = index + 1;
                                    if (nextIndex < chapters.size()) {
                                        chapterKey = (ChapterKey) chapters.get(nextIndex);
                                    }
                                }
                            }
                        }
                        if (chapterKey != null) {
                            showPage((this.doublePageMode ? this.archive.findSpreadIndex(chapterKey.number) : chapterKey.number) + 1, false, false);
                            return;
                        }
                    }
                    break;
                }
                case 4: {
                    // Start of the current chapter, or the previous one when already there
                    ChapterList chapters = this.chapterList;
                    if (chapters != null) {
                        int page = this.comicData.savedPage;
                        if (!chapters.isEmpty()) {
                            ChapterKey currentChapter = chapters.findNearest(page);
                            if (currentChapter != null) {
                                int index = chapters.indexOf(currentChapter);
                                if (index != -1) {
                                    // A saved page equal to the chapter's first page means the
                                    // chapter start is already shown, so the previous chapter is
                                    // chosen. For a chapter at index 20, saved page 21 goes to the
                                    // previous chapter and saved page 25 returns to page 21.
                                    if (page - 1 == currentChapter.number) {
                                        int previousIndex = index - 1;
                                        if (previousIndex >= 0) {
                                            chapterKey = (ChapterKey) chapters.get(previousIndex);
                                        }
                                    } else {
                                        chapterKey = currentChapter;
                                    }
                                }
                            }
                        }
                        if (chapterKey != null) {
                            showPage((this.doublePageMode ? this.archive.findSpreadIndex(chapterKey.number) : chapterKey.number) + 1, false, false);
                            return;
                        }
                    }
                    break;
                }
                case 5:
                    openNextComic();
                    return;
                case 6:
                    openPreviousComic();
                    return;
                case 7:
                    setFullscreen(!this.fullscreen);
                    return;
                case 8:
                    showControls();
                    return;
                case 9:
                    hideControls();
                    return;
                case 10: {
                    // The menu receives this fragment and the book's data so it can act on the
                    // reader.
                    ReaderMenuOverlay menu = new ReaderMenuOverlay();
                    menu.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_MenuDialog);
                    menu.readerFragment = this;
                    menu.isComicBook = this.hasLibraryData;
                    menu.comicData = this.comicData;
                    menu.comicFile = this.fileHeader;
                    menu.setCancelable(true);
                    menu.show(this.viewerActivity.getSupportFragmentManager(), "readerMenuOverlayDialog");
                    return;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Marks mapping as running so setDoublePageMode ignores calls until the mapping ends.
     */
    public final void startPageMapping() {
        this.mappingInProgress = true;
        File file = new File(this.viewerActivity.getFilesDir().getAbsolutePath(), "info/");
        if (!file.exists()) {
            file.mkdirs();
        }
        File readyDirectory = new File(file, "ready/");
        if (!readyDirectory.exists()) {
            readyDirectory.mkdirs();
        }
        // The marker file is named by the MD5 of the file path, with fileHeader's path winning
        // over comicFile's, the same as getFileHash.
        String partialName;
        if (this.comicFile != null) {
            partialName = Utils.MD5(this.comicFile.getAbsolutePath());
        } else {
            partialName = null;
        }
        if (this.fileHeader != null) {
            partialName = Utils.MD5(this.fileHeader.path);
        }
        // An existing marker means the mapping was already built, so no task is queued.
        if (!new File(readyDirectory, partialName).exists()) {
            // Queue the page mapping task on the mapping thread
            LoadTask loadTask = LoadTask.create(this.archive, readyDirectory);
            loadTask.path = partialName;
            loadTask.progressListener = new DismissHandler(7, this);
            loadTask.state = 1;
            // Message code 3 carries the LoadTask to the mapping thread; DismissHandler receives
            // its progress.
            Message message = Message.obtain();
            message.what = 3;
            message.obj = loadTask;
            ((DecodeHandler) this.mappingThread.handler).sendMessage(message);
        }
    }

    public final void clickView(int id) {
        // Focusing before clicking lets views that react to focus run the same path as a real tap.
        View view = this.viewerActivity.findViewById(id);
        if (view != null) {
            view.requestFocus();
            view.performClick();
        }
    }

    public final synchronized void setDoublePageMode(boolean enable, boolean alwaysDouble) {
        // Needs an open archive and an adapter, and does nothing while a mapping runs or while the
        // double-page notice, shown with the dialog_licence tag, is already on screen.
        if (this.archive != null && this.pageAdapter != null && !this.mappingInProgress) {
            if (this.viewerActivity.getSupportFragmentManager().findFragmentByTag("dialog_licence") != null) {
                return;
            }
            // The notice is shown while its show-again flag is set, and the mode change still goes
            // ahead behind it.
            if (enable && AlertDialogFragment.isShowAgainEnabled("double_page")) {
                AlertDialogFragment dialog = AlertDialogFragment.newInstance();
                dialog.setShowAgainKey("double_page");
                dialog.layoutRes = R.layout.alert_dialog_double_page;
                dialog.setContent(0, 0, true, true, new ActionDispatcher(8, this));
                dialog.show(this.viewerActivity.getSupportFragmentManager(), "dialog_licence");
            }
            // buildSpreads returns null when no mapping exists yet.
            ArrayList mapping = this.archive.buildSpreads(alwaysDouble);
            if (mapping == null && enable) {
                // No mapping yet: fall back to single pages and build it
                this.archive.setSpreadMode(false, false);
                this.doublePageMode = false;
                File file = new File(this.viewerActivity.getFilesDir().getAbsolutePath(), "info/");
                if (!file.exists()) {
                    file.mkdirs();
                }
                File readyDirectory = new File(file, "ready/");
                if (!readyDirectory.exists()) {
                    readyDirectory.mkdirs();
                }
                String partialName;
                if (this.comicFile != null) {
                    partialName = Utils.MD5(this.comicFile.getAbsolutePath());
                } else {
                    partialName = null;
                }
                if (this.fileHeader != null) {
                    partialName = Utils.MD5(this.fileHeader.path);
                }
                if (new File(readyDirectory, partialName).exists()) {
                    new File(readyDirectory, partialName).delete();
                }
                // The mapping message is shown only when the notice is no longer shown, so the
                // user sees one of the two.
                if (!AlertDialogFragment.isShowAgainEnabled("double_page")) {
                    app.dialogs.MessageDialog.show(this.viewerActivity, R.drawable.ic_book, getString(R.string.viewer_page_mode_mapping), null);
                }
                startPageMapping();
            } else {
                this.archive.setSpreadMode(enable, alwaysDouble);
                this.doublePageMode = enable;
                this.pageAdapter.notifyDataSetChanged();
                refreshPages();
            }
            // With double_page_automap on, a mapping is prepared in the background even while
            // spreads are off.
            if (!enable && ((SharedPreferences) this.settings.preferences).getBoolean("double_page_automap", false) && mapping == null) {
                if (!AlertDialogFragment.isShowAgainEnabled("double_page")) {
                    app.dialogs.MessageDialog.show(this.viewerActivity, R.drawable.ic_book, getString(R.string.viewer_page_mode_mapping), null);
                }
                startPageMapping();
            }
        }
    }

    public final ChapterKey getChapterForCurrentPage() {
        // In spread mode currentPage counts spreads, so it is mapped back to a page: currentPage 5
        // with spread (8, 9) gives page 9, and a second page of 0 keeps the first. The chapter
        // nearest that page is returned.
        int i = this.currentPage;
        BaseArchive baseArchive = this.archive;
        if (baseArchive.spreadMode) {
            ArrayList mapping = baseArchive.pageSpreads;
            if (mapping != null) {
                i--;
                Pair pagePair = (Pair) mapping.get(Math.max(0, i));
                Object first = pagePair.first;
                Object second = pagePair.second;
                i = (Integer) first;
                if (((Integer) second).intValue() != 0) {
                    i = (Integer) second;
                }
            }
        }
        return this.chapterList.findNearest(i);
    }

    public final int getCurrentPageNumber() {
        // The pager reports a zero-based item, and the result is always that position plus 1.
        int t;
        if (this.comicPager.getVisibility() == View.VISIBLE) {
            t = this.comicPager.getCurrentItem();
        } else {
            int position;
            RecyclerView recyclerView = this.webtoonView;
            // In the webtoon list, the holder of the child at the list's scroll offset gives the
            // position; when none is found, or it equals currentPage, the pager's item is used
            // instead.
            RecyclerView.ViewHolder baseViewHolder = recyclerView.findChildViewUnder(recyclerView.getScrollX(), this.webtoonView.getScrollY()) == null ? null : recyclerView.getChildViewHolder(recyclerView.findChildViewUnder(recyclerView.getScrollX(), this.webtoonView.getScrollY()));
            if (baseViewHolder != null) {
                position = baseViewHolder.getPosition();
            } else {
                position = -1;
            }
            if (position != -1) {
                int i = this.currentPage;
                if (i != -1 && i == position) {
                    t = this.comicPager.getCurrentItem();
                } else {
                    t = position;
                }
            } else {
                t = this.comicPager.getCurrentItem();
            }
        }
        return t + 1;
    }

    public final String getFileHash() {
        // Computed once and cached; fileHeader's path wins over comicFile's when both exist, and
        // with neither the result is null.
        if (this.fileHash != null) {
            return this.fileHash;
        }
        String hash;
        if (this.comicFile != null) {
            hash = Utils.MD5(this.comicFile.getAbsolutePath());
        } else {
            hash = null;
        }
        if (this.fileHeader != null) {
            hash = Utils.MD5(this.fileHeader.path);
        }
        this.fileHash = hash;
        return hash;
    }

    public final void openNextComic() {
        if (this.nextComicData != null) {
            // The index is stored before opening so the next reader's onCreate finds its own
            // neighbours through selectedIndex or bookIndex.
            KuroReaderApp.getInstance().selectedIndex = this.listPosition + 1;
            openComic(this.nextComicData);
            return;
        }
        if (this.nextFileHeader != null) {
            KuroReaderApp.getInstance().bookIndex = this.listPosition + 1;
            openFile(this.nextFileHeader);
        }
    }

    public final void openPreviousComic() {
        if (this.prevComicData != null) {
            KuroReaderApp.getInstance().selectedIndex = this.listPosition - 1;
            openComic(this.prevComicData);
            return;
        }
        if (this.prevFileHeader != null) {
            KuroReaderApp.getInstance().bookIndex = this.listPosition - 1;
            openFile(this.prevFileHeader);
        }
    }

    public final void fadeOutSplash() {
        // A splash no longer in the window is skipped; otherwise it fades out over 400 ms and
        // AnimationStateListener receives the animation's events.
        View splash = this.viewerActivity.findViewById(R.id.comic_splash);
        if (!splash.isAttachedToWindow()) {
            return;
        }
        ObjectAnimator anim = ObjectAnimator.ofFloat(splash, "alpha", 1.0F, 0.0F);
        anim.setDuration(400L);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(new AnimationStateListener(this, 2, splash));
        anim.start();
    }

    public final void hideControls() {
        // The bars slide by their own heights, up for the top bar and down for the bottom layout,
        // over 200 ms, mirroring showControls.
        this.fullscreen = true;
        // FULLSCREEN, HIDE_NAVIGATION and IMMERSIVE_STICKY are added to the layout flags used in
        // showControls. The bars hide while the page area keeps the same size.
        this.comicPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        this.webtoonView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        this.topBar.animate().cancel();
        this.bottomLayout.animate().cancel();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this.topBar, "translationY", 0.0F, -this.topBar.getHeight()),
                ObjectAnimator.ofFloat(this.bottomLayout, "translationY", 0.0F, this.bottomLayout.getHeight())
        );
        animatorSet.addListener(new ReaderFadeListener(this, 0));
        animatorSet.setDuration(200L);
        animatorSet.start();
    }

    @Override
    public final void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.back_button) {
            this.viewerActivity.onBackPressed();
            return;
        }
        // The contents dialog opens at the saved page. When its inner list fragment already
        // exists, it is given the archive and settings directly.
        if (viewId == R.id.content_btn) {
            ComicSaveDialog tableOfContentsFragment = new ComicSaveDialog();
            tableOfContentsFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomSheetDialogTheme);
            BaseArchive extractor = this.archive;
            AppSettings applicationSettings = this.settings;
            Context context = getContext();
            int page = tableOfContentsFragment.startPage = this.comicData.savedPage;
            tableOfContentsFragment.entry = extractor;
            ComicContentFragment itemsFragment = tableOfContentsFragment.comicFragment;
            if (itemsFragment != null) {
                itemsFragment.setUpAdapter(extractor, applicationSettings, context, page);
            }
            tableOfContentsFragment.settings = new ActionHandler(this, 15, tableOfContentsFragment);
            tableOfContentsFragment.show(this.fragmentManager, "dialog_cnt");
        }
        // Each id is checked separately; a view has one id, so only one branch runs per click.
        if (viewId == R.id.btn_next_comic) {
            openNextComic();
        } else if (viewId == R.id.btn_prev_comic) {
            openPreviousComic();
        }
        if (viewId == R.id.btn_redo) {
            navigateHistory(1);
        }
        if (viewId == R.id.btn_undo) {
            navigateHistory(-1);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Changes before the archive is ready are ignored, since the pager and adapter do not
        // exist yet.
        if (!this.readyFlag) {
            return;
        }
        int pageModeType = KuroReaderApp.getInstance().prefs.getPageDisplayMode();
        boolean isPageMode = pageModeType == 4 || pageModeType == 3;
        // The same rule as onArchiveReady, but with the new configuration's orientation: mode 3
        // limited to landscape switches spreads on or off as the device rotates.
        boolean isLandscapeOrientation = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean onlyOnLandscape = KuroReaderApp.getInstance().prefs.isDoublePageLandscape();
        this.doublePageMode = isPageMode && (!onlyOnLandscape || isLandscapeOrientation);
        setDoublePageMode(this.doublePageMode, pageModeType == 4);
        // Moves the pager one item back and then to the saved item without animation, ending on
        // the same item, then posts an ActionRunnable once the pager has handled those moves.
        int currentItem = this.comicPager.getCurrentItem();
        this.comicPager.setCurrentItem(Math.max(this.comicPager.getCurrentItem() - 1, 0), false);
        this.comicPager.setCurrentItem(currentItem, false);
        this.comicPager.post(new ActionRunnable(this, 1));
        if (AppSettings.isClassicReader()) {
            this.comicPager.setOffscreenPageLimit(-1);
        } else {
            this.comicPager.setOffscreenPageLimit(1);
        }
        // Repeats the handle sizing from applyControlBarLayout, since the navigation mode may have
        // changed with the configuration.
        BottomSheetBehavior bottomSheet = BottomSheetBehavior.from(this.contentRollView);
        boolean gestureNavigation = Settings.Secure.getInt(this.viewerActivity.getContentResolver(), "navigation_mode", 0) == 2;
        View swipeUpHandle = this.viewerActivity.findViewById(R.id.swipe_up_handle);
        ImageView clickableExpand = (ImageView) this.viewerActivity.findViewById(R.id.clickable_expand);
        LinearLayout.LayoutParams swipeUpParams = (LinearLayout.LayoutParams) swipeUpHandle.getLayoutParams();
        FrameLayout.LayoutParams clickableExpandParams = (FrameLayout.LayoutParams) clickableExpand.getLayoutParams();
        int peekHeightDp = 5;
        int peekHeightPx = Utils.dpToPx(this.viewerActivity, peekHeightDp);
        int clickHeight = peekHeightPx * 3;
        if (gestureNavigation) {
            int navClickHeight = peekHeightPx * 4;
            bottomSheet.setPeekHeight(navClickHeight);
            swipeUpParams.height = navClickHeight;
            clickableExpandParams.height = navClickHeight;
        } else {
            bottomSheet.setPeekHeight(clickHeight);
            swipeUpParams.height = clickHeight;
            clickableExpandParams.height = clickHeight;
        }
        clickableExpand.setLayoutParams(clickableExpandParams);
        swipeUpHandle.setLayoutParams(swipeUpParams);
    }

    @Override
    public final boolean onLongClick(View view) {
        // Returning false leaves long presses unconsumed.
        return false;
    }

    public final void loadReaderPreferences() {
        // Defaults come from Utils.toPx: the width is 300 converted and capped at 2000, and the
        // horizontal padding and margin reuse the round default of 20.
        this.defaultControlBarWidth = Math.min(2000, Utils.toPx(300));
        this.defaultRound = Utils.toPx(20);
        this.defaultPaddingVertical = Utils.toPx(10);
        // This reads comicData, which onCreate resolves before calling loadReaderPreferences.
        loadReadingDirection();
        KuroReaderApp.getInstance().prefs.getBooleanPreference("webtoon_spacing", false);
        this.overscrollGesture = KuroReaderApp.getInstance().prefs.getBooleanPreference("swipe_overscroll_gesture", true);
        this.useMetadataTitle = KuroReaderApp.getInstance().prefs.getBooleanPreference("use_metadata_title", true);
        this.controlBarPosition = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_controlbar_position", 0);
        this.controlBarWidth = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_controlbar_width", this.defaultControlBarWidth);
        this.controlBarRound = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_controlbar_round", this.defaultRound);
        this.controlBarPaddingVertical = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_controlbar_padding_vertical", this.defaultPaddingVertical);
        this.controlBarPaddingHorizontal = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_controlbar_padding_horizontal", this.defaultRound);
        this.controlBarMargin = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_controlbar_margin", this.defaultRound);
        this.pluginBarVisibility = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_visibility_plugin_bar", 1);
        this.selectionSliderVisibility = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_visibility_selection_slider", 1);
        this.navBarVisibility = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_visibility_nav_bar", 1);
        this.scrollPreviewVisibility = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_visibility_scroll_preview", 1);
        ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("reader_visibility_page_count", 1);
    }

    public final boolean isRtl() {
        // Only direction 2 counts as right-to-left; it reverses the page counter and flips the
        // seek bar, pager and thumbnails.
        return this.readingDirection == 2;
    }

    public final void openComic(ComicBookData comicBookData) {
        // If the app asks for recreation, the activity is recreated before the new book is
        // prepared.
        if (KuroReaderApp.getInstance().needsRecreate()) {
            this.viewerActivity.recreate();
        }
        if (this.readerMode == LibraryMode.MODE_LIBRARY && this.listPosition != -1) {
            LibraryUpdate.sendItemsUpdate(this.viewerActivity, this.listPosition);
        }
        // Runs once per reader: the splash shows the new book's cover and title while a new reader
        // in library mode replaces this one.
        if (!this.splashShown && comicBookData != null) {
            this.splashShown = true;
            ImageView _imgvw = (ImageView) this.viewerActivity.findViewById(R.id.splash_cover);
            loadCover(comicBookData, _imgvw, false);
            // create reader
            NewReaderFragment _readerFragment = new NewReaderFragment();
            Bundle args = new Bundle();
            args.putSerializable("reader_mode", LibraryMode.MODE_LIBRARY);
            args.putParcelable("comic_data", comicBookData);
            _readerFragment.setArguments(args);
            // The new reader is marked ready before it is shown, so its splash fade can run as
            // soon as it asks for one.
            _readerFragment.markReady();
            if (comicBookData.metadata != null && comicBookData.metadata.getTitle() != null && this.useMetadataTitle) {
                ((TextView) this.viewerActivity.findViewById(R.id.splash_title)).setText(comicBookData.metadata.getTitle());
            } else {
                ((TextView) this.viewerActivity.findViewById(R.id.splash_title)).setText(Utils.getComicTitle(comicBookData));
            }
            // The registry is cleared because the new reader's onViewCreated adds its own top-bar
            // and plugin buttons.
            KuroReaderApp.getInstance().sectionRegistry.clear();
            this.viewerActivity.findViewById(R.id.comic_splash).setVisibility(View.VISIBLE);
            this.viewerActivity.showFragment(_readerFragment);
        }
    }

    public final void openFile(FileHeader fileHeader) {
        if (KuroReaderApp.getInstance().needsRecreate()) {
            this.viewerActivity.recreate();
        }
        // In file mode the current list position is reported before switching.
        if (this.readerMode == LibraryMode.MODE_FILE && this.listPosition != -1) {
            RecentFiles.onSwitch(this.viewerActivity, this.listPosition);
        }
        // A target file of source type other than 4 and 5 opens in a new fragment at once.
        // Otherwise the file is first fetched through OfflineCache, with progress shown on the
        // splash.
        if (ConnectionFactory.toSourceType(fileHeader.provider) != 4 && ConnectionFactory.toSourceType(fileHeader.provider) != 5) {
            // A second call after the splash is up does nothing.
            if (!this.splashShown) {
                this.splashShown = true;
                ImageView imgvw = (ImageView) this.viewerActivity.findViewById(R.id.splash_cover);
                loadFileCover(fileHeader, imgvw, false);
                KuroReaderApp.getInstance().sectionRegistry.clear();
                // create reader
                NewReaderFragment _readerFragment = newInstance(fileHeader, LibraryMode.MODE_FILE);
                _readerFragment.markReady();
                this.viewerActivity.showFragment(_readerFragment);
                ((TextView) this.viewerActivity.findViewById(R.id.splash_title)).setText(Utils.getFileTitle(FileNameParser.parse(fileHeader.filename), fileHeader.toFile()));
                this.viewerActivity.findViewById(R.id.comic_splash).setVisibility(View.VISIBLE);
                return;
            }
        } else {
            // Remote files are downloaded first, showing the progress on the splash
            ProgressBar progressBar = (ProgressBar) this.viewerActivity.findViewById(R.id.splash_task_progress);
            View painelText = (TextView) this.viewerActivity.findViewById(R.id.splash_task_text);
            TextView taskText = (TextView) this.viewerActivity.findViewById(R.id.splash_task_text_sub);
            if (!this.splashShown) {
                this.splashShown = true;
                if (this.splashTask != null) {
                    this.splashTask.cancel();
                }
                ImageView imgvw = (ImageView) this.viewerActivity.findViewById(R.id.splash_cover);
                loadFileCover(fileHeader, imgvw, false);
                ((TextView) this.viewerActivity.findViewById(R.id.splash_title)).setText(fileHeader.filename);
                this.viewerActivity.findViewById(R.id.comic_splash).setVisibility(View.VISIBLE);
                // A determinate 0 to 100 bar tracks the download, and SplashProgressListener
                // receives its progress for the text views and bar.
                progressBar.setVisibility(View.VISIBLE);
                painelText.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                progressBar.setMax(100);
                progressBar.setIndeterminate(false);
                OfflineCache cache = new OfflineCache(fileHeader);
                cache.listener = new SplashProgressListener(this, taskText, painelText, progressBar, fileHeader, 5);
                // Stored before refresh so onDestroy can abort the download if the reader closes.
                this.offlineCache = cache;
                cache.refresh();
            }
        }
    }

    public final void loadCover(ComicBookData book, ImageView imgvw, boolean skipIfSame) {
        // With skipIfSame, a repeat request for the same comic into the same view is ignored;
        // otherwise the cache fields record this request and clear the file-header one.
        if (skipIfSame && imgvw == this.cachedCoverView && book.equals(this.cachedComicData)) {
            return;
        }
        this.cachedFileHeader = null;
        this.cachedComicData = book;
        this.cachedCoverView = imgvw;
        try {
            Drawable d = imgvw.getDrawable();
            // The old bitmap is recycled before the view is cleared, so it must not be shared with
            // any other view still drawing it.
            if (d instanceof BitmapDrawable) {
                ((BitmapDrawable) d).getBitmap().recycle();
            }
            imgvw.setImageBitmap(null);
        } catch (Exception e) {
            //Error clearing image
        }
        ThumbnailTask task = PoolThumbnailRequest.defaultParams();
        task.setComic(book);
        // Thumbnails are requested at 200 by 300 after Utils.toPx, and ImageTarget delivers the
        // result into the view.
        int width = Utils.toPx(200);
        int height = Utils.toPx(300);
        task.width = width;
        task.height = height;
        task.pageSource = new ImageTarget(imgvw, 2);
        task.createRequest().startWorker();
    }

    public final void loadFileCover(FileHeader fileHeader, ImageView imgvw, boolean skipIfSame) {
        // Same as loadCover but keyed by the file header; clearing the comic cache field keeps the
        // two kinds of request from matching each other.
        if (skipIfSame && imgvw == this.cachedCoverView && fileHeader.equals(this.cachedFileHeader)) {
            return;
        }
        this.cachedComicData = null;
        this.cachedFileHeader = fileHeader;
        this.cachedCoverView = imgvw;
        try {
            Drawable d = imgvw.getDrawable();
            if (d instanceof BitmapDrawable) {
                ((BitmapDrawable) d).getBitmap().recycle();
            }
            imgvw.setImageBitmap(null);
        } catch (Exception e) {
            // If reading or recycling the old drawable fails, the view is still cleared.
            imgvw.setImageBitmap(null);
        }
        ThumbnailTask task = PoolThumbnailRequest.defaultParams();
        task.running = false;
        task.loader = fileHeader;
        task.state = 1;
        int width = Utils.toPx(200);
        int height = Utils.toPx(300);
        task.width = width;
        task.height = height;
        task.pageSource = new ImageTarget(imgvw, 2);
        task.createRequest().startWorker();
    }

    public final void markReady() {
        // If the splash fade was requested before the reader was ready, it runs now.
        this.readyToShow = true;
        if (this.pendingSplashFade) {
            fadeOutSplash();
        }
    }

    public final void scrollToPage(int page, boolean smooth) {
        // In double-page mode the page is converted to its spread before scrolling the thumbnail
        // strip.
        if (this.doublePageMode) {
            page = this.archive.findSpreadForPage(page - 1) + 1;
        }
        RecyclerView roll = this.rollView;
        if (roll != null) {
            try {
                if (smooth) {
                    roll.smoothScrollToPosition(page - 1);
                } else {
                    roll.scrollToPosition(page - 1);
                }
            } catch (Exception ignore) {
            }
            // Sync thumbnail selection
            int index = page - 1;
            // The old selection is fetched from rollAdapter.currentPage before it is overwritten,
            // so the new thumbnail is selected and the old one deselected; holders not on screen
            // are null and skipped.
            PageViewHolder _vw = (PageViewHolder) this.rollView.findViewHolderForAdapterPosition(index);
            PageViewHolder _vw2 = (PageViewHolder) this.rollView.findViewHolderForAdapterPosition(this.rollAdapter.currentPage);
            this.rollAdapter.currentPage = index;
            if (_vw != null) {
                _vw.container.setSelected(true);
            }
            if (_vw2 != null) {
                _vw2.container.setSelected(false);
            }
        }
    }

    public final void goToPage(int _index) {
        // Pages outside 1 to the page count are ignored.
        if (_index > 0 && _index <= this.archive.getPageCount()) {
            boolean _fast_scroll = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getBoolean("smooth_page_transition", false);
            boolean _disableAnimation = ((SharedPreferences) this.settings.preferences).getString("page_sliding_transition", "1").equals("0");
            // Page turns animate unless smooth_page_transition is on or the sliding transition is
            // set to "0".
            showPage(_index, !_fast_scroll && !_disableAnimation, false);
            IdTimestamp entry = new IdTimestamp(_index, System.currentTimeMillis());
            if (!this.fromFileIntent) {
                this.pageHistory.push(entry);
            }
        }
    }

    public final void showPage(int _index, boolean _smooth, boolean _fromScroll) {
        // Order matters: the archive and chapter label are updated before progress is saved and
        // the views are moved.
        this.currentPage = _index;
        this.archive.setCurrentPage(_index);
        updateChapterName();
        saveProgress(_index);
        if (this.bookSelection != null) {
            this.bookSelection.setPosition(_index);
        }
        // Calls that come from a scroll skip moving the pager and list, since those views are
        // already there.
        if (!_fromScroll) {
            this.comicPager.setCurrentItem(_index - 1, _smooth);
        }
        if (this.readingDirection == 4 && !_fromScroll) {
            this.webtoonView.scrollToPosition(_index - 1);
        }
        int position = _index - 1;
        this.progressSeekBar.setProgress(position);
        String _text = String.valueOf(_index);
        // Show the page range when two pages are displayed together
        BaseArchive baseArchive = this.archive;
        if (baseArchive.spreadMode) {
            ArrayList pageMapping = baseArchive.pageSpreads;
            if (pageMapping != null) {
                // In spread mode the counter shows both pages, one-based: pair (4, 5) reads "5-6",
                // and a pair with equal pages such as (4, 4) reads "5".
                Pair evenPage = (Pair) pageMapping.get(Math.max(0, position));
                Object first = evenPage.first;
                Object second = evenPage.second;
                _index = (Integer) first;
                _text = Objects.equals(first, second) ? String.valueOf(((Integer) first).intValue() + 1)
                        : ((Integer) first).intValue() + 1 + "-" + (((Integer) second).intValue() + 1);
            }
        }
        StringBuilder sb = new StringBuilder();
        // Right-to-left puts the total first, so 24 pages show "24 / 5-6" instead of "5-6 / 24".
        if (!isRtl()) {
            sb.append(_text);
            sb.append(" / ");
            sb.append(this.archive.getPageCount());
        } else {
            sb.append(this.archive.getPageCount());
            sb.append(" / ");
            sb.append(_text);
        }
        this.progressText.setText(sb);
        // In spread mode _index now holds the spread's first page, zero-based, which the mini
        // status bar receives with the page text.
        this.miniStatusBar.setPageProgress(_text, _index, this.archive.getPageCount());
    }

    public final void setReadingDirection(int direction) {
        this.readingDirection = direction;
        AppSettings prefs = KuroReaderApp.getInstance().prefs;
        // The ltr_comic preference stores whether the new direction is 2.
        boolean isRtl = direction == 2;
        SharedPreferences.Editor editor = (SharedPreferences.Editor) prefs.editor;
        editor.putBoolean("ltr_comic", isRtl);
        editor.apply();
        editor.commit();
        // Save the reading direction according to the setting
        int treatment = Integer.parseInt(((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("remember_reading_direction", "1"));
        // Storage follows remember_reading_direction as in loadReadingDirection: 0 keeps nothing,
        // 2 writes the series row, 3 the comic, anything else the global reader_orientation.
        if (treatment != 0) {
            if (treatment != 2) {
                if (treatment != 3) {
                    SharedPreferences.Editor globalEditor = (SharedPreferences.Editor) KuroReaderApp.getInstance().prefs.editor;
                    globalEditor.putInt("reader_orientation", ConnectionType.toOrdinal(direction));
                    globalEditor.apply();
                    globalEditor.commit();
                    return;
                }
                if (this.comicData != null) {
                    this.comicData.readingDirection = ConnectionType.toOrdinal(direction);
                    KuroReaderApp.getInstance().updateComic(this.comicData);
                    KuroReaderApp.getInstance().database.updateComic(this.comicData);
                    return;
                }
            } else if (this.comicData != null) {
                // The series update writes readingDirection for the row whose _id matches serieId.
                LibraryDatabase database = KuroReaderApp.getInstance().database;
                int serieId = this.comicData.serieId;
                int directionIndex = ConnectionType.toOrdinal(direction);
                ContentValues values = new ContentValues();
                values.put("readingDirection", Integer.valueOf(directionIndex));
                String where = "_id=" + serieId;
                ((SQLiteDatabase) database.mainWriteDb).update("serie", values, where, null);
            }
        }
    }

    // Steps QuickReaderSettingsFragment runs on the reader when the quick settings close.
    public final void applyReaderPreferences() {
        // Reloads only the fields; the control bar changes on screen once rebuildControlBar or
        // applyControlBarVisibility runs.
        loadReaderPreferences();
    }

    public final void applyWindowPreferences() {
        applyScreenSettings();
    }

    public final void applyWebtoonSpacing() {
        setupWebtoonSpacing();
    }

    public final void rebuildControlBar() {
        applyControlBarLayout();
    }

    // For these visibility settings, 1 shows and any other value hides (as in applyControlBarLayout).
    public final void applyControlBarVisibility() {
        this.viewerActivity.findViewById(R.id.page_selection_slider_view).setVisibility(this.selectionSliderVisibility == 1 ? View.VISIBLE : View.GONE);
        this.viewerActivity.findViewById(R.id.plugins_bar_view).setVisibility(this.pluginBarVisibility == 1 ? View.VISIBLE : View.GONE);
        this.viewerActivity.findViewById(R.id.bottom_nav_bar).setVisibility(this.navBarVisibility == 1 ? View.VISIBLE : View.GONE);
        // contentRollView is the field found in onViewCreated, while the other three views are
        // looked up on the activity each time.
        this.contentRollView.setVisibility(this.scrollPreviewVisibility == 1 ? View.VISIBLE : View.GONE);
    }
}
