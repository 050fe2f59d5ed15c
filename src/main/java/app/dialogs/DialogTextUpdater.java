/*
 * Runnable that fills in the error panel of a CoverSelectorFragment: it sets a title from a string
 * resource, a message string and an action button handler, then makes the fragment's errorView
 * visible. Every value is captured at construction.
 */
package app.dialogs;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

public final class DialogTextUpdater implements Runnable {
    public final TextView titleView;
    public final int titleRes;
    public final TextView messageView;
    public final String message;
    public final MaterialButton actionButton;
    public final View.OnClickListener listener;
    public final CoverSelectorFragment owner;

    public DialogTextUpdater(CoverSelectorFragment coverSelectorFragment, TextView textView, int titleRes, TextView textView2, String message, MaterialButton button, View.OnClickListener onClickListener) {
        this.owner = coverSelectorFragment;
        this.titleView = textView;
        this.titleRes = titleRes;
        this.messageView = textView2;
        this.message = message;
        this.actionButton = button;
        this.listener = onClickListener;
    }

    @Override
    public final void run() {
        // Each step touches Android views, so run has to execute on the main thread, for example
        // when posted to a view or handler.
        this.titleView.setText(this.titleRes);
        this.messageView.setText(this.message);
        // The caller's listener is wrapped in an ActionClickListener with this updater and the
        // code 11, not attached directly.
        this.actionButton.setOnClickListener(new ActionClickListener(this, 11, this.listener));
        this.owner.errorView.setVisibility(View.VISIBLE);
    }
}
