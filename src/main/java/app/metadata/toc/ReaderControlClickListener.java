/*
 * Click handler for a ReaderController: mode 0 calls confirm and then dismiss, while any other
 * mode only dismisses, so confirm runs before the controller closes.
 */
package app.metadata.toc;

import android.view.View;

public final class ReaderControlClickListener implements View.OnClickListener {
    public final int mode;
    public final ReaderController owner;

    public ReaderControlClickListener(ReaderController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                owner.confirm();
                owner.dismiss();
                break;
            default:
                owner.dismiss();
                break;
        }
    }
}
