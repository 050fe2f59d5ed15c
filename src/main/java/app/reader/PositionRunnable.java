/*
 * Runnable that applies a deferred height change: kind 0 passes the view and offset to
 * ReaderUtils.expandViewWithDuration, and any other kind passes them to
 * ReaderUtils.collapseHeight.
 */
package app.reader;

import android.view.View;

public final class PositionRunnable implements Runnable {
  public final View view;
  public final int offset;
  public final int kind;

  public PositionRunnable(View view, int offset, int kind) {
    this.kind = kind;
    this.view = view;
    this.offset = offset;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        ReaderUtils.expandViewWithDuration(view, offset);
        break;
      default:
        ReaderUtils.collapseHeight(view, offset);
    }
  }
}
