package app.cover;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import app.tasks.BaseViewHolder;

/**
 * Base for thumbnail targets. It holds the manager and a scratch object (the target view) whose
 * type depends on the constructor used.
 */
public abstract class OrientationHelper {
   public final Object scratch;
   public int cachedOffset;
   public Object manager;
   
   public OrientationHelper(BaseViewHolder layoutmanager, View itemview) {
      cachedOffset = 0;
      manager = layoutmanager;
      scratch = itemview;

      // Replaces the 0 set above with the holder's current offset.
      cachedOffset = layoutmanager.getPosition();
   }

   /**
    * This form leaves manager null.
    */
   public OrientationHelper(View itemview) {
      cachedOffset = 0;
      scratch = itemview;
   }

   public abstract Rect getDecoratedInsets();

   public abstract void onLayoutComplete();

   public abstract void applyBitmap(Bitmap bitmap);
}
