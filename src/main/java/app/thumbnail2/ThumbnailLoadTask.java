/*
 * Produces a thumbnail Bitmap for one page using one of four strategies, picked by the mode given
 * at construction. Mode 0 decodes the full image, then center-crops it and repeatedly halves it
 * toward the target size. Mode 1 hands the work to the archive or to a native decode-and-resize
 * call, and mode 2 center-crops, blurs and bicubically resizes through RenderScript. Any other
 * mode samples during decode the way the throttled task does, but without its semaphore. The page
 * index, target size, config, cached bytes, cancel flag and archive all come from superclass
 * fields set by the constructors, and each branch catches Exception, prints it and returns null.
 */
package app.thumbnail2;

import app.reader.ReaderUtils;
import app.reader.ImageSettings;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Build.VERSION;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.RenderScript.Priority;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.ScriptIntrinsicResize;
import android.renderscript.Type;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.image.BitmapJniWrapper;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;

import app.archive.BaseArchive;
import app.archive.PdfDocument;

public final class ThumbnailLoadTask extends app.thumbnail.ThumbnailLoadTask {
    /**
     * Selects the branch in loadBitmap: 0, 1 and 2 have their own strategies, and every other
     * value falls through to the default.
     */
    public final int mode;

    public ThumbnailLoadTask(PoolThumbnailRequest poolThumbnailRequest, BaseArchive baseArchive, int width, int height, Config config, boolean useMemoryCache, int mode) {
        super(poolThumbnailRequest, baseArchive, width, height, config, useMemoryCache);
        this.mode = mode;
    }

    public ThumbnailLoadTask(PoolThumbnailRequest poolThumbnailRequest, byte[] bArr, int width, int height, Config config, boolean useMemoryCache, int mode) {
        super(poolThumbnailRequest, bArr, width, height, config, useMemoryCache);
        this.mode = mode;
    }

    @Override
    public final Bitmap loadBitmap() {
        switch (this.mode) {
            case 0: {
                Bitmap bitmap = null;
                try {
                    Options options = new Options();
                    options.inTempStorage = getTempStorage();
                    // From Android P on, the first decode asks for a HARDWARE bitmap; older
                    // versions use the configured bitmapConfig.
                    if (VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        options.inPreferredConfig = Config.HARDWARE;
                    } else {
                        options.inPreferredConfig = this.bitmapConfig;
                    }
                    // If decode returns null, the getHeight call below throws and the branch
                    // returns null.
                    Bitmap source = decode(options);
                    Matrix halfMatrix = new Matrix();
                    halfMatrix.setScale(0.5f, 0.5f);
                    // Target aspect ratio, used only by the first-pass center crop.
                    float f = ((float) this.targetWidth) / ((float) this.targetHeight);
                    boolean cropped = false;
                    // Crops to the target aspect ratio once, then halves until a last scale reaches the target size.
                    while (!this.cancelled) {
                        int height = source.getHeight();
                        int width = source.getWidth();
                        int left = 0;
                        int top = 0;
                        int cropWidth = width;
                        int cropHeight = height;
                        // Only the first pass crops, trimming the longer side evenly at both ends.
                        // Example: a 3000x2000 source going to 300x400 has a ratio of 1.5 against
                        // 0.75, so a 1500-wide strip starting at x=750 is kept.
                        if (!cropped) {
                            if (((float) width) / ((float) height) >= f) {
                                cropWidth = (int) (((float) height) * f);
                                left = (width - cropWidth) / 2;
                            } else {
                                cropHeight = (int) (((float) width) / f);
                                top = (height - cropHeight) / 2;
                            }
                            cropped = true;
                        }
                        float scaleX = ((float) this.targetWidth) / ((float) cropWidth);
                        float scaleY = ((float) this.targetHeight) / ((float) cropHeight);
                        Matrix matrix;
                        boolean lastStep;
                        // While both scales are under one half, a fixed 0.5 scale is applied and
                        // the loop runs again; otherwise one exact scale finishes the job.
                        // Continuing the example: 1500x2000 needs 0.2, so it halves to 750x1000;
                        // that needs 0.4, so it halves to 375x500; then a scale of 0.8 gives
                        // 300x400.
                        if (scaleX < 0.5f && scaleY < 0.5f) {
                            matrix = halfMatrix;
                            lastStep = false;
                        } else {
                            matrix = new Matrix();
                            matrix.setScale(scaleX, scaleY);
                            lastStep = true;
                        }
                        // The last argument turns on filtering for each scaling step.
                        Bitmap createBitmap = Bitmap.createBitmap(source, left, top, cropWidth, cropHeight, matrix, true);
                        if (lastStep) {
                            return createBitmap;
                        }
                        // Each intermediate bitmap replaces the previous one, which is recycled to
                        // free its pixels before the next pass.
                        source.recycle();
                        source = createBitmap;
                    }
                    // Reached only when the task is cancelled partway through the loop, so the
                    // result is null.
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
            case 1: {
                Bitmap bitmap2 = null;
                try {
                    int sampleSize;
                    // With useMemoryCache, the sample size comes from the shared ImageSettings;
                    // otherwise 0 is passed to the native and archive decoders.
                    if (this.useMemoryCache) {
                        sampleSize = ImageSettings.getInstance().sampleSize;
                    } else {
                        sampleSize = 0;
                    }
                    // Missing or empty constructor bytes send the request to the archive. Archives
                    // that report direct readability decode and scale the page themselves, and the
                    // others return raw bytes for the native resize.
                    if (this.imageBytes == null || this.imageBytes.length <= 0) {
                        if (this.fetcher.isDirectlyReadable()) {
                            BaseArchive baseArchive = this.fetcher;
                            if (baseArchive != null) {
                                bitmap2 = baseArchive.decodePageScaled(this.request.params.pageCount, this.targetWidth, this.targetHeight, sampleSize);
                            }
                        } else {
                            byte[] readPageData = this.fetcher.readPageData(this.request.params.pageCount);
                            // A page with no data leaves the result null instead of calling the
                            // native decoder.
                            if (readPageData != null) {
                                bitmap2 = BitmapJniWrapper.decodeResizeImageBytes(readPageData, this.targetWidth, this.targetHeight, true, sampleSize);
                            }
                        }
                    } else {
                        bitmap2 = BitmapJniWrapper.decodeResizeImageBytes(this.imageBytes, this.targetWidth, this.targetHeight, true, sampleSize);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap2;
            }
            case 2: {
                Bitmap bitmap3 = null;
                try {
                    // PDF pages are rendered at the target height and returned as they are, with
                    // no crop or blur.
                    if (this.fetcher instanceof PdfDocument) {
                        bitmap3 = ((PdfDocument) this.fetcher).renderPage(this.request.params.pageCount, this.targetHeight, false);
                    } else {
                        Options options2 = new Options();
                        options2.inTempStorage = getTempStorage();
                        // Requests ARGB_8888; the config actually produced is read back below and
                        // used for the output bitmap.
                        options2.inPreferredConfig = Config.ARGB_8888;
                        Bitmap decode = decode(options2);
                        if (decode != null) {
                            // Read before cropping, so the final bitmap keeps the decoded config
                            // and the RGBA_F16 check sees it.
                            Config config = decode.getConfig();
                            int width3 = decode.getWidth();
                            int height3 = decode.getHeight();
                            // Images already within the target in both dimensions are returned
                            // unchanged and unblurred.
                            if (width3 > this.targetWidth || height3 > this.targetHeight) {
                                float sourceRatio = ((float) width3) / ((float) height3);
                                float targetRatio = ((float) this.targetWidth) / ((float) this.targetHeight);
                                Bitmap cropped = null;
                                try {
                                    int left;
                                    int top;
                                    int cropWidth;
                                    // Equal ratios set the width and height to zero, which the
                                    // check below treats as no crop needed. Otherwise the longer
                                    // side is trimmed evenly, as in mode 0.
                                    if (sourceRatio == targetRatio) {
                                        left = 0;
                                        top = 0;
                                        cropWidth = 0;
                                        height3 = 0;
                                    } else if (sourceRatio >= targetRatio) {
                                        cropWidth = (int) (((float) height3) * targetRatio);
                                        left = (width3 - cropWidth) / 2;
                                        top = 0;
                                    } else {
                                        int cropHeight = (int) (((float) width3) / targetRatio);
                                        top = (height3 - cropHeight) / 2;
                                        cropWidth = width3;
                                        height3 = cropHeight;
                                        left = 0;
                                    }
                                    if (cropWidth != 0 && height3 != 0) {
                                        cropped = Bitmap.createBitmap(decode, left, top, cropWidth, height3, null, false);
                                        decode.recycle();
                                        decode = cropped;
                                    }
                                } catch (Exception e) {
                                    if (cropped != null) {
                                        decode = cropped;
                                    }
                                }
                                // The blur radius grows with how far the image will shrink and is
                                // clamped to [0.0001, 25]. Example: a height of 2000 going to a
                                // target of 200 gives 10/π·2.5−1.5 ≈ 6.46. Any height ratio below
                                // about 1.89 clamps to the 0.0001 floor, and the 25 cap is reached
                                // at a ratio of about 33.3.
                                float radius = Math.min(25.0f, Math.max(1.0E-4f, (((((float) decode.getHeight()) / ((float) this.targetHeight)) / 3.1415927f) * 2.5f) - 1.5f));
                                // Half-float bitmaps on Android O and later skip RenderScript and
                                // are only scaled with filtering, without any blur.
                                if (VERSION.SDK_INT >= Build.VERSION_CODES.O && config == Config.RGBA_F16) {
                                    bitmap3 = Bitmap.createScaledBitmap(decode, this.targetWidth, this.targetHeight, true);
                                } else {
                                    // Blurs at full size into an allocation of the same type, then
                                    // bicubically resizes that into a target-sized allocation,
                                    // which is copied into a new bitmap in the decoded config.
                                    RenderScript renderScript = RenderScript.create(KuroReaderApp.getInstance().getApplicationContext());
                                    renderScript.setPriority(Priority.NORMAL);
                                    Allocation createFromBitmap = Allocation.createFromBitmap(renderScript, decode);
                                    Allocation createTyped = Allocation.createTyped(renderScript, createFromBitmap.getType());
                                    ScriptIntrinsicBlur create = ScriptIntrinsicBlur.create(renderScript, createFromBitmap.getElement());
                                    create.setRadius(radius);
                                    create.setInput(createFromBitmap);
                                    create.forEach(createTyped);
                                    // Each resource is destroyed once its step is done; the
                                    // blurred allocation has to live until the resize has read it.
                                    createFromBitmap.destroy();
                                    create.destroy();
                                    Bitmap createBitmap2 = Bitmap.createBitmap(this.targetWidth, this.targetHeight, config);
                                    Type createXY = Type.createXY(renderScript, createTyped.getElement(), this.targetWidth, this.targetHeight);
                                    Allocation createTyped2 = Allocation.createTyped(renderScript, createXY);
                                    ScriptIntrinsicResize create2 = ScriptIntrinsicResize.create(renderScript);
                                    create2.setInput(createTyped);
                                    create2.forEach_bicubic(createTyped2);
                                    createTyped2.copyTo(createBitmap2);
                                    createXY.destroy();
                                    createTyped.destroy();
                                    createTyped2.destroy();
                                    create2.destroy();
                                    // The source is recycled only after all the RenderScript work
                                    // that reads it has finished.
                                    decode.recycle();
                                    renderScript.destroy();
                                    bitmap3 = createBitmap2;
                                }
                            } else {
                                bitmap3 = decode;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap3;
            }
            // Uses the same bounds pass, power-of-two sampling and density scaling as
            // ThrottledThumbnailLoadTask, but with no semaphore and no native crop; empty
            // constructor bytes also count as absent here.
            default: {
                try {
                    Options options3 = new Options();
                    options3.inTempStorage = getTempStorage();
                    options3.inJustDecodeBounds = true;
                    byte[] bArr = this.imageBytes;
                    if (bArr == null || bArr.length == 0) {
                        if (this.fetcher instanceof PdfDocument) {
                            return ((PdfDocument) this.fetcher).renderPage(this.request.params.pageCount, this.targetHeight, false);
                        }
                        bArr = this.fetcher.readPageData(this.request.params.pageCount);
                    }
                    // Bytes that detectImageType reports as 6 go through encodeJpegCrop first.
                    if (bArr != null && ReaderUtils.detectImageType(bArr) == 6) {
                        bArr = BitmapJniWrapper.encodeJpegCrop(0, bArr);
                    }
                    BitmapFactory.decodeByteArray(bArr, 0, bArr.length, options3);
                    int imageHeight = options3.outHeight;
                    int imageWidth = options3.outWidth;
                    int sampleSize = 1;
                    if (imageWidth > this.targetWidth || imageHeight > this.targetHeight) {
                        int halfWidth = imageWidth / 2;
                        // Doubles the sample size while both halved dimensions, divided by it,
                        // exceed the target. Example: 2400x1600 into 300x200 gives halves of
                        // 1200x800; samples 1 and 2 pass, and at 4 the width test 300 > 300 fails,
                        // so the sample size is 4.
                        for (int halfHeight = imageHeight / 2; halfWidth / sampleSize > this.targetWidth && halfHeight / sampleSize > this.targetHeight; sampleSize *= 2) {
                        }
                    }
                    options3.inPreferredConfig = this.bitmapConfig;
                    options3.inJustDecodeBounds = false;
                    if (imageHeight > this.targetHeight || imageWidth > this.targetWidth) {
                        options3.inSampleSize = sampleSize;
                        // inDensity is the full height and inTargetDensity is the target height
                        // times the sample size, so the sampled height lands on the target height.
                        // In the example, 400 × 800/1600 = 200.
                        options3.inDensity = options3.outHeight;
                        options3.inTargetDensity = this.targetHeight * sampleSize;
                    }
                    return BitmapFactory.decodeByteArray(bArr, 0, bArr.length, options3);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
    }
}
