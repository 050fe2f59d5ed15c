/*
 * AsyncTask with two jobs, chosen by which constructor is used. In mode 0 it copies every page of
 * a BaseArchive into a zip written to an OutputStream, writing ComicInfo.xml from the app files
 * directory first when that file exists. It reports size, percent progress, completion,
 * cancellation and errors to the ZipProgressListener held in listener, which the caller must
 * assign before execute. In mode 1 it holds a view, a decoder and a tile through weak references,
 * decodes the tile's region off the UI thread under the view's read lock, and then on the UI
 * thread stores the bitmap in the tile and refreshes the view.
 */
package app.ui4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import app.archive.BaseArchive;
import app.files.ComicFiles;
import app.viewer.TileImageView;
import app.viewer.ImageTile;
import app.decoder.TileDecoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

/**
 * Mode 0 writes an archive's pages into a zip stream; mode 1 decodes a single image tile.
 */
@SuppressWarnings("unchecked")
public final class BackgroundTask extends AsyncTask {

    /**
     * Shared slot. In mode 0 the caller puts a ZipProgressListener here; in mode 1 doInBackground
     * overwrites it with the exception a failed decode threw.
     */
    public Object listener;
    public final int mode;
    /**
     * Holds the application Context in mode 0 and a weak reference to the TileImageView in mode 1.
     */
    public final Object contextOrView;
    /**
     * Holds the BaseArchive in mode 0 and a weak reference to the TileDecoder in mode 1.
     */
    public final Object sourceData;
    /**
     * Holds the destination OutputStream in mode 0 and a weak reference to the ImageTile in mode
     * 1.
     */
    public final Object target;

    public BackgroundTask(final Context context, final BaseArchive source, final OutputStream dest) {
        super();
        mode = 0;
        // Using the application context means the running task does not hold on to the caller's
        // activity.
        this.contextOrView = context.getApplicationContext();
        this.sourceData = source;
        this.target = dest;
    }

    public BackgroundTask(TileImageView view, TileDecoder decoder, ImageTile tile) {
        super();
        mode = 1;
        // Weak references let the view, decoder and tile be collected while the decode waits. Each
        // one is re-read and null-checked in both doInBackground and onPostExecute.
        this.contextOrView = new WeakReference<>(view);
        this.sourceData = new WeakReference<>(decoder);
        this.target = new WeakReference<>(tile);
        // The tile is marked as loading as soon as the task is built, before it is executed. The
        // flag is cleared when a bitmap arrives, when the tile or decoder turns out unusable, or
        // when the decoder is not ready under the lock.
        tile.loading = true;
    }

    @Override
    public final Object doInBackground(Object... params) {
        switch (mode) {
            case 0: {
                OutputStream dest = (OutputStream) target;
                BaseArchive archive = (BaseArchive) sourceData;
                ZipProgressListener listener2 = (ZipProgressListener) listener;
                if (listener2 != null)
                    listener2.onBytes(new File(archive.archivePath).length());
                ZipOutputStream out = null;
                try {
                    out = new ZipOutputStream(dest);
                    out.setComment("Generated with KuroReader Pro for android");

                    // One 1024-byte buffer is reused for the ComicInfo copy and for every page
                    // copy.
                    byte data[] = new byte[1024];
                    int count;
                    int totalPages = archive.getPageCount();

                    File comicInfo = new File(((Context) contextOrView).getFilesDir().getAbsolutePath(), "ComicInfo.xml");
                    // ComicInfo.xml becomes the first entry, under that fixed name, only when it
                    // exists in the app files directory.
                    if (comicInfo.exists()) {
                        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(comicInfo), 1024);
                        try {
                            ZipEntry inf = new ZipEntry("ComicInfo.xml");
                            out.putNextEntry(inf);

                            while ((count = bis.read(data, 0, 1024)) != -1) {
                                out.write(data, 0, count);
                            }
                        } finally {
                            bis.close();
                        }
                    }

                    KuroReaderApp app = KuroReaderApp.getInstance();
                    boolean keepFolderStructure = app.prefs.getBooleanPreference("edit_keep_folder_structure", false);
                    int last = 0;
                    // The loop stops once cancellation is requested. The partial zip is still
                    // closed, and AsyncTask then calls onCancelled instead of onPostExecute, which
                    // sends onCancel to the listener.
                    for (int i = 0; i < archive.getPageCount() && !isCancelled(); i++) {
                        String imageName = archive.getPageName(i);
                        // flatten structure, copy enthirely to the root
                        if (!keepFolderStructure && imageName.contains("/")) {
                            imageName = imageName.substring(imageName.lastIndexOf("/") + 1);
                        }

                        BufferedInputStream origin = new BufferedInputStream(archive.openPageStream(i), 1024);
                        try {
                            ZipEntry entry = new ZipEntry(imageName);
                            out.putNextEntry(entry);

                            while ((count = origin.read(data, 0, 1024)) != -1) {
                                out.write(data, 0, count);
                            }
                        } finally {
                            origin.close();
                        }
                        // Percent is computed before the page just written is counted. With 4
                        // pages the values are 0 (not reported, because last starts at 0), 25, 50
                        // and 75; 100 is sent only after the stream closes. An empty archive skips
                        // the loop, so there is no division by zero.
                        int percent = (i * 100) / totalPages;
                        if (last != percent) {
                            ZipProgressListener progressListener = (ZipProgressListener) listener;
                            if (progressListener != null) {
                                progressListener.onProgress(Math.min(100, percent));
                            }
                        }
                        last = percent;
                    }
                    // Closing the zip stream writes the zip's end data. The finally block closes
                    // both streams again on every path, including failures partway through.
                    out.close();
                    if (dest != null) dest.close();

                    if (listener != null) ((ZipProgressListener) listener).onProgress(100);
                    return Boolean.TRUE;
                } catch (ZipException e) {
                    e.printStackTrace();
                    String exMessage = e.getMessage();
                    // A duplicate-name failure maps to its own string resource. Other zip errors
                    // pass on the raw exception message, which may be null.
                    if (exMessage != null && exMessage.startsWith("duplicate entry:")) {
                        ZipProgressListener errorListener = (ZipProgressListener) listener;
                        if (errorListener != null) {
                            errorListener.onError(R.string.edit_comic_save_error_duplicate_entry);
                        }
                    }
                    else {
                        ZipProgressListener errorListener = (ZipProgressListener) listener;
                        if (errorListener != null) {
                            errorListener.onError(e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ZipProgressListener errorListener = (ZipProgressListener) listener;
                    if (errorListener != null) {
                        errorListener.onError(R.string.error_storage_write);
                    }
                } finally {
                    ComicFiles.closeQuietly(out);
                    ComicFiles.closeQuietly(dest);
                }
                // Any failure returns FALSE, and onPostExecute then skips onComplete, so the
                // listener sees only onError.
                return Boolean.FALSE;
            }
            default: {
                try {
                    TileImageView view = (TileImageView) ((WeakReference) contextOrView).get();
                    TileDecoder decoder = (TileDecoder) ((WeakReference) sourceData).get();
                    ImageTile tile = (ImageTile) ((WeakReference) target).get();
                    // Decoding goes ahead only if all three references are alive, the decoder is
                    // ready and the tile is still visible. Otherwise a surviving tile just has its
                    // loading flag cleared.
                    if (decoder != null && tile != null && view != null && decoder.isReady() && tile.visible) {
                        view.debug("TileLoadTask.doInBackground, tile.sRect=%s, tile.sampleSize=%d", tile.sourceRect, tile.sampleSize);
                        ReentrantReadWriteLock decodingLock = view.decodingLock;
                        // The read lock lets several tile decodes run at once while excluding any
                        // holder of the write lock. Readiness is checked again under the lock
                        // because the first check was made without it.
                        decodingLock.readLock().lock();
                        try {
                            if (decoder.isReady()) {
                                // prepareTile fills clipRect from sourceRect, and that rect is
                                // then used to decode the region.
                                TileImageView.prepareTile(view, tile.sourceRect, tile.clipRect);
                                Rect clip = tile.clipRect;
                                return decoder.decodeRegion(tile.sampleSize, clip);
                            }
                            tile.loading = false;
                        } finally {
                            decodingLock.readLock().unlock();
                        }
                        return null;
                    } else if (tile != null) {
                        tile.loading = false;
                    }
                } catch (Exception e) {
                    List list = TileImageView.VALID_ORIENTATIONS;
                    Log.e("j", "Failed to decode tile", e);
                    // Keeping the exception in listener records the failure, and onPostExecute
                    // then receives a null result.
                    this.listener = e;
                } catch (OutOfMemoryError e) {
                    List list = TileImageView.VALID_ORIENTATIONS;
                    Log.e("j", "Failed to decode tile - OutOfMemoryError", e);
                    // An out-of-memory error is wrapped so that the slot holds an Exception, as on
                    // the other failure path.
                    this.listener = new RuntimeException(e);
                }
                return null;
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
            case 0:
                super.onPostExecute(result);
                if (isCancelled()) {
                    ZipProgressListener listener2 = (ZipProgressListener) listener;
                    if (listener2 != null) {
                        listener2.onCancel();
                    }
                } else if (Boolean.TRUE.equals(result)) {
                    ZipProgressListener listener2 = (ZipProgressListener) listener;
                    if (listener2 != null) {
                        listener2.onComplete();
                    }
                }
                return;
            default: {
                // A null result means the decode was skipped or failed; the tile then keeps
                // whatever bitmap it had.
                Bitmap bitmap = (Bitmap) result;
                TileImageView view = (TileImageView) ((WeakReference) contextOrView).get();
                ImageTile tile = (ImageTile) ((WeakReference) target).get();
                if (view != null && tile != null) {
                    if (bitmap != null) {
                        tile.bitmap = bitmap;
                        tile.loading = false;
                        // The view updates are synchronized on the view object, so they cannot
                        // interleave with other code that locks the same view.
                        synchronized (view) {
                            view.debug("onTileLoaded");
                            view.checkReady();
                            view.checkImageLoaded();
                            if (view.isBaseLayerReady()) {
                                Bitmap preview = view.bitmap;
                                if (preview != null) {
                                    // Once the tiles are in, the lower-resolution preview is no longer needed
                                    preview.recycle();
                                    view.bitmap = null;
                                    view.bitmapIsPreview = false;
                                }
                            }
                            // Redraws the view so the new tile is painted.
                            view.invalidate();
                        }
                    } else if ((Exception) listener != null) {
                        List list = TileImageView.VALID_ORIENTATIONS;
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onCancelled() {
        switch (mode) {
            case 0:
                super.onCancelled();
                ZipProgressListener listener2 = (ZipProgressListener) listener;
                if (listener2 != null) {
                    listener2.onCancel();
                }
                break;
            default:
                super.onCancelled();
        }
    }
}
