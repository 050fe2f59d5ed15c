/*
 * Synchronises the comic library database with the configured library folders on a background
 * thread, then rebuilds cover thumbnails and metadata as the preferences ask. The constructor
 * fixes every option from preferences, available memory and the sync option. run then collects the
 * usable folders, optionally checks stored comics for deletion on a pool of VerifyDeletedTask
 * jobs, and builds the extension filter that both scanners need. A full scan then revisits only
 * the comics already stored. Any other sync scans the folders into FileHeader lists and inserts or
 * updates rows. Progress goes out through ProgressThread, and the end result goes to the host
 * dialog and to local broadcasts.
 */
package app.library4;

import app.cover.ImageSize;
import app.comicinfo2.ComicInfo;
import app.comicinfo2.ReaderPrefs;
import app.archive.BaseArchive;
import app.adapter.BackgroundTask;
import app.folder.FileHeader;
import app.library2.LibraryUpdate;
import app.library3.FileNameParser;
import app.reader.ImageSettings;
import app.reader.ReaderUtils;
import app.reader.ui2.DeferredUiTask;
import app.codec.AccountUtil;
import app.library.AppStateHolder;
import sync.CloudSyncReceiver;
import sync.SyncRequest;
import app.parser.ComicParserFactory;
import app.files.ComicFiles;
import app.broadcast.LocalBroadcaster;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.util.Log;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Fields are public, and every helper task built here (VerifyDeletedTask, LibraryUpdateTask2,
 * BackgroundTask, ProgressThread, DeferredUiTask) is handed this instance. The whole update
 * happens on this thread once start() is called.
 */
public final class LibraryUpdateTask extends Thread {
    public final SyncDialog host;
    public final Context context;
    /**
     * multiThread is the raw preference and decides whether subfolders are scanned on extra
     * BackgroundTask threads. multiThreadEnabled, set later, decides whether comics are processed
     * on a fixed pool.
     */
    public final boolean multiThread, scanSubfolders;
    /**
     * These are not final because run overrides updateFiles and generateThumb for non-full syncs
     * before calling runSequential, and sets fullScan from the sync option.
     */
    public boolean updateFiles, generateThumb, fullScan;
    /**
     * Snapshot of every stored comic, taken at the start of run and taken again after the deletion
     * check if anything changed; findComicByPath searches it linearly.
     */
    public ArrayList existingComics;
    public final ArrayList libraryFolders;
    public final boolean forceResync;
    /**
     * Set once a row is inserted or updated; when true at the end, the app reloads its comic list
     * and the library and cloud-sync broadcasts are sent.
     */
    public boolean changed;
    public final boolean removeDeleted, onlyVisible, syncComicFormat,
            showArchives, showPdf;
    /**
     * Built in run just before any scan; the scanners test the lower-cased file extension against
     * it, so it must exist before scanDirectory or scanDocumentTree runs.
     */
    public HashSet allowedExtensions;
    /**
     * Holds excluded comic paths from the database; scanDirectory compares it with absolute file
     * paths and scanDocumentTree with the combined folder/name path.
     */
    public final HashSet excludedPaths;
    /**
     * Only checked between iterations: the loops stop submitting or processing further items, but
     * work already submitted to a pool still runs to completion.
     */
    public boolean cancelled;
    /**
     * Comic-book extensions, added to the filter only when the comic-format preference is on; the
     * plain archive set below depends on a separate preference.
     */
    public final String[] comicExtensions = {"cbz", "cbr", "cbt", "cb7"};
    public final String[] archiveExtensions = {"zip", "rar", "tar", "7z"};


    /**
     * threadCount stays 2 unless the memory check enables the pool; progressMax and progressIndex
     * are the counters that updateTaskProgress reports.
     */
    public int threadCount = 2, progressMax = 0, progressIndex = 0;
    public boolean multiThreadEnabled = false;
    public int insertedCount = 0;


    /**
     * When true, a cover page chosen by the ComicInfo page list replaces page 0 as the thumbnail
     * source.
     */
    public final boolean comicInfoSpec;
    public final ImageSize thumbSize;
    /**
     * 1 means JPEG and 2 means PNG in saveThumbnail; the constructor only ever produces one of
     * these two values.
     */
    public final int thumbFormat;
    /**
     * Used only for JPEG output; PNG is always written at 100.
     */
    public final int thumbQuality;
    /**
     * True for sync option 2, which skips the deletion check and, in run, turns off thumbnail and
     * file updates.
     */
    public boolean skipDeleteCheck;
    public int thumbCount = 0;
    public boolean started;
    public boolean finished;

    /**
     * Reads every option up front, so preference changes made while the task runs have no effect
     * on it. Memory is sampled only when the multi-thread preference is on.
     */
    public LibraryUpdateTask(final SyncDialog sync, final Context context, final int syncOption) {
        host = sync;
        this.context = context.getApplicationContext();
        cancelled = false;
        this.fullScan = false;
        this.skipDeleteCheck = false;

        excludedPaths = new HashSet<>(KuroReaderApp.getInstance().database.getExcludedComics());
        libraryFolders = new ArrayList<>();
        syncComicFormat = KuroReaderApp.getInstance().prefs.getBooleanPreference("sync_library_format_comic", true);
        showArchives = KuroReaderApp.getInstance().prefs.getBooleanPreference("show_archive_library", true);
        showPdf = KuroReaderApp.getInstance().prefs.getBooleanPreference("show_pdf", false);
        forceResync = KuroReaderApp.getInstance().prefs.getBooleanPreference("sync_library_force_resync", false);
        removeDeleted = KuroReaderApp.getInstance().prefs.getBooleanPreference("sync_library_remove_deleted", true);
        updateFiles = KuroReaderApp.getInstance().prefs.getBooleanPreference("sync_library_update_files", true);
        generateThumb = KuroReaderApp.getInstance().prefs.getBooleanPreference("sync_library_generate_thumb", true);
        scanSubfolders = KuroReaderApp.getInstance().prefs.getBooleanPreference("scan_subfolders", true);
        onlyVisible = KuroReaderApp.getInstance().prefs.getBooleanPreference("sync_library_only_visible", true);
        multiThread = KuroReaderApp.getInstance().prefs.getBooleanPreference("sync_library_multi_thread", false);
        comicInfoSpec = KuroReaderApp.getInstance().prefs.getBooleanPreference("thumb_comicinfo_spec", true);

        KuroReaderApp.getInstance().prefs.getBooleanPreference("thumb_persistent_storage", true);
        // Maps the stored resolution string to a thumbnail size: "0" THUMBNAIL, "1" SMALL, "2"
        // MEDIUM, and anything else, including "3", null or an unknown value such as "7", LARGE.
        String resStr = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("thumb_resolution", "3");
        ImageSize resSize = ImageSize.LARGE;
        if (resStr != null) switch(resStr) {
            case "0": resSize = ImageSize.THUMBNAIL; break;
            case "1": resSize = ImageSize.SMALL; break;
            case "2": resSize = ImageSize.MEDIUM; break;
            case "3": resSize = ImageSize.LARGE; break;
        }
        thumbSize = resSize;

        // The filtering preference is read but not applied to the thumbnails
        String filtStr = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("thumb_filtering", "2");
        filtStr.equals("2");
        filtStr.equals("1");

        String fmtStr = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("thumb_format", "1");
        // Any format string other than "1", including null, leaves 2, so PNG is the fallback and
        // JPEG needs an explicit "1".
        int fmt = 2;
        if (fmtStr != null) switch(fmtStr) {
            case "1": fmt = 1; break;
            case "2": fmt = 2; break;
        }
        thumbFormat = fmt;
        // Read with getInt, so the stored quality must be an int entry; the default is 90.
        thumbQuality = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("thumb_quality", 90);

        if (multiThread) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            // Divides bytes by 2^20 to get megabytes for the thresholds below.
            double availableMegs = (double) memoryInfo.availMem / 0x100000L;
            double totalMegs = (double) memoryInfo.totalMem / 0x100000L;

            // The pool is refused on low-memory devices: under 500 MB free or under 5000 MB total
            // keeps the single-threaded path even though the preference is on.
            if (availableMegs < 500 || totalMegs < 5000) {
                multiThreadEnabled = false;
            } else {
                // With thumbnails, one thread is allowed per 250 MB free, at least 2 and at most
                // the core count. Example: 1200 MB free and 8 cores gives max(2, 4.8) = 4.8,
                // min(4.8, 8) = 4.8, which the int cast makes 4 threads; 600 MB free gives 2.4, so
                // 2.
                if (generateThumb) {
                    int availableThreads = (int) Math.min(
                            Math.max(2.0, availableMegs / 250),
                            Runtime.getRuntime().availableProcessors());
                    threadCount = availableThreads;
                } else {
                    // Without thumbnail decoding, memory is not the limit, so one thread per core
                    // is used.
                    threadCount = Runtime.getRuntime().availableProcessors();
                }
                multiThreadEnabled = true;
            }
            Log.d("LibraryUpdateTask", "LibraryUpdateTask: " + threadCount + " threads " + "multi:" +
                    (multiThreadEnabled ? " enabled" : " disabled") +
                    " mem: " + availableMegs + "mb total: " + totalMegs + "mb");
        }

        // Option 3 selects the full maintenance pass over stored comics, option 2 selects the
        // quick add-only sync, and any other value gives the normal scan with updates.
        if (syncOption == 3) {
            this.fullScan = true;
        } else if (syncOption == 2) {
            this.skipDeleteCheck = true;
        }

        this.started = false;
        this.finished = false;
    }

    public static boolean isCancelled(LibraryUpdateTask task) {
        return task.cancelled;
    }

    public static Context getAppContext(LibraryUpdateTask task) {
        return task.context;
    }

    /**
     * The branch chosen depends on fullScan, multiThreadEnabled and skipDeleteCheck. Every branch
     * ends by sending progress, broadcasting if needed and calling notifyFinished, except the
     * quick-return paths inside the scan methods.
     */
    @Override
    public final void run() {
            existingComics = KuroReaderApp.getInstance().database.getAllComics();
            ArrayList folders = AppStateHolder.createFolderList();
            // Folders disabled in the list are dropped when onlyVisible is set. Index 0 entries
            // are kept only if the path exists on disk, index 5 entries are kept as they are, and
            // any other index is ignored.
            for (Object item : folders) {
                ComicRecord unit = (ComicRecord) item;
                if (onlyVisible && !unit.enabled) continue;
                if (unit.index == 0) {
                    if (new File(unit.folder).exists()) libraryFolders.add(unit);
                } else if (unit.index == 5) {
                    libraryFolders.add(unit);
                }
            }

            Context ctxApp = context;
            // The deletion check runs unless option 2 was chosen or removal of deleted files is
            // off.
            if (!skipDeleteCheck && removeDeleted) {
                String progressText = ctxApp.getResources().getString(R.string.sync_verifying_deleted_files);
                // This pool is sized to the core count, independent of threadCount and of the
                // memory check.
                ExecutorService executor = Executors.newFixedThreadPool( Runtime.getRuntime().availableProcessors() );

                progressMax = existingComics.size();
                progressIndex = 0;

                // One VerifyDeletedTask is submitted per stored comic index. Progress is sent at
                // submission time, so it runs ahead of the actual checks.
                for (int i = 0; i < existingComics.size() && !this.cancelled ; i++) {
                    sendProgress(2005,
                                 existingComics.size(), i, progressText);
                    VerifyDeletedTask task = new VerifyDeletedTask(this, i);
                    executor.submit(task);
                }

                // shutdown lets queued tasks finish; the wait then blocks until all are done. An
                // interrupt is swallowed and the scan continues.
                executor.shutdown();
                try {
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {

                }

                // Deletions change the stored list, so it is reloaded before later steps look
                // comics up in it.
                if (changed)
                    existingComics = KuroReaderApp.getInstance().database.getAllComics();
            }

            // If all three format preferences are off, the set stays empty and the scanners accept
            // no files.
            allowedExtensions = new HashSet<>();
            if (showArchives)
                allowedExtensions.addAll(Arrays.asList(this.archiveExtensions));

            if (syncComicFormat)
                allowedExtensions.addAll(Arrays.asList(this.comicExtensions));

            if (showPdf)
                allowedExtensions.add("pdf");

            long start = System.currentTimeMillis();

            // A full scan never lists the folders; it only revisits comics already in
            // existingComics.
            if (this.fullScan) {
                if (multiThreadEnabled) {
                    // With no resync, update or thumbnail option on, a full scan has nothing to do
                    // and reports completion at once.
                    if (forceResync || updateFiles || generateThumb) {
                        // Maintenance of the comics already in the library, one task per comic
                        boolean minimalMode = KuroReaderApp.getInstance().isMinimalMode();
                        String strSyncing = ctxApp.getResources().getString(R.string.sync_library_syncing_file);
                        String strReading = ctxApp.getResources().getString(R.string.sync_reading_info);
                        String strMetadata = ctxApp.getResources().getString(R.string.sync_reading_metadata);
                        String strGenerating = ctxApp.getResources().getString(R.string.sync_generating_cover);
                        // Reports the scanning stage as complete, with the last folder index as
                        // position, before the per-comic work begins.
                        sendProgress(2002, libraryFolders.size(), libraryFolders.size() - 1, strSyncing);
                        // Cloud sync is asked to pause before comic files are opened and rows are
                        // rewritten.
                        CloudSyncReceiver.requestPauseSync(ctxApp);
                        int count = existingComics.size();
                        if (count != 0) {
                            progressMax = count;
                            progressIndex = 0;
                            // One LibraryUpdateTask2 is queued per stored comic; the pool size
                            // comes from the memory check in the constructor.
                            ExecutorService threadPool = Executors.newFixedThreadPool(threadCount);
                            for (int i = 0; i < count && !this.cancelled; i++) {
                                ComicBookData comic = (ComicBookData) existingComics.get(i);
                                threadPool.submit(new LibraryUpdateTask2(this, strReading, comic, minimalMode, strMetadata, strGenerating));
                            }
                            threadPool.shutdown();
                            try {
                                threadPool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                            } catch (InterruptedException ignored) {
                            }
                        }
                        // Math.max keeps the position at 0 when there were no comics, instead of
                        // -1.
                        sendProgress(2004, count, Math.max(0, count - 1), ctxApp.getResources().getString(R.string.sync_library_finished));
                        if (changed) KuroReaderApp.getInstance().loadComicBooks();
                        sendLibraryIntents(changed);
                        // 3002 is passed when the run was cancelled, which makes notifyFinished
                        // dismiss the dialog instead of posting the UI task.
                        notifyFinished(cancelled ? 3002 : 3004);
                    } else {
                        // The two progress calls move the dialog through its syncing and finished
                        // stages even though no comic was touched.
                        sendProgress(2002,1,0,ctxApp.getResources().getString(R.string.sync_library_finished));
                        sendProgress(2004,1,0,ctxApp.getResources().getString(R.string.sync_library_finished));
                        if (changed) KuroReaderApp.getInstance().loadComicBooks();
                        sendLibraryIntents(changed);
                        notifyFinished(3004);
                    }
                } else {
                    if (forceResync || updateFiles || generateThumb) {
                        // Maintenance of the comics already in the library, one after the other
                        boolean minimalMode = KuroReaderApp.getInstance().isMinimalMode();
                        String strSyncing = ctxApp.getResources().getString(R.string.sync_library_syncing_file);
                        String strReading = ctxApp.getResources().getString(R.string.sync_reading_info);
                        String strMetadata = ctxApp.getResources().getString(R.string.sync_reading_metadata);
                        String strGenerating = ctxApp.getResources().getString(R.string.sync_generating_cover);
                        sendProgress(2002, libraryFolders.size(), libraryFolders.size() - 1, strSyncing);
                        CloudSyncReceiver.requestPauseSync(ctxApp);
                        int count = existingComics.size();
                        if (count != 0) {
                            // Sequential counterpart of the pooled maintenance: each stored comic
                            // is reopened, and its row and thumbnail are refreshed as the options
                            // require.
                            for (int i = 0; i < count && !this.cancelled; i++) {
                                ComicBookData comic = (ComicBookData) existingComics.get(i);
                                this.updateProgress(String.format(strReading, comic.FILENAME), count, i);
                                // comic.filepath is the comic's parent folder, so this keeps
                                // comics stored directly in a library folder, or below one when
                                // subfolder scanning is on.
                                if (!isInLibraryFolders(comic.filepath)) continue;

                                BaseArchive comicParser = null;
                                try {
                                    // In minimal mode the header is marked with provider 5, the
                                    // same value scanDocumentTree gives to document-tree entries.
                                    FileHeader fHeader = ComicFiles.fromFile(comic.getFile());
                                    if (minimalMode)
                                        fHeader.provider = 5;

                                    File cover = new File(comic.cover);
                                    // thumbMissing also counts a size change. Example: cover
                                    // present and size unchanged gives false, while a changed size
                                    // gives true even with a good cover file.
                                    boolean sizeChanged = comic.fileSize != fHeader.size;
                                    boolean fileExists = cover.exists();
                                    boolean thumbMissing = sizeChanged || !fileExists || cover.length() == 0;

                                    // Without a forced resync, a comic with an unchanged size and
                                    // a non-empty cover is skipped before its archive is opened.
                                    if (!forceResync && !thumbMissing) continue;

                                    // A null parser or zero pages throws here; the outer catch
                                    // logs it, and finally closes any parser, so the loop moves
                                    // on.
                                    comicParser = ComicParserFactory.createParser(ctxApp, fHeader);

                                    if (comicParser == null || comicParser.getPageCount() == 0) {
                                        throw new IllegalStateException("Could not initialize ComicParser or the comic is empty");
                                    }

                                    boolean comicInfoSpecEnabled = comicInfoSpec;

                                    // The whole row is rebuilt from the file when a resync is
                                    // forced, or when the size changed and file updates are on.
                                    if (forceResync || (sizeChanged && this.updateFiles)) {
                                        comic.numPages = comicParser.getPageCount();

                                        this.updateProgress(String.format(strMetadata, fHeader.filename), count, i);
                                        comic.xml = comicParser.readComicInfoText();

                                        // The title comes from the file name; if that yields an
                                        // empty title, the parent folder's name is used instead.
                                        FileNameParser fnp = FileNameParser.parse(fHeader.filename);
                                        comic.COMPILED_NAME = fnp.title;

                                        String cParentPath = Utils.getParentPath(fHeader.path);
                                        if (comic.COMPILED_NAME.isEmpty() && cParentPath != null)
                                            comic.COMPILED_NAME = Utils.getFileName(cParentPath);
                                        comic.author = fnp.tag;
                                        comic.filepath = cParentPath;
                                        if (minimalMode)
                                            comic.uri = fHeader.uri.toString();

                                        comic.FILENAME = fHeader.filename;
                                        comic.type = fHeader.extension;

                                        comic.fileSize = fHeader.size;
                                        if (fHeader.dateInt != 0) {
                                            // Divides by 1000; for document-tree entries dateInt
                                            // holds COLUMN_LAST_MODIFIED in milliseconds, so the
                                            // stored value is in seconds. A zero date leaves the
                                            // old number untouched.
                                            comic.number = fHeader.dateInt / 1000L;
                                        }

                                        comic.year = fnp.year;
                                        comic.CHAPTER = fnp.chapter;
                                        if (fnp.volume != null) {
                                            // Single-character volumes are zero-padded so "3"
                                            // becomes "03", while "12" is kept as is.
                                            comic.VOLUME = (fnp.volume.length() == 1) ? "0" + fnp.volume : fnp.volume;
                                        }
                                        comic.isHD = false;

                                        boolean hasXmlInfo = false;
                                        // When no ComicInfo text is found, comic.metadata keeps
                                        // whatever value the record already held, and the series
                                        // lookup below reads that.
                                        if (comic.xml != null) {
                                            comic.metadata = ComicInfo.parseOrEmpty(comic.xml);
                                            hasXmlInfo = true;
                                        }

                                        // A ComicInfo series name wins over the name derived from
                                        // the file; the cover file name is stored only if a new
                                        // series row is created.
                                        String preferredName = (comic.metadata.getSeries() != null) ? comic.metadata.getSeries() : comic.COMPILED_NAME;
                                        comic.serieId = getOrInsertId(preferredName, cover.getName());
                                        this.updateProgress(String.format(strGenerating, fHeader.filename), count, i);

                                        // The cover page is the mode of the first ComicInfo page
                                        // entry whose quality is 2, clamped into the page range.
                                        // Example: mode 12 with 10 pages gives 9; no such entry
                                        // gives page 0.
                                        int coverPage = 0;
                                        if (comicInfoSpecEnabled && hasXmlInfo) {
                                            ArrayList<ReaderPrefs> pages = comic.metadata.getPages();
                                            if (pages != null && !pages.isEmpty()) {
                                                for (ReaderPrefs page : pages) {
                                                    if (page.quality == 2) {
                                                        coverPage = ReaderUtils.clamp(page.mode, 0, comic.numPages - 1);
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        // A negative coverPage on a comic with an existing cover
                                        // keeps that file and prevents regeneration. Otherwise the
                                        // old file is deleted and rebuilt when thumbnails are on.
                                        if (fileExists) {
                                            if (comic.coverPage >= 0) {
                                                if (generateThumb) {
                                                    cover.delete();
                                                    thumbMissing = true;
                                                }
                                                comic.coverPage = coverPage;
                                            } else {
                                                thumbMissing = false;
                                            }
                                        } else {
                                            // When no cover file exists and its path cannot be
                                            // written, the cached cover location for this file
                                            // path is used.
                                            if (!cover.canWrite()) {
                                                cover = Utils.getCachedCoverFile(fHeader.path);
                                            }
                                            comic.coverPage = coverPage;
                                        }
                                        comic.cover = cover.getAbsolutePath();

                                        // A thumbnail failure is only logged; the row update below
                                        // still runs with the new cover path.
                                        if (generateThumb && thumbMissing) {
                                            try { saveThumbnail(coverPage, comicParser, cover); thumbCount++; }
                                            catch (Exception ex1) { KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeMaintenance() -> Error generating thumb (1) : " + ex1.getMessage()); }
                                        }

                                        // insertedCount also counts rows updated here, not only
                                        // new inserts.
                                        KuroReaderApp.getInstance().database.updateComic(comic);
                                        changed = true;
                                        insertedCount++;
                                    } else if (thumbMissing && generateThumb) {
                                        // Covers the case where thumbMissing came only from a size
                                        // change: if the cover file is still present and
                                        // non-empty, nothing is done.
                                        if (fileExists && cover.length() != 0) continue;

                                        this.updateProgress(String.format(strGenerating, fHeader.filename), count, i);

                                        try {
                                            boolean hasXmlInfo = false;
                                            if (comic.xml != null) {
                                                comic.metadata = ComicInfo.parseOrEmpty(comic.xml);
                                                hasXmlInfo = true;
                                            }

                                            int coverPage = 0;
                                            if (comicInfoSpecEnabled && hasXmlInfo) {
                                                ArrayList<ReaderPrefs> pages = comic.metadata.getPages();
                                                if (pages != null && !pages.isEmpty()) {
                                                    for (ReaderPrefs page : pages) {
                                                        if (page.quality == 2) {
                                                            coverPage = ReaderUtils.clamp(page.mode, 0, comic.numPages - 1);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            comic.coverPage = coverPage;
                                            // The cover file is re-chosen but comic.cover is not
                                            // reassigned in this branch, so the stored path stays
                                            // as it was.
                                            if (!cover.canWrite()) { cover = Utils.getCachedCoverFile(fHeader.path); }

                                            saveThumbnail(coverPage, comicParser, cover);
                                            // The row is updated only after the thumbnail was
                                            // written; if decoding or writing throws, both the
                                            // update and the count are skipped.
                                            KuroReaderApp.getInstance().database.updateComic(comic);
                                            changed = true;
                                            thumbCount++;
                                        } catch (Exception ex1) { KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeMaintenance() -> Error generating thumb (1) : " + ex1.getMessage()); }
                                    }
                                } catch (Exception ex) { KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeMaintenance() : " + ex.getMessage()); }
                                finally {
                                    // Each comic's parser is closed whether it succeeded or
                                    // failed, and close errors are ignored so the loop continues.
                                    if (comicParser != null) {
                                        try { comicParser.close(); } catch (Exception ignored) { }
                                    }
                                }
                            }
                        }
                        sendProgress(2004, count, Math.max(0, count - 1), ctxApp.getResources().getString(R.string.sync_library_finished));
                        if (changed) KuroReaderApp.getInstance().loadComicBooks();
                        sendLibraryIntents(changed);
                        notifyFinished(cancelled ? 3002 : 3004);
                    } else {
                        sendProgress(2002,1,0,ctxApp.getResources().getString(R.string.sync_library_finished));
                        sendProgress(2004,1,0,ctxApp.getResources().getString(R.string.sync_library_finished));
                        if (changed) KuroReaderApp.getInstance().loadComicBooks();
                        sendLibraryIntents(changed);
                        notifyFinished(3004);
                    }
                }
            } else if (skipDeleteCheck) {
                // Option 2 adds new comics only: with both flags off, stored comics are never
                // updated and new rows get no thumbnail.
                generateThumb = false;
                updateFiles = false;
                runSequential();
            } else {
                // The normal sync always updates changed files, whatever the stored preference
                // says.
                updateFiles = true;
                runSequential();
            }

        // Logs the elapsed time for every branch; the early returns inside the scan methods still
        // come back here.
        Log.d("TimeTest", "time: " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * When the pool is enabled, all the work goes to runParallel, so the sequential body below
     * runs only on the single-threaded path.
     */
    public final void runSequential() {
        if(multiThreadEnabled) {
            runParallel();
            return;
        }

        boolean minimalMode = KuroReaderApp.getInstance().isMinimalMode();
        ArrayList<FileHeader> bookList = new ArrayList<>();
        Context ctxApp = context;

        String str_syncing_file = ctxApp.getResources().getString(R.string.sync_library_syncing_file);
        String str_scanning_files = ctxApp.getResources().getString(R.string.sync_scanning_files);
        String str_reading_info = ctxApp.getResources().getString(R.string.sync_reading_info);
        String str_r_metadata = ctxApp.getResources().getString(R.string.sync_reading_metadata);
        String str_generating_cover = ctxApp.getResources().getString(R.string.sync_generating_cover);
        // Each folder is scanned into the same list, with a 2001 progress message naming the
        // folder; cancelling stops before the next folder.
        for (int i = 0; i < libraryFolders.size() && !this.cancelled ; i++) {
            ComicRecord unit = (ComicRecord) libraryFolders.get(i);
            sendProgress(2001,libraryFolders.size(),i, String.format(str_scanning_files, Utils.getFileName(unit.folder)));
            scanSource(unit, bookList);
        }

        sendProgress(2002, libraryFolders.size(), Math.max(0,libraryFolders.size()-1), str_syncing_file);

        // A cancellation during scanning ends the task before any comic file is opened.
        if (this.cancelled) {
            sendLibraryIntents(changed);
            notifyFinished(3002);
            return;
        }

        CloudSyncReceiver.requestPauseSync(ctxApp);
        int bookCount = bookList.size();
        if (bookCount != 0) {
            for (int i = 0; i < bookCount && !this.cancelled ; i++) {
                BaseArchive comicParser = null;
                FileHeader fHeader = bookList.get(i);
                try {
                    this.updateProgress(String.format(str_reading_info, fHeader.filename), bookCount, i);
                    String cPath = fHeader.path;
                    // Matching is by full path string against the stored folder plus file name, so
                    // a moved or renamed file counts as a new comic.
                    ComicBookData comic = findComicByPath(fHeader);

                    // Known comics keep their recorded cover path; new ones get the cached cover
                    // location for their file path.
                    File cover;
                    if (comic != null) {
                        cover = new File(comic.cover);
                    } else {
                        cover = Utils.getCachedCoverFile(cPath);
                    }

                    // A size difference is ignored unless file updates are on, which is false for
                    // sync option 2.
                    boolean sizeChanged = false;
                    if (updateFiles && comic != null && comic.fileSize != fHeader.size) {
                        sizeChanged = true;
                    }

                    boolean thumbMissing = false;
                    boolean fileExists = false;
                    // Cover files are only checked when thumbnails are on; otherwise the cover is
                    // never treated as missing.
                    if (generateThumb) {
                        fileExists = cover.exists();
                        thumbMissing = !fileExists || cover.length() == 0;
                    }

                    // Known comics with an intact cover and an unchanged size are skipped without
                    // opening the archive.
                    if (comic != null && !thumbMissing && !sizeChanged) continue;

                    comicParser = ComicParserFactory.createParser(ctxApp, fHeader);

                    if (comicParser == null || comicParser.getPageCount() == 0) {
                        throw new IllegalStateException("Could not initialize ComicParser or the comic is empty.");
                    }

                    boolean comicInfoSpecEnabled = comicInfoSpec;

                    // New files are parsed fully, inserted, and the loop continues, so none of the
                    // update logic below applies to them.
                    if (comic == null) {
                        comic = new ComicBookData();
                        comic.fileSource = fHeader.provider;
                        comic.numPages = comicParser.getPageCount();
                        // The cover path is recorded before the thumbnail is attempted, so the row
                        // points at it even if generation fails.
                        comic.cover = cover.getAbsolutePath();

                        this.updateProgress(String.format(str_r_metadata, fHeader.filename), bookCount, i);
                        comic.xml = comicParser.readComicInfoText();

                        FileNameParser fnp = FileNameParser.parse(fHeader.filename);
                        comic.COMPILED_NAME = fnp.title;

                        String cParentPath = Utils.getParentPath(fHeader.path);
                        if (comic.COMPILED_NAME.isEmpty() && cParentPath != null)
                            comic.COMPILED_NAME = Utils.getFileName(cParentPath);
                        comic.author = fnp.tag;
                        comic.filepath = cParentPath;
                        if (minimalMode)
                            comic.uri = fHeader.uri.toString();

                        comic.FILENAME = fHeader.filename;
                        comic.type = fHeader.extension;

                        comic.fileSize = fHeader.size;
                        if (fHeader.dateInt != 0) {
                            comic.number = fHeader.dateInt / 1000L;
                        }

                        comic.year = fnp.year;
                        comic.CHAPTER = fnp.chapter;
                        if (fnp.volume != null) {
                            comic.VOLUME = (fnp.volume.length() == 1) ? "0" + fnp.volume : fnp.volume;
                        }
                        comic.isHD = false;

                        boolean hasXmlInfo = false;
                        if (comic.xml != null) {
                            comic.metadata = ComicInfo.parseOrEmpty(comic.xml);
                            hasXmlInfo = true;
                        }
                        
                        String preferredName = (comic.metadata.getSeries() != null) ? comic.metadata.getSeries() : comic.COMPILED_NAME;
                        comic.serieId = getOrInsertId(preferredName, cover.getName());

                        int coverPage = 0;
                        if (comicInfoSpecEnabled && hasXmlInfo) {
                            ArrayList<ReaderPrefs> pages = comic.metadata.getPages();
                            if (pages != null && !pages.isEmpty()) {
                                for (ReaderPrefs page : pages) {
                                    if (page.quality == 2) {
                                        coverPage = ReaderUtils.clamp(page.mode, 0, comic.numPages - 1);
                                        break;
                                    }
                                }
                            }
                        }
                        comic.coverPage = coverPage;

                        // thumbMissing is true here only when thumbnails are on and the cached
                        // cover file is absent or empty.
                        if (generateThumb && thumbMissing) {
                            this.updateProgress(String.format(str_generating_cover, fHeader.filename), bookCount, i);
                            try { saveThumbnail(coverPage, comicParser, cover); thumbCount++; }
                            catch (Exception ex1) { KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeSyncAndMaintenance() -> Error generating thumb (1) : " + ex1.getMessage()); }
                        }

                        // insertComic adds the row; the comic is not added to existingComics, so a
                        // duplicate path later in bookList would be inserted again.
                        KuroReaderApp.getInstance().database.insertComic(comic);
                        changed = true;
                        insertedCount++;
                        continue;
                    }

                    // Existing comics whose size changed are rebuilt the same way as in the
                    // full-scan maintenance path.
                    if (sizeChanged && this.updateFiles) {
                        comic.numPages = comicParser.getPageCount();

                        this.updateProgress(String.format(str_r_metadata, fHeader.filename), bookCount, i);
                        comic.xml = comicParser.readComicInfoText();

                        FileNameParser fnp = FileNameParser.parse(fHeader.filename);
                        comic.COMPILED_NAME = fnp.title;

                        String cParentPath = Utils.getParentPath(fHeader.path);
                        if (comic.COMPILED_NAME.isEmpty() && cParentPath != null)
                            comic.COMPILED_NAME = Utils.getFileName(cParentPath);
                        comic.author = fnp.tag;
                        comic.filepath = cParentPath;
                        if (minimalMode)
                            comic.uri = fHeader.uri.toString();

                        comic.FILENAME = fHeader.filename;
                        comic.type = fHeader.extension;

                        comic.fileSize = fHeader.size;
                        if (fHeader.dateInt != 0) {
                            comic.number = fHeader.dateInt / 1000L;
                        }

                        comic.year = fnp.year;
                        comic.CHAPTER = fnp.chapter;
                        if (fnp.volume != null) {
                            comic.VOLUME = (fnp.volume.length() == 1) ? "0" + fnp.volume : fnp.volume;
                        }
                        comic.isHD = false;

                        boolean hasXmlInfo = false;
                        if (comic.xml != null) {
                            comic.metadata = ComicInfo.parseOrEmpty(comic.xml);
                            hasXmlInfo = true;
                        }

                        String preferredName = (comic.metadata.getSeries() != null) ? comic.metadata.getSeries() : comic.COMPILED_NAME;
                        comic.serieId = getOrInsertId(preferredName, cover.getName());
                        this.updateProgress(String.format(str_generating_cover, fHeader.filename), bookCount, i);

                        int coverPage = 0;
                        if (comicInfoSpecEnabled && hasXmlInfo) {
                            ArrayList<ReaderPrefs> pages = comic.metadata.getPages();
                            if (pages != null && !pages.isEmpty()) {
                                for (ReaderPrefs page : pages) {
                                    if (page.quality == 2) {
                                        coverPage = ReaderUtils.clamp(page.mode, 0, comic.numPages - 1);
                                        break;
                                    }
                                }
                            }
                        }

                        // Same cover decision as in maintenance: a negative coverPage keeps the
                        // existing file, and otherwise the file is deleted so it is regenerated.
                        if (fileExists) {
                            if (comic.coverPage >= 0) {
                                comic.coverPage = coverPage;
                                if (generateThumb) {
                                    cover.delete();
                                    thumbMissing = true;
                                }
                            } else {
                                thumbMissing = false;
                            }
                        } else {
                            comic.coverPage = coverPage;
                            if (!cover.canWrite()) {
                                cover = Utils.getCachedCoverFile(fHeader.path);
                            }
                        }
                        comic.cover = cover.getAbsolutePath();

                        if (generateThumb && thumbMissing) {
                            try { saveThumbnail(coverPage, comicParser, cover); thumbCount++; }
                            catch (Exception ex1) { KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeMaintenance() -> Error generating thumb (1) : " + ex1.getMessage()); }
                        }

                        KuroReaderApp.getInstance().database.updateComic(comic);
                        changed = true;
                        insertedCount++;
                    } else if (thumbMissing && generateThumb) {
                        // If thumbMissing arose from a size change while the cover file is intact,
                        // nothing needs doing.
                        if (fileExists && cover.length() != 0) continue;

                        this.updateProgress(String.format(str_generating_cover, fHeader.filename), bookCount, i);

                        try {
                            boolean hasXmlInfo = false;
                            if (comic.xml != null) {
                                comic.metadata = ComicInfo.parseOrEmpty(comic.xml);
                                hasXmlInfo = true;
                            }

                            int coverPage = 0;
                            if (comicInfoSpecEnabled && hasXmlInfo) {
                                ArrayList<ReaderPrefs> pages = comic.metadata.getPages();
                                if (pages != null && !pages.isEmpty()) {
                                    for (ReaderPrefs page : pages) {
                                        if (page.quality == 2) {
                                            coverPage = ReaderUtils.clamp(page.mode, 0, comic.numPages - 1);
                                            break;
                                        }
                                    }
                                }
                            }
                            comic.coverPage = coverPage;
                            if (!cover.canWrite()) { cover = Utils.getCachedCoverFile(fHeader.path); }

                            saveThumbnail(coverPage, comicParser, cover);
                            KuroReaderApp.getInstance().database.updateComic(comic);
                            changed = true;
                            thumbCount++;
                        } catch (Exception ex1) { KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeMaintenance() -> Error generating thumb (1) : " + ex1.getMessage()); }
                    }
                } catch (Exception ex) { KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeSyncAndMaintenance() : " + ex.getMessage()); }
                finally { if (comicParser != null) comicParser.closeQuietly(); }
            }
        }

        // Completion is reported with Math.max so an empty list still gives position 0.
        sendProgress(2004, bookCount, Math.max(0,bookCount-1), ctxApp.getResources().getString(R.string.sync_library_finished));
        if (changed)
            KuroReaderApp.getInstance().loadComicBooks();

        sendLibraryIntents(changed);
        notifyFinished(cancelled ? 3002 : 3004);
    }

    /**
     * Scans the folders in the same way as runSequential, then hands each found file to a
     * LibraryUpdateTask2 on a pool of threadCount threads.
     */
    public final void runParallel() {
        boolean mMode = KuroReaderApp.getInstance().isMinimalMode();
        ArrayList<FileHeader> comicList = new ArrayList<>();
        Context appContext = context;
        String strSyncing = appContext.getResources().getString(R.string.sync_library_syncing_file);
        String strScanning = appContext.getResources().getString(R.string.sync_scanning_files);
        String strReading = appContext.getResources().getString(R.string.sync_reading_info);
        String strMetadata = appContext.getResources().getString(R.string.sync_reading_metadata);
        String strGenerating = appContext.getResources().getString(R.string.sync_generating_cover);
        
        for (int i = 0; i < libraryFolders.size() && !this.cancelled; i++) {
            ComicRecord folder = (ComicRecord) libraryFolders.get(i);
            sendProgress(2001, libraryFolders.size(), i, String.format(strScanning, Utils.getFileName(folder.folder)));
            scanSource(folder, comicList);
        }
        sendProgress(2002, libraryFolders.size(), Math.max(0, libraryFolders.size() - 1), strSyncing);
        if (this.cancelled) {
            sendLibraryIntents(changed);
            notifyFinished(3002);
            return;
        }
        CloudSyncReceiver.requestPauseSync(appContext);
        int count = comicList.size();
        if (count != 0) {
            // progressMax and progressIndex are reset before the workers start, because
            // updateTaskProgress reports these shared counters.
            progressMax = count;
            progressIndex = 0;
            ExecutorService threadPool = Executors.newFixedThreadPool(threadCount);
            for (int i = 0; i < count && !this.cancelled; i++) {
                FileHeader fileHeader = comicList.get(i);
                threadPool.submit(new LibraryUpdateTask2(this, strReading, fileHeader, strMetadata, mMode, strGenerating));
            }
            // Tasks already queued still run after a cancellation; only the remaining submissions
            // are skipped.
            threadPool.shutdown();
            try {
                threadPool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
            }
        }
        sendProgress(2004, count, Math.max(0, count - 1), appContext.getResources().getString(R.string.sync_library_finished));
        if (changed) KuroReaderApp.getInstance().loadComicBooks();
        sendLibraryIntents(changed);
        notifyFinished(cancelled ? 3002 : 3004);
    }

    /**
     * Decodes one page scaled to the configured thumbnail size with the shared sample size, then
     * writes it to the given file as JPEG or PNG.
     */
    public final void saveThumbnail(int coverPage, BaseArchive comicParser, File file) throws IOException {
        ImageSize size = thumbSize;
        ImageSettings settings = ImageSettings.getInstance();
        Bitmap bitmap = comicParser.decodePageScaled(coverPage, size.width, size.height, settings.sampleSize);
        // A null or recycled bitmap returns without creating the file; callers still count the
        // thumbnail and update the row.
        if (bitmap == null || bitmap.isRecycled()) return;

        FileOutputStream out = new FileOutputStream(file);
        int format = thumbFormat;
        if (format == 1) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, thumbQuality, out);
        } else if (format == 2) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        out.flush();
        out.close();
        // The bitmap is recycled only after it has been compressed and the stream closed.
        bitmap.recycle();
    }

    /**
     * Linear search of the snapshot. Example: filepath "/sdcard/Comics" and FILENAME "a.cbz" match
     * a header whose path is "/sdcard/Comics/a.cbz". Returns the first match, or null.
     */
    public final ComicBookData findComicByPath(FileHeader header) {
        for (Object item : existingComics) {
            ComicBookData comic = (ComicBookData) item;
            String filePath = (comic.filepath + File.separatorChar + comic.FILENAME);
            if (filePath.equals(header.path)) {
                return comic;
            }
        }
        return null;
    }

    /**
     * Index 0 folders are read as plain directories, except in minimal mode, where they are read
     * as document trees. Index 5 folders are always document trees, and any other index adds
     * nothing.
     */
    public final void scanSource(ComicRecord unit, ArrayList books) {
        boolean minimalMode = KuroReaderApp.getInstance().isMinimalMode();
        switch (unit.index) {
            case 0:
                if (!minimalMode) scanDirectory(unit.folder, books);
                else {
                    Uri tree = AccountUtil.toUri(unit.folder);
                    // AccountUtil.toUri returning null leaves the folder unscanned.
                    if (tree != null) scanDocumentTree(books, tree, unit.folder);
                } break;
            case 5:
                Uri tree = AccountUtil.toUri(unit.folder);
                if (tree != null) scanDocumentTree(books, tree, unit.folder);
                break;
        }
    }

    /**
     * Synchronized so the lookup-then-insert pair cannot interleave with another call on this
     * task, which would create two series rows with one name.
     */
    public final synchronized int getOrInsertId(String name, String cover) {
        if (name == null)
            return -1;

        // Names are trimmed before lookup and insert, so "X " and "X" share one series; a null
        // name gives -1 without touching the database.
        name = name.trim();
        int id = KuroReaderApp.getInstance().database.getSerieId(name);

        if (id == -1) {
            String[] serieData = {name, cover, null};
            // The long row id returned by insertSerie is narrowed to int.
            id = (int) KuroReaderApp.getInstance().database.insertSerie(serieData);
        }

        return id;
    }

    // Whether the path lies in (or, with subfolder scanning, below) one of the library folders
    public final boolean isInLibraryFolders(String path) {
        // Without subfolder scanning, only an exact match with a library folder path counts; with
        // it, a string prefix match is enough.
        for (Object item : libraryFolders) {
            ComicRecord unit = (ComicRecord) item;
            if (!scanSubfolders) {
                if (path.equals(unit.folder)) {
                    return true;
                }
                continue;
            }
            if (path.startsWith(unit.folder)) {
                return true;
            }
        }
        return false;
    }

    // Scans a folder of the file system
    public final void scanDirectory(String folder, ArrayList books) {
        // Subfolder threads started here are joined before returning, so the caller sees the
        // complete list once this call ends.
        ArrayList<Thread> tasks = new ArrayList<>();
        try {
            // listFiles returns null for an unreadable or missing folder, which leaves it
            // contributing nothing.
            File[] files = new File(folder).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        if (this.scanSubfolders) {
                            if (multiThread) {
                                // With multi-threaded scanning, each subfolder gets its own
                                // BackgroundTask, which is given this task, the shared list, the
                                // folder and code 4.
                                Thread task = new BackgroundTask(this, books, file, 4);
                                task.start();
                                tasks.add(task);
                            } else {
                                this.scanDirectory(file.getAbsolutePath(), books);
                            }
                        }
                    } else if (!excludedPaths.contains(file.getAbsolutePath())) {
                        FileHeader header = ComicFiles.fromFile(file);
                        if (header.filename != null && header.extension != null && allowedExtensions.contains(header.extension.toLowerCase())) {
                            // The lock on this instance serialises adds from concurrent subfolder
                            // threads; contains uses FileHeader.equals to skip duplicates.
                            synchronized (this) { if (!books.contains(header)) books.add(header); }
                        }
                    }
                }
            }
        } catch (Exception ignored) { }
        // Exceptions stop the listing loop silently, but threads already started are still joined
        // here.
        if (!tasks.isEmpty()) joinAll(tasks);
    }

    // Scans a Storage Access Framework document tree
    public final void scanDocumentTree(ArrayList books, Uri treeUri, String folder) {
        ArrayList<Thread> tasks = new ArrayList<>();
        // For a tree URI the root document id is used; when the URI already names a document
        // inside the tree, that document's id is used instead, which is how recursion reaches
        // subfolders.
        String docId = DocumentsContract.getTreeDocumentId(treeUri);
        if (DocumentsContract.isDocumentUri(KuroReaderApp.getInstance().getApplicationContext(), treeUri)) {
            docId = DocumentsContract.getDocumentId(treeUri);
        }
        Uri dirUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId);
        ContentResolver resolver = KuroReaderApp.getInstance().getApplicationContext().getContentResolver();
        String[] projection = { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE, Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED };
        // Lists the children of that one document only; deeper levels are reached by recursion or
        // BackgroundTask threads.
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(dirUri, docId);
        Cursor cursor = null;
        try {
            cursor = resolver.query(childrenUri, projection, null, null, null);
            if (cursor != null) {
                final int docIdCol = cursor.getColumnIndexOrThrow(Document.COLUMN_DOCUMENT_ID);
                final int nameCol  = cursor.getColumnIndexOrThrow(Document.COLUMN_DISPLAY_NAME);
                final int sizeCol  = cursor.getColumnIndexOrThrow(Document.COLUMN_SIZE);
                final int mimeCol  = cursor.getColumnIndexOrThrow(Document.COLUMN_MIME_TYPE);
                final int dateCol  = cursor.getColumnIndexOrThrow(Document.COLUMN_LAST_MODIFIED);

                while (cursor.moveToNext()) {
                    FileHeader info = new FileHeader();
                    info.provider = 5;
                    info.filename = cursor.getString(nameCol);
                    // The path is built from the folder string and display name, not taken from
                    // the provider; excludedPaths, findComicByPath and isInLibraryFolders all
                    // compare against this built path.
                    info.path = Utils.combinePath(folder, info.filename);
                    info.uri = DocumentsContract.buildDocumentUriUsingTree(dirUri, cursor.getString(docIdCol));
                    if (Document.MIME_TYPE_DIR.equalsIgnoreCase(cursor.getString(mimeCol))) {
                        if (this.scanSubfolders) {
                            if (multiThread) {
                                // Subfolders use code 3 with the child's FileHeader, which carries
                                // the child URI and built path needed for the next level.
                                Thread worker = new BackgroundTask(this, books, info, 3);
                                worker.start();
                                tasks.add(worker);
                            } else {
                                this.scanDocumentTree(books, info.uri, info.path);
                            }
                        }
                    } else if (!excludedPaths.contains(info.path)) {
                        info.extension = Utils.getFileExtension(info.filename);
                        info.size = cursor.getLong(sizeCol);
                        info.visible = true;
                        // COLUMN_LAST_MODIFIED is in milliseconds, which the update code divides
                        // by 1000.
                        info.dateInt = cursor.getLong(dateCol);
                        if (info.filename != null && info.extension != null && allowedExtensions.contains(info.extension.toLowerCase())) {
                            synchronized (this) { if (!books.contains(info)) books.add(info); }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            // The cursor is closed even when the loop fails, before the subfolder threads are
            // joined.
            if (cursor != null) cursor.close();
        }
        if (!tasks.isEmpty()) joinAll(tasks);
    }


    /**
     * Waits for each thread in turn. An interrupt restores the interrupt flag and throws, leaving
     * the remaining threads unjoined.
     */
    public static void joinAll(final ArrayList threads) {
        try {
            for (Object thread : threads) ((Thread) thread).join(Long.MAX_VALUE);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Every per-comic message uses type 2003, with the position passed by the caller.
     */
    public final void updateProgress(final String text, final int count, final int current) {
        sendProgress(2003,count,current,text);
    }

    /**
     * Reports with the shared counters instead of explicit values, for callers that hold only this
     * task.
     */
    public final void updateTaskProgress(final String text) {
        updateProgress(text, progressMax, progressIndex);
    }

    /**
     * 3002 dismisses the host dialog and ignores any failure, such as the dialog already being
     * gone. 3004 posts a DeferredUiTask to the activity's UI thread only while the host is
     * attached, and any other code does nothing.
     */
    public final void notifyFinished(int code) {
        if(code == 3002) {
            try {
                host.dismiss();
            } catch (Exception e) {}
        } else if (code == 3004 && host.getActivity() != null) {
            host.getActivity().runOnUiThread(new DeferredUiTask(10, this));
        }
    }

    /**
     * Nothing is broadcast when the library did not change. Otherwise one local broadcast asks for
     * a book-list update and one asks for a full cloud sync.
     */
    public final void sendLibraryIntents(boolean libraryChanged) {
        if(libraryChanged) {
            Intent whatLibrary = new Intent("br.com.example.leitor_manga.ACTION_LIBRARY");
            whatLibrary.putExtra("LibraryManagerService", LibraryUpdate.UPDATE_BOOK_LIST);
            Intent whatCloud = new Intent("br.com.example.leitor_manga.CLOUD_SYNC_SERVICE");
            whatCloud.putExtra("CloudSyncService", SyncRequest.REQUEST_FULL_SYNC);
            LocalBroadcaster lb = LocalBroadcaster.getInstance(context);
            lb.sendBroadcast(whatLibrary);
            lb.sendBroadcast(whatCloud);
        }
    }

    /**
     * Each message starts its own ProgressThread, so this code does not fix the order in which
     * consecutive messages are delivered.
     */
    public final void sendProgress(int type, final int max, final int progress, final String text) {
        new ProgressThread(this,max,progress,text,type).start();
    }
}
