/*
 * Decodes one thumbnail page into a Bitmap scaled near the requested size, and lets only one full
 * pixel decode run at a time across all instances. Page bytes come from the bytes passed to the
 * constructor or else from the archive, while a PdfDocument archive renders the page directly and
 * skips the rest. A bounds-only pass reads the image size, then a power-of-two sample size and a
 * density ratio are chosen. The real decode runs while holding the shared semaphore, and ARGB_8888
 * results are finally cropped natively to the target size.
 */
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

public final class ThrottledThumbnailLoadTask extends ThumbnailLoadTask {
    /**
     * One permit with fair ordering, so waiting threads get it in arrival order; every exit taken
     * after a successful acquire has to release it, and both catch blocks do so.
     */
    public static final Semaphore DECODE_SEMAPHORE = new Semaphore(1, true);

    public ThrottledThumbnailLoadTask(PoolThumbnailRequest poolThumbnailRequest, BaseArchive baseArchive, int width, int height, Config config, boolean useMemoryCache) {
        super(poolThumbnailRequest, baseArchive, width, height, config, useMemoryCache);
    }

    public ThrottledThumbnailLoadTask(PoolThumbnailRequest poolThumbnailRequest, byte[] bArr, int width, int height, Config config, boolean useMemoryCache) {
        super(poolThumbnailRequest, bArr, width, height, config, useMemoryCache);
    }

    @Override
    public final Bitmap loadBitmap() {
        // Records whether the permit is held, so the catch blocks release it only after a
        // successful acquire; an interrupted acquire leaves it false.
        boolean acquired = false;
        try {
            Options options = new Options();
            options.inTempStorage = getTempStorage();
            options.inJustDecodeBounds = true;
            // Bytes from the constructor take priority; otherwise the page is read from the
            // archive. If readPageData returns null, bArr.length throws, and the Exception handler
            // turns that into a null return.
            byte[] bArr = this.imageBytes;
            if (bArr == null) {
                if (this.fetcher instanceof PdfDocument) {
                    return ((PdfDocument) this.fetcher).renderPage(this.request.params.pageCount, this.targetHeight, false);
                }
                bArr = this.fetcher.readPageData(this.request.params.pageCount);
            }
            // Bytes for which detectImageType returns 6 are re-encoded through encodeJpegCrop
            // before BitmapFactory reads them.
            if (bArr != null && ReaderUtils.detectImageType(bArr) == 6) {
                bArr = BitmapJniWrapper.encodeJpegCrop(0, bArr);
            }
            BitmapFactory.decodeByteArray(bArr, 0, bArr.length, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            // Doubles the sample size while both halved dimensions, divided by it, still exceed
            // the target. Example: 4000x3000 into 500x400 gives halves of 2000x1500; samples 1 and
            // 2 pass, and at 4 the width test 500 > 500 fails, so the sample size is 4.
            int sampleSize = 1;
            if (imageWidth > this.targetWidth || imageHeight > this.targetHeight) {
                int halfWidth = imageWidth / 2;
                for (int halfHeight = imageHeight / 2; halfWidth / sampleSize > this.targetWidth && halfHeight / sampleSize > this.targetHeight; sampleSize *= 2) {
                }
            }
            options.inPreferredConfig = this.bitmapConfig;
            options.inJustDecodeBounds = false;
            // Density scaling finishes what sampling leaves: inDensity is the full height and
            // inTargetDensity is the target height times the sample size. In the example, the
            // sampled height of 750 is scaled by 1600/3000 to exactly 400.
            if (imageHeight > this.targetHeight || imageWidth > this.targetWidth) {
                options.inSampleSize = sampleSize;
                options.inDensity = options.outHeight;
                options.inTargetDensity = this.targetHeight * sampleSize;
            }
            // Only the full decode and the crop are serialized; the bounds pass and PDF rendering
            // run without the permit.
            DECODE_SEMAPHORE.acquire();
            acquired = true;
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bArr, 0, bArr.length, options);
            // Configs other than ARGB_8888 are returned uncropped, at whatever size sampling and
            // density scaling produced.
            if (this.bitmapConfig != Config.ARGB_8888) {
                DECODE_SEMAPHORE.release();
                return decodeByteArray;
            }
            Bitmap cropBitmapSafe = BitmapJniWrapper.cropBitmapSafe(decodeByteArray, this.targetWidth, this.targetHeight);
            DECODE_SEMAPHORE.release();
            return cropBitmapSafe;
        } catch (Exception e) {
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
