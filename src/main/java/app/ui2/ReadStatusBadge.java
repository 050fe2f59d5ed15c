/*
 * Draws a pill-shaped badge with an upper-case status label and an optional percentage segment to
 * its right. setStatusAndPercent does the work: it picks a color and string from the status index
 * and measures both texts with the shared paint. It then builds the rounded paths and text
 * baselines and sets the intrinsic size and bounds to match. draw only replays these cached
 * values, and it draws nothing while status is 0, which it is until setStatusAndPercent sets it.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import app.metadata.util.ConnectionType;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

public final class ReadStatusBadge extends Drawable {
   /**
    * Intrinsic size in pixels, recomputed as the label height and the right edge of the last
    * segment.
    */
   public int height;
   public int width;
   public final Rect percentBounds = new Rect();
   public final Rect labelBounds = new Rect();
   /**
    * Raw status as passed in; 0 turns draw into a no-op.
    */
   public int status;
   public int badgeColor = -2293760;
   public Path badgePath;
   public Path percentPath;
   public RectF labelRect = new RectF();
   public RectF percentRect = new RectF();
   public String label;
   /**
    * Null hides the percentage segment; otherwise it holds text such as "45%".
    */
   public String percentText = null;
   public float labelBaseline;
   public float percentBaseline;
   public final Context context;
   public final Paint paint;
   public final int verticalPadding;
   public final int horizontalPadding;
   /**
    * Path radii as x and y pairs for top-left, top-right, bottom-right and bottom-left; this
    * default rounds only the left corners so the label can join the percentage segment.
    */
   public float[] labelRadii = new float[]{20.0F, 20.0F, 0.0F, 0.0F, 0.0F, 0.0F, 20.0F, 20.0F};
   /**
    * Rounds only the right corners, closing the pill that the label opens.
    */
   public final float[] percentRadii = new float[]{0.0F, 0.0F, 20.0F, 20.0F, 20.0F, 20.0F, 0.0F, 0.0F};

   public ReadStatusBadge(Context context) {
      this.context = context;
      // Flag 1 turns on anti-aliasing, and centered alignment makes the x passed to drawText the
      // middle of each segment.
      this.paint = new Paint(1);
      this.paint.setStrokeCap(Paint.Cap.ROUND);
      this.paint.setTextAlign(Paint.Align.CENTER);
      float textSize = 12.0F;

      try {
         DisplayMetrics displayMetrics = Utils.getDisplayMetricsSafe(context);
         if (displayMetrics != null) {
            // In sp, 12 is scaled by the user's font scale. If the metrics are null or
            // the call throws, the size stays at a raw 12 px.
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0F, displayMetrics);
         }
      } catch (Exception ignored) {
      }

      this.paint.setTextSize(textSize);
      // Pixel values from dp, added on both sides of each text.
      this.verticalPadding = Utils.dpToPixelsFor(context, 4);
      this.horizontalPadding = Utils.dpToPixelsFor(context, 6);
   }

   // A negative percent hides the percentage part of the badge.
   public final void setStatusAndPercent(int newStatus, int progress0to100ForPercent) {
      // -1 or any lower value clears the percentage, while 0 and above are shown as given, with no
      // upper clamp.
      if (progress0to100ForPercent > -1) {
         this.percentText = Integer.toString(progress0to100ForPercent) + '%';
      } else {
         this.percentText = null;
      }

      this.status = newStatus;
      Resources resources = this.context.getResources();
      int colorRes;
      // Both switches map the same index, so color and label stay paired, and unknown indexes fall
      // back to the new status.
      switch (ConnectionType.toIndex(newStatus)) {
         case 1:
            colorRes = R.color.read_status_reading;
            break;
         case 2:
            colorRes = R.color.read_status_unread;
            break;
         case 3:
            colorRes = R.color.read_status_finished;
            break;
         default:
            colorRes = R.color.read_status_new;
      }

      this.badgeColor = resources.getColor(colorRes);
      int resource;
      switch (ConnectionType.toIndex(newStatus)) {
         case 1:
            resource = R.string.library_comic_reading;
            break;
         case 2:
            resource = R.string.library_comic_unread;
            break;
         case 3:
            resource = R.string.library_comic_finished;
            break;
         default:
            resource = R.string.library_comic_new;
      }

      this.label = this.context.getResources().getString(resource).toUpperCase();
      float[] labelRadii = new float[]{20.0F, 20.0F, 0.0F, 0.0F, 0.0F, 0.0F, 20.0F, 20.0F};
      // Only raw status 2 keeps square right corners; every other status rounds all four.
      if (newStatus != 2) {
         labelRadii = new float[]{20.0F, 20.0F, 20.0F, 20.0F, 20.0F, 20.0F, 20.0F, 20.0F};
      }

      this.labelRadii = labelRadii;
      this.paint.getTextBounds(this.label, 0, this.label.length(), this.labelBounds);
      this.labelRect = new RectF();
      this.labelRect.top = 0.0F;
      // Text bounds plus padding, for example text 40 by 12 px with paddings of 6 and 4 px gives a
      // 52 by 20 box.
      this.labelRect.bottom = this.labelBounds.height() + this.verticalPadding * 2;
      this.labelRect.left = 0.0F;
      this.labelRect.right = this.labelBounds.width() + this.horizontalPadding * 2;
      if (this.percentText != null) {
         this.paint.getTextBounds(this.percentText, 0, this.percentText.length(), this.percentBounds);
         this.percentRect = new RectF();
         this.percentRect.top = 0.0F;
         this.percentRect.bottom = this.labelRect.bottom;
         // The percentage box starts where the label ends and shares its height.
         this.percentRect.left = this.labelRect.right;
         this.percentRect.right = this.percentRect.left + this.percentBounds.width() + this.horizontalPadding * 2;
         this.height = (int)this.labelRect.bottom;
         this.width = (int)this.percentRect.right;
      } else {
         // An empty rect gives an empty percentage path, so no earlier shape is kept.
         this.percentRect = new RectF();
         this.height = (int)this.labelRect.bottom;
         this.width = (int)this.labelRect.right;
      }

      this.paint.setStyle(Paint.Style.FILL);
      this.badgePath = new Path();
      this.badgePath.addRoundRect(this.labelRect, this.labelRadii, Path.Direction.CW);
      this.percentPath = new Path();
      this.percentPath.addRoundRect(this.percentRect, this.percentRadii, Path.Direction.CW);
      // Centers the glyphs vertically: bounds from -9 to 3 in a 20 px box give 10 + 6 - 3 = 13,
      // which puts the ink between 4 and 16.
      this.labelBaseline = this.labelRect.height() / 2.0F + this.labelBounds.height() / 2.0F - this.labelBounds.bottom;
      this.percentBaseline = this.percentRect.height() / 2.0F + this.percentBounds.height() / 2.0F - this.percentBounds.bottom;
      Rect bounds = this.getBounds();
      bounds.top = 0;
      bounds.left = 0;
      bounds.right = this.width;
      bounds.bottom = this.height;
      // Bounds are reset to the new size, and invalidateSelf asks the host to redraw.
      this.setBounds(bounds);
      this.invalidateSelf();
   }

   @Override
   public final void draw(Canvas canvas) {
      if (this.status != 0) {
         int color = this.badgeColor;
         Paint paint = this.paint;
         paint.setColor(color);
         canvas.drawPath(this.badgePath, paint);
         paint.setColor(-1);
         canvas.drawText(this.label, this.labelRect.width() / 2.0F, this.labelBaseline, paint);
         if (this.percentText != null) {
            paint.setColor(-16755456);
            canvas.drawPath(this.percentPath, paint);
            paint.setColor(-1);
            // The percentage is centered at the label width plus half its own width.
            canvas.drawText(this.percentText, this.labelRect.width() + this.percentRect.width() / 2.0F, this.percentBaseline, paint);
         }

      }
   }

   @Override
   public final int getIntrinsicHeight() {
      return this.height;
   }

   @Override
   public final int getIntrinsicWidth() {
      return this.width;
   }

   @Override
   public final int getOpacity() {
      // -3 is PixelFormat.TRANSLUCENT, matching the see-through area around the rounded corners.
      return -3;
   }

   @Override
   public final void setAlpha(int i) {
      // Alpha and filter go to the one paint used for every part of the badge.
      this.paint.setAlpha(i);
   }

   @Override
   public final void setColorFilter(ColorFilter colorFilter) {
      this.paint.setColorFilter(colorFilter);
   }
}
