/*
 * Handles the buttons of DeleteCacheDialog. Both the index 0 branch and the default branch call
 * dismiss, so the index only tells the cancel and done buttons apart when they are registered.
 */
package app.dialogs;

import android.view.View;

public final class DeleteCacheClickListener implements View.OnClickListener {
    public final int index;
    public final DeleteCacheDialog owner;

    public DeleteCacheClickListener(DeleteCacheDialog dialog, int index) {
        this.index = index;
        this.owner = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.index) {
            case 0:
                this.owner.dismiss();
                break;
            default:
                this.owner.dismiss();
                break;
        }
    }

}
