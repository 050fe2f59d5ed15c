package br.com.telbetix.leitor_manga.views.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.decoder.TileDecoder;
import app.library.AppStateHolder;
import app.ui4.WorkerThread;

import br.com.telbetix.leitor_manga.KuroReaderApp;

/**
 * A TileDecoder that keeps a pool of BitmapRegionDecoders over the same image, so several tiles
 * can decode at once. init opens one; once a tile smaller than the whole image is asked for, a
 * WorkerThread (kind 5) adds more while memory, CPU cores and a limit of four allow.
 */
public final class SkiaPooledImageRegionDecoder implements TileDecoder {
    public static boolean debugEnabled = false;

    /** Pool of decoders: AppStateHolder's decoder pool (semaphore and decoder-to-in-use map). */
    public AppStateHolder decoderPool = new AppStateHolder(0);
    public final ReentrantReadWriteLock decoderLock = new ReentrantReadWriteLock(true);
    public final Bitmap.Config bitmapConfig;
    public final Point imageDimensions = new Point(0, 0);
    public final AtomicBoolean lazyInited = new AtomicBoolean(false);
    public Context context;
    public Uri uri;
    public long fileLength = Long.MAX_VALUE;

    public SkiaPooledImageRegionDecoder() {
        this.bitmapConfig = KuroReaderApp.getInstance().prefs.is32BitsEnabled() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
    }

    public static void debug(String message) {
        if (debugEnabled) {
            Log.d("SkiaPooledDecoder", message);
        }
    }

    @Override
    public Point init(Context context, Uri uri) throws Exception {
        this.context = context;
        this.uri = uri;
        initialiseDecoder();
        return this.imageDimensions;
    }

    /** Starts the extra decoders once, in the background. */
    public void lazyInit() {
        if (this.lazyInited.compareAndSet(false, true) && this.fileLength < Long.MAX_VALUE) {
            debug("Starting lazy init of additional decoders");
            new WorkerThread(5, this).start();
        }
    }

    /** Opens one more decoder over the image and adds it to the pool. */
    public void initialiseDecoder() throws Exception {
        this.fileLength = UriStreams.length(this.context, this.uri);
        BitmapRegionDecoder decoder;
        try (InputStream stream = UriStreams.open(this.context, this.uri)) {
            decoder = BitmapRegionDecoder.newInstance(stream, false);
        }
        this.imageDimensions.set(decoder.getWidth(), decoder.getHeight());
        this.decoderLock.writeLock().lock();
        try {
            AppStateHolder pool = this.decoderPool;
            if (pool != null) {
                synchronized (pool) {
                    ((ConcurrentHashMap) pool.data).put(decoder, Boolean.FALSE);
                }
                ((Semaphore) pool.handle).release();
            } else {
                decoder.recycle();
            }
        } finally {
            this.decoderLock.writeLock().unlock();
        }
    }

    @Override
    public Bitmap decodeRegion(int sampleSize, Rect fileRect) {
        debug("Decode region " + fileRect + " on thread " + Thread.currentThread().getName());
        if (fileRect.width() < this.imageDimensions.x || fileRect.height() < this.imageDimensions.y) {
            lazyInit();
        }
        this.decoderLock.readLock().lock();
        try {
            AppStateHolder pool = this.decoderPool;
            if (pool != null) {
                BitmapRegionDecoder decoder = pool.acquireDecoder();
                try {
                    if (decoder != null && !decoder.isRecycled()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = sampleSize;
                        options.inPreferredConfig = this.bitmapConfig;
                        Bitmap bitmap = decoder.decodeRegion(fileRect, options);
                        if (bitmap == null) {
                            throw new RuntimeException("Skia image decoder returned null bitmap - image format may not be supported");
                        }
                        return bitmap;
                    }
                } finally {
                    if (decoder != null) {
                        AppStateHolder.releaseDecoder(pool, decoder);
                    }
                }
            }
            throw new IllegalStateException("Cannot decode region after decoder has been recycled");
        } finally {
            this.decoderLock.readLock().unlock();
        }
    }

    @Override
    public synchronized boolean isReady() {
        return this.decoderPool != null && !AppStateHolder.isPoolEmpty(this.decoderPool);
    }

    @Override
    public synchronized void recycle() {
        this.decoderLock.writeLock().lock();
        try {
            if (this.decoderPool != null) {
                AppStateHolder.recycleAll(this.decoderPool);
                this.decoderPool = null;
                this.context = null;
                this.uri = null;
            }
        } finally {
            this.decoderLock.writeLock().unlock();
        }
    }
}
