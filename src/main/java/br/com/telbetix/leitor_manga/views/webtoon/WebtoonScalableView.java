/*
 * Pinch zoom and paging for a single child view, which scrollDirection expects to be a
 * RecyclerView. The view keeps its own Matrix, caches its values in matrixValues, and copies the
 * scale and the translation onto the child's scale and translation properties. Touches in
 * dispatchTouchEvent feed a gesture detector and a scale detector. onScale clamps the zoom and
 * calls zoomTo, which first resets zoomBounds, then post-scales the matrix about the focus point,
 * and then calls updateTransform to clamp and apply the result. pivotX and pivotY come from
 * onMeasure, so zoom math assumes the view has been measured.
 */
package br.com.telbetix.leitor_manga.views.webtoon;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.recyclerview.widget.RecyclerView;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

import app.reader.scale.OffsetAnimator;

import display.DisplayController;
import app.webtoon.WebtoonGestureListener;

public class WebtoonScalableView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {
   /**
    * Half the measured width, set in onMeasure; it is the origin for getTransX and for the
    * horizontal zoomBounds.
    */
   public float pivotX;
   public float pivotY;
   public boolean zoomEnabled = true;
   /**
    * Vertical correction from the last settled clamp in updateTransform, truncated to int; it is
    * applied to the child as scrollBy only while zoomed out, then cleared, and onScaleEnd also
    * clears it.
    */
   public int pendingScrollY;
   public DisplayController displayZoneTouchListener;
   public final ScaleGestureDetector scaleDetector;
   public final GestureDetector gestureDetector;
   public final OverScroller scroller = new OverScroller(this.getContext());
   public final Matrix matrix = new Matrix();
   /**
    * Cached copy of matrix; index 0 is the X scale (read as the uniform scale), 2 the X
    * translation and 5 the Y translation. The getters read only this cache, so it must be
    * refreshed after each matrix change.
    */
   public final float[] matrixValues = new float[9];
   /**
    * Allowed range for getTransX and getTransY, rebuilt by zoomTo for each new scale.
    */
   public final RectF zoomBounds = new RectF();
   /**
    * Child hit rect captured in updateTransform while zoomed out; dispatchTouchEvent tests touches
    * against it.
    */
   public final Rect hitRect = new Rect();
   public static final TimeInterpolator sharedPool = new DecelerateInterpolator();

   public WebtoonScalableView(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
      this.scaleDetector = new ScaleGestureDetector(context, this);
      this.gestureDetector = new GestureDetector(context, new WebtoonGestureListener(this));
      // Syncs the cache with the identity matrix, so getScale returns 1 and both translations 0
      // before any zoom.
      this.matrix.getValues(this.matrixValues);
   }

   // Static accessors for the private transform getters.
   public static float getScale(WebtoonScalableView view) {
      return view.getScale();
   }

   public static float getTransX(WebtoonScalableView view) {
      return view.getTransX();
   }

   public static float getTransY(WebtoonScalableView view) {
      return view.getTransY();
   }

   private final float getScale() {
      return this.matrixValues[0];
   }

   /**
    * The matrix translation comes from scaling about the focus point; adding (scale - 1) * pivot
    * turns it into a translation for a view scaled about its own centre, the default View pivot.
    * Example: width 1000, pivotX 500, zoom to 2 about the centre: matrix tx = 500 - 2*500 = -500,
    * so getTransX = -500 + 500 = 0.
    */
   private final float getTransX() {
      return this.matrixValues[2] + (this.getScale() - 1.0F) * this.pivotX;
   }

   private final float getTransY() {
      return this.matrixValues[5] + (this.getScale() - 1.0F) * this.pivotY;
   }

   private final View getTargetChild() {
      return this.getChildAt(0);
   }

   public final void updateTransform() {
      // During a running fling the translation is only re-read, not clamped.
      final boolean isFinished = this.scroller.isFinished();
      if (isFinished) {
         // Keep the translation inside the zoom bounds once scrolling has settled.
         this.matrix.getValues(this.matrixValues);
         float dx;
         // dx moves the translation back to the nearest bound. Example: scale 2 with pivotX 500
         // gives bounds -500..500, so a translation of 700 gives dx = -200.
         if (this.getTransX() < this.zoomBounds.left) {
            dx = this.zoomBounds.left - this.getTransX();
         } else if (this.getTransX() > this.zoomBounds.right) {
            dx = this.zoomBounds.right - this.getTransX();
         } else {
            dx = 0.0F;
         }

         float dy;
         if (this.getTransY() < this.zoomBounds.top) {
            dy = this.zoomBounds.top - this.getTransY();
         } else if (this.getTransY() > this.zoomBounds.bottom) {
            dy = this.zoomBounds.bottom - this.getTransY();
         } else {
            dy = 0.0F;
         }

         this.pendingScrollY = (int) dy;
         this.matrix.postTranslate(dx, dy);
         this.matrix.getValues(this.matrixValues);
      } else {
         this.matrix.getValues(this.matrixValues);
      }

      // Zoomed out, the child's layout height is grown by 1/scale so its scaled drawing still
      // fills this view. Example: height 1200 at scale 0.5 gives 2400. At scale 1 or more it is
      // set back to this view's height.
      int height = this.getHeight();
      if (this.getScale() < 1.0F) {
         height = (int)((float)this.getHeight() / this.getScale());
      }

      View targetChild = this.getTargetChild();
      if (targetChild != null) {
         targetChild.setScaleX(this.getScale());
         targetChild.setScaleY(this.getScale());
         targetChild.setTranslationX(this.getTransX());
         targetChild.setTranslationY(this.getTransY());
         // The child is laid out again only when its height actually changes, not on every
         // transform update.
         if (height != targetChild.getHeight()) {
            targetChild.getLayoutParams().height = height;
            targetChild.requestLayout();
         }

         // Zoomed out, the hit rect is read after the new scale and translation are set, and the
         // same dy is also passed to the child as a scroll before it is cleared.
         if (this.getScale() < 1.0F) {
            targetChild.getHitRect(this.hitRect);
            targetChild.scrollBy(0, this.pendingScrollY);
            this.pendingScrollY = 0;
         }
      }
   }

   public void setDisplayZoneTouchListener(DisplayController listener) {
      this.displayZoneTouchListener = listener;
   }

   @Override
   public final boolean dispatchTouchEvent(MotionEvent ev) {
      if (this.zoomEnabled && ev != null) {
         // A new touch stops any running fling.
         if (ev.getAction() == MotionEvent.ACTION_DOWN && this.scroller.computeScrollOffset()) {
            // computeScrollOffset is true while the scroller is still moving, so forceFinished
            // runs only for an active fling.
            this.scroller.forceFinished(true);
         }

         // Both detectors see each event before the children do, including events the children
         // later consume.
         this.gestureDetector.onTouchEvent(ev);
         this.scaleDetector.onTouchEvent(ev);
         if (this.getScale() < 1.0F) {
            // When zoomed out, shift touches outside the child back onto it.
            if (!this.hitRect.contains((int) ev.getX(), (int) ev.getY())) {
               // The new x is pivotX plus one third of the hit rect width, wherever the touch was.
               // Example: pivotX 500 and a hit rect 600 wide give x = 700. y is left unchanged.
               ev.offsetLocation(this.pivotX - ev.getX() + (float)this.hitRect.width() / 3.0F, 0.0F);
            }
         }

         if (this.scaleDetector.isInProgress()) {
            // While a pinch is in progress, the event reaches the children as ACTION_CANCEL (value
            // 3), so they drop their own scroll or click handling.
            ev.setAction(3);
         }

         return super.dispatchTouchEvent(ev);
      } else {
         return super.dispatchTouchEvent(ev);
      }
   }

   @Override
   public final boolean onScale(ScaleGestureDetector detector) {
      float scale = this.getScale();
      // The target scale is factor times the current scale, clamped to 0.5..4. Example: current 3
      // and factor 1.5 give 4.5, which becomes 4. The pinch focus is the scale centre.
      this.zoomTo(Math.min(Math.max(detector.getScaleFactor() * scale, 0.5F), 4.0F), detector.getFocusX(), detector.getFocusY());
      return true;
   }

   @Override
   public final boolean onScaleBegin(ScaleGestureDetector detector) {
      // Returning true accepts the gesture, so onScale calls follow.
      return true;
   }

   @Override
   public final void onScaleEnd(ScaleGestureDetector detector) {
      this.pendingScrollY = 0;
   }

   public final void zoomTo(float scale, final float focusX, final float focusY) {
      // postScale multiplies the current scale, so a relative factor is needed. Example: from 2
      // down to 1 gives 0.5.
      final float scaleBy = scale / this.getScale();
      if (scale > 1.0F) {
         // Above 1, each axis may move pivot * (scale - 1) either way. Example: pivot (500, 600)
         // at scale 2 gives x -500..500 and y -600..600.
         this.zoomBounds.set(this.pivotX * (1.0F - scale), this.pivotY * (1.0F - scale), this.pivotX * (scale - 1.0F), this.pivotY * (scale - 1.0F));
      } else {
         // At or below 1, horizontal translation is pinned to 0 and vertical translation to pivotY
         // - pivotY/scale. Example: scale 1 gives 0, and scale 0.5 with pivotY 600 gives -600.
         this.zoomBounds.set(0.0F, this.pivotY - this.pivotY / scale, 0.0F, this.pivotY - this.pivotY / scale);
      }

      this.matrix.postScale(scaleBy, scaleBy, focusX, focusY);
      this.updateTransform();
   }

   public final void scrollDirection(final int direction) {
      // Directions 1 and 2 animate this view sideways by its full width. Directions 3 and 4 scroll
      // the child, which must be a RecyclerView, up or down. Any other value does nothing.
      if (direction != 1 && direction != 2) {
         RecyclerView targetChild = (RecyclerView)this.getTargetChild();
         if (targetChild != null) {
            if (direction == 3) {
               // The step is one screen of unscaled content. Example: height 1200 at scale 0.5
               // scrolls 2400 px.
               targetChild.smoothScrollBy(0, -((int)((float)this.getHeight() / this.getScale())));
            } else if (direction == 4) {
               targetChild.smoothScrollBy(0, (int)((float)this.getHeight() / this.getScale()));
            }
         }

      } else {
         int dx;
         if (direction == 1) {
            dx = this.getWidth();
         } else if (direction == 2) {
            dx = -this.getWidth();
         } else {
            dx = 0;
         }

         // Duration grows with the distance relative to the view size, capped at 2000 ms.
         int distanceX = Math.abs(dx);
         // The vertical distance is 0, so any nonzero dx is horizontal. A full-width move gives (1
         // + 1) * 300 = 600 ms.
         int distanceY = Math.abs(0);
         boolean horizontal = distanceX > distanceY;
         int distance = horizontal ? distanceX : distanceY;
         int duration = Math.min((int)(((float)distance / (horizontal ? this.getWidth() : this.getHeight()) + 1.0F) * 300.0F), 2000);

         (new OffsetAnimator(this, dx, 0, duration)).start();
      }
   }

   /**
    * Listeners passed here are dropped, so click listeners set on this view have no effect.
    */
   @Override
   public void setOnClickListener(View.OnClickListener listener) {
   }

   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // The pivots follow each measure pass; zoomBounds uses the new values only at the next
      // zoomTo.
      this.pivotX = (float)this.getMeasuredWidth() / 2.0F;
      this.pivotY = (float)this.getMeasuredHeight() / 2.0F;
   }

   public final void setZoomEnable(boolean enabled) {
      this.zoomEnabled = enabled;
      // Enabling and disabling both reset any zoom to 1 about the centre.
      if (this.getScale() != 1.0F) {
         this.zoomTo(1.0F, this.pivotX, this.pivotY);
      }

   }
}
