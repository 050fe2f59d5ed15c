/*
 * Glide SimpleTarget that puts a loaded Bitmap into one of three view shapes, chosen by viewType.
 * Shape 0 is a row View holding file_row_cover and file_row_icon, 1 is a bare ImageView, and any
 * other value is a PageViewHolder's coverView. On load start and success a row hides its icon, and
 * on failure it shows the icon again. The other two shapes show a broken-image drawable on
 * failure.
 */
package app.cover2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.ui.holder.PageViewHolder;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public final class CoverTarget extends SimpleTarget {
    public final int viewType;
    public Object target;

    /**
     * target stays null, so the null-checked row branches do nothing until target is assigned.
     */
    public CoverTarget() {
        viewType = 0;
    }

    @Override
    public final void onResourceReady(Object data, GlideAnimation transition) {
        switch (viewType) {
            case 0:
                Bitmap bmp = (Bitmap) data;
                View view = (View) target;
                if (view != null) {
                    // 8 is View.GONE: the fallback icon is hidden before the bitmap goes into the
                    // cover view.
                    setPlaceholderVisibility(8);
                    ImageView image = view.findViewById(R.id.file_row_cover);
                    image.setImageBitmap(bmp);
                }
                break;
            case 1:
                Bitmap resource = (Bitmap) data;
                ((ImageView) target).setImageBitmap(resource);
                break;
            default:
                Bitmap bitmap = (Bitmap) data;
                // A recycled Bitmap cannot be drawn, so it is skipped and coverView keeps its
                // previous image.
                if (!bitmap.isRecycled()) {
                    ((PageViewHolder) target).coverView.setImageBitmap(bitmap);
                }
                break;
        }
    }

    @Override
    public final void onLoadFailed(Exception e, Drawable drawable) {
        switch (viewType) {
            case 0:
                if ((View) target != null) {
                    // 0 is View.VISIBLE: the icon returns, while the cover view is still set
                    // visible by setPlaceholderVisibility.
                    setPlaceholderVisibility(0);
                }
                break;
            case 1:
                ((ImageView) target).setImageResource(R.drawable.ic_broken_image);
                break;
            default:
                ((PageViewHolder) target).coverView.setImageResource(R.drawable.ic_broken_image);
                break;
        }
    }

    @Override
    public void onLoadStarted(Drawable drawable) {
        // Only row targets react, and the placeholder drawable Glide passes in is never used.
        switch (this.viewType) {
            case 0:
                if ((View) target != null) {
                    setPlaceholderVisibility(8);
                }
                return;
            case 1:
            default:
                return;
        }
    }

    public CoverTarget(int viewType, Object target) {
        this.viewType = viewType;
        this.target = target;
    }

    /**
     * The argument affects only file_row_icon; file_row_cover becomes visible on every call.
     * target must be a non-null View containing both ids.
     */
    public void setPlaceholderVisibility(int visible) {
        View view = (View) target;
        View image = view.findViewById(R.id.file_row_cover);
        image.setVisibility(View.VISIBLE);
        View icon = view.findViewById(R.id.file_row_icon);
        icon.setVisibility(visible);
    }
}
