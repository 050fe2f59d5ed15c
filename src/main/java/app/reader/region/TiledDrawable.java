/*
 * Draws a large image from a RegionImageSource as a pyramid of tile levels, each a grid of
 * rectangles in image pixels paired with a sample size. attach stores the source and view size,
 * reads the image size from the decoder when it is unknown and then calls buildTiles. buildTiles
 * measures how much the image shrinks in the view, builds one level per power of two of reduction
 * and requests the whole-image tile. draw paints loaded tiles from the coarsest level to the
 * finest, and destroy recycles the decoder and cached bitmaps and stops later attach and
 * buildTiles calls.
 */
package app.reader.region;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;


import java.util.Collection;
import java.util.HashMap;

import app.reader.scale.GeometryPools;

import app.ui4.ActionDispatcher;

import app.util.ConnectionFactory;

/**
 * {@link Drawable} for bitmaps stored in a region decoder.
 */
public final class TiledDrawable extends Drawable {

		/**
		 * Level i holds tiles decoded at sample size 1 << i; the last level holds the single
		 * whole-image tile.
		 */
		public TileEntry[][] tiles;

		/**
		 * attach stores this in the source's payload and later reaches buildTiles through its
		 * target.
		 */
		public final ActionDispatcher tileCallback = new ActionDispatcher(1, this);

		public final Handler handler = new Handler(new HandlerCallback(1, this));

		/**
		 * Used as the rectangle the image is fitted into and as the base tile size.
		 */
		public Point viewSize;

		public RegionImageSource source;

		/**
		 * Set by the first attach so that later calls return at once.
		 */
		public boolean started;

		public Paint paint;


		/**
		 * Attaches the region source and starts building the tiles.
		 * @param source The region source.
		 * @param viewSize The target view size.
		 */
		public void attach(RegionImageSource source, Point viewSize) {
				// Only the first attach on a drawable that is not destroyed does anything.
				if (started || destroyed) {
						return;
				}

				started = true;

				this.source = source;
				// The payload must be set before the size branch below, because that branch
				// reaches buildTiles through it.
				source.payload = tileCallback; // pass the "reverse" communication callback
				this.viewSize = viewSize;
				// A size of zero or less means unknown. The loading flag is set before the read
				// and stays set even if the read throws, so later attaches do not repeat it.
				if (source.imageWidth <= 0 || source.imageHeight <= 0) {
						if (!source.loading) {
								source.loading = true;
								try {
										if (!source.released) {
												final BitmapRegionDecoder decoder = source.decoder;
												if (decoder != null) {
														source.imageWidth = decoder.getWidth();
														source.imageHeight = decoder.getHeight();

														// buildTiles is called through the dispatcher just
														// stored in payload, whose target is cast back to
														// TiledDrawable.
														final ActionDispatcher callback = (ActionDispatcher) source.payload;
														if (callback != null) {
																((TiledDrawable) callback.target).buildTiles();
														}
												}
										}
								} catch (Exception e) {
										e.printStackTrace();
								}
						}
				} else {
						// With the size already known, tiles are built directly.
						buildTiles();
				}
		}

		/**
		 * Builds the tile levels once, while tiles is null, and on every call requests the
		 * whole-image tile if it is still unrequested. After destroy it returns at once.
		 */
		public void buildTiles() {
					
				if(destroyed) return;

				 Point imageViewSize = viewSize;

				// FIT_CENTER is the scale type handed to the branches below, where it is matched
				// by the SCALE branch and fitted with ScaleToFit.CENTER.
				ImageView.ScaleType defaultScaleType = ImageView.ScaleType.FIT_CENTER;


				if (tiles == null) {
		                int intrinsicWidth = getIntrinsicWidth();
		                int intrinsicHeight = getIntrinsicHeight();

		                int vwidth = imageViewSize.x;
		                int vheight = imageViewSize.y;
		                
						// Only the crop and inside branches assign transf; the tiling below works
						// from dst.
						float transf = 1;

						// Compute the displayed image bounds inside the view for the scale type.
						RectF dst = new RectF();
						RectF src = new RectF(0, 0, vwidth, vheight);

						int dwidth = intrinsicWidth;
						int dheight = intrinsicHeight;

						// With a zero image size, as when no source is attached, dst stays empty.
						if (dwidth != 0 && dheight != 0) {
								final ImageView.ScaleType scaleType = defaultScaleType;

								dst.setEmpty();

								if (ImageView.ScaleType.FIT_XY.equals(scaleType)) {
										dst.set(src);
								}
								else if (ImageView.ScaleType.CENTER.equals(scaleType)) {
										// Create a rectangle the size of the drawable
										final Matrix matrix = GeometryPools.obtainMatrix();
										final RectF drawableRect = GeometryPools.obtainRect(
												(float)dwidth, (float)dheight);
										// The image is centred without scaling, so a 600-wide
										// image in a 1000-wide view starts at x = 200.
										matrix.setTranslate(
												(src.width() - dwidth) * 0.5f, (src.height() - dheight) * 0.5f);
										matrix.mapRect(dst, drawableRect);
										GeometryPools.recycleRect(drawableRect);
										GeometryPools.recycleMatrix(matrix);
										dst.left += src.left;
										dst.right += src.left;
										dst.top += src.top;
										dst.bottom += src.top;
								}
								else if (ImageView.ScaleType.CENTER_CROP.equals(scaleType)) {
										final Matrix matrix = GeometryPools.obtainMatrix();
										float dx, dy;
										// Create a rectangle the size of the drawable
										final RectF drawableRect = GeometryPools.obtainRect(
												(float)dwidth, (float)dheight);

										// Compares aspect ratios by cross-multiplying. For a
										// 1000x2000 view and a 1000x1000 image, 2000*1000 >
										// 1000*1000, so the scale follows the height (2) and the
										// overflow is on x.
										if (src.height() * dwidth > src.width() * dheight) {
												transf = src.height() / (float) dheight;
												dx = ConnectionFactory.centerOffset(dwidth, transf,
														src.width(), 0.5f);
												dy = 0.0f;
										}
										else {
												transf = src.width() / (float) dwidth;
												dx = 0.0f;
												dy = ConnectionFactory.centerOffset(dheight, transf,
														src.height(), 0.5f);
										}
										matrix.setScale(transf, transf);
										matrix.postTranslate(dx, dy);
										// Map the drawable bounds through the matrix
										matrix.mapRect(dst, drawableRect);
										GeometryPools.recycleRect(drawableRect);
										GeometryPools.recycleMatrix(matrix);
										dst.left += src.left;
										dst.right += src.left;
										dst.top += src.top;
										dst.bottom += src.top;
								}
								else if (ImageView.ScaleType.CENTER_INSIDE.equals(scaleType)) {
										final Matrix matrix = GeometryPools.obtainMatrix();
										float dx, dy;
										// Create a rectangle the size of the drawable
										final RectF drawableRect = GeometryPools.obtainRect(
												(float)dwidth, (float)dheight);

										// The image is only shrunk, never enlarged: 2000x1000 in a
										// 1000x1000 view gives min(0.5, 1) = 0.5.
										if (dwidth <= src.width() && dheight <= src.height()) {
												transf = 1.0f;
										}
										else {
												transf = Math.min(src.width() / (float) dwidth, src.height() /
														(float) dheight);
										}

										dx = ConnectionFactory.centerOffset(dwidth, transf,
												src.width(), 0.5f);
										dy = ConnectionFactory.centerOffset(dheight, transf,
												src.height(), 0.5f);

										matrix.setScale(transf, transf);
										matrix.postTranslate(dx, dy);
										// Map the drawable bounds through the matrix
										matrix.mapRect(dst, drawableRect);
										GeometryPools.recycleRect(drawableRect);
										GeometryPools.recycleMatrix(matrix);
										dst.left += src.left;
										dst.right += src.left;
										dst.top += src.top;
										dst.bottom += src.top;
								}
								else
								{ // SCALE matrix
										final android.graphics.Matrix.ScaleToFit scaleToFit = android.graphics.Matrix.ScaleToFit.CENTER;
										if (scaleType.equals(defaultScaleType)) {

												final Matrix matrix = GeometryPools.obtainMatrix();
												// Create a rectangle the size of the drawable
												final RectF drawableRect = GeometryPools.obtainRect(
														(float)dwidth, (float)dheight);
												final RectF src$1 = GeometryPools.obtainRect(
														(float)dwidth, (float)dheight);
												final RectF src$2 = GeometryPools.obtainRect(
														src.width(), src.height());
												// Scales uniformly to fit inside the view and
												// centres the result: 4000x2000 into 1000x1000 gives
												// scale 0.25, with dst 1000x500 starting at y = 250.
												matrix.setRectToRect(src$1, src$2, scaleToFit);

												// Map the drawable bounds through the matrix
													matrix.mapRect(dst, drawableRect);
												GeometryPools.recycleRect(src$2);
												GeometryPools.recycleRect(src$1);
												GeometryPools.recycleRect(drawableRect);
												GeometryPools.recycleMatrix(matrix);
												dst.left += src.left;
												dst.right += src.left;
												dst.top += src.top;
												dst.bottom += src.top;
										}
										else {
												if (ImageView.ScaleType.FIT_START.equals(scaleType)) {
														final Matrix matrix = GeometryPools.obtainMatrix();
														// Create a rectangle the size of the drawable
														final RectF drawableRect = GeometryPools.obtainRect(
																(float)dwidth, (float)dheight);
														final RectF src$1 = GeometryPools.obtainRect(
																(float)dwidth, (float)dheight);
														final RectF src$2 = GeometryPools.obtainRect(
																src.width(), src.height());
														// START aligns the fitted image with the top-left of
														// the view.
														matrix.setRectToRect(src$1, src$2,
																Matrix.ScaleToFit.START);
														// Map the drawable bounds through the matrix
														matrix.mapRect(dst, drawableRect);
														GeometryPools.recycleRect(src$2);
														GeometryPools.recycleRect(src$1);
														GeometryPools.recycleRect(drawableRect);
														GeometryPools.recycleMatrix(matrix);
														dst.left += src.left;
														dst.right += src.left;
														dst.top += src.top;
														dst.bottom += src.top;
												}
												else if (ImageView.ScaleType.FIT_END.equals(scaleType)) {
														final Matrix matrix = GeometryPools.obtainMatrix();
														// Create a rectangle the size of the drawable
														final RectF drawableRect = GeometryPools.obtainRect(
																(float)dwidth, (float)dheight);
														final RectF src$1 = GeometryPools.obtainRect(
																(float)dwidth, (float)dheight);
														final RectF src$2 = GeometryPools.obtainRect(
																src.width(), src.height());
														// END aligns the fitted image with the bottom-right
														// of the view.
														matrix.setRectToRect(src$1, src$2, Matrix.ScaleToFit.END);
														// Map the drawable bounds through the matrix
														matrix.mapRect(dst, drawableRect);
														GeometryPools.recycleRect(src$2);
														GeometryPools.recycleRect(src$1);
														GeometryPools.recycleRect(drawableRect);
														GeometryPools.recycleMatrix(matrix);
														dst.left += src.left;
														dst.right += src.left;
														dst.top += src.top;
														dst.bottom += src.top;
												}
												else { // FIT_XY etc.
														dst.set(src);
												}
										}
								}
						}

						// Number of halvings from the full image down to the displayed size.
						int maxSizeIndex = (int) Math.round(Math.log(1.0f / (dst.width() / intrinsicWidth)) / Math.log(2));
						// The value above is log2 of how many times the image shrinks on screen,
						// rounded: a 4000-wide image shown 1000 wide gives log2(4) = 2. An image
						// shown larger than its size gives a negative value, which is clamped to a
						// single level.
						if(maxSizeIndex < 0) maxSizeIndex = 0;
						int maxSize = 1 << maxSizeIndex;
						// log2 of the power of two gives back maxSizeIndex, so there are
						// maxSizeIndex + 1 levels, which is 3 in the example.
						int minSizeIndex = log2(maxSize);
						tiles = new TileEntry[minSizeIndex+1][];

						// The whole image in one tile, decoded at sample size maxSize so that it
						// comes out near its displayed size.
						tiles[minSizeIndex] = new TileEntry[]{new TileEntry(maxSize, new Rect(0, 0, intrinsicWidth, intrinsicHeight))};

						// Level sizeIndex cuts the image into tiles about vwidth*size by
						// vheight*size image pixels, so each decoded tile is near the view size. A
						// 4000-wide image in a 1000-wide view gives four 1000-wide columns at
						// level 0 and two 2000-wide columns at level 1.
						for (int sizeIndex = 0; sizeIndex < minSizeIndex; sizeIndex++) {
								int size = 1 << sizeIndex;
								int[] xSplit = splitRange(intrinsicWidth, vwidth * size);
								int[] ySplit = splitRange(intrinsicHeight, vheight * size);
								TileEntry[] entries = new TileEntry[xSplit.length * ySplit.length];

								for (int y = 0; y < ySplit.length; y++) {
										for (int x = 0; x < xSplit.length; x++) {
												// splitRange returns right or bottom edges, so a
												// tile starts at the previous edge, or at 0 for the
												// first; tiles are stored row by row.
												int left = (x != 0) ? xSplit[x-1] : 0, top = (y != 0) ? ySplit[y-1] : 0;
												entries[y*xSplit.length+x] = new TileEntry(size, new Rect(left, top, xSplit[x], ySplit[y]));
										}
								}

								tiles[sizeIndex] = entries;
						}
				}

				if (tiles != null) {
						// Only the whole-image tile is requested here, as tile index 0; finer
						// tiles stay in state 0.
						TileEntry entry = tiles[tiles.length - 1][0];
						// 0: not requested, 1: loading
						if (entry.state == 0) {
								// Marked as loading before the request, so a later buildTiles call
								// cannot request it again; requestTile may report a cached bitmap
								// before it returns.
								entry.state = 1;

								source.requestTile(0, entry.sampleSize, entry.region);
						}
				}
		}

		@Override
		public void draw(Canvas canvas) {
				Rect bounds = getBounds();

				canvas.save();
				// The save before the clip is undone by restore at the end, so the clip does not
				// outlive this draw.
				canvas.clipRect(bounds);

				Handler handler = this.handler;

				// Any pending message 0 is dropped and a new one is posted 50 ms ahead, so while
				// draws arrive faster than that, it is delivered only after they stop.
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 50);

				if (paint == null) {
						paint = new Paint();
						paint.setAntiAlias(true);
						paint.setFilterBitmap(true);
						paint.setDither(true);
				}
				Paint paint = this.paint;
				
				TileEntry[][] tiles = this.tiles;
				if (tiles != null) {
						// Coarse levels are drawn first, so finer loaded tiles paint over them.
						for (int sizeIndex = tiles.length - 1; sizeIndex >= 0; sizeIndex--) {
								for (TileEntry entry : tiles[sizeIndex]) {
										// 2: bitmap loaded
										if (entry.state == 2 && entry.bitmap != null) {
											  // Maps bitmap pixels onto the tile's region: a
											  // 1000x500 bitmap for a 4000x2000 region at sample
											  // size 4 is scaled by 4 and moved to the region's
											  // corner.
											  Matrix drawMatrix = new Matrix();

												RectF src$1 = new RectF(0, 0, entry.bitmap.getWidth(), entry.bitmap.getHeight());
												RectF src$2 = new RectF(entry.region);

												// Scale the tile bitmap onto its region of the image.
												if (src$1.width() != 0 && src$1.height() != 0) {
														// A zero-sized bitmap leaves the matrix as identity.
														drawMatrix.reset();
														drawMatrix.postTranslate(-src$1.left, -src$1.top);
														drawMatrix.postScale(src$2.width() / src$1.width(), src$2.height() / src$1.height());
														drawMatrix.postTranslate(src$2.left, src$2.top);
												}

												canvas.drawBitmap(entry.bitmap, drawMatrix, paint);
										}
								}
						}
				}

				canvas.restore();
		}

		public int lastWidth = 0, lastHeight = 0, lastLeft = 0, lastTop = 0;

		public boolean destroyed;

		// Set once the whole-image tile has loaded; the callback is told only then.
		public boolean loaded;

		public DrawableCallback callback;

		/**
		 * Sets destroyed first so attach and buildTiles stop, and marks the source released so
		 * attach skips reading its size. Recycling and clearing the decoder makes requestTile,
		 * releaseTile and RegionLoadTask skip their work. Every cached bitmap is recycled, and
		 * dropping tiles leaves draw with nothing to paint.
		 */
		public void destroy() {

				destroyed = true;

				RegionImageSource source = this.source;
				if (source != null) {
						HashMap tileCache = source.tileCache;
						source.released = true;

						BitmapRegionDecoder decoder = source.decoder;
						if (decoder != null) {
								decoder.recycle();
								source.decoder = null;
						}

						for (Bitmap bitmap : (Collection<Bitmap>) tileCache.values()) {
								bitmap.recycle();
						}
						tileCache.clear();

						this.source = null;
				}
				
				tiles = null;
		}

		@Override
		public int getIntrinsicWidth() {
				// Zero when no source is attached, which leaves buildTiles' dst empty.
				RegionImageSource source = this.source;
				return (source != null) ? source.imageWidth : 0;
		}

		@Override
		public int getIntrinsicHeight() {
				RegionImageSource source = this.source;
				return (source != null) ? source.imageHeight : 0;
		}

		@Override
		public void setAlpha(int i) {
		}

		@Override
		public void setColorFilter(ColorFilter colorfilter) {
		}
		@Override
		public void setDither(boolean dither) {
		}
		@Override
		public void setFilterBitmap(boolean filter) {
		}

		@Override
		public int getOpacity() {
				// Reported as translucent, so the bounds are not treated as fully painted.
				return PixelFormat.TRANSLUCENT;
		}

		// -----------Static-------------
		public static int[] splitRange(int rangeSize, int maxSize) {
				// Splits a length into count segments and returns their end edges. For 1000 with
				// 300, count = round(3.33) = 3 and each segment is round(333.3) = 333, giving
				// [333, 666, 1000]. When the length is under half of maxSize, count is raised to
				// 1: 100 with 300 gives [100].
				int count = Math.round((float) rangeSize / maxSize);
				if (count == 0) count = 1;

				int valuePerSegment = Math.round((float) rangeSize / count);
				// The last segment takes what the others leave: 1000 - 999 + 333 = 334.
				int remainder = rangeSize - valuePerSegment * count + valuePerSegment;

				int[] ranges = new int[count];
				for (int i = 0; i < count; i++) {
						int start = (i != 0) ? ranges[i - 1] : 0;

						if (i == count - 1) {
								ranges[i] = start + remainder;
						} else {
								ranges[i] = start + valuePerSegment;
						}
				}
				return ranges;
		}

		/**
		 * Exact for powers of two from 1 to 1024; any other value gives the rounded real
		 * logarithm, so 3 gives round(1.585) = 2.
		 */
		public static int log2(int n){
				switch (n) {
						case 1:
								return 0;
						case 2:
								return 1;
						case 4:
								return 2;
						case 8:
								return 3;
						case 16:
								return 4;
						case 32:
								return 5;
						case 64:
								return 6;
						case 128:
								return 7;
						case 256:
								return 8;
						case 512:
								return 9;
						case 1024:
								return 10;
				}
				return (int)Math.round(Math.log(n)/Math.log(2));
		}}
