package app.viewer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.decoder.ClassDecoderFactory;
import app.decoder.DecoderFactory;
import app.decoder.TileDecoder;
import app.reader.scale.ReaderGestureListener;
import app.ui4.BackgroundTask;
import app.ui4.ComicTask;
import br.com.telbetix.leitor_manga.views.subscaleview.decoder.SkiaImageDecoder;
import br.com.telbetix.leitor_manga.views.subscaleview.decoder.SkiaPooledImageRegionDecoder;

/**
 * The app's zoomable image view for very large pages. A small image is decoded whole
 * (ComicTask mode 1); a large one is read through a region decoder (ComicTask mode 2) and shown
 * as tiles: a base layer decoded at the sample size that fits the view, and sharper layers whose
 * visible tiles are decoded (BackgroundTask mode 1) as the user zooms in.
 *
 * Coordinates: "source" points are image pixels (after the EXIF/requested rotation), "view"
 * points are view pixels; view = source * scale + imageSize (imageSize is the translation).
 * Gestures: ReaderGestureListener kind 1 (double tap, fling), ZoomGestureListener mode 0 (taps
 * while no image is shown), and onTouchEvent for drags, pinches and double-tap-and-drag zooms.
 */
public class TileImageView extends View {
    /** Rotations an image may be shown in; -1 follows the image's EXIF orientation. */
    public static final List<Integer> VALID_ORIENTATIONS = Collections.unmodifiableList(Arrays.asList(-1, 0, 90, 180, 270));
    /** Easing styles of ZoomAnimation: 1 ease-out, 2 ease-in-out. */
    public static final List<Integer> easingTypes = Collections.unmodifiableList(Arrays.asList(1, 2));
    public static final int ORIENTATION_USE_EXIF = -1;
    public static final String TAG = "TileImageView";
    public static final int TILE_SIZE_AUTO = Integer.MAX_VALUE;

    public boolean debug = false;

    // Image
    public Bitmap bitmap;
    /** The bitmap is a low-resolution preview shown until the base tiles are in. */
    public boolean bitmapIsPreview = false;
    /** The bitmap belongs to someone else (a cache) and is not recycled by the view. */
    public boolean bitmapIsCached = false;
    public Uri uri;
    public int sWidth;
    public int sHeight;
    /** Orientation read from the image's EXIF data. */
    public int sOrientation;
    /** Requested orientation: 0, 90, 180, 270 or ORIENTATION_USE_EXIF. */
    public int orientation = ORIENTATION_USE_EXIF;
    public TileDecoder decoder;
    public final ReentrantReadWriteLock decodingLock = new ReentrantReadWriteLock(true);
    public DecoderFactory bitmapDecoderFactory = new ClassDecoderFactory(SkiaImageDecoder.class);
    public DecoderFactory regionDecoderFactory = new ClassDecoderFactory(SkiaPooledImageRegionDecoder.class);
    public int maxTileWidth = TILE_SIZE_AUTO;
    public int maxTileHeight = TILE_SIZE_AUTO;
    /** Tiles by sample size, the largest (the base layer) first. */
    public Map<Integer, List<ImageTile>> tileMap;
    public int fullImageSampleSize;

    // State
    public boolean ready = false;
    public boolean imageLoaded = false;
    public float scale;
    public float maxScale = 3f;
    /** Translation of the image in the view (view point of source 0,0); null before the first layout. */
    public PointF imageSize;
    public float pendingScale;
    public PointF pendingCenter;
    /** The centre last asked for; kept across size changes. */
    public PointF requestedCenter;
    public AnimationState animation;

    // Gestures
    public boolean flingEnabled = true;
    public boolean doubleTapEnabled = true;
    /** Double tap and drag zooms. */
    public boolean zoomed = true;
    public GestureDetector detector;
    public GestureDetector singleDetector;
    public PointF downPoint;
    public PointF startOffset;
    public float startScale;
    public float startDistance;
    /** A double-tap-and-drag zoom is running. */
    public boolean gesturing;
    public boolean zooming;
    public boolean panning;
    /** -1 until the double-tap-and-drag zoom has moved. */
    public float pivotScale;
    /** Source point of a double-tap-and-drag zoom. */
    public PointF lastDelta;
    /** View point where a double-tap-and-drag zoom began. */
    public PointF lastPoint;
    public PointF lastOffset;
    public boolean moved;
    public int maxTouchCount;

    public final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    public final Matrix drawMatrix = new Matrix();
    public final float[] srcPoints = new float[8];
    public final float[] dstPoints = new float[8];
    public final float density;

    public TileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.density = getResources().getDisplayMetrics().density;
        prepare(this, context);
    }

    /** (Re)creates the gesture detectors; a fresh detector also drops a half-finished tap sequence. */
    public static void prepare(TileImageView view, Context context) {
        view.detector = new GestureDetector(context, new ReaderGestureListener(view, context));
        view.singleDetector = new GestureDetector(context, new ZoomGestureListener(view, 0));
    }

    public void debug(String message, Object... args) {
        if (this.debug) {
            Log.d(TAG, String.format(Locale.US, message, args));
        }
    }

    /**
     * Shows an image: a resource or a file/content URI. With tiling enabled the image is read
     * through the region decoder, otherwise it is decoded whole.
     */
    public final void setImage(ImageSource source) {
        reset(true);
        Uri sourceUri = source.uri;
        if (sourceUri == null && source.resourceId != null) {
            sourceUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getContext().getPackageName() + "/" + source.resourceId);
        }
        this.uri = sourceUri;
        if (source.enabled) {
            new ComicTask(this, getContext(), this.regionDecoderFactory, sourceUri, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new ComicTask(this, getContext(), this.bitmapDecoderFactory, sourceUri, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Clears the zoom, pan, animation and gesture state; newImage also drops the image, its
     * decoder and its tiles.
     */
    public void reset(boolean newImage) {
        debug("reset newImage=" + newImage);
        this.scale = 0f;
        this.imageSize = null;
        this.pendingScale = 0f;
        this.pendingCenter = null;
        this.requestedCenter = null;
        this.animation = null;
        this.zooming = false;
        this.panning = false;
        this.gesturing = false;
        this.moved = false;
        this.maxTouchCount = 0;
        this.downPoint = null;
        this.startOffset = null;
        this.lastDelta = null;
        this.lastPoint = null;
        this.lastOffset = null;
        this.pivotScale = 0f;
        this.fullImageSampleSize = 0;
        if (newImage) {
            this.uri = null;
            this.decodingLock.writeLock().lock();
            try {
                if (this.decoder != null) {
                    this.decoder.recycle();
                    this.decoder = null;
                }
            } finally {
                this.decodingLock.writeLock().unlock();
            }
            if (this.bitmap != null && !this.bitmapIsCached) {
                this.bitmap.recycle();
            }
            this.bitmap = null;
            this.bitmapIsCached = false;
            this.bitmapIsPreview = false;
            this.sWidth = 0;
            this.sHeight = 0;
            this.sOrientation = 0;
            this.ready = false;
            this.imageLoaded = false;
        }
        if (this.tileMap != null) {
            for (List<ImageTile> tiles : this.tileMap.values()) {
                for (ImageTile tile : tiles) {
                    tile.visible = false;
                    if (tile.bitmap != null) {
                        tile.bitmap.recycle();
                        tile.bitmap = null;
                    }
                }
            }
            this.tileMap = null;
        }
        prepare(this, getContext());
    }

    // --- Sizes and coordinates ---

    public final int getRequiredRotation() {
        return this.orientation == ORIENTATION_USE_EXIF ? this.sOrientation : this.orientation;
    }

    /** Image width as shown (after rotation). */
    public final int getSWidth() {
        int rotation = getRequiredRotation();
        return rotation == 90 || rotation == 270 ? this.sHeight : this.sWidth;
    }

    /** Image height as shown (after rotation). */
    public final int getSHeight() {
        int rotation = getRequiredRotation();
        return rotation == 90 || rotation == 270 ? this.sWidth : this.sHeight;
    }

    public final int paddedWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public final int paddedHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** The scale at which the whole image fits inside the padded view. */
    public final float getMinScale() {
        if (getSWidth() <= 0 || getSHeight() <= 0 || paddedWidth() <= 0 || paddedHeight() <= 0) return 1f;
        return Math.min(paddedWidth() / (float) getSWidth(), paddedHeight() / (float) getSHeight());
    }

    public final float limitedScale(float target) {
        return Math.min(Math.max(getMinScale(), target), Math.max(getMinScale(), this.maxScale));
    }

    /** The source point at the centre of the view. */
    public final PointF getCenter() {
        int x = getPaddingLeft() + paddedWidth() / 2;
        int y = getPaddingTop() + paddedHeight() / 2;
        return viewToSourceCoord(x, y);
    }

    public final PointF viewToSourceCoord(float vx, float vy) {
        if (this.imageSize == null) return null;
        return new PointF((vx - this.imageSize.x) / this.scale, (vy - this.imageSize.y) / this.scale);
    }

    public final PointF sourceToViewCoord(PointF source) {
        return sourceToViewCoord(source.x, source.y);
    }

    public final PointF sourceToViewCoord(float sx, float sy) {
        if (this.imageSize == null) return null;
        return new PointF(sx * this.scale + this.imageSize.x, sy * this.scale + this.imageSize.y);
    }

    /**
     * The translation that shows source point (sx, sy) at the centre of the view at the given
     * scale, kept within the image's bounds.
     */
    public final PointF translationForCenter(float sx, float sy, float scale) {
        int vxCenter = getPaddingLeft() + paddedWidth() / 2;
        int vyCenter = getPaddingTop() + paddedHeight() / 2;
        ScaleAnchor anchor = new ScaleAnchor(scale, new PointF(vxCenter - sx * scale, vyCenter - sy * scale));
        applyScale(true, anchor);
        return anchor.anchorFocus;
    }

    /**
     * Keeps a scale and translation within bounds: the scale between the minimum and maxScale,
     * and the image covering the view on each axis where it is larger than the view, or centred
     * (center) where it is smaller. The anchor is changed in place.
     */
    public final void applyScale(boolean center, ScaleAnchor anchor) {
        PointF translation = anchor.anchorFocus;
        float limited = limitedScale(anchor.scale);
        anchor.scale = limited;
        float scaledWidth = getSWidth() * limited;
        float scaledHeight = getSHeight() * limited;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        if (scaledWidth <= paddedWidth()) {
            if (center) translation.x = left + (paddedWidth() - scaledWidth) / 2f;
            else translation.x = Math.max(left, Math.min(translation.x, left + paddedWidth() - scaledWidth));
        } else {
            translation.x = Math.min(left, Math.max(translation.x, left + paddedWidth() - scaledWidth));
        }
        if (scaledHeight <= paddedHeight()) {
            if (center) translation.y = top + (paddedHeight() - scaledHeight) / 2f;
            else translation.y = Math.max(top, Math.min(translation.y, top + paddedHeight() - scaledHeight));
        } else {
            translation.y = Math.min(top, Math.max(translation.y, top + paddedHeight() - scaledHeight));
        }
    }

    /** Applies applyScale to the view's own scale and translation. */
    public final void fitToBounds(boolean center) {
        if (this.imageSize == null) {
            this.imageSize = new PointF(0f, 0f);
        }
        ScaleAnchor anchor = new ScaleAnchor(this.scale, this.imageSize);
        applyScale(center, anchor);
        this.scale = anchor.scale;
    }

    /**
     * Double tap: zooms into the tapped source point, keeping it under the finger, or back out to
     * the whole page when already zoomed in.
     */
    public final void dragTo(PointF sourcePoint, PointF viewFocus) {
        if (sourcePoint == null) return;
        float zoomIn = Math.min(this.maxScale, Math.max(getMinScale() * 2f, 1f));
        boolean zoomOut = this.scale >= zoomIn * 0.9f || this.scale > getMinScale() * 1.01f;
        float target = zoomOut ? getMinScale() : zoomIn;
        ZoomAnimation zoom = zoomOut ? new ZoomAnimation(this, target, getCenter()) : new ZoomAnimation(this, target, sourcePoint, viewFocus);
        zoom.adjustFocus = false;
        zoom.start();
        invalidate();
    }

    // --- Readiness ---

    /** True once the view has a size, the image has a size and a base to draw from. */
    public final boolean checkReady() {
        boolean nowReady = getWidth() > 0 && getHeight() > 0 && this.sWidth > 0 && this.sHeight > 0
                && (this.bitmap != null || isBaseLayerReady());
        if (!this.ready && nowReady) {
            preDraw();
            this.ready = true;
            debug("ready");
            return true;
        }
        return false;
    }

    /** True once the image itself (whole bitmap or base tiles) can be drawn. */
    public final boolean checkImageLoaded() {
        boolean loaded = this.ready && (this.bitmap != null || isBaseLayerReady());
        if (!this.imageLoaded && loaded) {
            preDraw();
            this.imageLoaded = true;
            debug("image loaded");
            return true;
        }
        return false;
    }

    /** Every tile of the base layer has its bitmap. */
    public final boolean isBaseLayerReady() {
        if (this.bitmap != null && !this.bitmapIsPreview) return true;
        if (this.tileMap == null) return false;
        List<ImageTile> base = this.tileMap.get(this.fullImageSampleSize);
        if (base == null) return false;
        for (ImageTile tile : base) {
            if (tile.loading || tile.bitmap == null) return false;
        }
        return true;
    }

    // --- Tiles ---

    /** The power-of-two sample size at which the image needs no more pixels than the view shows. */
    public final int calculateInSampleSize(float forScale) {
        int reqWidth = (int) (getSWidth() * forScale);
        int reqHeight = (int) (getSHeight() * forScale);
        if (reqWidth <= 0 || reqHeight <= 0) return 32;
        int rotation = getRequiredRotation();
        int width = rotation == 90 || rotation == 270 ? this.sHeight : this.sWidth;
        int height = rotation == 90 || rotation == 270 ? this.sWidth : this.sHeight;
        int rotatedReqWidth = rotation == 90 || rotation == 270 ? reqHeight : reqWidth;
        int rotatedReqHeight = rotation == 90 || rotation == 270 ? reqWidth : reqHeight;
        int sample = 1;
        while (width / (sample * 2) >= rotatedReqWidth && height / (sample * 2) >= rotatedReqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Plans the tile layers (from the base sample size down to 1, each layer cut into tiles no
     * larger than maxTileDimensions once decoded) and starts decoding the base layer.
     */
    public synchronized void initialiseBaseLayer(Point maxTileDimensions) {
        debug("initialiseBaseLayer maxTileDimensions=%dx%d", maxTileDimensions.x, maxTileDimensions.y);
        if (this.imageSize == null) {
            this.scale = getMinScale();
            fitToBounds(true);
        }
        this.fullImageSampleSize = calculateInSampleSize(this.scale);
        this.tileMap = new LinkedHashMap<>();
        int sample = this.fullImageSampleSize;
        while (true) {
            int tilesX = 1;
            int tilesY = 1;
            while (getSWidth() / tilesX / sample > maxTileDimensions.x) tilesX++;
            while (getSHeight() / tilesY / sample > maxTileDimensions.y) tilesY++;
            int tileWidth = getSWidth() / tilesX;
            int tileHeight = getSHeight() / tilesY;
            List<ImageTile> tiles = new ArrayList<>(tilesX * tilesY);
            for (int x = 0; x < tilesX; x++) {
                for (int y = 0; y < tilesY; y++) {
                    ImageTile tile = new ImageTile();
                    tile.sampleSize = sample;
                    tile.visible = sample == this.fullImageSampleSize;
                    tile.sourceRect = new Rect(x * tileWidth, y * tileHeight,
                            x == tilesX - 1 ? getSWidth() : (x + 1) * tileWidth,
                            y == tilesY - 1 ? getSHeight() : (y + 1) * tileHeight);
                    tile.screenRect = new Rect();
                    tile.clipRect = new Rect(tile.sourceRect);
                    tiles.add(tile);
                }
            }
            this.tileMap.put(sample, tiles);
            if (sample == 1) break;
            sample /= 2;
        }
        for (ImageTile tile : this.tileMap.get(this.fullImageSampleSize)) {
            new BackgroundTask(this, this.decoder, tile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        refreshRequiredTiles(true);
    }

    /**
     * Shows the tiles of the layer the current scale needs that are on screen (decoding them if
     * load), and frees those of other layers; the base layer always stays.
     */
    public final void refreshRequiredTiles(boolean load) {
        if (this.decoder == null || this.tileMap == null || this.imageSize == null) return;
        int target = Math.min(this.fullImageSampleSize, calculateInSampleSize(this.scale));
        for (Map.Entry<Integer, List<ImageTile>> layer : this.tileMap.entrySet()) {
            int sample = layer.getKey();
            if (sample == this.fullImageSampleSize) continue;
            for (ImageTile tile : layer.getValue()) {
                if (sample == target && tileVisible(tile)) {
                    tile.visible = true;
                    if (!tile.loading && tile.bitmap == null && load) {
                        new BackgroundTask(this, this.decoder, tile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    tile.visible = false;
                    if (tile.bitmap != null) {
                        tile.bitmap.recycle();
                        tile.bitmap = null;
                    }
                }
            }
        }
    }

    public final boolean tileVisible(ImageTile tile) {
        float left = (0 - this.imageSize.x) / this.scale;
        float right = (getWidth() - this.imageSize.x) / this.scale;
        float top = (0 - this.imageSize.y) / this.scale;
        float bottom = (getHeight() - this.imageSize.y) / this.scale;
        Rect r = tile.sourceRect;
        return !(left > r.right || r.left > right || top > r.bottom || r.top > bottom);
    }

    /**
     * Maps a source rectangle (as shown) to the same rectangle in the image file, which the
     * decoder reads unrotated.
     */
    public static void prepareTile(TileImageView view, Rect sourceRect, Rect fileRect) {
        int rotation = view.getRequiredRotation();
        if (rotation == 0 || rotation == ORIENTATION_USE_EXIF) {
            fileRect.set(sourceRect);
        } else if (rotation == 90) {
            fileRect.set(sourceRect.top, view.sHeight - sourceRect.right, sourceRect.bottom, view.sHeight - sourceRect.left);
        } else if (rotation == 180) {
            fileRect.set(view.sWidth - sourceRect.right, view.sHeight - sourceRect.bottom, view.sWidth - sourceRect.left, view.sHeight - sourceRect.top);
        } else {
            fileRect.set(view.sWidth - sourceRect.bottom, sourceRect.left, view.sWidth - sourceRect.top, sourceRect.right);
        }
    }

    /** The EXIF (or media store) rotation of an image in degrees; 0 when unknown. */
    public static int getExifOrientation(TileImageView view, Context context, String sourceUri) {
        int exifOrientation = 0;
        if (sourceUri.startsWith(ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor = null;
            try {
                String[] columns = {MediaStore.Images.Media.ORIENTATION};
                cursor = context.getContentResolver().query(Uri.parse(sourceUri), columns, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int value = cursor.getInt(0);
                    if (VALID_ORIENTATIONS.contains(value) && value != ORIENTATION_USE_EXIF) {
                        exifOrientation = value;
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Could not get orientation of image from media store");
            } finally {
                if (cursor != null) cursor.close();
            }
        } else if (sourceUri.startsWith("file:///") && !sourceUri.startsWith("file:///android_asset/")) {
            try {
                ExifInterface exif = new ExifInterface(sourceUri.substring("file://".length()));
                int value = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (value == ExifInterface.ORIENTATION_ROTATE_90) exifOrientation = 90;
                else if (value == ExifInterface.ORIENTATION_ROTATE_180) exifOrientation = 180;
                else if (value == ExifInterface.ORIENTATION_ROTATE_270) exifOrientation = 270;
            } catch (Exception e) {
                Log.w(TAG, "Could not get EXIF orientation of image");
            }
        }
        return exifOrientation;
    }

    // --- Drawing ---

    /** Applies a pending scale/centre, or fits the image the first time. */
    public final void preDraw() {
        if (getWidth() == 0 || getHeight() == 0 || this.sWidth <= 0 || this.sHeight <= 0) return;
        if (this.pendingCenter != null && this.pendingScale > 0f) {
            this.scale = this.pendingScale;
            this.imageSize = translationForCenter(this.pendingCenter.x, this.pendingCenter.y, this.scale);
            this.pendingCenter = null;
            this.pendingScale = 0f;
            refreshRequiredTiles(true);
        } else if (this.imageSize == null) {
            this.scale = getMinScale();
        }
        fitToBounds(false);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        PointF center = getCenter();
        if (this.ready && center != null) {
            this.animation = null;
            this.pendingScale = this.scale;
            this.pendingCenter = this.requestedCenter != null ? this.requestedCenter : center;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (getSWidth() > 0 && getSHeight() > 0) {
            if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                width = getSWidth();
                height = getSHeight();
            } else if (heightMode != MeasureSpec.EXACTLY) {
                height = (int) ((double) getSHeight() / getSWidth() * width);
            } else if (widthMode != MeasureSpec.EXACTLY) {
                width = (int) ((double) getSWidth() / getSHeight() * height);
            }
        }
        setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()), Math.max(height, getSuggestedMinimumHeight()));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.sWidth == 0 || this.sHeight == 0 || getWidth() == 0 || getHeight() == 0) return;
        if (this.tileMap == null && this.decoder != null) {
            initialiseBaseLayer(new Point(
                    Math.min(canvas.getMaximumBitmapWidth(), this.maxTileWidth == TILE_SIZE_AUTO ? 2048 : this.maxTileWidth),
                    Math.min(canvas.getMaximumBitmapHeight(), this.maxTileHeight == TILE_SIZE_AUTO ? 2048 : this.maxTileHeight)));
        }
        if (!checkReady()) {
            if (!this.ready) return;
        }
        preDraw();
        if (this.animation != null && this.animation.focusViewPoint != null) {
            stepAnimation();
        }
        if (this.tileMap != null && isBaseLayerReady()) {
            int target = Math.min(this.fullImageSampleSize, calculateInSampleSize(this.scale));
            drawLayer(canvas, this.tileMap.get(this.fullImageSampleSize));
            if (target != this.fullImageSampleSize) {
                drawLayer(canvas, this.tileMap.get(target));
            }
        } else if (this.bitmap != null && !this.bitmap.isRecycled()) {
            float xScale = this.scale;
            float yScale = this.scale;
            if (this.bitmapIsPreview) {
                xScale = this.scale * ((float) this.sWidth / this.bitmap.getWidth());
                yScale = this.scale * ((float) this.sHeight / this.bitmap.getHeight());
            }
            this.drawMatrix.reset();
            this.drawMatrix.postScale(xScale, yScale);
            this.drawMatrix.postRotate(getRequiredRotation());
            this.drawMatrix.postTranslate(this.imageSize.x, this.imageSize.y);
            int rotation = getRequiredRotation();
            if (rotation == 180) {
                this.drawMatrix.postTranslate(this.scale * this.sWidth, this.scale * this.sHeight);
            } else if (rotation == 90) {
                this.drawMatrix.postTranslate(this.scale * this.sHeight, 0f);
            } else if (rotation == 270) {
                this.drawMatrix.postTranslate(0f, this.scale * this.sWidth);
            }
            canvas.drawBitmap(this.bitmap, this.drawMatrix, this.bitmapPaint);
        }
    }

    /** Draws the loaded tiles of one layer, each into its source rectangle mapped to the view. */
    public final void drawLayer(Canvas canvas, List<ImageTile> tiles) {
        if (tiles == null) return;
        int rotation = getRequiredRotation();
        for (ImageTile tile : tiles) {
            if (tile.bitmap == null || tile.bitmap.isRecycled() || tile.loading) continue;
            Rect s = tile.sourceRect;
            tile.screenRect.set(
                    (int) (s.left * this.scale + this.imageSize.x),
                    (int) (s.top * this.scale + this.imageSize.y),
                    (int) (s.right * this.scale + this.imageSize.x),
                    (int) (s.bottom * this.scale + this.imageSize.y));
            int bw = tile.bitmap.getWidth();
            int bh = tile.bitmap.getHeight();
            setPoints(this.srcPoints, 0, 0, bw, 0, bw, bh, 0, bh);
            Rect v = tile.screenRect;
            // The decoded bitmap is unrotated: its corners go to the rotated corners of the rect.
            if (rotation == 90) {
                setPoints(this.dstPoints, v.right, v.top, v.right, v.bottom, v.left, v.bottom, v.left, v.top);
            } else if (rotation == 180) {
                setPoints(this.dstPoints, v.right, v.bottom, v.left, v.bottom, v.left, v.top, v.right, v.top);
            } else if (rotation == 270) {
                setPoints(this.dstPoints, v.left, v.bottom, v.left, v.top, v.right, v.top, v.right, v.bottom);
            } else {
                setPoints(this.dstPoints, v.left, v.top, v.right, v.top, v.right, v.bottom, v.left, v.bottom);
            }
            this.drawMatrix.reset();
            this.drawMatrix.setPolyToPoly(this.srcPoints, 0, this.dstPoints, 0, 4);
            canvas.drawBitmap(tile.bitmap, this.drawMatrix, this.bitmapPaint);
        }
    }

    public static void setPoints(float[] array, float f0, float f1, float f2, float f3, float f4, float f5, float f6, float f7) {
        array[0] = f0;
        array[1] = f1;
        array[2] = f2;
        array[3] = f3;
        array[4] = f4;
        array[5] = f5;
        array[6] = f6;
        array[7] = f7;
    }

    /** One frame of the running zoom animation; the tiles for the new scale load at its end. */
    public final void stepAnimation() {
        AnimationState anim = this.animation;
        long elapsed = System.currentTimeMillis() - anim.startTime;
        boolean finished = elapsed > anim.duration;
        elapsed = Math.min(elapsed, anim.duration);
        this.scale = ease(anim.easing, elapsed, anim.startScale, anim.targetScale - anim.startScale, anim.duration);
        float focusX = ease(anim.easing, elapsed, anim.focusViewPoint.x, anim.viewCenter.x - anim.focusViewPoint.x, anim.duration);
        float focusY = ease(anim.easing, elapsed, anim.focusViewPoint.y, anim.viewCenter.y - anim.focusViewPoint.y, anim.duration);
        // The focus source point is moved to where the eased view point now is.
        PointF now = sourceToViewCoord(anim.focus);
        this.imageSize.x -= now.x - focusX;
        this.imageSize.y -= now.y - focusY;
        fitToBounds(finished || anim.startScale == anim.targetScale);
        refreshRequiredTiles(finished);
        if (finished) {
            this.animation = null;
        }
        invalidate();
    }

    /** Easing 1 is quadratic ease-out, anything else quadratic ease-in-out. */
    public static float ease(int type, long time, float from, float change, long duration) {
        if (duration <= 0) return from + change;
        float t = (float) time / duration;
        if (type == 1) {
            return -change * t * (t - 2f) + from;
        }
        t *= 2f;
        if (t < 1f) return change / 2f * t * t + from;
        t -= 1f;
        return -change / 2f * (t * (t - 2f) - 1f) + from;
    }

    // --- Touch ---

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.animation != null && !this.animation.interruptible) {
            requestDisallow(true);
            return true;
        }
        this.animation = null;
        if (this.imageSize == null) {
            if (this.singleDetector != null) this.singleDetector.onTouchEvent(event);
            return true;
        }
        if (!this.gesturing && (this.detector == null || this.detector.onTouchEvent(event))) {
            this.zooming = false;
            this.panning = false;
            this.maxTouchCount = 0;
            return true;
        }
        if (this.startOffset == null) this.startOffset = new PointF(0f, 0f);
        if (this.downPoint == null) this.downPoint = new PointF(0f, 0f);
        int touchCount = event.getPointerCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                this.animation = null;
                requestDisallow(true);
                this.maxTouchCount = Math.max(this.maxTouchCount, touchCount);
                this.startScale = this.scale;
                this.startOffset.set(this.imageSize.x, this.imageSize.y);
                if (touchCount >= 2 && this.doubleTapEnabled) {
                    this.startDistance = distance(event);
                    this.downPoint.set((event.getX(0) + event.getX(1)) / 2f, (event.getY(0) + event.getY(1)) / 2f);
                    this.zooming = true;
                } else if (!this.gesturing) {
                    this.downPoint.set(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (this.gesturing) {
                    // Double tap and drag: dragging down zooms in, up zooms out, about the tap.
                    float dy = event.getY() - this.lastPoint.y;
                    if (Math.abs(dy) > 20f * this.density || this.moved) {
                        this.moved = true;
                        this.pivotScale = 1f + dy / (getHeight() / 4f);
                        this.scale = limitedScale(this.startScale * Math.max(0.1f, this.pivotScale));
                        this.imageSize.x = this.lastPoint.x - this.lastDelta.x * this.scale;
                        this.imageSize.y = this.lastPoint.y - this.lastDelta.y * this.scale;
                        fitToBounds(true);
                        refreshRequiredTiles(false);
                        invalidate();
                    }
                } else if (touchCount >= 2 && this.zooming) {
                    float dist = distance(event);
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;
                    if (this.startDistance > 0f) {
                        this.scale = limitedScale(this.startScale * dist / this.startDistance);
                        // The source point first under the fingers' midpoint follows the midpoint.
                        float ratio = this.scale / this.startScale;
                        this.imageSize.x = midX - (this.downPoint.x - this.startOffset.x) * ratio;
                        this.imageSize.y = midY - (this.downPoint.y - this.startOffset.y) * ratio;
                        fitToBounds(true);
                        refreshRequiredTiles(false);
                        invalidate();
                    }
                } else if (!this.zooming && this.flingEnabled) {
                    float dx = event.getX() - this.downPoint.x;
                    float dy = event.getY() - this.downPoint.y;
                    if (this.panning || Math.abs(dx) > 5f * this.density || Math.abs(dy) > 5f * this.density) {
                        this.panning = true;
                        float beforeX = this.startOffset.x + dx;
                        this.imageSize.set(beforeX, this.startOffset.y + dy);
                        fitToBounds(true);
                        // At a horizontal edge the page lets the pager take the swipe.
                        requestDisallow(this.imageSize.x == beforeX || this.scale > getMinScale() * 1.01f && Math.abs(dy) > Math.abs(dx));
                        refreshRequiredTiles(false);
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (touchCount == 2) {
                    // One finger stays: it pans from here.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    this.zooming = false;
                    this.panning = true;
                    this.startOffset.set(this.imageSize.x, this.imageSize.y);
                    this.downPoint.set(event.getX(remaining), event.getY(remaining));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.gesturing) {
                    this.gesturing = false;
                    if (!this.moved) {
                        dragTo(this.lastDelta, this.lastPoint);
                    }
                }
                this.zooming = false;
                this.panning = false;
                this.maxTouchCount = 0;
                requestDisallow(false);
                refreshRequiredTiles(true);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public static float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public final void requestDisallow(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.animation = null;
    }
}
