/*
 * An image view whose height is derived from its measured width times aspectRatio. Until a real
 * image arrives, it shows a spinner drawable and fills its background with a theme color. Setting
 * any non-null non-spinner drawable or bitmap stops and drops the spinner. Setting null brings the
 * spinner back if showProgress allows it. The spinner is paused when the window loses focus or the
 * screen turns off.
 */
package br.com.telbetix.leitor_manga.views.widget;

import app.reader.ReaderUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import br.com.telbetix.kuro_reader_pro.open.R;

import spinner.ProgressSpinnerDrawable;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui4.StyleableIds;

public class CoverImageView extends AppCompatImageView {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Reapplied on every measure pass.
     */
    public final ScaleType scaleType = ScaleType.CENTER_CROP;

    public ProgressSpinnerDrawable progressDrawable;
    /**
     * Height over width. The default of 1.5 turns a 200 px wide view into a 300 px tall one.
     */
    public float aspectRatio = 3f/2;
    public boolean showProgress  = true;
    /**
     * Set true for a bitmap or drawable other than the spinner. While it is false, onDraw paints
     * backgroundColor under the content.
     */
    public boolean imageSet = false;
    public final int backgroundColor;


    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.gridAttrs);
        /* ratio = h/w */
        aspectRatio = a.getFloat(0, 3f/2);
        a.recycle();
        // The spinner is in place before the first draw. setImageDrawable sees the spinner itself,
        // so imageSet stays false.
        updateDrawable();
        backgroundColor = ReaderUtils.resolveThemeAttribute(context, R.attr.secondaryAccentColor);
    }

    /**
     * Starts progress drawable
     */
    public final void startProgress() {
        // On the main thread, the spinner is created at once. From any other thread, creation is
        // posted to the view, so progressDrawable stays null until that runnable runs.
        if (Looper.getMainLooper().isCurrentThread()) {
            progressDrawable = new ProgressSpinnerDrawable(0 +2);
            progressDrawable.setColor(ReaderUtils.resolveThemeAttribute(getContext(), R.attr.iconColor));
            progressDrawable.setStrokeWidth(0.4F);
            progressDrawable.start();
        }
        else
            post(()-> {
                progressDrawable = new ProgressSpinnerDrawable(0 +2);
                progressDrawable.setColor(ReaderUtils.resolveThemeAttribute(getContext(), R.attr.iconColor));
                progressDrawable.setStrokeWidth(0.4F);
                progressDrawable.start();
            });
    }

    /**
     * Updates progress drawable
     */
    public final void updateDrawable() {
        // Makes the spinner the shown drawable when showProgress is true; otherwise it does
        // nothing. The identity check avoids setting the same drawable again.
        if (showProgress) {
            if (progressDrawable == null)
                startProgress();
            Drawable d = getDrawable();
            if (d != progressDrawable)
                setImageDrawable(progressDrawable);
        }
    }

    /**
     * Stops progress drawable
     */
    public final void stopProgress() {
        // The spinner is stopped and dropped, so the next updateDrawable builds a fresh one.
        if (progressDrawable != null) {
            progressDrawable.stop();
            progressDrawable = null;
        }
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        // The background is painted only while no real image is set. Exceptions thrown while
        // drawing are discarded, so that frame is just skipped.
        try {
            if (!imageSet)
                canvas.drawColor(backgroundColor);
            super.onDraw(canvas);
        } catch (Exception ignore) {
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth ();
        // For example, a measured width of 120 with an aspectRatio of 1.5 gives a height of 180.
        int height = Math.round(width * aspectRatio);
        setMeasuredDimension(width, height);
        setScaleType(scaleType);
    }

    @Override
    public final void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // The reference is kept, so regaining window focus can restart the same spinner.
        if (screenState == View.SCREEN_STATE_OFF && progressDrawable != null)
            progressDrawable.stop();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Starting and stopping happen only while the view is visible.
        if (hasWindowFocus) {
            if (progressDrawable != null && getVisibility() == View.VISIBLE)
                progressDrawable.start();
        } else if (progressDrawable != null && getVisibility() == View.VISIBLE) {
            progressDrawable.stop();
        }
    }

    /**
     * Turning progress off also stops any running spinner. Turning it on does not show the spinner
     * until the image is next cleared.
     */
    public void setCanShowProgress(boolean show) {
        showProgress = show;
        if (!show)
            stopProgress();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A null bitmap goes back to the spinner. A real one stops the spinner, and postInvalidate
        // allows this to be called from any thread.
        if (bitmap == null) {
            imageSet = false;
            updateDrawable();
        }
        else {
            imageSet = true;
            stopProgress();
            postInvalidate();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable == null) {
            imageSet = false;
            updateDrawable();
        }
        else {
            // The spinner passes through here from updateDrawable, so it must not count as an
            // image or stop itself.
            if (drawable != progressDrawable) {
                imageSet = true;
                stopProgress();
            }
            postInvalidate();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Resource 0 is treated as clearing the image. A non-zero resource stops the spinner but
        // leaves imageSet false, so the background color is still painted under it.
        if (resId == 0) {
            imageSet = false;
            postInvalidate();
            updateDrawable();
        }
        else {
            imageSet = false;
            postInvalidate();
            stopProgress();
        }
    }
}
