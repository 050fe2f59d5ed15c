package br.com.telbetix.leitor_manga.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The overall reading progress of a category (library category rows and the customization
 * preview): the same pie as CircleProgressBar, fed with a fraction of pages read.
 */
public class CircularProgressView extends CircleProgressBar {

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 0.25 (30 of 120 pages read) draws a quarter; 1 or more shows the done state.
     */
    public void setProgressFraction(float fraction) {
        setProgress(fraction * 100f);
    }
}
