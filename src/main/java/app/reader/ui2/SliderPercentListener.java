/*
 * Listens to the dialog's grid-size sliders. It shows the rounded value as a percentage in
 * width_percent and pushes it as a column count to the host activity's fragments. Mode 0 drives
 * the default grid and any other mode drives the category grid. Each mode saves under its own
 * preference key.
 */
package app.reader.ui2;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.slider.Slider;

import java.util.List;
import java.util.Locale;

public final class SliderPercentListener
        implements com.google.android.material.slider.Slider.OnChangeListener
{
    public final int mode;
    public final View anchorView;
    public final LibraryCustomizationDialog owner;

    public SliderPercentListener(LibraryCustomizationDialog dialog, View anchor, int mode)
    {
        this.mode = mode;
        this.owner = dialog;
        this.anchorView = anchor;
    }

    @Override
    public final void onValueChange(com.google.android.material.slider.Slider bs, float f, boolean flag)
    {
        // Both branches call the same method, and applyValue makes the real split by mode.
        switch (mode)
        {
            case 0:
                applyValue(bs, f, flag);
                break;
            default:
                applyValue(bs, f, flag);
                break;
        }
    }

    public final void applyValue(Slider bs, float f, boolean flag)
    {
        switch (mode)
        {
            case 0:
                updateDefaultGrid(bs, f, flag);
                break;
            default:
                updateCategoryGrid(bs, f, flag);
                break;
        }
    }

    /**
     * flag is the slider's fromUser argument, so programmatic setValue calls neither save nor
     * refresh anything here.
     */
    private void updateDefaultGrid(Slider bs, float f, boolean flag)
    {
        if (flag)
        {
            androidx.fragment.app.FragmentActivity host = owner.hostActivity;
            if (host != null)
            {
                TextView textView = (TextView) anchorView.findViewById(R.id.width_percent);
                // A value of 57.6 rounds to 58 and shows as "58%" in the default locale.
                String s = String.format(Locale.getDefault(), "%d%%", Math.round(f));
                textView.setText(s);
                for (androidx.fragment.app.Fragment fragment : host.getSupportFragmentManager().getFragments())
                {
                    // The save sits inside the loop, so it happens once for each
                    // LibraryFlexFragment found while listMode is 0, and not at all when there is
                    // none. With listMode 2 the fragments update but nothing is saved here.
                    if (fragment instanceof LibraryFlexFragment && owner.listMode == 0)
                    {
                        SharedPreferences.Editor editor = (SharedPreferences.Editor) owner.settings.editor;
                        editor.putInt("library_def_grid_display_size", Math.round(f));
                        editor.commit();
                        ((LibraryFlexFragment) fragment).setColumnCount(Math.round(f));
                    }
                    else if (fragment instanceof ComicCategoryExpandedFragment && owner.listMode == 2)
                    {
                        ((ComicCategoryExpandedFragment)fragment).updateColumnCount(Math.round(f));
                    }
                    else if (fragment instanceof ComicFolderFragment && owner.listMode == 2)
                    {
                        ((ComicFolderFragment)fragment).updateSpanCount(Math.round(f));
                    }
                }

            }
        }
    }

    /**
     * There is no fromUser check, so programmatic changes also save and refresh. Every
     * LibraryFlexFragment is updated whatever listMode is.
     */
    private void updateCategoryGrid(Slider bs, float f, boolean flag)
    {
        androidx.fragment.app.FragmentActivity host = owner.hostActivity;
        if (host != null)
        {
            TextView textView = (TextView) anchorView.findViewById(R.id.width_percent);
            String s = String.format(Locale.getDefault(), "%d%%", Math.round(f));
            textView.setText(s);

            for (androidx.fragment.app.Fragment fragment : host.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof LibraryFlexFragment) {
                    SharedPreferences.Editor editor = (SharedPreferences.Editor) owner.settings.editor;
                    // The saved value is read back from the slider, while the column count uses f.
                    editor.putInt("library_cat_grid_display_size", Math.round(bs.getValue()));
                    editor.commit();
                    ((LibraryFlexFragment) fragment).setColumnCount(Math.round(f));
                }
            }
        }
    }
}
