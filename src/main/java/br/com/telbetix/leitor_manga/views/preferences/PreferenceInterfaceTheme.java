/*
 * Shows each interface theme the device supports as a horizontally scrolling row of items, each
 * with an icon, a title and a check mark on the selected one. Binding rebuilds the row and routes
 * every item's click through one shared listener, with each item's theme held as its tag. The
 * selection is persisted as the theme's integer value. The scroll offset sits in a one-element
 * array that the scroll listener and the restore task share, and it survives instance-state saves.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;

import br.com.telbetix.kuro_reader_pro.open.R;

import listeners.TargetClickListener;

import androidx.preference.PreferenceViewHolder;

import java.lang.ref.WeakReference;

import theme.InterfaceTheme;

import widgets.InterfaceThemeSavedState;
import widgets.ScrollPositionListener;
import widgets.ScrollToPositionTask;

public class PreferenceInterfaceTheme extends Preference {
    public final InterfaceTheme[] themes = InterfaceTheme.values();

    /**
     * A single instance is attached to every item, and the item's tag tells it which theme was
     * tapped.
     */
    public final TargetClickListener itemClickListener = new TargetClickListener(7, this);

    /**
     * Written by the scroll listener and read on bind; -1 means there is no offset to restore.
     */
    public final int[] scrollPosition = new int[]{-1};

    /**
     * Kept so a rebind can remove it from the observer before adding the replacement, which keeps
     * one listener per bind.
     */
    private ScrollPositionListener scrollListener;

    public PreferenceInterfaceTheme(Context context) {
        this(context, null);
    }

    public PreferenceInterfaceTheme(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceInterfaceTheme(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceInterfaceTheme(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, R.style.Preference_ColorSchemeSelector);
    }

    public InterfaceTheme selectedTheme = InterfaceTheme.LIGHT;

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View holderView = holder.findViewById(R.id.horizontalLinearLayout);
        if (!(holderView instanceof LinearLayout)) {
            return;
        }
        View holderScrollView = holder.findViewById(R.id.horizontalScrollView);
        if (!(holderScrollView instanceof HorizontalScrollView)) {
            return;
        }
        // On Q and later, layout is held off while the children are rebuilt and released once
        // binding finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ((HorizontalScrollView) holderScrollView).suppressLayout(true);
            ((LinearLayout) holderView).suppressLayout(true);
        }
        LinearLayout layout = (LinearLayout) holderView;
        layout.removeAllViews();
        for (final InterfaceTheme theme : themes) {
            // Themes that require a newer SDK than the device has are not shown.
            if (Build.VERSION.SDK_INT < theme.minSdk) {
                continue;
            }
            // Items are inflated with the preference's own context, so they share one theme and
            // differ only by icon and title.
            View schemeItem = LayoutInflater.from(getContext()).inflate(R.layout.preference_theme_item, layout, false);

            View checkbox = schemeItem.findViewById(R.id.checkbox);
            checkbox.setVisibility(theme == selectedTheme ? View.VISIBLE : View.GONE);

            ImageView icon = schemeItem.findViewById(R.id.icon);
            icon.setImageResource(theme.iconRes);

            TextView nome = schemeItem.findViewById(R.id.theme_name);
            nome.setText(theme.titleRes);

            schemeItem.setTag(theme);
            schemeItem.setOnClickListener(itemClickListener);
            layout.addView(schemeItem);
        }
        int lastPosition = scrollPosition[0];
        if (lastPosition >= 0) {
            // The restore is posted to run after the new items are laid out; this row passes 1 to
            // both the task and the scroll listener below.
            holderScrollView.post(new ScrollToPositionTask((HorizontalScrollView) holderScrollView, lastPosition, 1));
        }
        ViewTreeObserver observer = holderScrollView.getViewTreeObserver();
        if (observer != null) {
            if (scrollListener != null) {
                observer.removeOnScrollChangedListener(scrollListener);
            }
            scrollListener = new ScrollPositionListener(
                    new WeakReference<>((HorizontalScrollView) holderScrollView),
                    scrollPosition, 1);
            observer.addOnScrollChangedListener(scrollListener);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ((HorizontalScrollView) holderScrollView).suppressLayout(false);
            layout.suppressLayout(false);
        }
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // A missing XML default reads as 0.
        return a.getInt(index, 0);
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        if (defaultValue == null) {
            // Reading the stored int can throw, for example when another type is stored under the
            // key; the exception is swallowed, defaultValue stays null, and LIGHT results.
            try {
                defaultValue = getPersistedInt(1);
            } catch (Exception ex) {}
        }
        // Integers go through fromValue, enum values pass through, and anything else becomes
        // LIGHT.
        InterfaceTheme ptheme =
                (defaultValue instanceof Integer) ? InterfaceTheme.fromValue((int) defaultValue)
                        : (defaultValue instanceof InterfaceTheme) ? (InterfaceTheme) defaultValue
                        : InterfaceTheme.LIGHT;
        ptheme = InterfaceTheme.fromValue(ptheme.value);
        // When the resolved theme already equals selectedTheme, nothing is persisted or redrawn.
        if (ptheme == selectedTheme) {
            return;
        }
        //set value
        selectedTheme = ptheme;
        //persist
        persistInt(selectedTheme.value);
        //update the UI
        notifyChanged();
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        // The base class's state is dropped, and only the scroll offset is saved.
        super.onSaveInstanceState();
        if (AbsSavedState.EMPTY_STATE == null) {
            return null;
        }
        return new InterfaceThemeSavedState(this.scrollPosition[0]);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Foreign state goes straight to the base class; a restored offset is applied on the next
        // bind.
        if (!(state instanceof InterfaceThemeSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        InterfaceThemeSavedState myState = (InterfaceThemeSavedState) state;
        super.onRestoreInstanceState(myState.superState);
        this.scrollPosition[0] = myState.scrollPosition;
    }
}
