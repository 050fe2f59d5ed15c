/*
 * An ImageTarget that lets ViewerActivity go on once its image is ready. When a bitmap is applied
 * or layout completes, it runs the base behaviour, releases the activity's postponed enter
 * transition and opens the reader unless copyingToTemp is true. Both modes run the same steps in
 * both methods.
 */
package app.ui4;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.cover.ImageTarget;

import br.com.telbetix.leitor_manga.ViewerActivity;

public final class ViewerImageTarget extends ImageTarget {
    public final int mode;
    public final ViewerActivity activity;
    public ViewerImageTarget(ViewerActivity viewerActivity, ImageView imageView, int mode) {
        super(imageView, 2);
        this.mode = mode;
        this.activity = viewerActivity;
    }

    @Override
    public final void applyBitmap(Bitmap bitmap) {
        int mode = this.mode;
        ViewerActivity viewerActivity = this.activity;
        switch (mode) {
            case 0:
                // The base call comes first, so the bitmap is on the view before the transition is
                // released.
                super.applyBitmap(bitmap);
                // The transition is released even while copyingToTemp is true, so the entry
                // animation does not wait on the copy.
                viewerActivity.startPostponedEnterTransition();
                // onCoverLoaded runs only while copyingToTemp is false.
                if (!viewerActivity.copyingToTemp) {
                    viewerActivity.openReader();
                    return;
                }
                return;
            default:
                super.applyBitmap(bitmap);
                viewerActivity.startPostponedEnterTransition();
                if (!viewerActivity.copyingToTemp) {
                    viewerActivity.openReader();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onLayoutComplete() {
        int mode = this.mode;
        ViewerActivity viewerActivity = this.activity;
        switch (mode) {
            case 0:
                super.onLayoutComplete();
                viewerActivity.startPostponedEnterTransition();
                // Either callback can open the reader, so when both fire while copyingToTemp is
                // false, openReader is called from each.
                if (!viewerActivity.copyingToTemp) {
                    viewerActivity.openReader();
                    return;
                }
                return;
            default:
                super.onLayoutComplete();
                viewerActivity.startPostponedEnterTransition();
                if (!viewerActivity.copyingToTemp) {
                    viewerActivity.openReader();
                    return;
                }
                return;
        }
    }
}
