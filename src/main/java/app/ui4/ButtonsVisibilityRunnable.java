/*
 * Shows or hides the buttons_view inside a DriveSyncDeleteFragment's root view, reached by casting
 * the holder's target to that fragment. Mode 0 makes the buttons visible and any other mode
 * removes them from layout with GONE.
 */
package app.ui4;

import android.view.View;
import br.com.telbetix.kuro_reader_pro.open.R;

public final class ButtonsVisibilityRunnable implements Runnable {
    public final int mode;
    public final app.multimode.DispatchingCallbacks holder;
    public ButtonsVisibilityRunnable(app.multimode.DispatchingCallbacks holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ((DriveSyncDeleteFragment) this.holder.target).rootView.findViewById(R.id.buttons_view).setVisibility(View.VISIBLE);
                return;
            default:
                ((DriveSyncDeleteFragment) this.holder.target).rootView.findViewById(R.id.buttons_view).setVisibility(View.GONE);
                return;
        }
    }
}
