/*
 * Circular progress indicator that draws a grey outline circle and a pie slice growing clockwise
 * from the top in proportion to progress. Once progress reaches 100 the slice turns green and a
 * white check icon is drawn. setProgress stores the percent and schedules a redraw.
 */
package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

public class CircleProgressBar extends View {
    public final Paint backgroundPaint;
    public final Paint overlayPaint;
    public final Paint outlinePaint;
    public final Paint progressPaint;
    public final Drawable doneIcon;
    public final float strokeInset = 4f;
    /**
     * Percent; any value of 100 or more counts as done.
     */
    public float progress;
    public RectF bounds;
    public final int iconMargin;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(0xFF808080);
        overlayPaint.setStyle(Paint.Style.FILL);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(0xFFA0A0A0);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2f);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(getResources().getColor(R.color.colorControlNormal));
        progressPaint.setStyle(Paint.Style.FILL);
        progress = 0f;
        doneIcon = getResources().getDrawable(R.drawable.ic_done, context.getTheme());
        iconMargin = Utils.dpToPixelsFor(getContext(), 11);
        doneIcon.setTint(Color.parseColor("#ffffff"));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float cx = width / 2f;
        float cy = height / 2f;
        // Converts percent to sweep degrees; for example, 25 gives 90, a quarter circle starting
        // at -90 (the top).
        float angle = (progress * 360f) / 100f;

        if (bounds == null) {
            // Built on the first draw from the view size at that time, inset 4 pixels on each
            // side.
            bounds = new RectF(strokeInset, strokeInset, width - strokeInset, height - strokeInset);
        }

        // The radius is half the width less one pixel, so the 2-pixel outline stays inside the
        // view edge.
        canvas.drawCircle(cx, cy, cx - 1, this.outlinePaint);
        // The color is reset on every draw, so dropping below 100 restores the normal color.
        if (progress >= 100) {
            int progressLight = Color.parseColor("#4CAF50");
            progressPaint.setColor(progressLight);
        } else {
            int color = getResources().getColor(R.color.colorControlNormal);
            progressPaint.setColor(color);
        }
        // Zero or negative progress draws no slice.
        if (angle > 0) {
            canvas.drawArc(bounds, -90, angle, true, progressPaint);
        }
        if (progress >= 100) {
            // The check icon fills the view minus an 11dp margin on each side.
            doneIcon.setBounds(iconMargin, iconMargin, getWidth() - iconMargin, getHeight() - iconMargin);
            doneIcon.draw(canvas);
        }
    }

    public void setProgress(float percent) {
        this.progress = percent;
        invalidate();
    }
}
