/*
 * A preference row with a title, a summary, an optional icon and a switch whose boolean is kept in
 * the default shared preferences under switchKey. The constructor reads the icon, key, enabled
 * flag, default, single-line and icon-space settings by index from StyleableIds.textAttrs, then
 * loads the stored boolean. Binding wires the switch to SwitchCheckListener and its frame to
 * ActionClickListener, then fills the title, summary and icon views itself. Because getKey reports
 * switchKey, the key from the attributes counts even before any setKey call.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import app.reader.ActionClickListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.Preference;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.materialswitch.MaterialSwitch;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import widgets.SwitchCheckListener;

import androidx.appcompat.content.res.AppCompatResources;
import app.ui4.StyleableIds;

public class SwitchAdvancedPreference extends Preference {
    public final Context context;
    public final boolean enabledFlag;
    public final int iconResId;
    public final boolean iconSpaceReserved;
    public String switchKey;
    public boolean defaultValue = false;
    public boolean singleLine;
    /**
     * The stored switch state; the widget is brought in line with it on bind or through
     * setCheckedState.
     */
    public boolean checked;
    public MaterialSwitch switchWidget;

    public SwitchAdvancedPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.preferenceStyle, 0);
    }

    public SwitchAdvancedPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.textAttrs,
                defStyleAttr, defStyleRes);

        this.context = context;
        this.iconResId = ta.getResourceId(0, 0);

        this.switchKey = ta.getString(3);

        ta.getText(2);

        ta.getText(4);

        // enabled
        this.enabledFlag = ta.getBoolean(1, true);

        // default value
        if (ta.hasValue(5)) {
            this.defaultValue = ta.getBoolean(5, false);
        }
        if (ta.hasValue(6)) {
            this.singleLine = ta.getBoolean(6, true);
        }

        this.iconSpaceReserved = ta.getBoolean(7, false);
        ta.recycle();
        setLayoutResource(R.layout.preference_advanced_switch);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // No switchWidget exists yet at this point, so this call only sets checked.
        if (this.switchKey != null) {
            boolean storedValue = sharedPreferences.getBoolean(this.switchKey, this.defaultValue);
            setCheckedState(storedValue);
        }
    }

    @Override
    public void setKey(String key) {
        super.setKey(key);
        this.switchKey = key;
        // Reloads checked from storage for the new key, without touching a bound widget.
        checked = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(key, defaultValue);
    }

    /**
     * Does nothing when the value is unchanged. Otherwise, if a bound widget is out of step,
     * performClick toggles it, which also runs the check listener attached in onBindViewHolder.
     */
    public final void setCheckedState(boolean value) {
        if (this.checked != value) {
            this.checked = value;
            if (this.switchWidget != null && this.switchWidget.isChecked() != this.checked) {
                this.switchWidget.performClick();
            }
        }
    }

    @Override
    public final String getKey() {
        return this.switchKey;
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        this.switchWidget =  (MaterialSwitch)holder.findViewById(R.id.switchWidget);
        // Any earlier check listener is cleared and the state is set before the check listener
        // is attached, so binding does not fire it.
        switchWidget.setOnCheckedChangeListener(null);
        switchWidget.setChecked(this.checked);
        switchWidget.setEnabled(enabledFlag);
        // Taps on the widget frame go to ActionClickListener along with this preference.
        LinearLayout widgetFrame = (LinearLayout) holder.findViewById(R.id.widget_frame);
        widgetFrame.setOnClickListener(new ActionClickListener(13, this));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        switchWidget.setOnCheckedChangeListener(new SwitchCheckListener(this, 2, sharedPreferences)
        );

        View itemView = holder.itemView;
        TextView summaryView = (TextView) holder.findViewById(android.R.id.summary);
        // The summary color is captured only when a summary is shown, because the title may borrow
        // it below.
        Integer summaryViewTextColor = null;
        if (summaryView != null) {
            CharSequence summary = getSummary();
            if (!TextUtils.isEmpty(summary)) {
                summaryView.setText(summary);
                summaryView.setVisibility(View.VISIBLE);
                summaryViewTextColor = summaryView.getCurrentTextColor();
            } else {
                summaryView.setVisibility(View.GONE);
            }
        }

        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        if (titleView != null) {
            CharSequence title = getTitle();
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                // singleLine is applied only when true; when false, the title keeps whatever the
                // layout sets.
                if (singleLine) {
                    titleView.setSingleLine(singleLine);
                }
                // When the row is enabled but not selectable, the title takes the summary's color,
                // or keeps its own if no summary is shown.
                if (!isSelectable() && isEnabled()) {
                    if (summaryViewTextColor != null) {
                        titleView.setTextColor(summaryViewTextColor);
                    }
                }
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        ImageView iconView = (ImageView) holder.findViewById(android.R.id.icon);
        Drawable icon = null;
        if (iconView != null) {
            // With no icon resource, or one that fails to load, the icon is hidden: INVISIBLE
            // keeps its space when iconSpaceReserved is set, and GONE removes it.
            if (iconResId != 0) {
                icon = AppCompatResources.getDrawable(context, iconResId);
                if (icon != null) {
                    iconView.setImageDrawable(icon);
                }
            }
            if (icon != null) {
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(iconSpaceReserved ? View.INVISIBLE : View.GONE);
            }
        }

        // The icon frame follows the same rule, so the reserved space matches the icon.
        View imageFrame = holder.findViewById(R.id.icon_frame);
        if (imageFrame != null) {
            if (icon != null) {
                imageFrame.setVisibility(View.VISIBLE);
            } else {
                imageFrame.setVisibility(iconSpaceReserved ? View.INVISIBLE : View.GONE);
            }
        }
        // The row takes focus and clicks only when it is selectable.
        itemView.setFocusable(isSelectable());
        itemView.setClickable(isSelectable());
    }
}
