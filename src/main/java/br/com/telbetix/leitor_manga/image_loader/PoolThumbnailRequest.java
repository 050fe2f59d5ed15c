/*
 * Loads one thumbnail bitmap: it finds cache files, decodes from them or from an archive, PDF
 * page, storage stream or listener stream, center-crops oversized results to the requested size,
 * and reports progress by posting RequestTask codes to the UI thread. enqueue hands a
 * DeferredViewTask wrapping this request to the owner's executor, and loadBitmap does the work.
 * Each decode wraps its input in a load task, runs it on the owner's resize executor or a new
 * thread, busy-waits until waiting is cleared, then reads the bitmap field. The volatile state
 * gates the work: loadBitmap acts only below 4, 3 marks success, 4 recycled, 5 cancelled or
 * destroyed, 6 failure.
 */
package br.com.telbetix.leitor_manga.image_loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.Keep;

import app.archive.BaseArchive;
import app.archive.PdfDocument;
import app.cover.ImageSize;
import app.thumbnail2.ThrottledThumbnailLoadTask;
import app.files.FileManager;
import app.folder.FileHeader;
import app.folder.StorageProvider;
import app.parser.ComicParserFactory;
import app.reader.ImageSettings;
import app.reader.ui2.DeferredViewTask;
import app.thumbnail.RequestTask;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoadTask;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui4.ActionDispatcher;
import app.ui4.WorkerThread;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

// ============================================================
// PoolThumbnailRequest — responsável por UMA requisição de thumbnail.
// ============================================================
public class PoolThumbnailRequest implements Comparable {

    /**
     * Primary cache location chosen in loadBitmap; hasPrimaryFile becomes true only after it is
     * seen as a non-empty file.
     */
    public File cacheFile;
    public boolean hasPrimaryFile;
    /**
     * Fallback location (a cached cover), set only together with a loader-based thumb file;
     * hasSecondaryFile follows the same non-empty rule.
     */
    public File altCacheFile;
    public boolean hasSecondaryFile;
    public Bitmap bitmap;
    /**
     * Copied into each submitted task's target; cancel casts that entry's own target to
     * PoolThumbnailRequest and cancels it too, so cancellation spreads to the linked request.
     */
    public ActionDispatcher queueEntry;
    public ThumbnailTask params;
    public DeferredViewTask loaderTask;
    /**
     * Volatile because it is read across threads; cancel acts only in state 0, and loadBitmap
     * skips all work once it reaches 4.
     */
    public volatile int state;
    /**
     * Raised by submitTask and polled by waitForThumbnail; clearing it, as cancel does, releases
     * the blocked decode call.
     */
    public boolean waiting;
    /**
     * Last submitted load task; cancel marks it cancelled.
     */
    public ThumbnailLoadTask task;
    public boolean cancelled;

    /**
     * Parameters for a standalone request: ready is true and there is no owner, so postToUi
     * creates a main-looper Handler and submitTask runs tasks on a fresh thread.
     */
    public static ThumbnailTask defaultParams(){
        ThumbnailTask params = new ThumbnailTask();
        params.width = 0; params.height = 0; params.ready = true; params.running = true;
        params.pageCount = 0; params.position = 2;
        return params;
    }

    /**
     * Target is 200 dp wide and 1.5 times as tall, e.g. if the conversion gives 400 px the height
     * is 600. The maxRequests value 4 is also read as cache-source flags in loadBitmap, where bit
     * 4 selects the comic cover file; maxThreads 4 passes saveToCache's more-than-one check.
     */
    public static ThumbnailLoader createThumbnailConfig(Context context){
        int dim = Utils.dpToPixelsFor(context,200);
        ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.defaults();
        builder.width = dim; builder.height = (int)(dim * 1.5);
        builder.maxThreads = 4;
        builder.maxRequests = 4;
        builder.config = Bitmap.Config.RGB_565;
        return builder.build();
    }

    /**
     * Parameters for a request owned by owner: ready is false, so UI posts go through the owner's
     * mainHandler and decode tasks through its resizeExecutor.
     */
    public static ThumbnailTask createParams(ThumbnailLoader owner){
        ThumbnailTask params = new ThumbnailTask();
        params.width = 0; params.height = 0; params.ready = false; params.running = true;
        params.pageCount = 0; params.position = 2;
        params.owner = owner;
        return params;
    }

    /**
     * Returns the bitmap field once submitTask returns, so the result is whatever the task stored
     * there. Mode picks the task: 1, 3, 4 and 5 use ThumbnailLoadTask with last argument 3, 0, 2
     * and 1; 2 uses ThrottledThumbnailLoadTask. Any other mode submits nothing and returns the
     * current bitmap. Null or empty data sets state 6.
     */
    public final Bitmap decodeBytes(byte[] data, ImageSize size, int mode, Bitmap.Config config){
        if(data != null && data.length != 0){
            // Requests without an owner always ask for caching.
            boolean useCache = params.owner == null || params.owner.config.useCache;
            if(mode == 1){
                submitTask(new app.thumbnail2.ThumbnailLoadTask(this, data, size.width, size.height, config, useCache, 3));
            } else if(mode == 2){
                submitTask(new ThrottledThumbnailLoadTask(this, data, size.width, size.height, config, useCache));
            } else if(mode == 3){
                submitTask(new app.thumbnail2.ThumbnailLoadTask(this, data, size.width, size.height, config, useCache, 0));
            } else if(mode == 4){
                submitTask(new app.thumbnail2.ThumbnailLoadTask(this, data, size.width, size.height, config, useCache, 2));
            } else if(mode == 5){
                submitTask(new app.thumbnail2.ThumbnailLoadTask(this, data, size.width, size.height, config, useCache, 1));
            }
            return bitmap;
        }
        state = 6;
        return null;
    }

    /**
     * Blocks the caller: waiting is raised before the task starts and waitForThumbnail polls until
     * it drops. With a live resizeExecutor the task goes there; otherwise a ready request runs it
     * on a new thread, while an owned request without a usable executor starts nothing and returns
     * at once with waiting still set.
     */
    public final void submitTask(ThumbnailLoadTask task) {
        waiting = true;
        this.task = task;
        // Links the task to queueEntry so cancel can reach the linked request through task.target.
        this.task.target = queueEntry;
        if(params.owner == null || params.owner.resizeExecutor == null || params.owner.resizeExecutor.isShutdown()){
            if(params.ready) {
                new Thread(task).start();
                waitForThumbnail();
            }
        } else {
            params.owner.resizeExecutor.submit(task);
            waitForThumbnail();
        }
    }

    /**
     * Orders by the loader's locator when this request has a loader, else by comic when both sides
     * have one; any other pairing throws IllegalArgumentException.
     */
    @Override
    public final int compareTo(Object o) {
        PoolThumbnailRequest f = (PoolThumbnailRequest)o;
        if(params.loader != null) {
            params.loader.toLocator();
            return params.loader.toLocator().compareTo(f.params.loader.toLocator());
        } else if(params.comic != null && f.params.comic != null) {
            return params.comic.compareTo(f.params.comic);
        }
        throw new IllegalArgumentException();
    }

    /**
     * PDFs bypass the task path and render page params.pageCount at the requested height directly;
     * an archive with no pages yields null, and any exception is printed and turned into null
     * instead of propagating.
     */
    public final Bitmap decodeSafely(BaseArchive archive, ImageSize size, int mode, Bitmap.Config config){
        try {
            // 1. Verificar se é PDF primeiro
            if(archive instanceof PdfDocument) {
                return ((PdfDocument)archive).renderPage(params.pageCount, size.height, false);
            }
            // 2. Verificar se o archive é válido
            int pageCount = archive.getPageCount();
            if(pageCount == 0) {
                return null;
            }
            // 3. Decodificar a partir do archive
            return decodeImage(archive, size, mode, config);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same mode-to-task mapping as decodeBytes, but the task reads from the archive; a null
     * archive sets state 6.
     */
    public final Bitmap decodeImage(BaseArchive archive, ImageSize size,  int mode, Bitmap.Config config){
        if(archive == null) {
            state = 6;
            return null;
        }
        boolean useCache = params.owner == null || params.owner.config.useCache;
        if(mode == 1){
            submitTask(new app.thumbnail2.ThumbnailLoadTask(this, archive, size.width, size.height, config, useCache, 3));
        } else if(mode == 2){
            submitTask(new ThrottledThumbnailLoadTask(this, archive, size.width, size.height, config, useCache));
        } else if(mode == 3){
            submitTask(new app.thumbnail2.ThumbnailLoadTask(this, archive, size.width, size.height, config, useCache, 0));
        } else if(mode == 4){
            submitTask(new app.thumbnail2.ThumbnailLoadTask(this, archive, size.width, size.height, config, useCache, 2));
        } else if(mode == 5){
            submitTask(new app.thumbnail2.ThumbnailLoadTask(this, archive, size.width, size.height, config, useCache, 1));
        }
        return bitmap;
    }

    /**
     * Reads the whole file into memory and always decodes with mode 1; read or decode errors are
     * printed and give null.
     */
    public final Bitmap decodeFile(File file, ImageSize size, Bitmap.Config config){
        try {
            byte[] data;
            try (InputStream inputStream = new FileInputStream(file)) {
                data = Utils.readAllBytes(inputStream);
            }
            return decodeBytes(data, size, 1, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes only for owned requests whose owner allows more than one thread, with a target file
     * and a bitmap that is not recycled.
     */
    public final void saveToCache(){
        if(params == null || params.owner == null || params.owner.config.maxThreads <= 1 || cacheFile == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        try {
            FileOutputStream stream = new FileOutputStream(cacheFile);
            // The pageWidth setting picks the format: 1 is JPEG at the quality setting, 2 is PNG
            // at 100; any other value leaves an empty file, which loadBitmap later deletes as
            // zero-length.
            int format = ImageSettings.getInstance().pageWidth;
            if(format == 1) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, ImageSettings.getInstance().quality, stream);
            } else if(format == 2) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            stream.flush();
            stream.close();
        } catch(Exception ignored){}
    }

    /**
     * Always clears waiting, releasing any thread blocked in waitForThumbnail; the rest runs only
     * for owned requests still in state 0. It then sets state 5, flags the deferred loader task,
     * marks the load task cancelled and cancels the request behind its target, which recurses
     * through linked requests.
     */
    public final void cancel() {
        waiting = false;
        if(params.ready || state != 0) return;
        state = 5;
        if (loaderTask != null) loaderTask.flag = true;
        if (task != null) {
            task.cancelled = true;
            if (task.target != null) {
                ((PoolThumbnailRequest)task.target.target).cancel();
            }
        }
    }

    /**
     * Posts code 1 first, then either reuses a live bitmap (code 2), or resolves cache files,
     * fetches a source bitmap when no cache file is usable, decodes from cache or fallback inputs,
     * crops oversized results, and posts 4 on success or 3 on failure.
     */
    public final void loadBitmap(){
        if(state < 4) {
            postToUi(new RequestTask(this, 1));
            if(bitmap != null && !bitmap.isRecycled()) {
                postToUi(new RequestTask(this, 2));
                return;
            }
            // Cache resolution is skipped only for ready requests carrying neither a loader nor a
            // comic.
            if(!params.ready || (params.loader != null || params.comic != null)) {
                // A comic's cover path replaces the loader's thumb file when both are set.
                if (params.ready) {
                    if (params.loader != null) {
                        cacheFile = Utils.getThumbFile(params.loader.toLocator());
                        altCacheFile = Utils.getCachedCoverFile(params.loader.path);
                    }
                    if (params.comic != null) cacheFile = new File(params.comic.cover);
                } else {
                    // os bits de maxRequests escolhem de onde vem o arquivo de cache
                    int flags = params.owner.config.maxRequests;
                    if((flags & 0x10) == 16) cacheFile = Utils.getTempThumbFile(params.pageCount);
                    if((flags & 2) == 2) {
                        cacheFile = Utils.getThumbFile(params.loader.toLocator());
                        altCacheFile = Utils.getCachedCoverFile(params.loader.path);
                    }
                    if((flags & 4) == 4) cacheFile = new File(params.comic.cover);
                    if((flags & 8) == 8) {
                        if(params.comic != null) cacheFile = new File(params.comic.cover);
                        else cacheFile = Utils.getThumbFile(params.loader.toLocator());
                    }
                }
                // A zero-length file counts as missing and is deleted so it is never decoded; a
                // flag is left unchanged when the file does not exist.
                if (cacheFile != null && cacheFile.isFile()) {
                    if (cacheFile.length() == 0L) {
                        hasPrimaryFile = false;
                        cacheFile.delete();
                    } else hasPrimaryFile = true;
                }
                if (altCacheFile != null && altCacheFile.isFile()) {
                    if (altCacheFile.length() == 0L) {
                        hasSecondaryFile = false;
                        altCacheFile.delete();
                    } else hasSecondaryFile = true;
                }
                // The source is opened only when no cache file is usable; params.state picks it: 2
                // a storage stream, 1 a parsed archive, 4 the listener's stream. Sources 2 and 1
                // need a cache file and save their result to it.
                if (!hasPrimaryFile && !hasSecondaryFile) {
                    BaseArchive archive = null;
                    if (params.state == 2 && cacheFile != null) {
                        try {
                            FileHeader header = params.loader;
                            // A new FileManager with default providers opens the locator, and its
                            // comicInfo is cast to StorageProvider to get the stream.
                            FileManager loader = new FileManager(KuroReaderApp.getInstance().getApplicationContext());
                            loader.addDefaultProviders();
                            loader.openPath(header.toLocator());
                            StorageProvider provider = (StorageProvider) loader.comicInfo;
                            // Decode mode 2 (throttled task) when caching is on, otherwise 5; the
                            // ImageSettings mode value is passed as the target size, not as this
                            // decode mode.
                            int mode = ImageSettings.getInstance().useCache ? 2 : 5;
                            InputStream stream = provider.openStream(params.loader, false);
                            Bitmap decoded = null;
                            try (InputStream in = stream) {
                                decoded = decodeBytes(Utils.readAllBytes(in), ImageSettings.getInstance().mode, mode, Bitmap.Config.ARGB_8888);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            bitmap = decoded;
                            saveToCache();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (params.state == 1 && cacheFile != null) {
                        try {
                            if (params.loader != null) {
                                archive = ComicParserFactory.open(KuroReaderApp.getInstance().getApplicationContext(), params.loader);
                            } else if (params.comic != null) {
                                archive = ComicParserFactory.createFromComic(KuroReaderApp.getInstance().getApplicationContext(), params.comic);
                                int pageIndex = params.comic.coverPage;
                            }
                            if (archive != null) {
                                int mode = ImageSettings.getInstance().useCache ? 2 : 5;
                                // The archive is closed only after decoding and caching, since
                                // decodeSafely reads pages from it; a missing archive sets state
                                // 6.
                                bitmap = decodeSafely(archive, ImageSettings.getInstance().mode, mode, Bitmap.Config.ARGB_8888);
                                saveToCache();
                                archive.close();
                            } else state = 6;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (params.state == 4) {
                        try {
                            // Listener results are decoded but not written to the cache file.
                            if (params.listener != null) {
                                int mode = ImageSettings.getInstance().useCache ? 2 : 5;
                                InputStream stream = params.listener.openStream();
                                Bitmap decoded = null;
                                try (InputStream in = stream) {
                                    decoded = decodeBytes(Utils.readAllBytes(in), ImageSettings.getInstance().mode, mode, Bitmap.Config.ARGB_8888);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                bitmap = decoded;
                            } else state = 6;
                        } catch (IOException ignored) {
                            // A failure to open the listener stream sets state 6.
                            state = 6;
                        }
                    }
                }
            }
            System.currentTimeMillis();
            // A source step may have set state 6; in that case code 3 is posted at the end
            // instead.
            if(state < 4) {
                // Size precedence: explicit params size, then owner config, then 100 x 150 dp;
                // positive decorated insets from pageSource override all of them.
                int reqWidth = params.width != 0 ? params.width : params.owner != null ? params.owner.config.width : Utils.dpToPixels(100);
                int reqHeight = params.height != 0 ? params.height : params.owner != null ? params.owner.config.height : Utils.dpToPixels(150);
                if (params.pageSource != null) {
                    Rect insets = params.pageSource.getDecoratedInsets();
                    if(insets != null && insets.width() > 0 && insets.height() > 0) {
                        reqWidth = insets.width();
                        reqHeight = insets.height();
                    }
                }
                ImageSize size = new ImageSize();
                size.width = reqWidth;
                size.height = reqHeight;
                // bitmaps decodificados nesta etapa não passam pelo redimensionamento
                boolean decodedHere = false;
                // Cache files are decoded here only if the source step produced nothing.
                if (bitmap == null) {
                    if (cacheFile != null) {
                        if (hasPrimaryFile) {
                            bitmap = decodeFile(cacheFile, size, ImageSettings.getInstance().bitmapConfig);
                            decodedHere = true;
                        } else if (altCacheFile != null && hasSecondaryFile) {
                            bitmap = decodeFile(altCacheFile, size, ImageSettings.getInstance().bitmapConfig);
                            decodedHere = true;
                        }
                    }
                }
                // Fallbacks: ready requests try their folder file, then the primary, then the
                // alternate cache file; params.state 3 decodes from the owner's configured
                // archive, mode 5 with caching on and mode 1 otherwise.
                if (!decodedHere) {
                    if (params.ready && params.folder != null && params.folder.isFile()) {
                        bitmap = decodeFile(params.folder, size, ImageSettings.getInstance().bitmapConfig);
                        decodedHere = true;
                    } else if (params.ready && cacheFile != null && hasPrimaryFile) {
                        bitmap = decodeFile(cacheFile, size, ImageSettings.getInstance().bitmapConfig);
                        decodedHere = true;
                    } else if (params.ready && altCacheFile != null && hasSecondaryFile) {
                        bitmap = decodeFile(altCacheFile, size, ImageSettings.getInstance().bitmapConfig);
                        decodedHere = true;
                    } else if (params.state == 3) {
                        try {
                            Bitmap.Config config = params.owner == null ? Bitmap.Config.RGB_565 : params.owner.config.config;
                            BaseArchive source = params.owner.config.source;
                            if(source != null) {
                                if (params.owner.config.useCache) {
                                    bitmap = decodeSafely(source, size, 5, config);
                                } else {
                                    bitmap = decodeSafely(source, size, 1, config);
                                }
                                decodedHere = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Only bitmaps from the source step that exceed the target in some dimension are
                // center-cropped and scaled.
                if (!decodedHere && bitmap != null) {
                    int bWidth = bitmap.getWidth();
                    int bHeight = bitmap.getHeight();

                    if (bWidth > size.width || bHeight > size.height) {
                        float srcRatio = (float) bWidth / (float) bHeight;
                        float dstRatio = (float) size.width / (float) size.height;

                        int newSrcX = 0;
                        int newSrcY = 0;

                        int newSrcWidth = bWidth;
                        int newSrcHeight = bHeight;

                        float scale;
                        Matrix matrix = null;
                        try {
                            matrix = new Matrix();
                            // Wider than the target: scale to fit the height and crop the width.
                            // Example: 1200 x 900 into 400 x 600 gives ratios 1.33 and 0.67, scale
                            // 0.667, a 600-wide crop from x 300, result 400 x 600.
                            if (srcRatio >= dstRatio) {
                                scale = (float) size.height / (float) bHeight;
                                newSrcWidth = (int) ((float) bHeight * dstRatio);
                                newSrcX = (bWidth - newSrcWidth) / 2;
                                matrix.postScale(scale, scale);
                            } else {
                                // Taller than the target: scale to fit the width and crop the
                                // height. Example: 800 x 2000 into 400 x 600 gives scale 0.5, a
                                // 1200-tall crop from y 400, result 400 x 600.
                                scale = (float) size.width / (float) bWidth;
                                newSrcHeight = (int) ((float) bWidth / dstRatio);
                                newSrcY = (bHeight - newSrcHeight) / 2;
                                matrix.postScale(scale, scale);
                            }

                            // Converts to the owner's pixel config (RGB_565 without an owner)
                            // before cropping, recycling the original.
                            if (bitmap.getConfig() != (params.owner == null ? Bitmap.Config.RGB_565 : params.owner.config.config)) {
                                Bitmap tmp = bitmap.copy(params.owner == null ? Bitmap.Config.RGB_565 : params.owner.config.config, false);
                                bitmap.recycle();
                                bitmap = tmp;
                            }
                            Bitmap tmp = Bitmap.createBitmap(bitmap, newSrcX, newSrcY, newSrcWidth, newSrcHeight, matrix, true);
                            bitmap.recycle();
                            bitmap = tmp;
                        } catch (Exception e) {
                            // Resize errors are broadcast to the app log and printed; the request
                            // continues with whatever bitmap is held.
                            KuroReaderApp.getInstance().broadcastLog("ThumbnailRequest -> loadBitmap() -> Resizing : " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
                if (bitmap == null) {
                    postToUi(new RequestTask(this, 3));
                    return;
                }
                // Success sets state 3 before posting code 4; if the state reads 4 or more right
                // after, recycle runs and keeps it at 4.
                state = 3;
                postToUi(new RequestTask(this, 4));
                if(state >= 4) recycle();
                return;
            }
            // Reached when the source step left state at 4 or more, e.g. 6 after a failure.
            postToUi(new RequestTask(this, 3));
            return;
        }
    }

    @Keep
    public void waitForThumbnail() {
        while(waiting && !Thread.interrupted()) {
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Recycles the bitmap shown by a BitmapDrawable and clears the view even if recycling throws,
     * then recycles this request; views with other drawables are left as they are.
     */
    public final void releaseView(ImageView view) {
        if(view != null) {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                try {
                    Bitmap previousBitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (previousBitmap != null) previousBitmap.recycle();
                } catch (Exception ignored) {
                } finally {
                    view.setImageBitmap(null);
                }
            }
        }
        recycle();
    }

    /**
     * Requests marked ready have no owner, so each post creates a new main-looper Handler; owned
     * requests reuse the owner's mainHandler.
     */
    public final void postToUi(Runnable task){
        if(params.ready){
            new Handler(Looper.getMainLooper()).post(task);
        } else {
            params.owner.mainHandler.post(task);
        }
    }

    @Keep
    public void recycle() {
        if(state <= 2){
            cancel();
        } else {
            state = 4;
        }
    }

    @Keep
    public void destroy() {
        if(state <= 2) cancel();
        if(params != null) {
            params.loader = null;
            params.comic = null;
            params.state = 0;
            params.position = 0;
            params.pageSource = null;
            params.pageCount = 0;
        }
        params = null;
        cacheFile = null;
        altCacheFile = null;
        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        state = 5;
    }

    public final void startWorker(){
        // Starts a WorkerThread constructed with this request.
        WorkerThread thread = new WorkerThread(12, this);
        thread.start();
    }

    /**
     * State is checked before and again inside the lock on the owner, so a request recycled or
     * cancelled while waiting for the lock is not submitted. A released owner parks the request in
     * pendingRequests instead. The submitted DeferredViewTask is kept in loaderTask so cancel can
     * flag it.
     */
    public final void enqueue(){
        try {
            if(state < 4) {
                synchronized (params.owner) {
                    if (params.owner.released) {
                        params.owner.pendingRequests.add(this);
                        return;
                    }
                    if(state < 4) {
                        params.owner.thumbnailExecutor.submit(loaderTask = new DeferredViewTask(this));
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PoolThumbnailRequest that = (PoolThumbnailRequest) o;
        return params.equals(that.params);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(params);
    }

}
