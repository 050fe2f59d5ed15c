/*
 * Shared value-change handler for five sliders that size the split viewer's control bar: vertical
 * and horizontal padding, margin, rounding and width. Only changes the user makes count, so values
 * set from code pass through without saving anything. The changed slider is matched by identity.
 * Its value is truncated to an int, stored in the matching activity field and saved under that
 * field's preference key, and then applyLayoutParams is called.
 */
package app.ui4;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.SplitViewerSetupActivity;

import com.google.android.material.slider.Slider;


public final class SplitViewerSliderListener implements Slider.OnChangeListener {
    public final Slider paddingVerticalSlider;
    public final Slider paddingHorizontalSlider;
    public final Slider marginSlider;
    public final Slider roundSlider;
    public final Slider widthSlider;
    public final SplitViewerSetupActivity activity;

    public SplitViewerSliderListener(SplitViewerSetupActivity activity, Slider paddingVerticalSlider,
                                      Slider paddingHorizontalSlider, Slider marginSlider,
                                      Slider roundSlider, Slider widthSlider) {
        this.activity = activity;
        this.paddingVerticalSlider = paddingVerticalSlider;
        this.paddingHorizontalSlider = paddingHorizontalSlider;
        this.marginSlider = marginSlider;
        this.roundSlider = roundSlider;
        this.widthSlider = widthSlider;
    }

    @Override
    public void onValueChange(Slider baseSlider, float value, boolean fromUser) {
        Slider slider = baseSlider;
        // When fromUser is false, as when code sets a slider value, nothing is stored or saved and
        // applyLayoutParams is not called.
        if (fromUser) {
            SplitViewerSetupActivity a = activity;

            if (slider == paddingVerticalSlider) {
                // The cast truncates toward zero, so 12.7 becomes 12.
                a.controlBarPaddingVertical = (int) value;
                KuroReaderApp.getInstance().prefs.saveInt(a.controlBarPaddingVertical, "reader_controlbar_padding_vertical");
            } else if (slider == paddingHorizontalSlider) {
                a.controlBarPaddingHorizontal = (int) value;
                KuroReaderApp.getInstance().prefs.saveInt(a.controlBarPaddingHorizontal, "reader_controlbar_padding_horizontal");
            } else if (slider == marginSlider) {
                a.controlBarMargin = (int) value;
                KuroReaderApp.getInstance().prefs.saveInt(a.controlBarMargin, "reader_controlbar_margin");
            } else if (slider == roundSlider) {
                a.controlBarRound = (int) value;
                KuroReaderApp.getInstance().prefs.saveInt(a.controlBarRound, "reader_controlbar_round");
            } else if (slider == widthSlider) {
                a.controlBarWidth = (int) value;
                KuroReaderApp.getInstance().prefs.saveInt(a.controlBarWidth, "reader_controlbar_width");
            }

            // Called on every user change, even when no slider matched, and always after the field
            // has been updated.
            a.applyLayoutParams();
        }
    }
}
