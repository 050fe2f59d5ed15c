package app.decode;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import app.archive.BaseArchive;
import app.comicinfo.ProgressState;

/**
 * Maps the page sizes of an archive on a WorkerHandlerThread (message 3 carries a LoadTask), so
 * that double-page mode can tell wide pages (spreads) apart. Sizes already given by the archive's
 * ComicInfo (LoadTask.decoder) are reused; the others are read from the image headers. The result
 * is written as a ComicInfo Pages list (Image, ImageWidth, ImageHeight and any Bookmark) to the
 * file LoadTask.path in LoadTask.file (files/info/ready/, named after the archive path's MD5), where
 * BaseArchive.readCachedComicInfo finds it. Progress goes to LoadTask.progressListener in percent,
 * then onComplete. A mapping that fails writes no file.
 */
public final class DecodeHandler extends Handler {
    public final WorkerHandlerThread thread;
    public final int kind;

    public DecodeHandler(WorkerHandlerThread thread, Looper looper, int kind) {
        super(looper);
        this.thread = thread;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 3) {
            return;
        }
        LoadTask task = (LoadTask) msg.obj;
        BaseArchive archive = task.source;
        int count = archive.getPageCount();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ComicInfo>\n  <Pages>\n");
        int lastPercent = -1;
        try {
            for (int page = 0; page < count; page++) {
                ProgressState known = findPage(task, page);
                int width;
                int height;
                if (known != null && known.current > 0 && known.total > 0) {
                    width = known.current;
                    height = known.total;
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    archive.readPageBounds(page, options);
                    width = options.outWidth;
                    height = options.outHeight;
                }
                xml.append("    <Page Image=\"").append(page).append('"');
                if (width > 0 && height > 0) {
                    xml.append(" ImageWidth=\"").append(width).append("\" ImageHeight=\"").append(height).append('"');
                }
                if (known != null && known.message != null && !known.message.isEmpty()) {
                    xml.append(" Bookmark=\"").append(escape(known.message)).append('"');
                }
                xml.append(" />\n");
                int percent = (page + 1) * 100 / count;
                if (percent != lastPercent && task.progressListener != null) {
                    lastPercent = percent;
                    task.progressListener.onProgress(percent);
                }
            }
            xml.append("  </Pages>\n</ComicInfo>\n");
            File out = new File(task.file, task.path);
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(out), StandardCharsets.UTF_8)) {
                writer.write(xml.toString());
            } catch (Exception e) {
                out.delete();
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        task.state = 6;
        if (task.progressListener != null) {
            task.progressListener.onComplete();
        }
    }

    /** The archive's own ComicInfo entry for a page, if it has one. */
    private static ProgressState findPage(LoadTask task, int page) {
        if (task.decoder != null) {
            for (Object item : task.decoder) {
                ProgressState info = (ProgressState) item;
                if (info.count == page) {
                    return info;
                }
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
