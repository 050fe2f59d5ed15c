/*
 * Holds the inputs of one thumbnail job: a folder, a loader or comic, the page position, the
 * target size and a listener. createRequest wraps the task in a PoolThumbnailRequest that points
 * back to it, after making sure the cache directories exist. equals and hashCode let tasks be
 * matched by value.
 */
package app.thumbnail;

import app.cover.OrientationHelper;
import app.events.ThumbnailListener;
import app.folder.FileHeader;
import app.ui4.ActionDispatcher;
import app.util.PathUtils;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.util.Objects;

public final class ThumbnailTask
{
    public File folder;
    public FileHeader loader;
    public ComicBookData comic;

    public int state = 0;

    public int pageCount = 0;
    public int position = 0;

    public boolean running;
    public boolean ready = false;

    public OrientationHelper pageSource;

    public ThumbnailLoader owner;

    public int height, width;

    public ThumbnailListener listener;

    public PoolThumbnailRequest createRequest()
    {
        var req = new PoolThumbnailRequest();
        req.state = 0;
        req.queueEntry = new ActionDispatcher(16, req);
        req.cancelled = false;
        req.params = this;

        // Creates the cache root and its cover, tmp_comic and tmp/thumb subfolders. Each is
        // created only when absent, and the mkdirs results are not checked.
        var folder = Utils.getCacheRootDir();

        var dirPath = new File(folder);
        if (!dirPath.exists()) dirPath.mkdirs();

        var dirPath2 = new File(PathUtils.concat(folder, "/cover/"));
        if (!dirPath2.exists()) dirPath2.mkdirs();

        var dirPath3 = new File(PathUtils.concat(folder, "/tmp_comic/"));
        if (!dirPath3.exists()) dirPath3.mkdirs();

        var dirPath4 = new File(PathUtils.concat(folder, "/tmp/thumb/"));
        if (!dirPath4.exists()) dirPath4.mkdirs();

        return req;
    }

    public void setComic(ComicBookData comic)
    {
        this.comic = comic;
        // Requires a non-null comic, since coverPage is read at once.
        this.pageCount = comic.coverPage;
        this.state = 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ThumbnailTask creator = (ThumbnailTask) o;
        // Ignores folder, pageSource, owner and listener. The compared fields are public and
        // mutable, so a task must not change while it is a key in a hash collection.
        return state == creator.state && position == creator.position && pageCount == creator.pageCount && ready == creator.ready && width == creator.width && height == creator.height && running == creator.running && Objects.equals(this.loader, creator.loader) && Objects.equals(comic, creator.comic);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, leaving out position, so equal tasks
        // still hash alike.
        return Objects.hash(null, loader, comic, state, pageCount, ready, width, height, running);
    }
}
