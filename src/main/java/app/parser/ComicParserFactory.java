package app.parser;

import android.content.Context;

import app.archive.ArchiveHandlerFactory;
import app.archive.ArchiveSource;
import app.archive.BaseArchive;
import app.archive.PdfDocument;
import app.folder.FileHeader;

import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;

/**
 * Picks the reader for a comic by its extension and opens it: pdf gives PdfDocument; cbz/zip,
 * cbr/rar, cbt/tar and cb7/7z give ArchiveHandlerFactory with format 3, 1, 2 and 0; a folder gives
 * ArchiveSource over its images, and a single image gives ArchiveSource over its folder with that
 * image as the target page. Anything else fails with FILE_NOT_COMPATIBLE.
 *
 * The create and createFrom methods only open; the caller starts loading (with its own listener).
 * The open methods, createParser and createFromComic also load the page list, so the result can be
 * read at once. For the File forms, load says which of the two is wanted.
 */
public final class ComicParserFactory {

    private ComicParserFactory() {
    }

    /**
     * An unopened reader for a file of this extension (lowercase), or null when none applies.
     */
    public static BaseArchive forExtension(String extension) {
        if (extension == null) {
            return null;
        }
        switch (extension.toLowerCase()) {
            case "pdf":
                return new PdfDocument();
            case "cbz":
            case "zip":
                return new ArchiveHandlerFactory(3);
            case "cbr":
            case "rar":
                return new ArchiveHandlerFactory(1);
            case "cbt":
            case "tar":
                return new ArchiveHandlerFactory(2);
            case "cb7":
            case "7z":
                return new ArchiveHandlerFactory(0);
            default:
                return null;
        }
    }

    public static boolean isImage(String extension) {
        if (extension != null) {
            for (String imageExtension : Utils.getSupportedImageExtensions()) {
                if (imageExtension.equalsIgnoreCase(extension)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static BaseArchive createFromFile(Context context, File file, boolean load) throws Exception {
        if (!file.exists()) {
            throw new Exception("FILE_NOT_FOUND");
        }
        if (!file.canRead()) {
            throw new Exception("FILE_NOT_READABLE");
        }
        BaseArchive archive;
        if (file.isDirectory()) {
            return finish(openFolder(context, FileHeader.fromPath(file.getAbsolutePath(), true), null), load);
        }
        String extension = Utils.getFileExtension(file.getName());
        if (isImage(extension)) {
            FileHeader page = FileHeader.fromPath(file.getAbsolutePath(), false);
            return finish(openFolder(context, FileHeader.fromPath(file.getParent(), true), page), load);
        }
        archive = forExtension(extension);
        if (archive == null) {
            throw new Exception("FILE_NOT_COMPATIBLE");
        }
        archive.openFile(file, context);
        return finish(archive, load);
    }

    public static BaseArchive openArchive(Context context, File file, boolean load) throws Exception {
        return createFromFile(context, file, load);
    }

    public static BaseArchive createFromFileHeader(Context context, FileHeader fileHeader) throws Exception {
        // A local file is opened by path; other providers go through the header (uri, login).
        if (fileHeader.provider == 0 && !fileHeader.folder) {
            return createFromFile(context, fileHeader.toFile(), false);
        }
        if (fileHeader.folder) {
            return openFolder(context, fileHeader, null);
        }
        String extension = fileHeader.extension != null ? fileHeader.extension : Utils.getFileExtension(fileHeader.filename);
        if (isImage(extension)) {
            FileHeader parent = fileHeader.getParent();
            if (parent == null) {
                throw new Exception("FILE_NOT_FOUND");
            }
            return openFolder(context, parent, fileHeader);
        }
        BaseArchive archive = forExtension(extension);
        if (archive == null) {
            throw new Exception("FILE_NOT_COMPATIBLE");
        }
        archive.openArchive(context, fileHeader);
        return archive;
    }

    public static BaseArchive create(Context context, FileHeader fileHeader) throws Exception {
        return createFromFileHeader(context, fileHeader);
    }

    /**
     * A library comic: its file when it exists on disk, otherwise a header built from the comic
     * with its stored source (provider) and uri.
     */
    public static BaseArchive createFromComicBook(Context context, ComicBookData comic) throws Exception {
        File file = comic.getFile();
        if (file.exists()) {
            return createFromFile(context, file, false);
        }
        FileHeader fileHeader = FileHeader.fromComicBook(comic);
        fileHeader.provider = comic.fileSource;
        return createFromFileHeader(context, fileHeader);
    }

    public static BaseArchive openArchive(Context context, ComicBookData comic) throws Exception {
        return createFromComicBook(context, comic);
    }

    public static BaseArchive createFromComic(Context context, ComicBookData comic) throws Exception {
        return finish(createFromComicBook(context, comic), true);
    }

    public static BaseArchive open(Context context, FileHeader fileHeader) throws Exception {
        return finish(createFromFileHeader(context, fileHeader), true);
    }

    public static BaseArchive openHeader(Context context, FileHeader fileHeader) throws Exception {
        return open(context, fileHeader);
    }

    public static BaseArchive createParser(Context context, FileHeader fileHeader) throws Exception {
        return open(context, fileHeader);
    }

    public static BaseArchive openPath(Context context, String path) throws Exception {
        return createFromFile(context, new File(path), true);
    }

    public static ArchiveSource openFolder(Context context, FileHeader folder, FileHeader target) {
        ArchiveSource source = new ArchiveSource();
        source.target = target;
        source.openArchive(context, folder);
        return source;
    }

    public static BaseArchive finish(BaseArchive archive, boolean load) {
        if (load) {
            archive.startLoading(null);
        }
        return archive;
    }
}
