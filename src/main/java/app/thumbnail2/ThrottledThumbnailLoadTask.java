package app.thumbnail2;

import app.reader.ReaderUtils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;

import br.com.telbetix.leitor_manga.image.BitmapJniWrapper;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;

import java.util.concurrent.Semaphore;

import app.archive.BaseArchive;
import app.archive.PdfDocument;
import app.thumbnail.ThumbnailLoadTask;

/**
 * Same sampling as ThumbnailLoadTask's default mode, but full decodes are serialized.
 */
public final class ThrottledThumbnailLoadTask extends ThumbnailLoadTask {
    /**
     * Fair, with one permit: across all instances one full decode runs at a time, in arrival
     * order. Bounds decoding stays outside it.
     */
    public static final Semaphore DECODE_SEMAPHORE = new Semaphore(1, true);

    public ThrottledThumbnailLoadTask(PoolThumbnailRequest poolThumbnailRequest, BaseArchive baseArchive, int i1, int i2, Config config, boolean z) {
        super(poolThumbnailRequest, baseArchive, i1, i2, config, z);
    }

    public ThrottledThumbnailLoadTask(PoolThumbnailRequest poolThumbnailRequest, byte[] bArr, int i1, int i2, Config config, boolean z) {
        super(poolThumbnailRequest, bArr, i1, i2, config, z);
    }

    @Override
    public final Bitmap loadBitmap() {
        boolean acquired = false;
        try {
            Options options = new Options();
            options.inTempStorage = getTempStorage();
            options.inJustDecodeBounds = true;
            byte[] bArr = this.imageBytes;
            // Only null bytes trigger a fetch. An empty array goes straight to decoding and fails
            // there.
            if (bArr == null) {
                if (this.fetcher instanceof PdfDocument) {
                    return ((PdfDocument) this.fetcher).renderPage(this.request.params.pageCount, this.targetHeight, false);
                }
                bArr = this.fetcher.readPageData(this.request.params.pageCount);
            }
            if (bArr != null && ReaderUtils.detectImageType(bArr) == 6) {
                bArr = BitmapJniWrapper.encodeJpegCrop(0, bArr);
            }
            BitmapFactory.decodeByteArray(bArr, 0, bArr.length, options);
            int i1 = options.outHeight;
            int i2 = options.outWidth;
            int i3 = 1;
            if (i2 > this.targetWidth || i1 > this.targetHeight) {
                int i4 = i2 / 2;
                // Largest power-of-two sample that keeps half the size above the target on both
                // axes.
                for (int i5 = i1 / 2; i4 / i3 > this.targetWidth && i5 / i3 > this.targetHeight; i3 *= 2) {
                }
            }
            options.inPreferredConfig = this.bitmapConfig;
            options.inJustDecodeBounds = false;
            if (i1 > this.targetHeight || i2 > this.targetWidth) {
                options.inSampleSize = i3;
                options.inDensity = options.outHeight;
                // Decoded height lands on targetHeight: outHeight/sample is scaled by
                // targetHeight·sample/outHeight.
                options.inTargetDensity = this.targetHeight * i3;
            }
            // If acquire is interrupted, acquired stays false, so the catch releases nothing.
            DECODE_SEMAPHORE.acquire();
            acquired = true;
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bArr, 0, bArr.length, options);
            // Only ARGB_8888 results are cropped to the target size.
            if (this.bitmapConfig != Config.ARGB_8888) {
                DECODE_SEMAPHORE.release();
                return decodeByteArray;
            }
            Bitmap cropBitmapSafe = BitmapJniWrapper.cropBitmapSafe(decodeByteArray, this.targetWidth, this.targetHeight);
            DECODE_SEMAPHORE.release();
            return cropBitmapSafe;
        } catch (Exception e) {
            // Releases only a permit this call holds. Normal paths release before returning.
            if (acquired) {
                DECODE_SEMAPHORE.release();
            }
            e.printStackTrace();
            return null;
        } catch (Error e) {
            if (acquired) {
                DECODE_SEMAPHORE.release();
            }
            throw e;
        }
    }
}
