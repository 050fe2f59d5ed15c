/*
 * Tracks one gesture at a time with the down position and a moved flag, and closes either a
 * BaseDialogFragment in mode 0 or a ComicPopupMenu in any other mode.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.adapter.ComicPopupMenu;

// Dismisses its target when a touch ends without moving past the touch slop.
public final class TouchDismissListener implements View.OnTouchListener {
   /**
    * Mode 0 casts the target to BaseDialogFragment and any other value casts it to ComicPopupMenu,
    * so the target must match the mode.
    */
   public final int mode;
   public final Object target;
   public final int touchSlop;
   /**
    * Reset on each down event and kept until the next one.
    */
   public boolean moved;
   public float downX;
   public float downY;

   public TouchDismissListener(int touchSlop, int mode, Object target) {
      this.mode = mode;
      this.target = target;
      this.touchSlop = touchSlop;
      this.moved = false;
      this.downX = 0.0F;
      this.downY = 0.0F;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      switch(this.mode) {
      case 0:
         DialogFragment fragment = (BaseDialogFragment) this.target;
         switch(event.getActionMasked()) {
         // Action codes are MotionEvent constants: 0 down, 1 up, 2 move, 3 cancel.
         case 0:
            this.moved = false;
            this.downX = event.getX();
            this.downY = event.getY();
            break;
         case 1:
            // A dialog is dismissed only when it is cancelable; a menu is always dismissed.
            if (!this.moved && fragment.isCancelable()) {
               fragment.dismiss();
            }
            break;
         case 2:
            // Each axis is tested on its own rather than by straight-line distance, so with slop 8
            // a drift of 6 on both axes still counts as a tap.
            float deltaX = Math.abs(event.getX() - this.downX);
            float deltaY = Math.abs(event.getY() - this.downY);
            float slop = (float)this.touchSlop;
            if (deltaX > slop || deltaY > slop) {
               this.moved = true;
            }
            break;
         // A cancel ends tracking without dismissing.
         case 3:
            break;
         // Any other action, such as an outside touch or an extra pointer, first detaches this
         // listener so later events reach nothing here, then dismisses.
         default:
            view.setOnTouchListener(null);
            if (fragment.isCancelable()) {
               fragment.dismiss();
            }
         }

         // Every event is consumed, so the view's own touch handling never runs.
         return true;
      default:
         ComicPopupMenu menu = (ComicPopupMenu) this.target;
         switch(event.getActionMasked()) {
         case 0:
            this.moved = false;
            this.downX = event.getX();
            this.downY = event.getY();
            break;
         case 1:
            if (!this.moved) {
               menu.dismiss(true);
            }
            break;
         case 2:
            float menuDeltaX = Math.abs(event.getX() - this.downX);
            float menuDeltaY = Math.abs(event.getY() - this.downY);
            float menuSlop = (float)this.touchSlop;
            if (menuDeltaX > menuSlop || menuDeltaY > menuSlop) {
               this.moved = true;
            }
            break;
         case 3:
            break;
         default:
            view.setOnTouchListener(null);
            menu.dismiss(true);
         }

         return true;
      }
   }
}
