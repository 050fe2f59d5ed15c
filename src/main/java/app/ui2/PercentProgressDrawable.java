/*
 * Circular progress drawable. It draws an optional filled disc, an optional track ring, and a
 * clockwise arc from the top for the progress fraction. In the centre it shows the percentage
 * text, or an icon once progress is complete. setProgress stores the fraction, rebuilds the label
 * and measures it into textBounds, which draw and onBoundsChange reuse. paint, textBounds and
 * tempBounds must be set before either call.
 */
package app.ui2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Locale;

public final class PercentProgressDrawable extends Drawable
{
	public Paint paint;
	public int completeColor;
	public int partialFillColor;
	public int progressColor;
	public int trackColor;
	public boolean filled;
	public boolean showIcon;
	public boolean adjustTextSize;
	public boolean hasTrack;
	public Drawable icon;
	public Rect textBounds;
	public Rect tempBounds;
	public float progress;
	public String label;
	public int intrinsicWidth;
	public int intrinsicHeight;
	
	public void setProgress(float value)
	{
		progress = value;
		// The fraction is truncated to a whole percent: 0.456 gives "45%" and 1.0 gives "100%".
		label = String.format(Locale.getDefault(), "%1$d%%", (int) (progress * 100));
		paint.getTextBounds(label, 0, label.length(), textBounds);
		invalidateSelf();
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		Paint paint = this.paint;
		Rect textBounds = this.textBounds;
		Rect tempBounds = this.tempBounds;
		Drawable icon = this.icon;
		int completeColor = this.completeColor;
		
		// A negative progress draws nothing at all.
		if (progress < 0)
			return;
		
		float centerX = getBounds().exactCenterX();
		float centerY = getBounds().exactCenterY();
		float radius = Math.min(getBounds().width(), getBounds().height()) / 2f;
		
		// Filled mode paints the disc with partialFillColor below 1 and completeColor at or above
		// 1.
		if (filled && progress < 1)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(partialFillColor);
			canvas.drawCircle(centerX, centerY, radius, paint);
		}
		else if (filled && progress >= 1)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(completeColor);
			canvas.drawCircle(centerX, centerY, radius, paint);
		}
		// Shrinking by half the stroke width keeps the stroked ring and arc inside the bounds.
		radius -= paint.getStrokeWidth() / 2;
		
		paint.setStyle(Paint.Style.STROKE);
		if (hasTrack)
		{
			paint.setColor(trackColor);
			canvas.drawCircle(centerX, centerY, radius, paint);
		}
		paint.setColor(progressColor);
		// Start angle -90 is the top, and the sweep is progress times 360, so 0.25 draws a quarter
		// turn clockwise.
		canvas.drawArc(centerX - radius, centerY - radius, centerX + radius, centerY + radius, -90, progress * 360, false, paint);
		
		if (showIcon)
		{
			// The icon replaces the text only when one is set and progress is within one ulp of 1.
			// Otherwise the label is drawn in completeColor with its glyph box centred vertically.
			if (icon == null || !(progress >= 1 - Math.ulp(progress)))
			{
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(completeColor);
				canvas.drawText(label, centerX, getBounds().height() / 2f + textBounds.height() / 2f - textBounds.bottom, paint);
			}
			else
			{
				// Inset the icon by a fifth of the bounds on each side
				tempBounds.set(getBounds());
				int h = tempBounds.right;
				int w = tempBounds.left;
				int j = tempBounds.bottom;
				int k = tempBounds.top;
				// For bounds 0..100 this gives f = -20, so the icon spans 20..80 on each axis.
				float f = (j - k) * -0.39999998f / 2;
				tempBounds.top = (int) (k - f);
				tempBounds.bottom = (int) (j + f);
				f = (h - w) * -0.39999998f / 2;
				tempBounds.left = (int) (w - f);
				tempBounds.right = (int) (h + f);
				icon.setBounds(tempBounds);
				icon.draw(canvas);
			}
		}
	}
	
	@Override
	public void setAlpha(int i)
	{
		paint.setAlpha(i);
	}
	
	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
		paint.setColorFilter(colorFilter);
	}
	
	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	public int getIntrinsicWidth()
	{
		return intrinsicWidth;
	}
	
	@Override
	public int getIntrinsicHeight()
	{
		return intrinsicHeight;
	}
	
	@Override
	public void onBoundsChange(Rect bounds)
	{
		Paint paint = this.paint;
		super.onBoundsChange(bounds);
		
		if (adjustTextSize)
		{
			// The text is scaled so "100%" fits the width less two stroke widths. Measured at 48
			// px, a 92 px space and a 96 px wide string give size 46. label must already be set.
			float w = bounds.width() - 2 * paint.getStrokeWidth();
			paint.setTextSize(48);
			paint.getTextBounds("100%", 0, 4, tempBounds);
			paint.setTextSize(48 * w / tempBounds.width());
			paint.getTextBounds(label, 0, label.length(), textBounds);
			invalidateSelf();
		}
	}
}
