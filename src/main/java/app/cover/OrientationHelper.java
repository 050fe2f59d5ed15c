package app.cover;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import androidx.emoji2.text.e_2;
import androidx.emoji2.text.k_2;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks.AxisOrientationHelper;
import app.tasks.BaseViewHolder;

/**
 * Base for axis helpers. It holds the manager and a scratch object whose type depends on the
 * constructor used.
 */
public abstract class OrientationHelper {
   /**
    * Marks that no size has been recorded yet.
    */
   private static final int INVALID_SIZE = Integer.MIN_VALUE;
   public final Object scratch;
   public int cachedOffset;
   public Object manager;
   
   /**
    * Only orientations 0 and 1 are accepted. Anything else throws.
    */
   public static OrientationHelper createOrientationHelper(RecyclerView.LayoutManager layoutmanager, int orientation) {
      switch(orientation)
      {
         case 0:
            return new AxisOrientationHelper(layoutmanager, 0);

         case 1:
            return new AxisOrientationHelper(layoutmanager, 1);

         default:
            throw new IllegalArgumentException("invalid orientation");
      }
   }
   
   public OrientationHelper(RecyclerView.LayoutManager layoutmanager) {
      cachedOffset = INVALID_SIZE;
      scratch = new Rect();
      manager = layoutmanager;
   }

   public OrientationHelper(k_2 layoutmanager) {
      cachedOffset = 0;
      scratch = new e_2();
      manager = layoutmanager;
   }

   public OrientationHelper(BaseViewHolder layoutmanager, View itemview) {
      cachedOffset = 0;
      manager = layoutmanager;
      scratch = itemview;

      // Replaces the 0 set above with the holder's current offset.
      cachedOffset = layoutmanager.getOffset();
   }

   /**
    * This form leaves manager null.
    */
   public OrientationHelper(View itemview) {
      cachedOffset = 0;
      scratch = itemview;
   }

   public abstract int getDecoratedMeasurement(View view);

   public abstract int getDecoratedMeasurementInOther(View view);

   public abstract int getDecoratedStart(View view);

   public abstract int getDecoratedEnd(View view);

   public abstract int getStartAfterPadding();

   public abstract int getEndAfterPadding();

   public abstract int getTransformedEnd(View view);

   public abstract int getTransformedStart(View view);

   public abstract int getTotalSpace();

   /**
    * Difference from the recorded size: a total of 1080 with 1000 recorded gives 80. With nothing
    * recorded the result is 0.
    */
   public int getTotalSpaceChange() {
      return Integer.MIN_VALUE == cachedOffset ? 0 : this.getTotalSpace() - cachedOffset;
   }

   public abstract void offsetChildren(int i);

   public abstract int getEnd();

   public abstract int getEndPadding();

   public abstract int getMode();

   public abstract int getStartPadding();

   public abstract Rect getDecoratedInsets();

   public abstract void onLayoutComplete();

   public abstract void setBitmap(Bitmap bitmap);
}
