/*
 * Switch-style preference for the reader's mini status bar, keyed mini_status_enabled, together
 * with the dialog fragment that configures it. The preference sets its key, default and title,
 * sends clicks to PreferenceActionListener, and registers a change listener on the attached
 * SharedPreferences. MiniStatusBarFragment inflates a preview holding sample battery, clock,
 * chapter and page values. It reads each option from AppSettings' preferences into checkboxes,
 * sliders and radio groups and mirrors it on the preview. Listeners created with the fragment
 * handle later edits, and the master switch enables or disables the option views.
 */
package br.com.telbetix.leitor_manga.views.preferences;

import app.prefs.AppSettings;
import app.reader.PrefChangeListener;
import app.reader.ReaderUtils;

import app.ui2.BaseDialogFragment;

import actions.PreferenceActionListener;

import androidx.preference.PreferenceManager;

import listeners.ClickListener;
import listeners.RadioChangeListener;
import listeners.ToggleStateListener;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;

public class MiniStatusBarPreference extends SwitchAdvancedPreference {
    /**
     * Held in a final field so the listener registered in onAttachedToHierarchy stays strongly
     * reachable.
     */
    public final PrefChangeListener statusBarChangeListener;

    public MiniStatusBarPreference(Context context) {
        this(context, null);
    }

    public MiniStatusBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.preferenceStyle);
    }

    public MiniStatusBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, defStyleAttr);
    }

    public MiniStatusBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setKey("mini_status_enabled");
        setIconSpaceReserved(false);
        setDefaultValue(Boolean.FALSE);
        setTitle(R.string.set_reader_mini_status);
        setOnPreferenceClickListener(new PreferenceActionListener(context, 3));
        statusBarChangeListener = new PrefChangeListener(2, this);
    }

    @Override
    public final void onAttachedToHierarchy(PreferenceManager prefs) {
        super.onAttachedToHierarchy(prefs);

        SharedPreferences sharedPrefs = prefs.getSharedPreferences();
        if (sharedPrefs != null) {
            sharedPrefs.registerOnSharedPreferenceChangeListener(statusBarChangeListener);
        }
    }

    public static class MiniStatusBarFragment extends BaseDialogFragment {
        /**
         * Inflated dialog content; the option views and the preview are looked up from it.
         */
        public View rootView;

        public ImageView batteryIcon;
        public TextView batteryPercent;
        public TextView clockText;
        public TextView chapterNameText;
        public TextView pagesText;
        public TextView pagesPercentText;

        /**
         * Their checked state is read after the master-switch pass to decide whether each slider
         * may be enabled.
         */
        public CheckBox transparencyCheckBox;
        public CheckBox addPaddingCheckBox;

        public Slider transparencySlider;
        public Slider addPaddingSlider;

        /**
         * Created in onViewCreated; updatePagesText reads it, so that method must not run earlier.
         */
        public AppSettings settings;

        /**
         * A single instance is shared by all eight option checkboxes.
         */
        public final ShowItemListener showItemListener = new ShowItemListener(this);

        @Override
        public final boolean isFixedSize() {
            return true;
        }

        @Override
        public final void onCreateContent(LayoutInflater inflater, ViewGroup parent) {
            inflater.inflate(R.layout.fragment_mini_statusbar_setup, parent, true);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            rootView = view;
            settings = new AppSettings(getContext());

            View miniStatusBar = rootView.findViewById(R.id.mini_status_bar);
            batteryIcon = miniStatusBar.findViewById(R.id.battery_icon);
            batteryPercent = miniStatusBar.findViewById(R.id.battery_percent);
            // These are fixed preview samples; nothing here reads the real battery, time or page
            // numbers.
            batteryPercent.setText("100%");
            clockText = miniStatusBar.findViewById(R.id.clock_text);
            clockText.setText("12:00");
            chapterNameText = miniStatusBar.findViewById(R.id.chapter_name_mini);
            chapterNameText.setText(R.string.set_reader_mini_status_chapter);
            pagesText = miniStatusBar.findViewById(R.id.pages_text);
            pagesPercentText = miniStatusBar.findViewById(R.id.pages_percent);
            pagesPercentText.setText("25%");
            // Runs after both pagesText and settings are assigned, which updatePagesText needs.
            updatePagesText();

            addPaddingCheckBox = rootView.findViewById(R.id.add_padding);
            addPaddingSlider = rootView.findViewById(R.id.add_padding_seekbar);
            
            transparencyCheckBox = rootView.findViewById(R.id.transparency);
            transparencySlider = rootView.findViewById(R.id.transparency_seekbar);
            
            RadioGroup positionRadioGroup = view.findViewById(R.id.status_position);
            positionRadioGroup.setOnCheckedChangeListener(new RadioChangeListener(this, 0));

            // Stored spacing, falling back to the slider's layout value when the key is absent.
            addPaddingSlider.setValue(((SharedPreferences) settings.preferences).getInt("mini_status_enable_padding_seekbar_spacing", (int) addPaddingSlider.getValue()));
            addPaddingSlider.setLabelFormatter(new PixelLabelFormatter(this));
            addPaddingSlider.addOnChangeListener(new ActionRunnable(this, miniStatusBar));
            addPaddingSlider.addOnSliderTouchListener(new PaddingChangeListener(this));

            transparencySlider.setValue(((SharedPreferences) settings.preferences).getInt("mini_status_transparency_value", (int) transparencySlider.getValue()));
            transparencySlider.setLabelFormatter(new TapListener());

            // Resolved once and handed to the transparency change listener with the preview view.
            int backgroundColor = ReaderUtils.resolveThemeAttribute(getContext(), R.attr.window_background);

            transparencySlider.addOnChangeListener(new ActivityResultHandler(miniStatusBar, backgroundColor));
            transparencySlider.addOnSliderTouchListener(new TransparencyChangeListener(this));

            int currentPosition = ((SharedPreferences) settings.preferences).getInt("mini_status_position", 2);
            // Only a stored 1 selects top; 2 or any other value selects bottom.
            if(currentPosition == 1)
                positionRadioGroup.check(R.id.position_top);
            else //default or 2
                positionRadioGroup.check(R.id.position_bottom);

            RadioGroup fontSizeRadioGroup = view.findViewById(R.id.font_size);
            fontSizeRadioGroup.setOnCheckedChangeListener(new RadioChangeListener(this, 1));

            int currentSize = ((SharedPreferences) settings.preferences).getInt("mini_status_font_size", 11);
            // Sizes 11 to 15 check their button; any other stored value leaves the group unchecked
            // but is still applied as the text size below.
            switch(currentSize) {
                case 11:
                    fontSizeRadioGroup.check(R.id.font_size_11);
                    break;
                case 12:
                    fontSizeRadioGroup.check(R.id.font_size_12);
                    break;
                case 13:
                    fontSizeRadioGroup.check(R.id.font_size_13);
                    break;
                case 14:
                    fontSizeRadioGroup.check(R.id.font_size_14);
                    break;
                case 15:
                    fontSizeRadioGroup.check(R.id.font_size_15);
                    break;
            }
            // TextView.setTextSize with a bare number uses sp, so 11 means 11sp.
            batteryPercent.setTextSize(currentSize);
            clockText.setTextSize(currentSize);
            chapterNameText.setTextSize(currentSize);
            pagesText.setTextSize(currentSize);
            pagesPercentText.setTextSize(currentSize);

            int[] checkboxIds = { 
                    R.id.show_battery,
                    R.id.show_clock,
                    R.id.show_chapter,
                    R.id.show_current_page,
                    R.id.show_total_pages,
                    R.id.show_total_percent,
                    R.id.add_padding,
                    R.id.transparency
            };

            // Each checkbox gets the shared listener before its stored state is applied, so a
            // stored state that differs from the layout default fires showItemListener during
            // setup.
            for (int id : checkboxIds) {
                ((CheckBox)rootView.findViewById(id)).setOnCheckedChangeListener(showItemListener);

                boolean checked = true;

                if (id == R.id.show_battery) {
                    checked = settings.getBooleanPreference("mini_status_show_battery", true);
                    if(checked) {
                        batteryIcon.setVisibility(View.VISIBLE);
                        batteryPercent.setVisibility(View.VISIBLE);
                    }
                    else{
                        batteryIcon.setVisibility(View.GONE);
                        batteryPercent.setVisibility(View.GONE);
                    }
                } else if (id == R.id.show_clock) {
                    checked = settings.getBooleanPreference("mini_status_show_clock", true);
                    clockText.setVisibility(checked ? View.VISIBLE : View.GONE);
                } else if (id == R.id.show_chapter) {
                    checked = settings.getBooleanPreference("mini_status_show_chapter_name", true);
                    // INVISIBLE keeps the chapter slot's space, unlike the GONE used for the other
                    // items.
                    chapterNameText.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
                } else if (id == R.id.show_current_page) {
                    checked = settings.getBooleanPreference("mini_status_show_current_page", true);
                    updatePagesText();
                } else if (id == R.id.show_total_pages) {
                    checked = settings.getBooleanPreference("mini_status_show_total_pages", true);
                    updatePagesText();
                } else if (id == R.id.show_total_percent) {
                    checked = settings.getBooleanPreference("mini_status_show_pages_percent", true);
                    pagesPercentText.setVisibility(checked ? View.VISIBLE : View.GONE);
                } else if (id == R.id.add_padding) {
                    checked = settings.getBooleanPreference("mini_status_enable_padding_seekbar", false);
                    addPaddingSlider.setEnabled(checked);

                    // When checked, the slider value converted by Utils.dpToPixelsFor becomes left
                    // and right padding on the preview; unchecked sets it to 0.
                    int px = checked ? Utils.dpToPixelsFor(getContext(), (int)addPaddingSlider.getValue()) : 0;
                    rootView.findViewById(R.id.mini_status_bar).setPadding(px, 0, px, 0);
                } else if (id == R.id.transparency) {
                    checked = settings.getBooleanPreference("mini_status_enable_transparency", false);
                    transparencySlider.setEnabled(checked);

                    // Unchecked is treated as 100, which paints the plain theme background. A
                    // checked slider at exactly 100 does the same; any other value goes through
                    // colorWithTransparency, whose string result Color.parseColor turns back into
                    // a colour.
                    float transparency = checked ? transparencySlider.getValue() : 100.0F;
                    int backgroundColorTr = ReaderUtils.resolveThemeAttribute(getContext(), R.attr.window_background);

                    if(transparency == 100)
                        rootView.findViewById(R.id.mini_status_bar).setBackgroundColor(backgroundColorTr);
                    else
                        rootView.findViewById(R.id.mini_status_bar).setBackgroundColor(Color.parseColor(ReaderUtils.colorWithTransparency(backgroundColorTr, (int)transparency)));
                }

                ((CheckBox)rootView.findViewById(id)).setChecked(checked);
            }

            MaterialSwitch enableButton = rootView.findViewById(R.id.enable_button);

            LinearLayout ll = view.findViewById(R.id.label_for_switch);
            ll.setOnClickListener(new ClickListener(enableButton, 1));

            int[] views = {
                    R.id.show_battery,
                    R.id.show_clock,
                    R.id.show_chapter,
                    R.id.show_current_page,
                    R.id.show_total_pages,
                    R.id.show_total_percent,
                    R.id.transparency,
                    R.id.transparency_seekbar,
                    R.id.position_top,
                    R.id.position_bottom,
                    R.id.font_size_11,
                    R.id.font_size_12,
                    R.id.font_size_13,
                    R.id.font_size_14,
                    R.id.font_size_15,
                    R.id.add_padding,
                    R.id.add_padding_seekbar,
            };

            // Attached before setChecked, so restoring a stored true onto a switch whose layout
            // state is unchecked also fires ToggleStateListener.
            enableButton.setOnCheckedChangeListener(new ToggleStateListener(this, 0, views));
            boolean isEnabled = settings.getBooleanPreference("mini_status_enabled", false);
            enableButton.setChecked(isEnabled);
            // Every listed view, both sliders included, follows the master switch for its enabled
            // and clickable state.
            for(int i : views) {
                rootView.findViewById(i).setEnabled(isEnabled);
                rootView.findViewById(i).setClickable(isEnabled);
            }

            // Reapplies the per-checkbox rule, because the loop above enables both sliders
            // whenever the master switch is on; e.g. with the master on and transparency
            // unchecked, the transparency slider ends up disabled.
            addPaddingSlider.setEnabled(isEnabled && addPaddingCheckBox.isChecked());
            transparencySlider.setEnabled(isEnabled && transparencyCheckBox.isChecked());
        }
        
        /**
         * Reads both flags from preferences on each call. Both on show 50/200, only one shows 50
         * or 200, and neither hides the view and leaves its previous text.
         */
        public final void updatePagesText() {
            boolean currentPage = settings.getBooleanPreference("mini_status_show_current_page", true);
            boolean totalPages = settings.getBooleanPreference("mini_status_show_total_pages", true);

            pagesText.setVisibility((currentPage || totalPages) ? View.VISIBLE : View.GONE);

            if (currentPage && totalPages) {
                pagesText.setText("50/200");
            } 
            else if (currentPage) {
                pagesText.setText("50");
            }
            else if (totalPages) {
                pagesText.setText("200");
            }
        }
    }
}
