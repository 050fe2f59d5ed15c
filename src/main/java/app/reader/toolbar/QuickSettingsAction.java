/*
 * Opens the quick reader settings dialog, filled with a snapshot of the current reader
 * preferences. onButtonClick reads each setting from the app settings or from its raw
 * SharedPreferences, each with a fallback default. It bundles them into a ReaderSettingsSnapshot
 * together with this controller and shows the dialog through the host's parent fragment manager.
 */
package app.reader.toolbar;

import androidx.fragment.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.prefs.AppSettings;
import app.toolbar.ButtonConfig;
import app.toolbar.ToolbarButtonController;
import app.reader.ui2.QuickReaderSettingsFragment;

public class QuickSettingsAction extends ToolbarButtonController {

    public QuickSettingsAction(Context context, Boolean flag) {
        super(context, flag);
    }

    @Override
    public final ButtonConfig getConfig() {
        ButtonConfig config = new ButtonConfig();
        config.tag = 307;
        config.group = 3;
        config.iconRes = R.drawable.ic_settings_new;
        config.tooltipRes = R.string.viewer_setup;
        // Long press is switched on for this button, which none of the other reader buttons here
        // do.
        config.longPressEnabled = true;
        config.shortcut = "Ctrl + O";
        config.viewId = R.id.plg_btn_settings;
        return config;
    }

    @Override
    public final void onButtonClick(View v) {
        // Both the host and its activity must be present, since the dialog is shown through the
        // host's fragment manager.
        if(host == null || host.getActivity() == null)
            return;
        QuickReaderSettingsFragment dialog = new QuickReaderSettingsFragment();
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
        // The first tab is requested on every opening.
        dialog.selectedTab = 0;
        AppSettings sets = KuroReaderApp.getInstance().prefs;
        // load default fragment data
        boolean is32Bit = sets.is32BitsEnabled();
        // Some keys are read straight from the SharedPreferences with their own defaults; for
        // example antialias and dynamic background default to true and the page transition to "1".
        SharedPreferences preferences = (SharedPreferences) sets.preferences;
        boolean antialias = preferences.getBoolean("antialiase", true);
        boolean isAltReader = AppSettings.isClassicReader();
        boolean doublePaged = sets.isDoublePageLandscape();
        boolean isDynamicBackground = preferences.getBoolean("dynamic_background", true);
        boolean isAutoCrop = sets.isAutoCropEnabled();
        boolean imageFilteringAA = sets.getBooleanPreference("image_filtering_aa", true);
        boolean webtoonSpacingEnabled = sets.getBooleanPreference("webtoon_spacing", false);
        boolean blackBackgroundEnabled = sets.getBooleanPreference("black_background", false);
        String pageTransitionStyle = preferences.getString("page_sliding_transition", "1");
        // Pixel defaults come from density-independent sizes, and the bar width default is capped
        // at 2000; if 300dp came to 2400 pixels, the default would be 2000.
        int defaultControlBarSize = Math.min(2000, Utils.dpToPixels(300));
        int defaultControlBarSpacing = Utils.dpToPixels(20);
        int defaultControlBarInnerSpacing = Utils.dpToPixels(10);
        // Each stored control-bar value falls back to its computed default, and the visibility
        // flags fall back to 1 when never saved.
        int controlbarPosition = preferences.getInt("reader_controlbar_position", 0);
        int controlbarWidth = preferences.getInt("reader_controlbar_width", defaultControlBarSize);
        int controlbarCornerRadius = preferences.getInt("reader_controlbar_round", defaultControlBarSpacing);
        int controlbarPaddingV = preferences.getInt("reader_controlbar_padding_vertical", defaultControlBarInnerSpacing);
        int controlbarPaddingH = preferences.getInt("reader_controlbar_padding_horizontal", defaultControlBarSpacing);
        int controlbarMargin = preferences.getInt("reader_controlbar_margin", defaultControlBarSpacing);
        int pagerPluginStatusBarVisibility = preferences.getInt("reader_visibility_plugin_bar", 1);
        int pagerPluginSelectionSliderVisibility = preferences.getInt("reader_visibility_selection_slider", 1);
        int pagerNavBarVisibility = preferences.getInt("reader_visibility_nav_bar", 1);
        int pagerScrollPreviewView = preferences.getInt("reader_visibility_scroll_preview", 1);
        // set the default fragment
        dialog.settings = new ReaderSettingsSnapshot(this, pageTransitionStyle, sets, blackBackgroundEnabled, webtoonSpacingEnabled,
                isAltReader, is32Bit, antialias, doublePaged, isDynamicBackground, isAutoCrop, imageFilteringAA,
                controlbarPosition, controlbarWidth, defaultControlBarSize, controlbarCornerRadius, defaultControlBarSpacing,
                controlbarPaddingV, defaultControlBarInnerSpacing, controlbarPaddingH, controlbarMargin, pagerPluginStatusBarVisibility,
                pagerPluginSelectionSliderVisibility, pagerNavBarVisibility, pagerScrollPreviewView);
        // show the dialog
        dialog.show(host.getParentFragmentManager(), "ReaderQuickSettingsFragment");
    }

    @Override
    public final boolean isEnabled() {
        Intent intent = new Intent(resolveContext(), SettingsNavigationActivity.class);
        resolveContext().startActivity(intent);
        return true;
    }
}
