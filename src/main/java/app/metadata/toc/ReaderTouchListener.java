package app.metadata.toc;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.reader.ui2.LibraryCustomizationDialog;
/* Left out: imports used only by the library parts left out below.
import menu.DropdownMenu;
*/

/**
 * Touch behaviour by mode: 0 dismisses, 1 tracks releases on a dropdown menu, and any other mode
 * dims the content while pressed.
 */
public final class ReaderTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public ReaderTouchListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.mode) {
            case 0:
                ((ReaderController)this.target).dismiss();
                // Any touch dismisses and is consumed.
                return true;
            // Left out: material internals merged in by the shrinker (no app code creates mode 1); DropdownMenuEndIconDelegate's private touch state (dropdownPopupDirty, dropdownPopupActivatedAt, showHideDropdown).
            /*
            case 1:
                DropdownMenu host = (DropdownMenu) this.target;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // a release more than 300 ms after the previous one clears the flag
                    long elapsed = SystemClock.uptimeMillis() - host.lastTouchTime;
                    // A negative elapsed time is treated like a long gap.
                    if (elapsed < 0 || elapsed > 300) {
                        host.recentTouch = false;
                    }
                    host.handleTouchUp();
                    host.recentTouch = true;
                    host.lastTouchTime = SystemClock.uptimeMillis();
                }
                // Returns false so the view still gets its normal touch handling.
                return false;
            */
            default:
                // Content is dimmed to 30% while pressed and restored on release or cancel. The
                // touch is always consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((LibraryCustomizationDialog)this.target).contentLayout.setAlpha(0.3F);
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((LibraryCustomizationDialog)this.target).contentLayout.setAlpha(1F);
                }
                return true;
        }
    }
}
