package br.com.telbetix.leitor_manga.views.preferences;

import android.graphics.Color;
import android.view.View;

import com.google.android.material.slider.Slider;

import app.reader.ReaderUtils;

/**
 * Mini status bar transparency slider: the preview bar's background is the theme background at the
 * slider's opacity; exactly 100 uses the background color unchanged.
 */
public final class ActivityResultHandler implements Slider.OnChangeListener {
    public final View statusBar;
    public final int backgroundColor;

    public ActivityResultHandler(View statusBar, int backgroundColor) {
        this.statusBar = statusBar;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        if (value == 100) {
            statusBar.setBackgroundColor(backgroundColor);
        } else {
            statusBar.setBackgroundColor(Color.parseColor(ReaderUtils.colorWithTransparency(backgroundColor, (int) value)));
        }
    }
}
