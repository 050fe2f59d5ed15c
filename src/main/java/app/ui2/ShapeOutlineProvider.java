/*
 * Supplies a view outline sized to the view's current width and height, which are read again on
 * each call.
 */
package app.ui2;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

// Shape 0 gives a rounded rectangle, any other shape an oval.
public final class ShapeOutlineProvider extends ViewOutlineProvider {
   public final int shape;

   public ShapeOutlineProvider(int shape) {
      super();
      this.shape = shape;
   }

   @Override
   public final void getOutline(View view, Outline outline) {
      switch(this.shape) {
      case 0:
         // The corner radius is a fixed 20 pixels, not scaled by density.
         outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 20.0F);
         break;
      default:
         outline.setOval(0, 0, view.getWidth(), view.getHeight());
      }

   }
}
