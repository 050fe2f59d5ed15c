/*
 * Runnable that hides a view when it runs. Mode 0 only sets the view to GONE; any other mode also
 * resets alpha and both scales to 1, so the view reappears at normal size later.
 */
package app.ui4;

import android.view.View;

public final class DelayedViewHider implements Runnable {
    public final int mode;
    public final View view;

    public DelayedViewHider(View view, int mode) {
        super();
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                this.view.setVisibility(View.GONE);
                return;
            default:
                this.view.setVisibility(View.GONE);
                this.view.setAlpha(1.0f);
                this.view.setScaleX(1.0f);
                this.view.setScaleY(1.0f);
                return;
        }
    }
}
