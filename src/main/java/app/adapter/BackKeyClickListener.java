/*
 * Turns a click into a back press by dispatching a back-key down event and then an up event to the
 * root view of the stored container, so the whole window reacts.
 */
package app.adapter;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public final class BackKeyClickListener implements View.OnClickListener {
    public final ViewGroup container;
    public final int mode;

    public BackKeyClickListener(ViewGroup container, int mode) {
        this.mode = mode;
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode){
            case 0:
                // Action 0 is ACTION_DOWN and key code 4 is KEYCODE_BACK; the ACTION_UP that
                // follows completes the press.
                container.getRootView().dispatchKeyEvent(new KeyEvent(0, 4));
                container.getRootView().dispatchKeyEvent(new KeyEvent(1, 4));
                return;
            default:
                container.getRootView().dispatchKeyEvent(new KeyEvent(0, 4));
                container.getRootView().dispatchKeyEvent(new KeyEvent(1, 4));
                return;
        }
    }
}
