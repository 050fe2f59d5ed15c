/*
 * Runs one library update job on its own thread, against a shared LibraryUpdateTask that supplies
 * settings (generateThumb, updateFiles, comicInfoSpec, forceResync), progress text, lookup helpers
 * and counters. A ComicBookData item is checked against its file on disk and refreshed. A
 * FileHeader item is looked up by path and then skipped, given a new thumbnail, refreshed, or
 * inserted as a new row. Both paths open the archive only when there is work to do. They rebuild
 * fields from the file name, parent folder and embedded ComicInfo text, choose a cover page, write
 * the thumbnail and save the record. Errors are logged rather than thrown, and an opened archive
 * is closed in a finally block.
 */
package app.library4;

import app.archive.BaseArchive;
import app.comicinfo2.ComicInfo;
import app.comicinfo2.ReaderPrefs;
import app.files.ComicFiles;
import app.folder.FileHeader;
import app.library3.FileNameParser;
import app.parser.ComicParserFactory;
import app.reader.ReaderUtils;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Worker thread that either refreshes a stored comic (mode 0) or syncs a library file (mode 1).
 */
public final class LibraryUpdateTask2 extends Thread {
    /**
     * Selects the work done by run(): 0 is set by the ComicBookData constructor, 1 by the
     * FileHeader constructor.
     */
    public final int mode;
    /**
     * Shared task that owns the settings, the progress reporting and the counters progressIndex,
     * thumbCount, insertedCount and changed, all of which this thread updates.
     */
    public final LibraryUpdateTask task;
    /**
     * Format string given one argument, the file name, to build the first progress message for the
     * item.
     */
    public final String progressFormat;
    /**
     * Holds a ComicBookData in mode 0 or a FileHeader in mode 1; each worker method casts it to
     * the type its mode implies.
     */
    public final Object item;
    /**
     * When set, the record's uri is copied from the FileHeader on refresh or insert, and in mode 0
     * the rebuilt header's provider is set to 5 before the archive is opened.
     */
    public final boolean isUriSource;
    /**
     * Format string, given the file name, shown while ComicInfo metadata is read and the fields
     * are rebuilt.
     */
    public final String metadataFormat;
    /**
     * Format string, given the file name, shown before a cover thumbnail is generated.
     */
    public final String thumbFormat;

    /**
     * Builds a mode 0 worker that refreshes an existing database record.
     */
    public LibraryUpdateTask2(LibraryUpdateTask libraryUpdateTask, String progressFormat, ComicBookData comicBookData, boolean isUriSource, String metadataFormat, String thumbFormat) {
        this.mode = 0;
        this.task = libraryUpdateTask;
        this.progressFormat = progressFormat;
        this.item = comicBookData;
        this.isUriSource = isUriSource;
        this.metadataFormat = metadataFormat;
        this.thumbFormat = thumbFormat;
    }

    /**
     * Builds a mode 1 worker for a scanned file; metadataFormat and isUriSource come in the
     * opposite order to the other constructor.
     */
    public LibraryUpdateTask2(LibraryUpdateTask libraryUpdateTask, String progressFormat, FileHeader fileHeader, String metadataFormat, boolean isUriSource, String thumbFormat) {
        this.mode = 1;
        this.task = libraryUpdateTask;
        this.progressFormat = progressFormat;
        this.item = fileHeader;
        this.metadataFormat = metadataFormat;
        this.isUriSource = isUriSource;
        this.thumbFormat = thumbFormat;
    }

    /**
     * Reconciles one scanned file with the database. There are four outcomes: skip a known,
     * unchanged file that has a usable cover; regenerate only the missing cover of a known file;
     * fully refresh a known file whose size changed; or insert a new row for an unknown file.
     */
    private void syncFile() {
        FileHeader fileHeader = (FileHeader) this.item;
        LibraryUpdateTask libraryUpdateTask = this.task;
        // Read once up front; when true, the cover page may come from the ComicInfo page list
        // instead of page 0.
        boolean useComicInfoCover = libraryUpdateTask.comicInfoSpec;
        // A cancelled task returns here, before progressIndex is advanced.
        if (LibraryUpdateTask.isCancelled(libraryUpdateTask)) {
            return;
        }
        BaseArchive baseArchive = null;
        try {
            try {
                this.task.updateTaskProgress(String.format(this.progressFormat, fileHeader.filename));
                String path = fileHeader.path;
                boolean fileChanged = false;
                boolean exists = false;
                boolean needsThumb = false;
                // A null result means the file has no row yet and takes the insert branch at the
                // bottom.
                ComicBookData compiledBookData = this.task.findComicByPath(fileHeader);
                // Known rows use their stored cover path; new files use the cover path that Utils
                // derives from the file path.
                File cachedCoverFile = compiledBookData != null ? new File(compiledBookData.cover) : Utils.getCachedCoverFile(path);
                // A size mismatch counts only when updateFiles is on, so with it off a changed
                // file is never refreshed here.
                if (this.task.updateFiles && compiledBookData != null && compiledBookData.fileSize != fileHeader.size) {
                    fileChanged = true;
                }
                // needsThumb stays false when generateThumb is off, so none of the branches below
                // writes a thumbnail in that case.
                if (this.task.generateThumb) {
                    exists = cachedCoverFile.exists();
                    needsThumb = !exists || cachedCoverFile.length() == 0;
                }
                // Example: a known row whose cover file exists with non-zero length and whose size
                // matches returns here without opening the archive. The finally block then runs
                // with a null archive.
                if (compiledBookData != null && !needsThumb && !fileChanged) {
                    this.task.progressIndex++;
                    return;
                }
                baseArchive = ComicParserFactory.open(LibraryUpdateTask.getAppContext(this.task), fileHeader);
                // An archive that cannot be opened or has zero pages is treated as a failure; the
                // catch below logs it and the item is still counted.
                if (baseArchive == null || baseArchive.getPageCount() == 0) {
                    throw new IllegalStateException("Could not initialize ComicParser or the comic is empty.");
                }
                boolean hasComicInfo = false;
                if (compiledBookData != null) {
                    // fileChanged can only be true when updateFiles is on, so the else branch is
                    // reached exactly when the file size changed.
                    if (!fileChanged || !this.task.updateFiles) {
                        // The known file is unchanged, so only a missing or zero-length cover is
                        // regenerated and the other stored fields are kept.
                        if (needsThumb && this.task.generateThumb && (!exists || cachedCoverFile.length() == 0)) {
                            this.task.updateTaskProgress(String.format(this.thumbFormat, fileHeader.filename));
                            try {
                                // Reuses the stored ComicInfo text; the archive's copy is not read
                                // on this path.
                                if (compiledBookData.xml != null) {
                                    compiledBookData.metadata = ComicInfo.parseOrEmpty(compiledBookData.xml);
                                    hasComicInfo = true;
                                }
                                int coverPage = 0;
                                // Picks the first page entry whose quality equals 2 and uses its
                                // mode as the cover page, passed through ReaderUtils.clamp with
                                // bounds 0 and numPages - 1, for example 0 and 29 for a 30-page
                                // comic. With no such entry the cover stays page 0.
                                if (useComicInfoCover && hasComicInfo) {
                                    ArrayList pages = compiledBookData.metadata.getPages();
                                    if (pages != null && !pages.isEmpty()) {
                                        int size = pages.size();
                                        int index = 0;
                                        while (true) {
                                            if (index < size) {
                                                ReaderPrefs readerPrefs = (ReaderPrefs) pages.get(index);
                                                if (readerPrefs.quality == 2) {
                                                    coverPage = ReaderUtils.clamp(readerPrefs.mode, 0, compiledBookData.numPages - 1);
                                                    break;
                                                }
                                                index++;
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                                compiledBookData.coverPage = coverPage;
                                // If the stored cover location is not writable, the thumbnail goes
                                // to the Utils cached cover path, and the record's cover is
                                // repointed there.
                                File targetCoverFile = !cachedCoverFile.canWrite() ? Utils.getCachedCoverFile(fileHeader.path) : cachedCoverFile;
                                LibraryUpdateTask updateTask = this.task;
                                updateTask.saveThumbnail(coverPage, baseArchive, targetCoverFile);
                                compiledBookData.cover = targetCoverFile.getAbsolutePath();
                                // The row is saved only after saveThumbnail returns; if it throws,
                                // the catch logs the error and nothing is saved or counted.
                                KuroReaderApp.getInstance().database.updateComic(compiledBookData);
                                updateTask.changed = true;
                                updateTask.thumbCount++;
                            } catch (Exception e) {
                                KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeMaintenance() -> Error generating thumb (1) : " + e.getMessage());
                            }
                        }
                    } else {
                        // Full refresh: every file-derived field is rebuilt from the reopened
                        // archive, the parsed file name and the FileHeader.
                        compiledBookData.numPages = baseArchive.getPageCount();
                        this.task.updateTaskProgress(String.format(this.metadataFormat, fileHeader.filename));
                        // The archive's current ComicInfo text replaces the stored xml.
                        compiledBookData.xml = baseArchive.readComicInfoText();
                        FileNameParser parsedName = FileNameParser.parse(fileHeader.filename);
                        compiledBookData.COMPILED_NAME = parsedName.title;
                        String parentPath = Utils.getParentPath(fileHeader.path);
                        // A file name that yields an empty title falls back to the name of its
                        // parent folder.
                        if (compiledBookData.COMPILED_NAME.isEmpty() && parentPath != null) {
                            compiledBookData.COMPILED_NAME = Utils.getFileName(parentPath);
                        }
                        compiledBookData.author = parsedName.tag;
                        compiledBookData.filepath = parentPath;
                        if (this.isUriSource) {
                            compiledBookData.uri = fileHeader.uri.toString();
                        }
                        compiledBookData.FILENAME = fileHeader.filename;
                        compiledBookData.type = fileHeader.extension;
                        compiledBookData.fileSize = fileHeader.size;
                        // A zero date leaves number untouched; otherwise integer division is used,
                        // so 12345 becomes 12.
                        long date = fileHeader.dateInt;
                        if (date != 0) {
                            compiledBookData.number = date / 1000;
                        }
                        compiledBookData.year = parsedName.year;
                        compiledBookData.CHAPTER = parsedName.chapter;
                        String volume = parsedName.volume;
                        // A one-character volume gets a leading zero, so "5" becomes "05" while
                        // "12" is kept as is.
                        if (volume != null) {
                            compiledBookData.VOLUME = volume.length() == 1 ? ("0" + parsedName.volume) : parsedName.volume;
                        }
                        compiledBookData.isHD = false;
                        if (compiledBookData.xml != null) {
                            compiledBookData.metadata = ComicInfo.parseOrEmpty(compiledBookData.xml);
                            hasComicInfo = true;
                        }
                        // The series id is looked up or created from the ComicInfo series when
                        // present, otherwise from the compiled title, together with the cover
                        // file's name.
                        compiledBookData.serieId = this.task.getOrInsertId(compiledBookData.metadata.getSeries() != null ? compiledBookData.metadata.getSeries() : compiledBookData.COMPILED_NAME, cachedCoverFile.getName());
                        this.task.updateTaskProgress(String.format(this.thumbFormat, fileHeader.filename));
                        int coverPage = 0;
                        if (useComicInfoCover && hasComicInfo) {
                            ArrayList pages = compiledBookData.metadata.getPages();
                            if (pages != null && !pages.isEmpty()) {
                                int size = pages.size();
                                int index = 0;
                                while (true) {
                                    if (index < size) {
                                        ReaderPrefs readerPrefs = (ReaderPrefs) pages.get(index);
                                        if (readerPrefs.quality == 2) {
                                            coverPage = ReaderUtils.clamp(readerPrefs.mode, 0, compiledBookData.numPages - 1);
                                            break;
                                        }
                                        index++;
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                        // With an existing cover and a coverPage of 0 or more, the old file is
                        // deleted and regenerated when thumbnails are on. A negative stored
                        // coverPage keeps both the cover file and the stored coverPage.
                        if (exists) {
                            if (compiledBookData.coverPage >= 0) {
                                if (this.task.generateThumb) {
                                    cachedCoverFile.delete();
                                    needsThumb = true;
                                }
                                compiledBookData.coverPage = coverPage;
                            } else {
                                needsThumb = false;
                            }
                        } else {
                            // No cover file exists yet, so an unwritable location is swapped for
                            // the Utils cached cover path before the path is stored.
                            if (!cachedCoverFile.canWrite()) {
                                cachedCoverFile = Utils.getCachedCoverFile(fileHeader.path);
                            }
                            compiledBookData.coverPage = coverPage;
                        }
                        compiledBookData.cover = cachedCoverFile.getAbsolutePath();
                        // A thumbnail failure is only logged, and the refreshed record is still
                        // saved below.
                        if (this.task.generateThumb && needsThumb) {
                            try {
                                this.task.saveThumbnail(coverPage, baseArchive, cachedCoverFile);
                                this.task.thumbCount++;
                            } catch (Exception e) {
                                KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeMaintenance() -> Error generating thumb (1) : " + e.getMessage());
                            }
                        }
                        // Refreshes also increment insertedCount, so that counter includes updated
                        // rows as well as new ones.
                        KuroReaderApp.getInstance().database.updateComic(compiledBookData);
                        this.task.changed = true;
                        this.task.insertedCount++;
                    }
                } else {
                    // Unknown file: a new record is filled from the archive, the file name and the
                    // header, then inserted.
                    compiledBookData = new ComicBookData();
                    compiledBookData.fileSource = fileHeader.provider;
                    compiledBookData.numPages = baseArchive.getPageCount();
                    // Here cachedCoverFile is the Utils cached cover path, because no row was
                    // found.
                    compiledBookData.cover = cachedCoverFile.getAbsolutePath();
                    int coverPage = 0;
                    this.task.updateTaskProgress(String.format(this.metadataFormat, fileHeader.filename));
                    compiledBookData.xml = baseArchive.readComicInfoText();
                    FileNameParser parsedName = FileNameParser.parse(fileHeader.filename);
                    compiledBookData.COMPILED_NAME = parsedName.title;
                    String parentPath = Utils.getParentPath(fileHeader.path);
                    if (compiledBookData.COMPILED_NAME.isEmpty() && parentPath != null) {
                        compiledBookData.COMPILED_NAME = Utils.getFileName(parentPath);
                    }
                    compiledBookData.author = parsedName.tag;
                    compiledBookData.filepath = parentPath;
                    if (this.isUriSource) {
                        compiledBookData.uri = fileHeader.uri.toString();
                    }
                    compiledBookData.FILENAME = fileHeader.filename;
                    compiledBookData.type = fileHeader.extension;
                    compiledBookData.fileSize = fileHeader.size;
                    long date = fileHeader.dateInt;
                    if (date != 0) {
                        compiledBookData.number = date / 1000;
                    }
                    compiledBookData.year = parsedName.year;
                    compiledBookData.CHAPTER = parsedName.chapter;
                    String volume = parsedName.volume;
                    if (volume != null) {
                        compiledBookData.VOLUME = volume.length() == 1 ? ("0" + parsedName.volume) : parsedName.volume;
                    }
                    compiledBookData.isHD = false;
                    if (compiledBookData.xml != null) {
                        compiledBookData.metadata = ComicInfo.parseOrEmpty(compiledBookData.xml);
                        hasComicInfo = true;
                    }
                    compiledBookData.serieId = this.task.getOrInsertId(compiledBookData.metadata.getSeries() != null ? compiledBookData.metadata.getSeries() : compiledBookData.COMPILED_NAME, cachedCoverFile.getName());
                    if (useComicInfoCover && hasComicInfo) {
                        ArrayList pages = compiledBookData.metadata.getPages();
                        if (pages != null && !pages.isEmpty()) {
                            int size = pages.size();
                            int index = 0;
                            while (true) {
                                if (index < size) {
                                    ReaderPrefs readerPrefs = (ReaderPrefs) pages.get(index);
                                    if (readerPrefs.quality == 2) {
                                        coverPage = ReaderUtils.clamp(readerPrefs.mode, 0, compiledBookData.numPages - 1);
                                        break;
                                    } else {
                                        index++;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    compiledBookData.coverPage = coverPage;
                    // needsThumb is true only if generateThumb is on and the cached cover is
                    // missing or empty. An existing non-empty cover file at that path is reused
                    // without regenerating it.
                    if (this.task.generateThumb && needsThumb) {
                        this.task.updateTaskProgress(String.format(this.thumbFormat, fileHeader.filename));
                        try {
                            this.task.saveThumbnail(compiledBookData.coverPage, baseArchive, cachedCoverFile);
                            this.task.thumbCount++;
                        } catch (Exception e) {
                            KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeSyncAndMaintenance() -> Error generating thumb (1) : " + e.getMessage());
                        }
                    }
                    // The row is inserted even when thumbnail generation failed above.
                    KuroReaderApp.getInstance().database.insertComic(compiledBookData);
                    this.task.changed = true;
                    this.task.insertedCount++;
                }
            } catch (Exception e) {
                KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeSyncAndMaintenance() : " + e.getMessage());
            }
        } finally {
            // Runs on every exit from the try, including the early return at the skip check.
            if (baseArchive != null) {
                baseArchive.closeQuietly();
            }
        }
        // Reached after success or a caught failure. The early skip return already counted the
        // item and does not reach this line.
        this.task.progressIndex++;
    }

    /**
     * Checks a stored record against its file. It may regenerate a missing cover, fully refresh
     * the record when the file changed and updateFiles is on, or refresh unconditionally when
     * forceResync is on.
     */
    private void maintainComic() {
        ComicBookData comicBookData = (ComicBookData) this.item;
        LibraryUpdateTask libraryUpdateTask = this.task;
        boolean useComicInfoCover = libraryUpdateTask.comicInfoSpec;
        // When forceResync is true, the skip check is bypassed and the full refresh branch is
        // always taken.
        boolean forceUpdate = libraryUpdateTask.forceResync;
        // Checked before any progress message is sent; a cancelled task returns without counting
        // the item.
        if (libraryUpdateTask.cancelled) {
            return;
        }
        this.task.updateTaskProgress(String.format(this.progressFormat, comicBookData.FILENAME));
        // Records whose folder is not among the library folders are left alone but still counted
        // at the end.
        if (this.task.isInLibraryFolders(comicBookData.filepath)) {
            BaseArchive baseArchive = null;
            try {
                try {
                    // Rebuilds a header from the record's file so that the current size and name
                    // can be compared with the stored ones.
                    FileHeader fileHeader = ComicFiles.toFileHeader(comicBookData.getFile());
                    if (this.isUriSource) {
                        fileHeader.provider = 5;
                    }
                    File cachedCoverFile = new File(comicBookData.cover);
                    // Unlike syncFile, this size check is not gated by updateFiles, and a changed
                    // size alone also sets needsThumb.
                    boolean fileChanged = comicBookData.fileSize != fileHeader.size;
                    boolean exists = cachedCoverFile.exists();
                    boolean needsThumb = fileChanged || !exists || cachedCoverFile.length() == 0;
                    // Example: an unforced record with the same size and a non-empty cover counts
                    // itself and returns before any archive is opened.
                    if (!forceUpdate && !needsThumb) {
                        this.task.progressIndex++;
                        return;
                    }
                    baseArchive = ComicParserFactory.open(this.task.context, fileHeader);
                    if (baseArchive == null || baseArchive.getPageCount() == 0) {
                        throw new IllegalStateException("Could not initialize ComicParser or the comic is empty");
                    }
                    boolean hasComicInfo = false;
                    // The full refresh runs when forced, or when the size changed and updateFiles
                    // is on; every other case takes the cover-only path.
                    if (!forceUpdate && (!fileChanged || !this.task.updateFiles)) {
                        // needsThumb can be true from a size change alone. The extra check limits
                        // regeneration to missing or empty covers, so a changed file with
                        // updateFiles off and a usable cover is opened, closed and counted without
                        // any change.
                        if (needsThumb && this.task.generateThumb && (!exists || cachedCoverFile.length() == 0)) {
                            this.task.updateTaskProgress(String.format(this.thumbFormat, fileHeader.filename));
                            try {
                                if (comicBookData.xml != null) {
                                    comicBookData.metadata = ComicInfo.parseOrEmpty(comicBookData.xml);
                                    hasComicInfo = true;
                                }
                                int coverPage = 0;
                                if (useComicInfoCover && hasComicInfo) {
                                    ArrayList pages = comicBookData.metadata.getPages();
                                    if (pages != null && !pages.isEmpty()) {
                                        int size = pages.size();
                                        int index = 0;
                                        while (true) {
                                            if (index < size) {
                                                ReaderPrefs readerPrefs = (ReaderPrefs) pages.get(index);
                                                if (readerPrefs.quality == 2) {
                                                    coverPage = ReaderUtils.clamp(readerPrefs.mode, 0, comicBookData.numPages - 1);
                                                    break;
                                                }
                                                index++;
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                                comicBookData.coverPage = coverPage;
                                // Falls back to the Utils cached cover path when the stored
                                // location is not writable, and the record is repointed to the
                                // file actually written.
                                File targetCoverFile = !cachedCoverFile.canWrite() ? Utils.getCachedCoverFile(fileHeader.path) : cachedCoverFile;
                                this.task.saveThumbnail(coverPage, baseArchive, targetCoverFile);
                                comicBookData.cover = targetCoverFile.getAbsolutePath();
                                // Saved only after the thumbnail is written; a thrown exception
                                // skips the save and the counters.
                                KuroReaderApp.getInstance().database.updateComic(comicBookData);
                                this.task.changed = true;
                                this.task.thumbCount++;
                            } catch (Exception e) {
                                KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeMaintenance() -> Error generating thumb (1) : " + e.getMessage());
                            }
                        }
                    } else {
                        // Full refresh of every file-derived field, in the same order as the
                        // refresh branch in syncFile.
                        comicBookData.numPages = baseArchive.getPageCount();
                        this.task.updateTaskProgress(String.format(this.metadataFormat, fileHeader.filename));
                        comicBookData.xml = baseArchive.readComicInfoText();
                        FileNameParser parsedName = FileNameParser.parse(fileHeader.filename);
                        comicBookData.COMPILED_NAME = parsedName.title;
                        String parentPath = Utils.getParentPath(fileHeader.path);
                        if (comicBookData.COMPILED_NAME.isEmpty() && parentPath != null) {
                            comicBookData.COMPILED_NAME = Utils.getFileName(parentPath);
                        }
                        comicBookData.author = parsedName.tag;
                        comicBookData.filepath = parentPath;
                        if (this.isUriSource) {
                            comicBookData.uri = fileHeader.uri.toString();
                        }
                        comicBookData.FILENAME = fileHeader.filename;
                        comicBookData.type = fileHeader.extension;
                        comicBookData.fileSize = fileHeader.size;
                        long date = fileHeader.dateInt;
                        if (date != 0) {
                            comicBookData.number = date / 1000;
                        }
                        comicBookData.year = parsedName.year;
                        comicBookData.CHAPTER = parsedName.chapter;
                        String volume = parsedName.volume;
                        if (volume != null) {
                            comicBookData.VOLUME = volume.length() == 1 ? ("0" + parsedName.volume) : parsedName.volume;
                        }
                        comicBookData.isHD = false;
                        if (comicBookData.xml != null) {
                            comicBookData.metadata = ComicInfo.parseOrEmpty(comicBookData.xml);
                            hasComicInfo = true;
                        }
                        // The series id comes from the ComicInfo series if present, otherwise from
                        // the compiled title, plus the cover file name.
                        comicBookData.serieId = this.task.getOrInsertId(comicBookData.metadata.getSeries() != null ? comicBookData.metadata.getSeries() : comicBookData.COMPILED_NAME, cachedCoverFile.getName());
                        this.task.updateTaskProgress(String.format(this.thumbFormat, fileHeader.filename));
                        int coverPage = 0;
                        if (useComicInfoCover && hasComicInfo) {
                            ArrayList pages = comicBookData.metadata.getPages();
                            if (pages != null && !pages.isEmpty()) {
                                int size = pages.size();
                                int index = 0;
                                while (true) {
                                    if (index < size) {
                                        ReaderPrefs readerPrefs = (ReaderPrefs) pages.get(index);
                                        if (readerPrefs.quality == 2) {
                                            coverPage = ReaderUtils.clamp(readerPrefs.mode, 0, comicBookData.numPages - 1);
                                            break;
                                        }
                                        index++;
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                        // An existing cover is deleted and regenerated only when thumbnails are on
                        // and the stored coverPage is 0 or more. A negative stored coverPage keeps
                        // both the cover file and the stored coverPage.
                        if (exists) {
                            if (comicBookData.coverPage >= 0) {
                                if (this.task.generateThumb) {
                                    cachedCoverFile.delete();
                                    needsThumb = true;
                                }
                                comicBookData.coverPage = coverPage;
                            } else {
                                needsThumb = false;
                            }
                        } else {
                            if (!cachedCoverFile.canWrite()) {
                                cachedCoverFile = Utils.getCachedCoverFile(fileHeader.path);
                            }
                            comicBookData.coverPage = coverPage;
                        }
                        comicBookData.cover = cachedCoverFile.getAbsolutePath();
                        if (this.task.generateThumb && needsThumb) {
                            try {
                                this.task.saveThumbnail(coverPage, baseArchive, cachedCoverFile);
                                this.task.thumbCount++;
                            } catch (Exception e) {
                                KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeMaintenance() -> Error generating thumb (1) : " + e.getMessage());
                            }
                        }
                        // The record is saved even if the thumbnail step failed, and insertedCount
                        // also counts this update.
                        KuroReaderApp.getInstance().database.updateComic(comicBookData);
                        this.task.changed = true;
                        this.task.insertedCount++;
                    }
                } catch (Exception e) {
                    KuroReaderApp.getInstance().broadcastLog("LibraryUpdateTask -> executeMaintenance() : " + e.getMessage());
                }
            } finally {
                // Close errors are swallowed here, so they cannot replace an exception that was
                // already logged.
                if (baseArchive != null) {
                    try {
                        baseArchive.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // Counts the item after a refresh, a caught failure, or a skip for being outside the
        // library folders.
        this.task.progressIndex++;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                maintainComic();
                return;
            default:
                syncFile();
        }
    }
}
