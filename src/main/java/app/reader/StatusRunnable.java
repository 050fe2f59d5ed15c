/*
 * Runnable that applies one view action chosen by kind: kinds 0 to 3 hand the view to ReaderUtils
 * fade or expand helpers, and any other kind asks the input method to show the soft keyboard for
 * it.
 */
package app.reader;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class StatusRunnable implements Runnable {
  public final View view;
  public final int kind;

  public StatusRunnable(View view, int kind) {
    this.kind = kind;
    this.view = view;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        ReaderUtils.fadeOutHide(view);
        break;
      case 1:
        ReaderUtils.fadeOut(view);
        break;
      case 2:
        ReaderUtils.expandHeight(view);
        break;
      case 3:
        ReaderUtils.expandView(view);
        break;
      default:
        var imm = view.getContext()
            .getSystemService(InputMethodManager.class);
        // SHOW_IMPLICIT marks the request as not explicitly made by the user.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
  }
}
