/*
 * Shows each color scheme the device supports as a horizontally scrolling row of items and tracks
 * which one is selected. Binding rebuilds the row. Each item is inflated under its scheme's dark
 * or light theme, following the app's dark-mode setting, and the selected item is marked. All
 * clicks go through one shared listener. The selection is persisted as the scheme's string key.
 * The scroll offset lives in a one-element array that the scroll listener and the restore task
 * share, and it is carried across instance-state saves.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;

import br.com.telbetix.kuro_reader_pro.open.R;

import listeners.TargetClickListener;

import androidx.appcompat.view.ContextThemeWrapper;

import androidx.preference.PreferenceViewHolder;

import java.lang.ref.WeakReference;

import app.prefs.AppSettings;

import theme.ColorScheme;

import widgets.ColorSchemeSavedState;
import widgets.ScrollPositionListener;
import widgets.ScrollToPositionTask;

public class PreferenceColorScheme extends Preference {
    public final ColorScheme[] schemes = ColorScheme.values();

    /**
     * One listener instance serves every item, and each item carries its ColorScheme as its view
     * tag.
     */
    public final TargetClickListener itemClickListener = new TargetClickListener(6, this);

    /**
     * A single-element array lets the scroll listener write the offset and later binds read it; -1
     * means no offset has been recorded yet.
     */
    public final int[] scrollPosition = new int[]{-1};
    public PreferenceColorScheme(Context context) {
        this(context, null);
    }

    public PreferenceColorScheme(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceColorScheme(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceColorScheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, R.style.Preference_ColorSchemeSelector);
    }

    public ColorScheme selectedScheme = ColorScheme.DEFAULT;

    /**
     * Kept so the next bind can detach it from the view tree observer before attaching a new one,
     * so listeners do not pile up across rebinds.
     */
    private ScrollPositionListener scrollListener;

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View holderView = holder.findViewById(R.id.horizontalLinearLayout);
        // If the bound layout lacks either view, binding stops after the base class and the row is
        // left as it was.
        if (!(holderView instanceof LinearLayout)) {
            return;
        }
        View holderScrollView = holder.findViewById(R.id.horizontalScrollView);
        if (!(holderScrollView instanceof HorizontalScrollView)) {
            return;
        }
        // On Android Q and later, layout is suppressed while children are removed and re-added,
        // and the suppression is released at the end of the method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ((HorizontalScrollView) holderScrollView).suppressLayout(true);
            ((LinearLayout) holderView).suppressLayout(true);
        }
        LinearLayout layout = (LinearLayout) holderView;
        layout.removeAllViews();
        Context themedContext = getContext();
        boolean isDarkMode = AppSettings.isDarkThemeActive(themedContext);
        for (final ColorScheme scheme : schemes) {
            // Schemes that need a newer SDK than the device has are left out of the row.
            if (Build.VERSION.SDK_INT < scheme.minSdk) {
                continue;
            }
            // Each item is inflated under its own scheme's theme, so its preview takes that
            // scheme's colors.
            Context applierContext = new ContextThemeWrapper(themedContext, isDarkMode ? scheme.darkTheme : scheme.lightTheme);
            View schemeItem = LayoutInflater.from(applierContext).inflate(R.layout.preference_color_scheme_item, layout, false);

            View checkbox = schemeItem.findViewById(R.id.checkbox);
            checkbox.setVisibility(scheme == selectedScheme ? View.VISIBLE : View.GONE);

            TextView nome = schemeItem.findViewById(R.id.theme_name);
            nome.setText(scheme.nameRes);

            schemeItem.setTag(scheme);
            schemeItem.setOnClickListener(itemClickListener);
            schemeItem.findViewById(R.id.pro_lock).setVisibility(View.GONE);
            layout.addView(schemeItem);
        }
        int lastPosition = scrollPosition[0];
        // The restore is posted so it runs after the new items are laid out; with the -1 default,
        // no scroll is attempted.
        if (lastPosition >= 0) {
            holderScrollView.post(new ScrollToPositionTask((HorizontalScrollView) holderScrollView, lastPosition, 0));
        }
        ViewTreeObserver observer = holderScrollView.getViewTreeObserver();
        if (observer != null) {
            if (scrollListener != null) {
                observer.removeOnScrollChangedListener(scrollListener);
            }
            scrollListener = new ScrollPositionListener(
                    new WeakReference<>((HorizontalScrollView) holderScrollView),
                    scrollPosition, 0);
            observer.addOnScrollChangedListener(scrollListener);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ((HorizontalScrollView) holderScrollView).suppressLayout(false);
            layout.suppressLayout(false);
        }
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        // A null default means no XML default was given, so the stored key is read instead, with
        // the string "default" as fallback.
        if (defaultValue == null) {
            defaultValue = getPersistedString("default");
        }
        // Strings are looked up by key, enum values are used as they are, and anything else
        // becomes DEFAULT.
        ColorScheme scheme =
                (defaultValue instanceof String) ? ColorScheme.fromKey((String) defaultValue)
                        : (defaultValue instanceof ColorScheme) ? (ColorScheme) defaultValue
                        : ColorScheme.DEFAULT;
        scheme = ColorScheme.fromKey(scheme.key);
        // When the resolved scheme equals the current selection, nothing is persisted and the view
        // is not refreshed; for example, resolving to DEFAULT on a fresh instance writes nothing.
        if (scheme == selectedScheme) {
            return;
        }
        //set value
        selectedScheme = scheme;
        //persist
        persistString(selectedScheme.key);
        //update the UI
        notifyChanged();
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        // The base class's state is discarded; only the scroll offset is saved.
        super.onSaveInstanceState();
        if (AbsSavedState.EMPTY_STATE == null) {
            return null;
        }
        return new ColorSchemeSavedState(this.scrollPosition[0]);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // State of another type goes to the base class unchanged; a restored offset takes effect
        // on the next bind.
        if (!(state instanceof ColorSchemeSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        ColorSchemeSavedState myState = (ColorSchemeSavedState) state;
        super.onRestoreInstanceState(myState.superState);
        this.scrollPosition[0] = myState.scrollPosition;
    }
}
