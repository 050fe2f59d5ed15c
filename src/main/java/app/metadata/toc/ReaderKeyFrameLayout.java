/*
 * FrameLayout that intercepts key events to close its owner, with mode picking the owner type: 0
 * for a ReaderController, 1 for a ComicPopupMenu, and any other value for a
 * DriveSyncFragmentHelper. Each branch reacts only to the first ACTION_DOWN of a key, ignoring
 * repeats and releases. A branch returns true once it closes its owner, and every other event goes
 * to the normal FrameLayout dispatch.
 */
package app.metadata.toc;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import app.adapter.ComicPopupMenu;
import app.reader.input.DriveSyncFragmentHelper;

public final class ReaderKeyFrameLayout extends FrameLayout {
    public final int mode;
    public final Object owner;

    public ReaderKeyFrameLayout(Object owner, Context context, int mode) {
        super(context);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        switch (this.mode) {
            case 0:
                // hasModifiers(0) rejects presses held with modifier keys such as Shift or Ctrl,
                // so only bare keys reach the switch.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyEvent.getRepeatCount() == 0
                        && keyEvent.hasModifiers(0)) {
                    ReaderController controller = (ReaderController) this.owner;
                    switch (keyEvent.getKeyCode()) {
                        // Key code 53 confirms and then falls through to dismiss, making it the
                        // only key here that commits before closing. KEYCODE_BACK and codes 42 and
                        // 111 only dismiss.
                        case 53:
                            controller.confirm();
                            // falls through
                        case KeyEvent.KEYCODE_BACK:
                        case 42:
                        case 111:
                            controller.dismiss();
                            return true;
                    }
                }
                break;
            case 1:
                // Back or Escape closes the owner; other keys are not consumed.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyEvent.getRepeatCount() == 0
                        && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
                        || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)) {
                    ((ComicPopupMenu)this.owner).dismiss(true);
                    return true;
                }
                break;
            default:
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyEvent.getRepeatCount() == 0
                        && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
                        || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)) {
                    ((DriveSyncFragmentHelper)this.owner).dismissOverlay();
                    return true;
                }
                break;
        }
        // Unhandled keys, repeats and releases still reach child views through the superclass.
        return super.dispatchKeyEvent(keyEvent);
    }
}
