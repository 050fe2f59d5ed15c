/*
 * Turns touches, mouse buttons and the Enter key on one view into TapListener click and long-press
 * calls in window coordinates. A down event posts two PressRunnables on a main-looper Handler:
 * press feedback after the tap timeout, then the long press after the long-press timeout. Those
 * runnables set pressFeedbackShown and longPressFired, which ACTION_UP reads to choose between a
 * click, a brief pressed flash, or nothing. The constructor installs the helper as the view's
 * touch, generic-motion and key listener, replacing any earlier ones.
 */
package app.reader;

import android.os.Handler;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class TouchGestureHelper
    implements View.OnTouchListener,
    View.OnGenericMotionListener,
    View.OnKeyListener {
  public final int longPressTimeoutMs;
  public final int tapTimeoutMs;
  public final float touchSlop;
  public final Handler handler;
  /**
   * Where the current gesture started. Touch slop is measured from here, and the ripple hotspot is
   * placed here.
   */
  public float downX;
  public float downY;
  /**
   * Latest pointer position in view-local coordinates. Clicks, long presses, right clicks and
   * Enter all report it after adding the view's window offset.
   */
  public float lastX;
  public float lastY;
  public boolean longPressFired = false;
  public boolean pressFeedbackShown = false;
  /**
   * Set once the pointer leaves the touch slop; a moved gesture produces no click.
   */
  public boolean moved = false;

  public final View view;
  /**
   * May be null; every call site checks it before calling.
   */
  public TapListener listener;

  /**
   * Created once per helper, so removeCallbacks can match the same instances that were posted on
   * down.
   */
  public final PressRunnable longPressRunnable = new PressRunnable(this, 0);
  public final PressRunnable pressFeedbackRunnable = new PressRunnable(this, 1);

  public TouchGestureHelper(View view) {
    this.view = view;
    longPressTimeoutMs = ViewConfiguration.getLongPressTimeout();
    tapTimeoutMs = ViewConfiguration.getTapTimeout();
    touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    handler = new Handler(Looper.getMainLooper());
    view.setOnTouchListener(this);
    view.setOnGenericMotionListener(this);
    view.setOnKeyListener(this);
  }

  @Override
  public final boolean onGenericMotion(View view, MotionEvent event) {
    // Bit 1 is MotionEvent.FLAG_WINDOW_IS_OBSCURED, so events delivered while another window
    // covers this one are ignored.
    if ((event.getFlags() & 1) == 0) {
      // Verifica se o evento vem de um mouse
      if (event.isFromSource(InputDevice.SOURCE_MOUSE)) {
        if (event.getAction() == MotionEvent.ACTION_BUTTON_PRESS) {
          lastX = event.getX();
          lastY = event.getY();
          // The button state must equal exactly one button, so pressing primary and secondary
          // together matches neither branch.
          if (event.getButtonState() == MotionEvent.BUTTON_PRIMARY) {
            // Clique esquerdo
          } else if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
            // Clique direito
            if (listener != null) {
              int[] location = new int[2];
              float sx = lastX;
              float sy = lastY;
              int[] xy = new int[2];
              this.view.getLocationInWindow(xy);
              location[0] = (int) (xy[0] + sx);
              location[1] = (int) (xy[1] + sy);
              listener.onLongPress(this.view, location[0], location[1]);
            }
            // A right click acts as a long press and is consumed. A primary click returns false
            // and falls through to normal handling.
            return true;
          }
        }
      }
    }

    return false;
  }

  @Override
  public final boolean onKey(View view, int keyCode, KeyEvent event) {
    // Tecla Enter pressionada
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if (keyCode == KeyEvent.KEYCODE_ENTER) {
        // Ignora se a tecla estiver sendo pressionada e segurada
        if (event.getRepeatCount() == 0) {
          if (listener != null) {
            // Enter reports the last pointer position, or the view's window origin if the view was
            // never touched, since lastX and lastY start at zero.
            int[] location = new int[2];
            float sx = lastX;
            float sy = lastY;
            int[] xy = new int[2];
            this.view.getLocationInWindow(xy);
            location[0] = (int) (xy[0] + sx);
            location[1] = (int) (xy[1] + sy);
            listener.onClick(this.view, location[0], location[1]);
          }
          return true; // Consome o evento
        }
      }
    }

    return false;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    if ((event.getFlags() & 1) == 0) {
      // Secondary-button mouse touches are left unconsumed here, because onGenericMotion turns the
      // button press into a long press.
      if (event.isFromSource(InputDevice.SOURCE_MOUSE) &&
          event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
        return false;
      }

      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          // Resets the per-gesture state, so flags left by an earlier gesture cannot suppress this
          // gesture's click.
          this.pressFeedbackShown = false;
          this.longPressFired = false;
          moved = false;
          downX = event.getX();
          downY = event.getY();
          lastX = downX;
          lastY = downY;
          handler.postDelayed(pressFeedbackRunnable, tapTimeoutMs);
          handler.postDelayed(longPressRunnable, longPressTimeoutMs);
          // Consuming the down event is what keeps MOVE and UP events coming to this listener for
          // the gesture.
          return true;

        case MotionEvent.ACTION_MOVE:
          lastX = event.getX();
          lastY = event.getY();
          float dx = Math.abs(event.getX() - downX);
          float dy = Math.abs(event.getY() - downY);
          // Either axis beyond the slop counts. For example, with a slop of 8, dx of 9 and dy of
          // 0, the gesture is marked as moved.
          if (dx > touchSlop || dy > touchSlop) {
            moved = true;
            handler.removeCallbacks(longPressRunnable);
            view.setPressed(false);
          }
          return true;

        case MotionEvent.ACTION_UP:
          handler.removeCallbacks(longPressRunnable);
          handler.removeCallbacks(pressFeedbackRunnable);

          // A tap released before the tap timeout never showed feedback, so the view is pressed
          // here and released at the end of this case.
          if (!longPressFired && !pressFeedbackShown) {
            view.setPressed(true);
            this.view.drawableHotspotChanged(downX, downY);
          }

          // A fired long press, or a gesture that left the slop, ends with no click.
          if (!longPressFired && !moved && listener != null) {
            int[] location = new int[2];
            float sx = lastX;
            float sy = lastY;
            int[] xy = new int[2];
            this.view.getLocationInWindow(xy);
            location[0] = (int) (xy[0] + sx);
            location[1] = (int) (xy[1] + sy);
            listener.onClick(this.view, location[0], location[1]);
          }

          view.setPressed(false);
          return true;

        case MotionEvent.ACTION_CANCEL:
          // Cancel clears both pending runnables and the pressed state without calling the
          // listener.
          handler.removeCallbacks(longPressRunnable);
          handler.removeCallbacks(pressFeedbackRunnable);
          view.setPressed(false);
          return true;
      }
    }
    // Obscured events and action types not handled above, such as a second pointer going down,
    // return false.
    return false;
  }
}
