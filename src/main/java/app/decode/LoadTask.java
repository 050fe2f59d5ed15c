/*
 * Bundles an archive, a target directory and an optional chapter list parsed from the archive's
 * ComicInfo XML, ready for a load that reports progress.
 */
package app.decode;

import br.com.telbetix.leitor_manga.utils.Utils;
import app.prefs.ArchiveReader;
import app.library3.ChapterList;
import app.archive.BaseArchive;

import java.io.File;

public final class LoadTask {
    public ChapterList decoder;
    public BaseArchive source;
    public ProgressListener progressListener;
    public File file;
    public int state;
    public String path;

    public static LoadTask create(final BaseArchive source, final File dir) {
        final LoadTask instance = new LoadTask();
        instance.state = 1;
        instance.source = source;
        instance.file = dir;
        // decoder stays null when the archive yields null or empty XML, so users must handle a
        // missing chapter list; the archive's page count is passed along to the conversion.
        final String xml = Utils.getStringFromStream(source.readComicInfoStream());
        if (xml != null && !xml.isEmpty()) instance.decoder = new ArchiveReader(xml).toChapterList(source.getPageCount());
        return instance;
    }
}
