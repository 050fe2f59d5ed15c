/*
 * Shows a full-screen dialog where the reader or control preferences can be changed while a book
 * is open. The matching PreferenceFragmentCompat is hosted in a child container chosen by
 * selectedTab. onViewCreated wires the close and tab buttons, and setupTabs swaps the child
 * fragment and hides the button of the tab already shown. On detach, onDetach compares the
 * snapshot in settings with the stored preferences and pushes only the changed groups back into
 * the reader. settings must therefore be set before the dialog detaches for any change to reach
 * the reader.
 */
package app.reader.ui2;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;

import app.prefs.AppSettings;
import app.reader.InterpolatorFactory;
import app.reader.ReaderUtils;
import app.ui4.BookSelection;
import androidx.preference.PreferenceFragmentCompat;
import app.reader.toolbar.ReaderSettingsSnapshot;
import transform.TransformerType;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import br.com.telbetix.leitor_manga.utils.Utils;
import androidx.viewpager2.widget.ViewPager2;
import br.com.telbetix.leitor_manga.views.widget.MiniStatusBarView;
import br.com.telbetix.leitor_manga.views.widget.PredictiveFrameLayout;

import com.google.android.material.button.MaterialButton;

public class QuickReaderSettingsFragment extends DialogFragment {

    /**
     * Holds the values from before the dialog opened. Each comparison in onDetach() checks it against the
     * stored preference. If it is null, nothing is re-applied.
     */
    public ReaderSettingsSnapshot settings;
    /**
     * 0 shows the reader settings tab and 1 the control settings tab; setupTabs shows no child
     * fragment for any other value.
     */
    public int selectedTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_reader_settings, container, false);
    }

    // Re-applies to the open reader every setting that changed while this dialog was shown.
    @Override
    public final void onDetach() {
        var snapshot = settings;
        if (snapshot != null) {
            // Only an open NewReaderFragment is updated. With any other owner, the changes stay
            // stored but are not re-applied here.
            var owner = snapshot.host.host;
            if (owner instanceof NewReaderFragment) {
                var reader = (NewReaderFragment) owner;
                // The reader, window, status bar and overscroll settings are re-applied every
                // time, without comparing against the snapshot.
                reader.applyReaderPreferences();
                reader.applyWindowPreferences();
                MiniStatusBarView statusBar = reader.miniStatusBar;
                statusBar.loadPreferences();
                statusBar.applyLayout();
                reader.overscrollGesture = KuroReaderApp.getInstance().prefs.getBooleanPreference("swipe_overscroll_gesture", true);
                AppSettings prefs = snapshot.prefs;
                var preferences = (SharedPreferences) prefs.preferences;
                // The stored transition is a string index, default "1", into
                // TransformerType.values(). When it differs from the snapshot, the new transformer
                // is installed and the adapter is set again. currentPage is 1-based, so page 5 is
                // restored as pager item 4, without animation.
                if (!snapshot.pageTransition.equals(preferences.getString("page_sliding_transition", "1"))) {
                    ViewPager2 viewPager = reader.comicPager;
                    // Skipped while the pager or its adapter has not been built.
                    if (viewPager != null && reader.pageAdapter != null) {
                        viewPager.setPageTransformer(TransformerType.getTransformer(TransformerType.values()[Integer.parseInt(((SharedPreferences) reader.settings.preferences)
                                .getString("page_sliding_transition", "1"))], reader.comicPager));
                        reader.comicPager.setAdapter(reader.pageAdapter);
                        reader.comicPager.setCurrentItem(reader.currentPage - 1, false);
                    }
                }
                if (snapshot.blackBackground != prefs.getBooleanPreference("black_background", false)) {
                    // Black when the option is on, transparent otherwise.
                    reader.rootView.setBackgroundColor(reader.settings.getBooleanPreference("black_background", false) ? android.graphics.Color.BLACK : android.graphics.Color.TRANSPARENT);
                }
                if (snapshot.webtoonSpacing != prefs.getBooleanPreference("webtoon_spacing", false)) {
                    reader.applyWebtoonSpacing();
                }
                // A change to any of these seven display options goes through the reader's
                // onConfigurationChanged, with the current, unchanged configuration.
                if (snapshot.systemDisplayOption != AppSettings.isClassicReader() || snapshot.readerDisplayOption != prefs.is32BitsEnabled()
                        || snapshot.antialias != preferences.getBoolean("antialiase", true) || snapshot.imageDisplayOption != prefs.isDoublePageLandscape()
                        || snapshot.dynamicBackground != preferences.getBoolean("dynamic_background", true) || snapshot.pageDisplayOption != prefs.isAutoCropEnabled()
                        || snapshot.imageFilteringAa != prefs.getBooleanPreference("image_filtering_aa", true)) {
                    reader.onConfigurationChanged(reader.getResources().getConfiguration());
                }
                // The control bar geometry and the four visibility values are compared using
                // defaults taken from the snapshot. A change to any of them rebuilds the bar first
                // and then applies visibility, so visibility is set on the rebuilt bar.
                if (snapshot.controlBarPosition != preferences.getInt("reader_controlbar_position", 0)
                        || snapshot.controlBarWidth != preferences.getInt("reader_controlbar_width", snapshot.defaultControlBarWidth)
                        || snapshot.controlBarRound != preferences.getInt("reader_controlbar_round", snapshot.defaultControlBarSpacing)
                        || snapshot.controlBarPaddingVertical != preferences.getInt("reader_controlbar_padding_vertical", snapshot.defaultControlBarPaddingVertical)
                        || snapshot.controlBarPaddingHorizontal != preferences.getInt("reader_controlbar_padding_horizontal", snapshot.defaultControlBarSpacing)
                        || snapshot.controlBarMargin != preferences.getInt("reader_controlbar_margin", snapshot.defaultControlBarSpacing)
                        || snapshot.pluginBarVisibility != preferences.getInt("reader_visibility_plugin_bar", 1)
                        || snapshot.selectionSliderVisibility != preferences.getInt("reader_visibility_selection_slider", 1)
                        || snapshot.navBarVisibility != preferences.getInt("reader_visibility_nav_bar", 1)
                        || snapshot.scrollPreviewVisibility != preferences.getInt("reader_visibility_scroll_preview", 1)) {
                    reader.rebuildControlBar();
                    reader.applyControlBarVisibility();
                }
            }
        }
        super.onDetach();
    }

    @Override
    public final void onStart() {
        super.onStart();
        var dialog = getDialog();
        // The app's status bar visibility preference is applied to this dialog as well.
        if(dialog != null) KuroReaderApp.getInstance().prefs.applyStatusBarVisibility(dialog);
        // The size is set in onStart, once the dialog's window exists, so the dialog fills the
        // screen in both dimensions.
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            if (window != null) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((PredictiveFrameLayout) view).setDismissListener(new BookSelection(12, this));
        // The root view must be a PredictiveFrameLayout: dismissal goes through BookSelection code
        // 12, and system insets are applied to the root's first child.
        ReaderUtils.applyInsets(((PredictiveFrameLayout) view).getChildAt(0), null, InterpolatorFactory.create(), true);

        // The close button uses SettingsMenuClickListener code 0 and the all-settings button code
        // 1.
        view.findViewById(R.id.close_btn).setOnClickListener(new SettingsMenuClickListener(this, 0));
        ((MaterialButton) view.findViewById(R.id.btn_all_settings)).setOnClickListener(new SettingsMenuClickListener(this, 1));

        setupTabs(view);
        var bottomLayout = view.findViewById(R.id.bottom_layout);
        // The bottom bar is 80 dp tall with gesture navigation and 70 dp otherwise, converted to
        // pixels for this activity.
        int heightPx = Utils.dpToPixelsFor(getActivity(), Utils.isGestureNavigation(getActivity()) ? 80 : 70);
        if(bottomLayout != null) bottomLayout.getLayoutParams().height = heightPx;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        var dialog = super.onCreateDialog(savedInstanceState);
        var window = dialog.getWindow();
        if(window != null) {
            // The dialog draws behind translucent, transparent system bars and does not dim the
            // reader below it. On Android 10 and later, WindowApi29 also configures the navigation
            // bar.
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
            window.setNavigationBarColor(android.graphics.Color.TRANSPARENT);
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(R.style.InfoPopup_Animation);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) compat.WindowApi29.configureNavigationBar(window);
        }
        return dialog;
    }

    public final void setupTabs(View view) {
        var tabTitle = (TextView) view.findViewById(R.id.option_title);
        PreferenceFragmentCompat fragment = null;
        // Only tabs 0 and 1 set a title and a fragment; any other value leaves the title and the
        // container as they were.
        if (selectedTab == 0) {
            tabTitle.setText(R.string.settings_reader);
            fragment = new SettingsNavigationActivity.ReaderSettingsFragment();
        } else if (selectedTab == 1) {
            tabTitle.setText(R.string.settings_control);
            fragment = new SettingsNavigationActivity.ControlSettingsFragment();
        }

        if (fragment != null) {
            view.findViewById(R.id.fragment_container).setClipToOutline(true);
            var fm = getChildFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            // replace swaps the shown preference fragment, and each switch adds an entry to the
            // child back stack.
            transaction.replace(R.id.fragment_container, fragment, null);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        var btn_reader = (MaterialButton) view.findViewById(R.id.btn_settings_reader);
        // The button for the tab already shown is hidden, leaving only the button that switches
        // away. Both buttons get a FolderModeClickListener with the root view and their tab index.
        btn_reader.setVisibility(selectedTab == 0 ? View.GONE : View.VISIBLE);
        btn_reader.setOnClickListener(new FolderModeClickListener(this, view, 0));

        var btn_control = (MaterialButton) view.findViewById(R.id.btn_settings_control);
        btn_control.setVisibility(selectedTab == 1 ? View.GONE : View.VISIBLE);
        btn_control.setOnClickListener(new FolderModeClickListener(this, view, 1));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Status bar visibility is applied again after each configuration change.
        KuroReaderApp.getInstance().prefs.applyFragmentStatusBarVisibility(this);
    }
}
