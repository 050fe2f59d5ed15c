package app.reader.ui2;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.slider.Slider;

/**
 * Mode 0 saves to the category grid size key and any other mode saves to the default grid size
 * key. Releasing the slider saves the chosen size and restores the container alpha that touching
 * it lowers.
 */
public final class GridSizeSliderListener
        implements com.google.android.material.slider.Slider.OnSliderTouchListener
{
    public final int mode;
    public final View anchorView;
    public final LibraryCustomizationDialog owner;

    public GridSizeSliderListener(LibraryCustomizationDialog dialog, View anchor, int mode)
    {
        this.mode = mode;
        owner = dialog;
        anchorView = anchor;
    }

    @Override
    public final void onStopTrackingTouch(com.google.android.material.slider.Slider bs)
    {
        Slider slider = bs;
        ((ViewGroup)anchorView.getParent().getParent().getParent()).setAlpha(1F);
        // Stored as an int, so a slider value of 4.6 is saved as 5.
        int round = Math.round(slider.getValue());
        SharedPreferences.Editor editor = (SharedPreferences.Editor)owner.settings.editor;
        switch (mode)
        {
            case 0:
                editor.putInt("library_cat_grid_display_size", round);
                break;
            default:
                editor.putInt("library_def_grid_display_size", round);
                break;
        }
        // commit writes synchronously, so the value is stored before this returns.
        editor.commit();
    }

    @Override
    public final void onStartTrackingTouch(com.google.android.material.slider.Slider bs)
    {
        Slider slider = bs;
        ((ViewGroup)anchorView.getParent().getParent().getParent()).setAlpha(mode == 0 ? 0.2F : 0.4F);
        slider.setAlpha(1.0F);
    }
}
