package app.prefs;

import android.content.SharedPreferences;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.google.android.material.slider.Slider;

import java.util.Locale;

import app.metadata.util.ConnectionType;
import app.reader.ui2.ColumnSizeModeListener;
import app.reader.ui2.ColumnSizeWatcher;
import app.reader.ui2.GridSizeSliderListener;
import app.reader.ui2.LibraryCustomizationDialog;
import app.reader.ui2.ListModeClickListener;
import app.reader.ui2.SliderPercentListener;
import app.selection.SelectionListener;
import app.text.MaxValueFilter;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.CheckableOutlineIcon;

/**
 * Kind 14: receives the "all books" page of LibraryCustomizationDialog once it is inflated, adds
 * it to the container and wires it like AppStateHolder wires the categories page, with the book
 * list settings (main_book_list_mode / _grid_type, use_relative_column_size,
 * library_def_grid_display_size, portrait_column_size, landscape_column_size).
 */
public final class InflateCallback implements AsyncLayoutInflater.OnInflateFinishedListener {
    public final int kind;
    public final LibraryCustomizationDialog dialog;
    public final FrameLayout container;
    public final boolean flag;

    public InflateCallback(int kind, LibraryCustomizationDialog dialog, FrameLayout container, boolean flag) {
        this.kind = kind;
        this.dialog = dialog;
        this.container = container;
        this.flag = flag;
    }

    @Override
    public void onInflateFinished(View view, int resid, ViewGroup parent) {
        LibraryCustomizationDialog dialog = this.dialog;
        dialog.previewView = view;
        container.addView(view);
        View root = view;
        AppSettings appSettings = dialog.settings;
        SharedPreferences sharedPreferences = (SharedPreferences) appSettings.preferences;

        // List modes (saved 0 grid, 1 expanded, 2 list; read back as 1 to 3) and the two grid
        // types all go to ListModeClickListener's book branch.
        int[] modeIds = {R.id.list_mode_grid, R.id.list_mode_grid_expanded, R.id.list_mode_list};
        for (int i = 0; i < 3; i++) {
            root.findViewById(modeIds[i]).setOnClickListener(new ListModeClickListener(dialog, 5));
        }
        root.findViewById(R.id.list_mode_grid_1).setOnClickListener(new ListModeClickListener(dialog, 5));
        root.findViewById(R.id.list_mode_grid_2).setOnClickListener(new ListModeClickListener(dialog, 5));
        int listMode = AppSettings.getMainBookListMode();
        root.findViewById(R.id.grid_options_layout).setVisibility(listMode == 1 ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.expanded_options_layout).setVisibility(listMode == 2 ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.list_options_layout).setVisibility(listMode == 3 ? View.VISIBLE : View.GONE);
        ((CheckableOutlineIcon) root.findViewById(modeIds[ConnectionType.indexOf(listMode)])).setChecked(true);
        int gridType = sharedPreferences.getInt("main_book_list_grid_type", 0);
        ((CheckableOutlineIcon) root.findViewById(gridType == 1 ? R.id.list_mode_grid_2 : R.id.list_mode_grid_1)).setChecked(true);
        root.findViewById(R.id.grid_solid_border).setVisibility(gridType == 1 ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.grid_solid_bg).setVisibility(gridType == 1 ? View.VISIBLE : View.GONE);
        dialog.updateBooksPreview();

        // Relative sizing enables the slider and locks both column fields; fixed sizing does the
        // reverse.
        RadioGroup radioGroup = (RadioGroup) root.findViewById(R.id.reading_size);
        Slider slider = (Slider) root.findViewById(R.id.relative_progress_bar);
        EditText portraitText = (EditText) root.findViewById(R.id.portrait_column);
        EditText landscapeText = (EditText) root.findViewById(R.id.landscape_column);
        boolean relative = appSettings.getBooleanPreference("use_relative_column_size", true);
        ((RadioButton) radioGroup.findViewById(relative ? R.id.radio_relative : R.id.radio_fixed)).setChecked(true);
        slider.setEnabled(relative);
        portraitText.setEnabled(!relative);
        landscapeText.setEnabled(!relative);
        radioGroup.setOnCheckedChangeListener(new ColumnSizeModeListener(dialog, slider, portraitText, landscapeText, 0));
        int displaySize = sharedPreferences.getInt("library_def_grid_display_size", 100);
        slider.setValue(displaySize);
        ((TextView) root.findViewById(R.id.width_percent)).setText(String.format(Locale.getDefault(), "%d%%", displaySize));
        slider.addOnChangeListener(new SliderPercentListener(dialog, root, 0));
        slider.setLabelFormatter(new SelectionListener(7));
        slider.addOnSliderTouchListener(new GridSizeSliderListener(dialog, root, 1));
        // The stored counts are set before the watchers are attached, so filling the fields saves
        // nothing. The defaults are 3 columns in portrait and 6 in landscape.
        portraitText.setText(String.valueOf(sharedPreferences.getInt("portrait_column_size", 3)));
        landscapeText.setText(String.valueOf(sharedPreferences.getInt("landscape_column_size", 6)));
        portraitText.setFilters(new InputFilter[]{new MaxValueFilter(25)});
        landscapeText.setFilters(new InputFilter[]{new MaxValueFilter(25)});
        portraitText.addTextChangedListener(new ColumnSizeWatcher(dialog, 2));
        landscapeText.addTextChangedListener(new ColumnSizeWatcher(dialog, 3));
    }
}
