package app.background;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.slider.LabelFormatter;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.preferences.PreferenceSeekbar;
import br.com.telbetix.leitor_manga.views.preferences.SimpleMenuPreference;
import br.com.telbetix.leitor_manga.views.widget.CheckableLinearLayout;

/**
 * Builds the settings pages in code (SettingsNavigationActivity): the category rows of the list
 * and the preferences of each page. A title or summary of 0 and a null or empty key are left
 * unset. Every preference is added to the given screen or category before it is returned, except
 * createListPreference, whose caller adds it.
 */
public final class PreferenceBuilder {
    private PreferenceBuilder() {
    }

    /** A category row with icon, title and summary, appended to the list. */
    public static CheckableLinearLayout createNavItem(ViewGroup list, int iconRes, int titleRes, String summary) {
        CheckableLinearLayout row = (CheckableLinearLayout) LayoutInflater.from(list.getContext()).inflate(R.layout.settings_nav_item, list, false);
        ((ImageView) row.findViewById(android.R.id.icon)).setImageResource(iconRes);
        ((TextView) row.findViewById(android.R.id.title)).setText(titleRes);
        ((TextView) row.findViewById(android.R.id.summary)).setText(summary);
        list.addView(row);
        return row;
    }

    /** The given strings joined by ", ", e.g. "Theme, Theme colors". */
    public static String buildSummary(Context context, int... stringRes) {
        StringBuilder sb = new StringBuilder();
        for (int res : stringRes) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(context.getString(res));
        }
        return sb.toString();
    }

    public static void setup(Preference preference, String key, int titleRes, int summaryRes) {
        if (key != null && !key.isEmpty()) preference.setKey(key);
        if (titleRes != 0) preference.setTitle(titleRes);
        if (summaryRes != 0) preference.setSummary(summaryRes);
        preference.setIconSpaceReserved(false);
        preference.setSingleLineTitle(false);
    }

    public static PreferenceCategory addCategory(Context context, PreferenceGroup screen, int titleRes) {
        PreferenceCategory category = new PreferenceCategory(context);
        setup(category, null, titleRes, 0);
        screen.addPreference(category);
        return category;
    }

    /** A plain row that only reacts to clicks (the caller sets its click listener). */
    public static Preference addScreenAction(Context context, PreferenceGroup screen, String key, int titleRes, int summaryRes) {
        Preference preference = new Preference(context);
        setup(preference, key, titleRes, summaryRes);
        preference.setPersistent(false);
        screen.addPreference(preference);
        return preference;
    }

    public static Preference addCategoryPreference(Context context, PreferenceGroup category, String key, int titleRes, int summaryRes) {
        return addScreenAction(context, category, key, titleRes, summaryRes);
    }

    public static SwitchPreferenceCompat addScreenSwitch(Context context, PreferenceGroup screen, String key, int titleRes, int summaryRes, boolean defaultValue) {
        SwitchPreferenceCompat preference = new SwitchPreferenceCompat(context);
        setup(preference, key, titleRes, summaryRes);
        preference.setDefaultValue(defaultValue);
        screen.addPreference(preference);
        return preference;
    }

    public static SwitchPreferenceCompat addCategorySwitch(Context context, PreferenceGroup category, String key, int titleRes, int summaryRes, boolean defaultValue) {
        return addScreenSwitch(context, category, key, titleRes, summaryRes, defaultValue);
    }

    /** A list shown as a dialog; not added anywhere. */
    public static ListPreference createListPreference(Context context, String key, int titleRes, int entriesRes, int valuesRes, String defaultValue) {
        ListPreference preference = new ListPreference(context);
        setup(preference, key, titleRes, 0);
        preference.setEntries(entriesRes);
        preference.setEntryValues(valuesRes);
        preference.setDialogTitle(titleRes);
        preference.setDefaultValue(defaultValue);
        return preference;
    }

    public static ListPreference addScreenList(Context context, PreferenceGroup screen, String key, int titleRes, int summaryRes, int entriesRes, int valuesRes) {
        ListPreference preference = new ListPreference(context);
        setup(preference, key, titleRes, summaryRes);
        preference.setEntries(entriesRes);
        preference.setEntryValues(valuesRes);
        preference.setDialogTitle(titleRes);
        screen.addPreference(preference);
        return preference;
    }

    /** A list shown as a popup menu anchored to its row. */
    public static SimpleMenuPreference addCategoryMenu(Context context, PreferenceGroup category, String key, int titleRes, int entriesRes, int valuesRes, String defaultValue) {
        SimpleMenuPreference preference = new SimpleMenuPreference(context);
        setup(preference, key, titleRes, 0);
        preference.setEntries(entriesRes);
        preference.setEntryValues(valuesRes);
        preference.setDefaultValue(defaultValue);
        category.addPreference(preference);
        return preference;
    }

    /** An int slider from min to max stored under key; formatter labels the value (may be null). */
    public static PreferenceSeekbar addCategorySlider(Context context, PreferenceGroup category, String key, int titleRes, int summaryRes, int max, int min, int defaultValue, LabelFormatter formatter) {
        PreferenceSeekbar preference = new PreferenceSeekbar(context, null);
        setup(preference, key, titleRes, summaryRes);
        preference.maxValue = max;
        preference.minValue = min;
        preference.defaultValue = defaultValue;
        preference.labelFormatter = formatter;
        category.addPreference(preference);
        return preference;
    }
}
