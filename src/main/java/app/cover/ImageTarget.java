/*
 * Delivers a loaded bitmap, or a failure, to an image view, and reports that view's size, with the
 * integer type choosing the behaviour in each of the three methods. When a bitmap is applied
 * directly for types 0, 4, 5 and other values, the holder's position must still equal
 * cachedOffset. Otherwise the bitmap is recycled rather than drawn into a row that now shows
 * another item. Types 1 and 2 hand the bitmap to a UiRunnable posted to the view. The failure path
 * either shows a broken-image drawable or posts a ViewTaskRunnable.
 */
package app.cover;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.pridatro.ComicViewHolder;

import app.ui4.ItemViewHolder;

import app.tasks.BaseViewHolder;

public class ImageTarget extends OrientationHelper {

    /**
     * Values 0 to 5 each have their own branch, and any other value takes the default branch,
     * which for bitmaps and failures behaves like type 0.
     */
    public final int type;

    public ImageTarget(final View target, final int type) {
        super(target);
        this.type = type;
    }

    public ImageTarget(final BaseViewHolder target, final View source, final int type) {
        super(target, source);
        this.type = type;
    }

    @Override
    public void applyBitmap(final Bitmap bitmap) {
        switch (this.type) {
            case 0 -> {
                // A mismatch between the holder's position and cachedOffset means the holder was
                // rebound while loading, so the bitmap is never shown there; recycling it frees
                // its pixels at once.
                if (((BaseViewHolder) this.manager).getPosition() == this.cachedOffset) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        ((ImageView) this.scratch).setImageBitmap(bitmap);
                    }
                } else if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            // Posting defers the work to the view's message queue. Type 1 uses UiRunnable kind 0,
            // which rechecks null and recycled before setting the bitmap, while type 2 uses kind
            // 1, which sets it unchecked.
            case 1 ->
                    ((View) this.scratch).post(new UiRunnable(this, 0, bitmap));
            case 2 ->
                    ((View) this.scratch).post(new UiRunnable(this, 1, bitmap));
            case 3 -> {
                final View view = (View) this.scratch;
                // A null or detached view cannot show the image, so the bitmap is recycled
                // instead.
                if (view == null || !view.isAttachedToWindow()) {
                    bitmap.recycle();
                } else {
                    ((ImageView) view).setImageBitmap(bitmap);
                }
            }

            case 4 -> {
                // Types 4 and 5 draw into the holder's coverImage, not into scratch, and use the
                // same position check.
                if (((ComicViewHolder) this.manager).getPosition() == this.cachedOffset) {
                    ((ComicViewHolder) this.manager).coverImage.setImageBitmap(bitmap);
                } else if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            case 5 -> {
                if (((ComicViewHolder) this.manager).getPosition() == this.cachedOffset) {
                    ((ComicViewHolder) this.manager).coverImage.setImageBitmap(bitmap);
                } else if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            // Same rule as type 0, but without the isRecycled check before setImageBitmap.
            default -> {
                if (((BaseViewHolder) this.manager).getPosition() == this.cachedOffset) {
                    ((ImageView) this.scratch).setImageBitmap(bitmap);
                } else if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
    }

    @Override
    public void onLayoutComplete() {
        switch (this.type) {
            case 0 -> {
                // The broken-image drawable is set only if the holder still shows the same item,
                // so a failure for an old item never overwrites a newer one.
                if (((BaseViewHolder) this.manager).getPosition() == this.cachedOffset) {
                    ((ImageView) this.scratch).setImageResource(R.drawable.ic_broken_image);
                }
            }
            case 1 ->
                    ((View) this.scratch).post(new ViewTaskRunnable(0, this));
            case 2 ->
                    ((View) this.scratch).post(new ViewTaskRunnable(1, this));

            case 3 -> {
                final View view = (View) this.scratch;
                // Nothing is posted when the view is null or detached.
                if (view != null && view.isAttachedToWindow()) {
                    view.post(new ViewTaskRunnable(13, this));
                }
            }

            case 4 ->
                    ((ComicViewHolder) this.manager).getPosition();

            case 5 ->
                    ((ComicViewHolder) this.manager).getPosition();

            default -> {
                if (((BaseViewHolder) this.manager).getPosition() == this.cachedOffset) {
                    ((ImageView) this.scratch).setImageResource(R.drawable.ic_broken_image);
                }
            }
        }
    }

    @Override
    public final Rect getDecoratedInsets() {
        // rect stays null when reading the size throws, for example when scratch is null. Callers
        // therefore get null when the size is unknown. A 300 by 450 view yields Rect(0, 0, 300,
        // 450).
        Rect rect = null;
        switch (this.type) {
            case 0 -> {
                final View view = (View) this.scratch;
                try {
                    rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return rect;
            }

            case 1 -> {
                final View view2 = (View) this.scratch;
                try {
                    rect = new Rect(0, 0, view2.getWidth(), view2.getHeight());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return rect;
            }

            case 2 -> {
                final View view = (View) this.scratch;
                try {
                    rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                } catch (Exception e) {
                    // size not available
                }
                return rect;
            }

            case 3 -> {
                final View view2 = (View) this.scratch;
                try {
                    rect = new Rect(0, 0, view2.getWidth(), view2.getHeight());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return rect;
            }

            case 4 -> {
                final BaseViewHolder holder = (BaseViewHolder) this.manager;
                try {
                    // Types 4 and 5 measure the holder's coverImage rather than scratch; an
                    // exception leaves the result null.
                    rect = new Rect(0, 0, ((ComicViewHolder) holder).coverImage.getWidth(), ((ComicViewHolder) holder).coverImage.getHeight());
                } catch (Exception e) {
                    // size not available
                }
                return rect;
            }

            case 5 -> {
                final BaseViewHolder holder = (BaseViewHolder) this.manager;
                try {
                    rect = new Rect(0, 0, ((ComicViewHolder) holder).coverImage.getWidth(), ((ComicViewHolder) holder).coverImage.getHeight());
                } catch (Exception e) {
                    // size not available
                }
                return rect;
            }

            default -> {
                final View view = (View) this.scratch;
                try {
                    rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return rect;
            }
        }
    }
}
