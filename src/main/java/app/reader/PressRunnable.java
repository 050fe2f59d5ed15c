/*
 * Delayed touch actions posted by TouchGestureHelper: kind 0 is the long press and any other kind
 * shows press feedback. Each sets a flag on the helper that its ACTION_UP handling reads.
 */
package app.reader;

public final class PressRunnable implements Runnable {
  public final TouchGestureHelper touchHelper;
  public final int kind;

  public PressRunnable(TouchGestureHelper helper, int kind) {
    this.kind = kind;
    this.touchHelper = helper;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        // Set before notifying, so the following ACTION_UP skips both the click and the
        // pressed-state fallback.
        touchHelper.longPressFired = true;
        var pictureView = touchHelper.view;
        if (touchHelper.listener != null) {
          var location = new int[2];
          float sx = touchHelper.lastX;
          float sy = touchHelper.lastY;
          var xy = new int[2];
          pictureView.getLocationInWindow(xy);
          // Converts the last touch point from view-local to window coordinates, e.g. a view at
          // (100, 50) touched at (20, 30) gives (120, 80).
          location[0] = (int) (xy[0] + sx);
          location[1] = (int) (xy[1] + sy);
          touchHelper.listener.onLongPress(pictureView, location[0], location[1]);
        }
        break;
      }
      default:
        touchHelper.pressFeedbackShown = true;
        var picture2View = touchHelper.view;
        // Moves the ripple hotspot to the down point before pressing, so the feedback starts where
        // the finger landed.
        picture2View.drawableHotspotChanged(touchHelper.downX, touchHelper.downY);
        picture2View.setPressed(true);
        break;
    }
  }
}
