package app.pridatro;

import android.view.View;

/**
 * Posted on a view's queue by kind. 16: the fetched metadata is loaded into the search dialog's
 * apply panel, which is then shown (the close and back handlers hide it again).
 */
public final class ApplyRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ApplyRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 16:
                ((SearchFragment) this.target).applyView.setVisibility(View.VISIBLE);
                return;
        }
    }
}
