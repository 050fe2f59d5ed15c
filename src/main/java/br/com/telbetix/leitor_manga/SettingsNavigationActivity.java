/*
 * Builds the app's two-pane settings screen: a category list and a detail page, shown side by side
 * on large screens and one at a time on small ones. The activity adds MainFragment to the list
 * container. Tapping a category row goes through MainFragment.openDetail into showDetailFragment,
 * which swaps a PreferenceFragmentCompat (or AboutFragment) into fragment_details and records the
 * page's title and icon in currentTitle and currentIcon. Those two fields, plus whether the list
 * is hidden, are written to the saved-state bundle and read back in onCreate. Each detail fragment
 * builds its preference tree in code through PreferenceBuilder helpers.
 */
package br.com.telbetix.leitor_manga;

import app.util.ConnectionFactory;
import app.background.ActionHandler;
import app.background.PreferenceBuilder;
import app.background.ToggleHandler;
import app.codec.ListSummaryProvider;
import app.prefs.AppSettings;
import app.reader.ActionClickListener;
import app.reader.InterpolatorFactory;
import app.reader.PrefChangeListener;
import app.reader.ReaderUtils;
import app.reader.TaggedCallback;
import app.ui2.BaseActivity;
import app.ui4.ActionLongClickListener;
import app.ui4.CacheSettingsClickListener;
import app.ui4.DelayedViewHider;
import app.ui4.FileSettingsPrefListener;
import app.ui4.LogShareClickListener;
import app.ui4.PreferenceNavListener;
import app.ui4.SettingsActionListener;
import app.ui4.SettingsCategoryClickListener;
import app.ui4.SettingsClickListener2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import app.callbacks.BackPressHandler;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CB7File;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBRFile;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBTFile;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBZFile;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.utils.preference.ProStatusPreference;
import br.com.telbetix.leitor_manga.views.preferences.ComicBlacklistPreference;
import br.com.telbetix.leitor_manga.views.preferences.FullscreenPreference;
import br.com.telbetix.leitor_manga.views.preferences.LibraryFolderPreference;
import br.com.telbetix.leitor_manga.views.preferences.MiniStatusBarPreference;
import br.com.telbetix.leitor_manga.views.preferences.PreferenceColorScheme;
import br.com.telbetix.leitor_manga.views.preferences.PreferenceInterfaceTheme;
import br.com.telbetix.leitor_manga.views.preferences.PreferenceRangeSwitch;
import br.com.telbetix.leitor_manga.views.preferences.SimpleMenuPreference;
import br.com.telbetix.leitor_manga.views.widget.CheckableLinearLayout;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceFragmentCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import app.menu.MenuEntry;
import app.settings.SettingsState;
import app.constraint.ConstraintSetBuilder;

/**
 * Host activity for the settings list and detail panes. It owns the shared title and icon state
 * that the fragments change through showDetailFragment.
 */
public class SettingsNavigationActivity extends BaseActivity {
    /**
     * Zero, passed as the first selector to listener constructors that other calls give 1, 2 or 3.
     * It is also the third argument of the theme category's addCategory call, where other
     * categories pass a string resource.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Copied from the withTransition argument of showDetailFragment, so it is true after a
     * category tap and false after the initial large-screen page. On a fresh instance it is still
     * false when onCreate reads it for small screens, so the detail frame starts GONE.
     */
    public boolean detailsVisible = false;
    public boolean detailsOpen = false;
    /**
     * String resource id of the detail page being shown, used as the title text and as half of the
     * duplicate-page check in showDetailFragment. Zero means no page has been opened yet, and
     * onCreate treats a saved zero that way.
     */
    public int currentTitle;
    /**
     * Drawable resource id paired with currentTitle. updateTitle shows it as the title's start
     * icon on large screens only.
     */
    public int currentIcon;
    /**
     * Snapshot of five preference values taken once in onCreate, together with the
     * SharedPreferences they came from. Nothing in the activity refreshes it after creation.
     */
    public SettingsState settings2;

    /**
     * The same five keys whose values onCreate copies into settings2, in the same order.
     */
    public final List<String> prefKeys = Arrays.asList(
            "files_smb_backend",
            "force_notch_space",
            "thumbnail_engine_v2",
            "adaptive_library_filename",
            "sorting_order"
    );
    /**
     * Kept in a field so that one instance is registered in onCreate and the same instance is
     * unregistered in onDestroy. Android's SharedPreferences holds registered listeners only
     * weakly, so a listener that is not referenced elsewhere could be collected and stop receiving
     * changes.
     */
    public final PrefChangeListener prefChangeListener = new PrefChangeListener(4, this);

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of Back or Escape is handled, so holding the key does not
        // fire repeatedly. The event is consumed here and never reaches super, so both keys go
        // through getOnBackPressedDispatcher().onBackPressed() rather than the default back handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 &&
                (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        // Other keys, key releases and auto-repeats of Back or Escape all take the normal dispatch
        // path.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sets up, in order: the preference snapshot, window background and insets, the back callback,
     * the list fragment, the side-by-side or single-column constraints, the first detail page or
     * the restored title, the back button, and the preference listener. Restoring a small-screen
     * detail page comes last, so it overrides the visibility set earlier.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_navigation_activity);
        settings2 = new SettingsState();

        // Each default here must match the default given to the same key where its preference
        // widget is built: "smbj" for the SMB backend, true for adaptive_library_filename, "0" for
        // sorting_order. Otherwise the snapshot and the UI disagree before the user first saves a
        // value.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        settings2.preferences = prefs;
        settings2.smbBackend = prefs.getString("files_smb_backend", "smbj");
        settings2.forceNotchSpace = prefs.getBoolean("force_notch_space", false);
        settings2.thumbnailEngineV2 = prefs.getBoolean("thumbnail_engine_v2", true);
        settings2.adaptiveLibraryFilename = prefs.getBoolean("adaptive_library_filename", true);
        settings2.sortingOrder = prefs.getString("sorting_order", "0");

        // Computed once and reused for every layout choice below. updateTitle and
        // showDetailFragment query the same helper again themselves.
        boolean isLarge = Utils.isLargeScreen(this);

        // Only on API 35 and later is the content root painted with the theme's secondary window
        // background and given insets handling. Older versions keep the layout's own background
        // and padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View contentView = findViewById(android.R.id.content);
            contentView.setBackgroundColor(ReaderUtils.resolveThemeAttribute(this, R.attr.window_backgroundSecondary));
            ReaderUtils.applyInsets(contentView, null, InterpolatorFactory.create(), true);
        }

        LinearLayout detailLayout = findViewById(R.id.second_fragment_frame);

        // Bound to this activity as lifecycle owner, so the callback is removed automatically when
        // the activity is destroyed. dispatchKeyEvent sends Back and Escape through this same
        // dispatcher.
        getOnBackPressedDispatcher().addCallback(this, new BackPressHandler(this, 3));

        FragmentContainerView listContainer = findViewById(R.id.fragment_list);
        // The list fragment is added whenever the container exists, on every screen size. Only
        // large screens force the container visible here; small screens rely on the layout's own
        // visibility until a detail page hides it.
        if (listContainer != null) {
            MainFragment mainFragment = new MainFragment();
            FragmentManager mfm = getSupportFragmentManager();
            FragmentTransaction ft = mfm.beginTransaction();
            // replace rather than add, so after recreation the fragment restored by the fragment
            // manager is swapped for a new MainFragment instead of being stacked under it.
            ft.replace(R.id.fragment_list, mainFragment, null);
            ft.commit();
            if (isLarge) {
                listContainer.setVisibility(View.VISIBLE);
            }
        }

        // A null root layout skips all constraint changes, leaving the XML constraints as they
        // are.
        ConstraintLayout rootLayout = findViewById(R.id.root_layout);
        if (rootLayout != null) {
            ConstraintSetBuilder cb = new ConstraintSetBuilder();
            cb.cloneFrom(rootLayout);
            // On large screens the list ends at guideline_horizontal_33 and the detail frame
            // starts at it, so the two panes split the width at that guideline. On small screens
            // both are connected to target 0 rather than to the guideline, so neither pane is
            // bounded by the split.
            if (isLarge) {
                FragmentContainerView detailsContainer = findViewById(R.id.fragment_details);
                if (detailsContainer != null) {
                    // On large screens the details container's left margin is cleared. The cast
                    // assumes its parent is a LinearLayout, matching second_fragment_frame.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) detailsContainer.getLayoutParams();
                    if (params != null) {
                        params.leftMargin = 0;
                        detailsContainer.setLayoutParams(params);
                    }
                }
                cb.connect(R.id.fragment_list, 7, R.id.guideline_horizontal_33, 6);
                cb.connect(R.id.second_fragment_frame, 6, R.id.guideline_horizontal_33, 7);
            } else {
                cb.connect(R.id.fragment_list, 7, 0, 7);
                cb.connect(R.id.second_fragment_frame, 6, 0, 6);
            }
            // Nothing changes until applyTo runs. Each connect call above only edits the builder's
            // copy cloned from rootLayout.
            cb.applyTo(rootLayout);
        }

        if (detailLayout != null) {
            if (isLarge) {
                detailLayout.setVisibility(View.VISIBLE);
                // A fresh launch, or a restored bundle whose title is 0, opens Appearance without
                // the small-screen slide animation. Because currentTitle is still 0 here, the
                // duplicate check in showDetailFragment cannot return early.
                if (savedInstanceState == null || savedInstanceState.getInt("currentTitle") == 0) {
                    showDetailFragment(
                            R.string.settings_appearance,
                            R.drawable.ic_palette,
                            new AppearanceSettingsFragment(),
                            false
                    );
                } else {
                    // The fragment manager restores the open page; only the title bar is rebuilt.
                    this.currentTitle = savedInstanceState.getInt("currentTitle");
                    // The fragment manager restores the detail page on its own, so calling
                    // showDetailFragment here would only stack a second copy on the back stack.
                    this.currentIcon = savedInstanceState.getInt("currentIcon");
                    updateTitle();
                }
            } else {
                detailLayout.setVisibility(detailsVisible ? View.VISIBLE : View.GONE);
            }
        }

        CircleButton backButton = findViewById(R.id.fragment_back_button);
        // The button is wired on every screen size but visible only on small screens, where the
        // list and detail pane are not shown together.
        backButton.setOnClickListener(new ActionClickListener(18, this));
        // Unlike the null-checked views above, this view is dereferenced directly, so every layout
        // variant must contain fragment_back_button.
        backButton.setVisibility(!isLarge ? View.VISIBLE : View.GONE);


        // Registered after the snapshot is taken, so the listener is only called for changes made
        // after onCreate.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this.prefChangeListener);



        // hasFragment is true only when fragment_list was GONE at save time. This check runs after
        // the large-screen block, so on any screen size it forces the single-pane arrangement:
        // list hidden, detail frame shown. On large screens currentTitle and updateTitle may be
        // set twice with the same values.
        if (savedInstanceState != null && savedInstanceState.getBoolean("hasFragment")) {
            findViewById(R.id.fragment_list).setVisibility(View.GONE);
            findViewById(R.id.second_fragment_frame).setVisibility(View.VISIBLE);

            // Restores the title and icon of the detail bar without triggering the visibility logic
            this.currentTitle = savedInstanceState.getInt("currentTitle");
            this.currentIcon = savedInstanceState.getInt("currentIcon");
            updateTitle();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // saves whether the detail panel is active (fragment_list is hidden)
        outState.putBoolean("hasFragment", findViewById(R.id.fragment_list).getVisibility() == View.GONE);
        // salva o título e ícone atuais da barra de detalhe
        outState.putInt("currentTitle", this.currentTitle);
        // These three keys are the only ones onCreate reads back. A saved title of 0 makes the
        // large-screen path open Appearance again instead of restoring the title bar.
        outState.putInt("currentIcon", this.currentIcon);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, using the same field instance that onCreate
        // registered.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this.prefChangeListener);
        super.onDestroy();
    }

    /**
     * Opens a detail page. It records the title and icon and updates the title bar. On small
     * screens it animates the list out and slides the detail frame in. It then replaces
     * fragment_details with the given fragment and adds that to the back stack, so Back pops it.
     */
    public final void showDetailFragment(int titleRes, int iconRes, Fragment fragment, boolean withTransition) {
        boolean isLarge = Utils.isLargeScreen(this);

        // Only large screens skip a repeat request. For example, tapping Appearance while
        // Appearance is open on a tablet returns here, so no duplicate back-stack entry is added.
        // Small screens always go on, because the list must be animated away again even for the
        // same page.
        if (currentTitle == titleRes && currentIcon == iconRes && isLarge) return;

        currentTitle = titleRes;
        currentIcon = iconRes;
        // MainFragment.openDetail always passes true and the first large-screen page passes false,
        // so after any category tap this is true.
        detailsVisible = withTransition;
        // The title bar is updated before the transaction commits, so it shows the new page during
        // the animation.
        updateTitle();

        View listFragment = findViewById(R.id.fragment_list);
        View detailFragment = findViewById(R.id.second_fragment_frame);

        // Same test as isLarge above, evaluated again.
        if (!Utils.isLargeScreen(this)) {
            // Alpha is reset to 1 first, so the fade starts fully opaque even if an earlier
            // animation was interrupted part way. Over 250 ms the list fades to 0 and shrinks to
            // 90% in both axes. Hiding the view afterwards is left to the DelayedViewHider end
            // action.
            listFragment.setAlpha(1f);
            listFragment.animate()
                    .alpha(0f)
                    .scaleY(0.9f)
                    .scaleX(0.9f)
                    .setDuration(250)
                    .withEndAction(new DelayedViewHider(listFragment, 1))
                    .start();

            // The detail frame starts one list-width to the right and slides to 0 over the same
            // 250 ms, so both motions finish together. If the list has not been laid out yet, its
            // width is 0 and the frame appears in place without sliding.
            detailFragment.setTranslationX(listFragment.getWidth());
            detailFragment.setVisibility(View.VISIBLE);
            detailFragment.animate()
                    .setDuration(250)
                    .translationX(0)
                    .start();
        }

        // Clipping to the outline keeps fragment content inside the container's outline shape
        // during the animations.
        findViewById(R.id.fragment_details).setClipToOutline(true);
        if (isLarge) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The four FragmentTransaction animations are enter, exit, pop-enter and pop-exit.
            // Only the large-screen path uses them; the small-screen path animates with the view
            // animations above instead.
            ft.setCustomAnimations(
                    R.anim.activity_slide_in_right,
                    R.anim.activity_scale_down_fade_out_exit,
                    R.anim.activity_scale_up_fade_in_enter,
                    R.anim.activity_slide_out_right
            );
            ft.replace(R.id.fragment_details, fragment, null);
            // A back-stack entry is added on both paths, so each opened page costs one Back press
            // to leave. The large-screen duplicate check is what stops re-taps from stacking
            // entries.
            ft.addToBackStack(null);
            ft.commit();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_details, fragment, null);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Puts currentTitle into fragment_title. The icon is shown only on large screens; on small
     * screens every compound drawable is cleared with resource id 0. It does nothing if the layout
     * has no fragment_title view.
     */
    public final void updateTitle() {
        TextView detailTitle = findViewById(R.id.fragment_title);
        boolean isLarge = Utils.isLargeScreen(this);
        if (detailTitle != null) {
            // setText with an int looks it up as a string resource, so currentTitle must be a
            // valid string id when this runs.
            detailTitle.setText(currentTitle);
            if (!isLarge) detailTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            else
                detailTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(currentIcon, 0, 0, 0);
        }
    }

    /**
     * The category list pane: eleven checkable rows built in code, each wired to a
     * SettingsCategoryClickListener. Pages are opened through openDetail.
     */
    public static class MainFragment extends Fragment {
        /**
         * Set only in onAttach, and only when the host is a SettingsNavigationActivity. openDetail
         * dereferences it, so under any other host it stays null.
         */
        public SettingsNavigationActivity activity;


        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.settings_base_layout, container, false);
        }


        @Override
        public final void onAttach(Context context) {
            super.onAttach(context);
            if (context instanceof SettingsNavigationActivity)
                this.activity = (SettingsNavigationActivity) context;
        }

        /**
         * The body is empty, so this fragment adds nothing to the saved-state bundle.
         */
        @Override
        public final void onSaveInstanceState(Bundle savedInstanceState) {
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            ViewGroup buttons = view.findViewById(R.id.activity_content);
            // On large screens the list pane gets the status_bar_alpha colour as background,
            // resolved against the view's theme.
            if (Utils.isLargeScreen(view.getContext())){
                view.setBackgroundColor(getResources().getColor(R.color.status_bar_alpha, view.getContext().getTheme()));
            }
            CircleButton backButton = view.findViewById(R.id.main_settings_back_button);
            // Some layout variants may have no main_settings_back_button. The null check leaves
            // those without a listener instead of crashing.
            if (backButton != null) backButton.setOnClickListener(new ActionClickListener(19, this));

            // Clip the scroll view to its outline
            view.findViewById(R.id.scroll_view).setClipToOutline(true);

            // Each row gets an icon, a title and a summary. The summary is built by
            // PreferenceBuilder.buildSummary from two or three string resources naming what the
            // page contains; these summaries are fixed text and do not read any stored settings.
            final CheckableLinearLayout appearance = PreferenceBuilder.createNavItem(buttons, R.drawable.ic_palette, R.string.settings_appearance, PreferenceBuilder.buildSummary(buttons.getContext(), R.string.set_theme, R.string.set_theme_colors));
            final CheckableLinearLayout language = PreferenceBuilder.createNavItem(buttons, R.drawable.ic_web, R.string.settings_language, PreferenceBuilder.buildSummary(buttons.getContext(), R.string.set_language, R.string.set_language_regional_sorting));
            final CheckableLinearLayout privacy = PreferenceBuilder.createNavItem(buttons, R.drawable.ic_lock_outline, R.string.set_privacy, PreferenceBuilder.buildSummary(buttons.getContext(), R.string.set_privacy_lock_app, R.string.set_privacy_lock_screenshot));
            final CheckableLinearLayout library = PreferenceBuilder.createNavItem(buttons, R.drawable.ic_bookshelf, R.string.settings_library, PreferenceBuilder.buildSummary(buttons.getContext(), R.string.set_library_folder, R.string.sync_library_sync_setup, R.string.set_lib_custom));
            final CheckableLinearLayout thumbs = PreferenceBuilder.createNavItem(buttons, R.drawable.ic_image_multiple, R.string.settings_thumbnails, PreferenceBuilder.buildSummary(buttons.getContext(), R.string.set_thumb_generation, R.string.set_pages_render));
            final CheckableLinearLayout display = PreferenceBuilder.createNavItem(buttons, R.drawable.ic_opds_all, R.string.settings_book_information, PreferenceBuilder.buildSummary(buttons.getContext(), R.string.set_library_display, R.string.set_metadata_integration));
            final CheckableLinearLayout reader = PreferenceBuilder.createNavItem(buttons, R.drawable.ic_continue_reading, R.string.settings_reader, PreferenceBuilder.buildSummary(buttons.getContext(), R.string.set_reader_screen, R.string.settings_interface, R.string.image_processing));
            final CheckableLinearLayout control = PreferenceBuilder.createNavItem(buttons, R.drawable.ic_touch, R.string.settings_control, PreferenceBuilder.buildSummary(buttons.getContext(), R.string.set_touch_control, R.string.reader_actions_one_touch_fullscreen));
            final CheckableLinearLayout files = PreferenceBuilder.createNavItem(buttons, R.drawable.ic_folder_multiple, R.string.settings_files, PreferenceBuilder.buildSummary(buttons.getContext(), R.string.permission_selector_title, R.string.settings_file_list, R.string.set_files_smb));
            final CheckableLinearLayout app = PreferenceBuilder.createNavItem(buttons, R.drawable.ic_backup_restore, R.string.set_app_data, PreferenceBuilder.buildSummary(buttons.getContext(), R.string.backup_data_restore, R.string.cache_web_category));
            final CheckableLinearLayout about = PreferenceBuilder.createNavItem(buttons, R.drawable.ic_info, R.string.about_title, PreferenceBuilder.buildSummary(buttons.getContext(), R.string.about_check_updates, R.string.about_changelog));

            // Array of every row, in display order, handed to each listener together with every
            // row passed individually by name.
            final CheckableLinearLayout[] rows = {appearance, language, privacy, library, thumbs, display, reader, control, files, app, about};

            // Each row gets its own listener instance, which receives the row that owns it, the
            // whole array and each row by name. Adding a category means creating its row above and
            // adding it both to this array and to the constructor arguments.
            for (int i = 0; i < rows.length; i++) {
                final CheckableLinearLayout row = rows[i];
                row.setOnClickListener(new SettingsCategoryClickListener(this, row, rows, appearance, privacy, language, library, display, reader, control, thumbs, files, app, about));
            }


        }


        /**
         * Always passes withTransition true, so pages opened from the list set detailsVisible and
         * use the small-screen slide. It relies on activity having been set in onAttach.
         */
        public final void openDetail(int titleRes, int iconRes, Fragment fragment) {
            activity.showDetailFragment(titleRes, iconRes, fragment, true);
        }
    }


    /**
     * Appearance page. The screen is built in code with the pro-status item at the top, two action
     * rows, the default reader mode list and a theme category. It also has the log-dump and
     * report-text helpers.
     */
    public static class AppearanceSettingsFragment extends PreferenceFragmentCompat {
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Preferences are created in code instead of inflated from XML. setPreferenceScreen
            // must run before any preference is added, so the items bind to this fragment's
            // preference manager.
            PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getContext());
            setPreferenceScreen(root);
            root.addPreference(new ProStatusPreference(getContext())); // Displayed at the top

            // Reporting & setup actions
            PreferenceBuilder.addScreenAction(getContext(), root, "", R.string.set_report_bug, R.string.set_report_bug_summary).setOnPreferenceClickListener(new LogShareClickListener(this, DEFAULT_INDEX));
            // Both action rows use an empty key, so they store nothing and work only through their
            // click listeners, told apart by selectors 0 and 1.
            PreferenceBuilder.addScreenAction(getContext(), root, "", R.string.set_run_fast_setup, 0).setOnPreferenceClickListener(new LogShareClickListener(this, 1));

            // Default reader mode (list)
            Preference defaultModeButton = PreferenceBuilder.createListPreference(getContext(), "default_mode", R.string.set_default_mode, R.array.set_default_mode_name, R.array.set_default_mode_values, "1");
            root.addPreference(defaultModeButton);
            // The summary provider shows the selected entry as the summary, so the summary follows
            // the stored value instead of fixed text.
            defaultModeButton.setSummaryProvider(ListSummaryProvider.getInstance());

            // Interface theme category
            PreferenceCategory themeCat = PreferenceBuilder.addCategory(getContext(), root, DEFAULT_INDEX);
            Preference preferenceInterfaceTheme = new PreferenceInterfaceTheme(getContext());
            preferenceInterfaceTheme.setTitle(R.string.set_theme);
            preferenceInterfaceTheme.setIconSpaceReserved(false);
            preferenceInterfaceTheme.setKey("theme_mode");
            themeCat.addPreference(preferenceInterfaceTheme);

            Preference preferenceColorScheme = new PreferenceColorScheme(getContext());
            preferenceColorScheme.setTitle(R.string.set_theme_colors);
            preferenceColorScheme.setIconSpaceReserved(false);
            preferenceColorScheme.setKey("interface_theme_color");
            themeCat.addPreference(preferenceColorScheme);

            PreferenceBuilder.addCategorySwitch(getContext(), themeCat, "theme_amoled_dark", R.string.theme_amoled, R.string.theme_amoled_summary, false);

            // The default for hide_status_bar is computed at run time by
            // AppSettings.getDefaultHideStatusBar instead of being a constant like the other
            // menus.
            Preference hideStatusBarMenu = PreferenceBuilder.addCategoryMenu(getContext(), themeCat, "hide_status_bar", R.string.set_hide_status_bar, R.array.set_hide_status_bar_names, R.array.set_hide_status_bar_values, AppSettings.getDefaultHideStatusBar(getContext()));
            hideStatusBarMenu.setSummaryProvider(ListSummaryProvider.getInstance());

            // force_notch_space is one of the keys the activity copies into settings2, and its
            // default here, false, matches that copy.
            PreferenceBuilder.addCategorySwitch(getContext(), themeCat, "force_notch_space", R.string.set_force_notch, R.string.set_force_notch_desc, false);

        }


        /**
         * Runs logcat with -d, which dumps the current buffer and exits. It reads all output into
         * memory line by line and writes it to outFile as UTF-8. Every output line, including the
         * last, ends with a newline.
         */
        public final void dumpLogcat(File outFile) {
            try {
                Process process = new ProcessBuilder("logcat", "-d") // -d = dump and exit
                        .redirectErrorStream(true)  // merges stdout + stderr
                        .start();

                // The reader decodes with the platform default charset, and the text is then
                // re-encoded as UTF-8 when it is written.
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                StringBuilder logBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    logBuilder.append(line).append('\n');
                }
                reader.close();

                // try-with-resources closes the output stream even if write throws. The file is
                // only created after the whole log has been read, so a failure while reading
                // leaves outFile untouched.
                try (FileOutputStream fos = new FileOutputStream(outFile)) {
                    fos.write(logBuilder.toString().getBytes(StandardCharsets.UTF_8));
                }

            } catch (IOException e) {
                // Both read and write failures are only logged under the ReportBug tag. The caller
                // gets no signal and must not assume outFile exists.
                Log.e("ReportBug", "Failed to dump logcat", e);
            }
        }

        /**
         * Builds the plain-text report header: package name and version code, Android release,
         * then a device block of model, brand, product and device. If the package lookup fails,
         * the App and Build lines are left out and the text starts at the Android version line.
         */
        public final String getReportInfo() {
            StringBuilder sb = new StringBuilder();

            try {
                PackageInfo pInfo;

                // API 33 and up use the flags from PackageManager.PackageInfoFlags.of(0); older versions pass
                // 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The PackageInfoFlags overload exists only from API 33 (TIRAMISU). Older
                    // releases take the int-flags overload, and both request flags 0.
                    pInfo = KuroReaderApp.getInstance().getApplicationContext().getPackageManager()
                            .getPackageInfo(KuroReaderApp.getInstance().getApplicationContext().getPackageName(), PackageManager.PackageInfoFlags.of(0));
                } else {
                    pInfo = KuroReaderApp.getInstance().getApplicationContext().getPackageManager()
                            .getPackageInfo(KuroReaderApp.getInstance().getApplicationContext().getPackageName(), 0);
                }

                sb.append("App : ");
                sb.append(pInfo.packageName);
                sb.append("\nBuild : ");
                sb.append(pInfo.versionCode);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            sb.append("\nAndroid Version : ").append(Build.VERSION.RELEASE);
            sb.append("\n\nDevice info: ");
            sb.append("\n   Model : ").append(Build.MODEL);
            sb.append("\n   Brand : ").append(Build.BRAND);
            sb.append("\n   Product : ").append(Build.PRODUCT);
            sb.append("\n   Device : ").append(Build.DEVICE);
            sb.append("\n   Codename : ");

            // The builder ends with the "Codename : " label. The codename value and the trailing
            // prompt for the user's description are passed to ConnectionFactory.buildReportText
            // together with the builder, and that call produces the returned text.
            return ConnectionFactory.buildReportText(sb, Build.VERSION.CODENAME, "\n\n\nDescribe the issue (optional) : \n\n");
        }
    }

    /**
     * Files page: an optional permission selector, a file-list category with toggles and two
     * sub-page actions, and an SMB category.
     */
    public static class FilesSettingsFragment extends PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getContext());
            setPreferenceScreen(screen);

            // Permission selector (Android 11+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The permission selector row only exists on Android 11 (API 30, R) and later. Its
                // listener uses selector 0; the two file-list rows below use 1 and 2.
                PreferenceBuilder.addScreenAction(getContext(), screen, null, R.string.permission_selector_title, R.string.permission_selector_desc).setOnPreferenceClickListener(new FileSettingsPrefListener(this, DEFAULT_INDEX));
            }

            PreferenceCategory listCat = PreferenceBuilder.addCategory(getContext(), screen, R.string.settings_file_list);
            Preference folderLongClickPref = PreferenceBuilder.addCategoryMenu(getContext(), listCat, "file_long_click", R.string.folder_long_click, R.array.file_long_click_names, R.array.file_long_click_values, "1");
            folderLongClickPref.setSummaryProvider(ListSummaryProvider.getInstance());
            PreferenceBuilder.addCategorySwitch(getContext(), listCat, "files_animate_list", R.string.set_files_thumb_anim, 0, false);
            PreferenceBuilder.addCategorySwitch(getContext(), listCat, "fm_remember_list_position", R.string.set_remember_list_position, R.string.set_remember_list_position_summary, false);
            PreferenceBuilder.addCategoryPreference(getContext(), listCat, null, R.string.setting_file_types, R.string.setting_file_types_summary).setOnPreferenceClickListener(new FileSettingsPrefListener(this, 1));
            PreferenceBuilder.addCategoryPreference(getContext(), listCat, null, R.string.setting_file_thumbnail, R.string.setting_file_thumbnail_summary).setOnPreferenceClickListener(new FileSettingsPrefListener(this, 2));
            PreferenceBuilder.addCategorySwitch(getContext(), listCat, "hidden_files", R.string.folder_show_hidden, 0, true);
            PreferenceBuilder.addCategorySwitch(getContext(), listCat, "natural_files_sort", R.string.set_natural_sorting, R.string.set_natural_sorting_summary, true);

            // On releases before API 26 (O) the SMB category holds only the multithread switch,
            // because the backend menu is built only on API 26 and later.
            PreferenceCategory smbCat = PreferenceBuilder.addCategory(getContext(), screen, R.string.set_files_smb);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Built by hand instead of with addCategoryMenu, so it keeps the fixed summary set
                // below and has no summary provider. Entries and values come from two parallel
                // arrays that must stay the same length and order.
                SimpleMenuPreference smbBackendPref = new SimpleMenuPreference(getContext());
                smbBackendPref.setKey("files_smb_backend");
                Context prefContext = smbBackendPref.getContext();
                smbBackendPref.setEntries(prefContext.getResources().getTextArray(R.array.set_smb_providers));
                smbBackendPref.setEntryValues(prefContext.getResources().getTextArray(R.array.set_smb_providers_values));
                // "smbj" must match the fallback the activity uses when reading files_smb_backend
                // into settings2.
                smbBackendPref.setDefaultValue("smbj");
                smbBackendPref.setIconSpaceReserved(false);
                smbBackendPref.setTitle(R.string.set_files_smb_lib);
                smbBackendPref.setSummary(R.string.set_files_smb_lib_summary);
                smbCat.addPreference(smbBackendPref);
            }

            PreferenceBuilder.addCategorySwitch(getContext(), smbCat, "files_smb_multithread", R.string.set_files_smb_multithread, R.string.set_files_smb_multithread_summary, true);
        }

    }

    /**
     * Privacy page with the app-lock and screenshot-lock switches. The screenshot switch's handler
     * is also given the app-lock switch.
     */
    public static class PrivacySettingsFragment extends PreferenceFragmentCompat {
        public Executor executor;
        public BiometricPrompt biometricManager;
        /**
         * Checked state of the app-lock switch at the moment the screen was built. This code never
         * updates it afterwards.
         */
        public boolean lockEnabled = false;

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getContext());
            setPreferenceScreen(screen);

            SwitchPreferenceCompat lockPref = PreferenceBuilder.addScreenSwitch(getContext(), screen, "app_authentication", R.string.set_privacy_lock_app, R.string.set_privacy_lock_app_summary, false);
            Preference screenshotLockPref = PreferenceBuilder.addScreenSwitch(getContext(), screen, "screenshot_lock", R.string.set_privacy_lock_screenshot, R.string.set_privacy_lock_screenshot_summary, false);

            this.lockEnabled = lockPref.isChecked();
            // A click listener, not a change listener, so the handler runs on the tap itself. The
            // handler receives the switch, and selector 11 picks its action.
            lockPref.setOnPreferenceClickListener(new ActionHandler(this, 11, lockPref));
            screenshotLockPref.setOnPreferenceClickListener(new ToggleHandler(this, lockPref, screenshotLockPref, 1));
        }
    }

    /**
     * Control page. The reverse-volume switch is tied to the volume-key switch, and two listener
     * rows open the control-bar style and touch-action sub-pages.
     */
    public static class ControlSettingsFragment extends PreferenceFragmentCompat {
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getContext());
            setPreferenceScreen(screen);

            PreferenceBuilder.addScreenSwitch(getContext(), screen, "haptic_feedback", R.string.set_haptic_feedback, R.string.set_haptic_feedback_summary, true);
            PreferenceBuilder.addScreenAction(getContext(), screen, "", R.string.set_controlbar_style, R.string.set_controlbar_style_summary).setOnPreferenceClickListener(new PreferenceNavListener(this, DEFAULT_INDEX));

            PreferenceBuilder.addScreenSwitch(getContext(), screen, "use_volume_keys", R.string.set_use_volume_key, 0, false);
            Preference useVolumeKeysReversedPref = PreferenceBuilder.addScreenSwitch(getContext(), screen, "use_volume_keys_reverse", R.string.set_use_volume_key_reverse, 0, false);
            // setDependency must come after both switches are in the hierarchy, because the key is
            // resolved against attached preferences. While use_volume_keys is off, the reverse
            // switch is disabled.
            useVolumeKeysReversedPref.setDependency("use_volume_keys");

            PreferenceCategory ctlCat = PreferenceBuilder.addCategory(getContext(), screen, R.string.set_touch_control);
            Preference touchActionsPref = PreferenceBuilder.addCategoryPreference(getContext(), ctlCat, "", R.string.set_touch_control_actions, R.string.set_touch_control_summary);
            touchActionsPref.setOnPreferenceClickListener(new PreferenceNavListener(this, 1));
            // Both switches here are added to the screen, not to ctlCat, so they are listed after
            // the touch-control category rather than inside it.
            PreferenceBuilder.addScreenSwitch(getContext(), screen, "touch_actions_auto_adjust", R.string.reader_actions_auto_adjust, R.string.reader_actions_auto_adjust_summary, true);
            PreferenceBuilder.addScreenSwitch(getContext(), screen, "one_touch_fullscreen", R.string.reader_actions_one_touch_fullscreen, R.string.reader_actions_one_touch_fullscreen_summary, true);
        }
    }

    /**
     * Library page: sync setup, library folder, blacklist, two customisation dialogs, the sorting
     * mode and behaviour toggles.
     */
    public static class LibrarySettingsFragment extends PreferenceFragmentCompat {
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getContext());
            setPreferenceScreen(screen);

            // Library Setup
            PreferenceBuilder.addScreenAction(getContext(), screen, "library_sync_setup", R.string.sync_library_sync_setup, 0).setOnPreferenceClickListener(new TaggedCallback(9, this));

            // LibraryFolderPreference gets only a title and no summary; whatever it shows beyond
            // the title comes from that class itself.
            Preference libraryFolderPref = new LibraryFolderPreference(getContext());
            libraryFolderPref.setTitle(R.string.set_library_folder);
            libraryFolderPref.setIconSpaceReserved(false);
            libraryFolderPref.setKey("comic_folder");
            screen.addPreference(libraryFolderPref);

            Preference blacklistPref = new ComicBlacklistPreference(getContext());
            blacklistPref.setTitle(R.string.set_library_black_list);
            blacklistPref.setSummary(R.string.set_library_black_list_summary);
            blacklistPref.setIconSpaceReserved(false);
            blacklistPref.setKey("black_list_comics");
            screen.addPreference(blacklistPref);

            // Library books list sorting
            PreferenceCategory booksCat = PreferenceBuilder.addCategory(getContext(), screen, R.string.set_lib_custom_books_list);
            PreferenceBuilder.addCategoryPreference(getContext(), booksCat, "", R.string.set_lib_custom, 0).setOnPreferenceClickListener(new OpenCustomizationDialogLeft(this));
            // The default "0" must match the fallback the activity uses for sorting_order in
            // settings2.
            Preference sortingPref = PreferenceBuilder.addCategoryMenu(getContext(), booksCat, "sorting_order", R.string.set_lib_sorting_mode, R.array.set_library_sorting_names, R.array.set_library_sorting_values, "0");
            sortingPref.setSummaryProvider(ListSummaryProvider.getInstance());

            // Categories sorting
            PreferenceCategory categoriesCat = PreferenceBuilder.addCategory(getContext(), screen, R.string.set_lib_custom_category_list);
            // The books and categories lists each get their own dialog listener,
            // OpenCustomizationDialogLeft and OpenCustomizationDialogRight respectively.
            PreferenceBuilder.addCategoryPreference(getContext(), categoriesCat, "", R.string.set_lib_custom, R.string.set_lib_categories_style_desc).setOnPreferenceClickListener(new OpenCustomizationDialogRight(this));

            // Library behavior
            PreferenceCategory behaviorCat = PreferenceBuilder.addCategory(getContext(), screen, R.string.set_library_behavior);
            PreferenceBuilder.addCategorySwitch(getContext(), behaviorCat, "library_pullrefresh", R.string.set_library_pullrefresh, 0, true);
            PreferenceBuilder.addCategorySwitch(getContext(), behaviorCat, "reset_reading", R.string.set_reset_reading, R.string.set_reset_reading_summary, false);

            PreferenceBuilder.addCategorySwitch(getContext(), behaviorCat, "disable_reading_progress", R.string.set_disable_progress, R.string.set_disable_progress_summary, false);
        }
    }

    /**
     * Thumbnails page. Two pairs of linked preferences are set up here: low memory disables
     * filtering, and the format choice shows or hides quality. The render-quality summary is
     * derived from an int preference.
     */
    public static class ThumbnailSettingsFragment extends PreferenceFragmentCompat {
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getContext());
            setPreferenceScreen(screen);

            // Thumb
            PreferenceBuilder.addScreenSwitch(getContext(), screen, "thumb_comicinfo_spec", R.string.set_thumb_comicinfo_spec, R.string.set_thumb_comicinfo_spec_summary, true);
            PreferenceBuilder.addScreenSwitch(getContext(), screen, "thumb_persistent_storage", R.string.set_thumb_persistent_storage, R.string.set_thumb_persistent_storage_summary, true);

            // Thumbnail generation subcategory
            PreferenceCategory generationCat = PreferenceBuilder.addCategory(getContext(), screen, R.string.set_thumb_generation);
            Preference thumbRes = PreferenceBuilder.addCategoryMenu(getContext(), generationCat, "thumb_resolution", R.string.set_thumb_resolution, R.array.set_thumb_resolution_names, R.array.set_thumb_resolution_values, "3");
            thumbRes.setSummaryProvider(ListSummaryProvider.getInstance());

            SwitchPreferenceCompat thumbLowMemory = PreferenceBuilder.addCategorySwitch(getContext(), generationCat, "thumb_low_memory", R.string.set_thumb_low_memory, R.string.set_thumb_low_memory_summary, false);
            final SimpleMenuPreference thumbFiltering = PreferenceBuilder.addCategoryMenu(getContext(), generationCat, "thumb_filtering", R.string.set_thumb_filtering, R.array.set_thumb_filtering_names, R.array.set_thumb_filtering_values, "1");
            thumbFiltering.setSummaryProvider(ListSummaryProvider.getInstance());
            // The initial enabled state comes from the switch's stored value; afterwards the
            // MenuEntry change listener, which holds thumbFiltering, takes over.
            thumbFiltering.setEnabled(!thumbLowMemory.isChecked());
            thumbLowMemory.setOnPreferenceChangeListener(new MenuEntry(thumbFiltering));

            SimpleMenuPreference thumbFormatList = PreferenceBuilder.addCategoryMenu(getContext(), generationCat, "thumb_format", R.string.set_thumb_format, R.array.set_thumb_format_names, R.array.set_thumb_format_values, "1");
            thumbFormatList.setSummaryProvider(ListSummaryProvider.getInstance());
            // The slider gets a PercentValueFormatter for its value text. The numeric arguments go
            // to PreferenceBuilder.addCategorySlider unchanged.
            final Preference thumbQuality = PreferenceBuilder.addCategorySlider(getContext(), generationCat, "thumb_quality", R.string.set_thumb_quality, 0, 100, 0, 90, new PercentValueFormatter());
            // Quality is visible only when the stored format value is "1"; later changes go
            // through the TaggedCallback that holds thumbQuality. getValue is read straight after
            // creation, so it relies on a stored or default value being present.
            thumbQuality.setVisible(thumbFormatList.getValue().equals("1"));
            thumbFormatList.setOnPreferenceChangeListener(new TaggedCallback(10, thumbQuality));

            // Pages render
            PreferenceCategory renderCat = PreferenceBuilder.addCategory(getContext(), screen, R.string.set_pages_render);
            final Preference renderQuality = PreferenceBuilder.addCategoryPreference(getContext(), renderCat, "", R.string.set_thumb_render_quality, 0);
            // Selector 13 of ActionHandler handles the tap; the handler is given the row, so it
            // can update the summary itself.
            renderQuality.setOnPreferenceClickListener(new ActionHandler(this, 13, renderQuality));

            setRenderQualitySummary(renderQuality);
        }

        /**
         * Sets the render-quality summary from the int thumb_color_depth. The default when unset
         * is 2 on API 28 (P) and later and 0 below. For example, an unset value on API 30 reads 2
         * and shows the hardware summary. Values other than 0, 1 or 2 leave the summary unchanged.
         */
        private void setRenderQualitySummary(Preference preference) {
            AppSettings settings = KuroReaderApp.getInstance().prefs;
            int defaultValue;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) defaultValue = 2;
            else defaultValue = 0;
            // The app-wide preferences holder exposes its store as a field that must be cast to
            // SharedPreferences before reading.
            int value = ((SharedPreferences) settings.preferences).getInt("thumb_color_depth", defaultValue);
            if (value == 0) preference.setSummary(R.string.set_thumb_render_quality_16);
            else if (value == 1) preference.setSummary(R.string.set_thumb_render_quality_32);
            else if (value == 2) preference.setSummary(R.string.set_thumb_render_quality_hardware);
        }
    }

    /**
     * Reader page: orientation, direction, brightness range switch, pages, webtoon, interface,
     * image processing and double-page options. The rendering-mode value decides which
     * image-processing items are visible.
     */
    public static class ReaderSettingsFragment extends PreferenceFragmentCompat {
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getContext());
            setPreferenceScreen(screen);

            // Both list preferences are built detached and added to the screen before their
            // summary provider is set.
            Preference orientation = PreferenceBuilder.createListPreference(getContext(), "reader_screen_orientation", R.string.set_reader_orientation, R.array.set_reader_orientation_names, R.array.set_reader_orientation_values, "1");
            screen.addPreference(orientation);
            orientation.setSummaryProvider(ListSummaryProvider.getInstance());

            Preference readDirection = PreferenceBuilder.createListPreference(getContext(), "remember_reading_direction", R.string.set_remember_reading_direction, R.array.remember_reading_direction_names, R.array.remember_reading_direction_values, "1");
            screen.addPreference(readDirection);
            readDirection.setSummaryProvider(ListSummaryProvider.getInstance());

            // The range switch stores its on/off state under custom_brightness and its slider
            // value under custom_brightness_value. The range is -15 to 100 with a default of 50,
            // all set directly as fields.
            PreferenceRangeSwitch brightnesSwitch = new PreferenceRangeSwitch(getContext(), null);
            brightnesSwitch.setKey("custom_brightness");
            brightnesSwitch.setDefaultValue(true);
            brightnesSwitch.valueKey = "custom_brightness_value";
            brightnesSwitch.maxValue = 100;
            brightnesSwitch.defaultValue = 50;
            brightnesSwitch.minValue = -15;
            // One formatter instance goes both to the field and, if it already exists, to the
            // slider. The slider may still be null before the view binds, which is why the field
            // assignment is needed too.
            PercentLabelFormatter brightnesSwitchLabelFormatter = new PercentLabelFormatter();
            brightnesSwitch.labelFormatter = brightnesSwitchLabelFormatter;
            Slider brightnesSwitchSlider = brightnesSwitch.slider;
            if (brightnesSwitchSlider != null) brightnesSwitchSlider.setLabelFormatter(brightnesSwitchLabelFormatter);
            brightnesSwitch.setIconSpaceReserved(false);
            brightnesSwitch.setTitle(R.string.set_custom_brightness);
            screen.addPreference(brightnesSwitch);

            PreferenceBuilder.addScreenSwitch(getContext(), screen, "keep_screen_on", R.string.set_keep_screen_on, 0, false);
            screen.addPreference(new FullscreenPreference(getContext()));

            // Pages
            PreferenceCategory pagesCat = PreferenceBuilder.addCategory(getContext(), screen, R.string.viewer_pages);
            PreferenceBuilder.addCategorySlider(getContext(), pagesCat, "page_scroll_sensibility", R.string.set_default_sensibility, R.string.set_default_sensibility_summary, 9, 1, 1, null);
            PreferenceBuilder.addCategoryMenu(getContext(), pagesCat, "page_sliding_transition", R.string.set_page_slide, R.array.set_page_slide_names, R.array.set_page_slide_values, "1").setSummaryProvider(ListSummaryProvider.getInstance());
            PreferenceBuilder.addCategorySwitch(getContext(), pagesCat, "smooth_page_transition", R.string.set_disable_page_transition, R.string.set_disable_page_transition_summary, false);

            // Webtoon
            PreferenceCategory webtoonCat = PreferenceBuilder.addCategory(getContext(), screen, R.string.webtoon_title);
            PreferenceBuilder.addCategorySwitch(getContext(), webtoonCat, "webtoon_spacing", R.string.webtoon_spacing, R.string.webtoon_spacing_summary, false);

            // Interface
            PreferenceCategory readerInterfaceCat = PreferenceBuilder.addCategory(getContext(), screen, R.string.settings_interface);
            PreferenceBuilder.addCategorySwitch(getContext(), readerInterfaceCat, "display_chapter_name", R.string.set_reader_show_chapter_name, 0, true);
            PreferenceBuilder.addCategorySwitch(getContext(), readerInterfaceCat, "black_background", R.string.set_force_black_bg, 0, false);
            readerInterfaceCat.addPreference(new MiniStatusBarPreference(getContext()));

            // Image processing
            PreferenceCategory imageProcessingCat = PreferenceBuilder.addCategory(getContext(), screen, R.string.image_processing);
            // The rendering-mode row has an empty key and no stored value of its own. Its summary
            // comes from AppSettings.getRenderingMode below, and its handler gets the category so
            // it can act on the items that follow.
            Preference renderingMode = PreferenceBuilder.addCategoryPreference(getContext(), imageProcessingCat, "", R.string.setting_reader_rendering_mode, 0);
            renderingMode.setOnPreferenceClickListener(new ToggleHandler(this, renderingMode, imageProcessingCat, 2));

            int value = AppSettings.getRenderingMode();
            // Mode 0 shows the optimized summary and mode 1 the classic one; any other value
            // leaves the row without a summary.
            if (value == 0) renderingMode.setSummary(R.string.setting_reader_rendering_mode_optimized);
            else if (value == 1) renderingMode.setSummary(R.string.setting_reader_rendering_mode_classic);
            // Only classic mode (value 1) shows page pre-render, max resolution and dynamic
            // background. The remaining image-processing items are visible in every mode.
            final boolean classicMode = value == 1;
            PreferenceBuilder.addCategorySwitch(getContext(), imageProcessingCat, "page_pre_render", R.string.set_pages_prerender, R.string.set_pages_prerender_summary, true).setVisible(classicMode);
            Preference maxResPref = PreferenceBuilder.addCategoryMenu(getContext(), imageProcessingCat, "max_res", R.string.set_max_size, R.array.set_max_size_name, R.array.set_max_size_values, "0");
            maxResPref.setSummaryProvider(ListSummaryProvider.getInstance());
            maxResPref.setVisible(classicMode);
            PreferenceBuilder.addCategorySwitch(getContext(), imageProcessingCat, "dynamic_background", R.string.set_dynamic_background, R.string.set_dynamic_background_summary, true).setVisible(classicMode);
            PreferenceBuilder.addCategorySwitch(getContext(), imageProcessingCat, "32bits", R.string.set_high_quality_colors, R.string.set_high_quality_colors_summary, false);
            PreferenceBuilder.addCategorySwitch(getContext(), imageProcessingCat, "auto_crop_image", R.string.set_auto_crop_margins, R.string.set_auto_crop_margins_desc, false);
            PreferenceBuilder.addCategorySwitch(getContext(), imageProcessingCat, "process_png", R.string.set_image_png_preprocess, R.string.set_image_png_preprocess_summary, false);
            PreferenceBuilder.addCategorySwitch(getContext(), imageProcessingCat, "image_filtering_aa", R.string.set_antialiase, R.string.set_antialiase_summary, true);
            // pdf_resolution defaults to "2000", which must be one of the entries in
            // set_pdf_resolution_values for the summary provider to show a label.
            PreferenceBuilder.addCategoryMenu(getContext(), imageProcessingCat, "pdf_resolution", R.string.set_pdf_resolution, R.array.set_pdf_resolution_names, R.array.set_pdf_resolution_values, "2000").setSummaryProvider(ListSummaryProvider.getInstance());

            // Double page
            PreferenceCategory doublePageCat = PreferenceBuilder.addCategory(getContext(), screen, R.string.set_doublepage_title);
            PreferenceBuilder.addCategorySwitch(getContext(), doublePageCat, "double_page_split", R.string.set_doublepage_split, R.string.set_doublepage_split_summary, true);
            PreferenceBuilder.addCategorySwitch(getContext(), doublePageCat, "double_page_landscape", R.string.set_doublepage_landscape, R.string.set_doublepage_landscape_summary, false);
            PreferenceBuilder.addCategorySwitch(getContext(), doublePageCat, "double_page_automap", R.string.set_doublepage_automap, R.string.set_doublepage_automap_summary, false);
        }
    }

    /**
     * Library display page: filename and name-format options, plus metadata toggles.
     */
    public static class LibraryDisplaySettingsFragment extends PreferenceFragmentCompat {
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getContext());
            setPreferenceScreen(screen);

            // Library display UI options
            PreferenceCategory displayCat = PreferenceBuilder.addCategory(getContext(), screen, R.string.set_library_display);
            // The default true matches the fallback the activity uses for
            // adaptive_library_filename in settings2.
            Preference adaptiveLibraryNamePref = PreferenceBuilder.addCategorySwitch(getContext(), displayCat, "adaptive_library_filename", R.string.set_library_adaptive_name, R.string.set_library_adaptive_name_desc, true);
            // A click listener, not a change listener, is attached, so the handler with selector
            // 10 runs on each tap of the switch.
            adaptiveLibraryNamePref.setOnPreferenceClickListener(new ActionHandler(this, 10, adaptiveLibraryNamePref));

            // Volume and chapter name formats
            Preference volumeNameFormatPref = PreferenceBuilder.addCategoryMenu(getContext(), displayCat, "volume_name_format", R.string.set_library_volume_format, R.array.set_volume_display_names, R.array.set_volume_display_values, "short");
            volumeNameFormatPref.setSummaryProvider(ListSummaryProvider.getInstance());

            Preference chapterNameFormatPref = PreferenceBuilder.addCategoryMenu(getContext(), displayCat, "chapter_name_format", R.string.set_library_chapter_format, R.array.set_chapter_display_names, R.array.set_chapter_display_values, "short");
            chapterNameFormatPref.setSummaryProvider(ListSummaryProvider.getInstance());

            // Metadata category
            PreferenceCategory metadataCat = PreferenceBuilder.addCategory(getContext(), screen, R.string.set_metadata_integration);
            PreferenceBuilder.addCategorySwitch(getContext(), metadataCat, "prefer_metadata", R.string.set_metadata_prefer, R.string.set_metadata_prefer_desc, true);
            PreferenceBuilder.addCategorySwitch(getContext(), metadataCat, "use_metadata_title", R.string.set_metadata_title, R.string.set_metadata_title_desc, true);
            Preference hideVolChNamePref = PreferenceBuilder.addCategorySwitch(getContext(), metadataCat, "hide_vol_ch_name", R.string.set_metadata_hide_vl_ch, R.string.set_metadata_hide_vl_ch_desc, false);
            // hide_vol_ch_name is disabled while use_metadata_title is off. Because that switch
            // defaults to true, the dependent starts enabled.
            hideVolChNamePref.setDependency("use_metadata_title");
            PreferenceBuilder.addCategorySwitch(getContext(), metadataCat, "use_metadata_col_sort_fixed", R.string.set_metadata_col_sort, R.string.set_metadata_col_sort_desc, false);
        }
    }

    /**
     * Language page with the app language and regional sorting lists.
     */
    public static class LanguageSettingsFragment extends PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getContext());
            setPreferenceScreen(screen);

            // Only the language list gets a summary provider. The regional-sorting list keeps its
            // fixed summary string instead of showing the chosen entry.
            Preference languageListPref = PreferenceBuilder.addScreenList(getContext(), screen, "language", R.string.set_language, 0, R.array.set_language_name, R.array.set_language_values);
            languageListPref.setSummaryProvider(ListSummaryProvider.getInstance());

            PreferenceBuilder.addScreenList(getContext(), screen, "regional_sorting", R.string.set_language_regional_sorting, R.string.set_language_regional_sorting_summary, R.array.set_regional_sort_name, R.array.set_regional_sort_values);
        }
    }

    /**
     * App data and web cache page. It reads each cache setting from the shared store to build a
     * summary, wires the four cache rows to one listener class with selectors 0 to 3, and starts a
     * background size calculation for the clear row.
     */
    public static class CacheSettingsFragment extends PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getContext());
            setPreferenceScreen(screen);

            // Backup data
            PreferenceBuilder.addScreenAction(getContext(), screen, null, R.string.backup_data_title, 0).setOnPreferenceClickListener(new SettingsClickListener2(this, DEFAULT_INDEX));
            // Backup and system app-data rows share SettingsClickListener2, told apart by
            // selectors 0 and 1.
            PreferenceBuilder.addScreenAction(getContext(), screen, null, R.string.manage_app_data_system, 0).setOnPreferenceClickListener(new SettingsClickListener2(this, 1));

            PreferenceCategory webCat = PreferenceBuilder.addCategory(getContext(), screen, R.string.cache_web_category);
            final Preference webEnable = PreferenceBuilder.addCategoryPreference(getContext(), webCat, null, R.string.cache_set_enable, 0);
            final Preference webLimiter = PreferenceBuilder.addCategoryPreference(getContext(), webCat, null, R.string.cache_set_limiter, 0);
            final Preference webLocation = PreferenceBuilder.addCategoryPreference(getContext(), webCat, null, R.string.cache_set_location, 0);
            // The clear row starts with a "calculating" summary; CacheSizeCalculator, started at
            // the end of this method, receives the row.
            final Preference webClear = PreferenceBuilder.addCategoryPreference(getContext(), webCat, null, R.string.cache_clear_download, R.string.data_manager_calculating);

            // cache_enabled_type 0, 1 and 2 map to the all, none and custom summaries; an unknown
            // value leaves the row without a summary.
            int cacheEnable = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("cache_enabled_type", 0);
            webEnable.setOnPreferenceClickListener(new CacheSettingsClickListener(this, webEnable, 0));
            if (cacheEnable == 0) webEnable.setSummary(R.string.cache_set_enable_all);
            else if (cacheEnable == 1) webEnable.setSummary(R.string.cache_set_enable_none);
            else if (cacheEnable == 2) webEnable.setSummary(R.string.cache_set_enable_custom);

            // Limiter type defaults to 1, so the size summary is shown when nothing is stored. All
            // three limit values are read on every build, whichever type is active.
            int type = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("cache_limiter_type", 1);
            long valueSize = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getLong("cache_limiter_value_size", 2048);
            long valueCount = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getLong("cache_limiter_value_count", 25);
            long valueAge = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getLong("cache_limiter_value_age", 7);
            webLimiter.setOnPreferenceClickListener(new CacheSettingsClickListener(this, webLimiter, 1));
            if (type == 0) webLimiter.setSummary(R.string.cache_set_limiter_none);
            else if (type == 1) {
                // For type 1 the size is put into the cache_set_limiter_size_mode format string
                // with the default locale. With the default of 2048 the summary is the size label,
                // a colon and that formatted text.
                webLimiter.setSummary(getString(R.string.cache_set_limiter_size) + ": " + String.format(Locale.getDefault(), getString(R.string.cache_set_limiter_size_mode), valueSize));
            } else if (type == 2) {
                // For type 2 the count is clamped to at least 1 before it selects the plural form
                // and is formatted. A stored 0 therefore reads as a count of 1.
                int count = (int) Math.max(1, valueCount);
                webLimiter.setSummary(getString(R.string.cache_set_limiter_file_count) + ": " + String.format(Locale.getDefault(), getResources().getQuantityString(R.plurals.file_count, count), count));
            } else if (type == 3) {
                // For type 3 the age is cast to int only to choose the plural form, then formatted
                // as the original long number of days.
                webLimiter.setSummary(getString(R.string.cache_set_limiter_inactivity) + ": " + String.format(Locale.getDefault(), getResources().getQuantityString(R.plurals.cache_set_limiter_inactivity_mode_days, (int) valueAge), valueAge));
            }

            int location = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("cache_location", 0);
            String customPath = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("cache_location_custom", null);
            // A custom location (3) without a stored non-empty path is reset to internal storage
            // (0) and saved, so the summary and the stored value agree on the next build.
            if (location == 3 && (customPath == null || customPath.isEmpty())) {
                KuroReaderApp.getInstance().prefs.saveInt(0, "cache_location");
                location = 0;
            }
            webLocation.setOnPreferenceClickListener(new CacheSettingsClickListener(this, webLocation, 2));
            if (location == 0) webLocation.setSummary(R.string.storage_internal);
            else if (location == 1) webLocation.setSummary(R.string.storage_external);
            else if (location == 2) webLocation.setSummary(R.string.storage_kuro_folder);
            else if (location == 3) webLocation.setSummary(R.string.cache_set_enable_custom);
            webClear.setOnPreferenceClickListener(new CacheSettingsClickListener(this, webClear, 3));

            // The size calculation runs on a separate thread, so building the screen does not wait
            // for the directory walk.
            new CacheSizeCalculator(this, webClear).start();
        }

        /* Sums the sizes of all files under a directory and records their paths */
        public final long computeDirSize(String dirPath, HashSet<String> visited) {
            // Returns 0 when the directory does not exist. Otherwise it adds every file's path to
            // visited and its length to the total. A path already in visited is still counted
            // again, so directories that overlap are summed twice.
            long size = 0;
            File dir = new File(dirPath);
            if (!dir.exists()) return 0;

            ArrayList<File> files = listFilesRecursive(new File(dirPath));
            for (File child : files) {
                visited.add(child.getAbsolutePath());
                try {
                    // Exceptions from length are swallowed per file, so one unreadable file does
                    // not abort the total.
                    size += child.length();
                } catch (Exception ignored) {
                }
            }
            return size;
        }

        /**
         * Collects regular files depth-first, descending into each subdirectory. Directories
         * themselves and entries that are neither files nor directories are left out.
         */
        public final ArrayList<File> listFilesRecursive(File rootDir) {
            ArrayList<File> fileList = new ArrayList<>();
            try {
                // listFiles returns null for an unreadable or non-directory path, which yields an
                // empty list rather than an error.
                File[] files = rootDir.listFiles();
                if (files != null) {
                    for (File file : files) {

                        if (file.isFile()) fileList.add(file);
                        else if (file.isDirectory()) fileList.addAll(listFilesRecursive(file));
                    }
                }
            } catch (Exception ignored) {
            }
            // If an exception occurs part way, the files collected before it are still returned.
            return fileList;
        }
    }

    /**
     * About page. It shows the app version and build date, optional translator credit and the
     * archive library versions. Its update, changelog and long-press listeners are selected by
     * index, and it has the same log-dump and report helpers as the Appearance page.
     */
    public static class AboutFragment extends Fragment {
        public View rootView;
        public TextView rarVersionText;
        public TextView zipVersionText;
        public TextView sevenZipVersionText;
        public TextView tarVersionText;


        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_about, container, false);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            // The four version views are kept in fields because they are filled at the end of this
            // method.
            this.rootView = view;
            this.rarVersionText = this.rootView.findViewById(R.id.rar_version);
            this.zipVersionText = this.rootView.findViewById(R.id.zip_version);
            this.sevenZipVersionText = this.rootView.findViewById(R.id.sz_version);
            this.tarVersionText = this.rootView.findViewById(R.id.tar_version);

            // long press in about section
            View kuroIcon = this.rootView.findViewById(R.id.kuro_icon);
            kuroIcon.setOnLongClickListener(new ActionLongClickListener(1, this));

            MaterialButton buttonUpdate = this.rootView.findViewById(R.id.update_button);
            // Update and changelog buttons share SettingsActionListener and are told apart by
            // selectors 0 and 1.
            buttonUpdate.setOnClickListener(new SettingsActionListener(this, DEFAULT_INDEX));

            MaterialButton buttonChangelog = this.rootView.findViewById(R.id.changelog_button);
            buttonChangelog.setOnClickListener(new SettingsActionListener(this, 1));

            // The string is compared as text, so only the exact value "false" shows the translator
            // credit block with flag and contact links.
            if (getString(R.string.translation_native).equals("false")) {
                this.rootView.findViewById(R.id.current_language_credit).setVisibility(View.VISIBLE);
                TextView wrote_by_details = this.rootView.findViewById(R.id.email_links);
                ImageView label_flag = this.rootView.findViewById(R.id.icon_flag);
                label_flag.setImageResource(R.drawable.country_flag);

                // The credit text is parsed as HTML, and LinkMovementMethod makes its links
                // respond to taps.
                wrote_by_details.setText(Html.fromHtml(getString(R.string.translation_translator_contact)));
                wrote_by_details.setMovementMethod(LinkMovementMethod.getInstance());
            }

            try {
                PackageManager manager = getActivity().getPackageManager();
                String packageName = getActivity().getPackageName();
                // getActivity is assumed non-null here; onViewCreated runs while the fragment is
                // attached, which keeps it valid.
                PackageInfo info = manager.getPackageInfo(packageName, 0);

                TextView appVerText = this.rootView.findViewById(R.id.app_version);
                String versionName = info.versionName;
                int versionCode = info.versionCode;

                // The version line is the version name followed by "(build N)", where N is the
                // version code formatted in the default locale.
                appVerText.setText(String.format(Locale.getDefault(), "%s (build %d)", versionName, versionCode));

                ApplicationInfo ai = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // The build date comes from a build_date manifest meta-data string in yyyy-MM-dd
                // form. It is parsed with a US-locale formatter, so device locale cannot change
                // how it is read.
                String readBuildDate = ai.metaData.getString("build_date");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Date d = sdf.parse(readBuildDate);

                TextView buildDate = this.rootView.findViewById(R.id.buid_date_tv);
                // Output uses the device's short date style. A ParseException leaves the
                // build-date view with its layout text, and the app version line is already set by
                // then.
                DateFormat outputFormat = DateFormat.getDateInstance(DateFormat.SHORT);
                buildDate.setText(outputFormat.format(d));
            } catch (ParseException ignored) {
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }

            // Each archive handler reports its native library version. Each is placed into the
            // about_lib_ver format together with the display name given alongside it.
            String rarToolVersion = CBRFile.getLibraryVersion();
            String zipToolVersion = CBZFile.getZipLibraryVersion();
            String tarToolVersion = CBTFile.getTarLibraryVersion();
            String sevenZipToolVersion = CB7File.getLibraryVersion();

            this.rarVersionText.setText(String.format(getResources().getString(R.string.about_lib_ver), "Unrar", rarToolVersion));
            this.zipVersionText.setText(String.format(getResources().getString(R.string.about_lib_ver), "minizip-ng", zipToolVersion));
            this.sevenZipVersionText.setText(String.format(getResources().getString(R.string.about_lib_ver), "7-Zip", sevenZipToolVersion));
            this.tarVersionText.setText(String.format(getResources().getString(R.string.about_lib_ver), "Microtar", tarToolVersion));
        }

        /**
         * Same behaviour as the Appearance page's dumpLogcat: the whole buffer is read into
         * memory, written only after reading completes, and failures are just logged.
         */
        public final void dumpLogcat(File outFile) {
            try {
                Process process = new ProcessBuilder("logcat", "-d") // -d = dump and exit
                        .redirectErrorStream(true)  // merges stdout + stderr
                        .start();

                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                StringBuilder logBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    logBuilder.append(line).append('\n');
                }
                reader.close();

                try (FileOutputStream fos = new FileOutputStream(outFile)) {
                    fos.write(logBuilder.toString().getBytes(StandardCharsets.UTF_8));
                }

            } catch (IOException e) {
                Log.e("ReportBug", "Failed to dump logcat", e);
            }
        }

        /**
         * Same report text as the Appearance page builds: package and version code when the lookup
         * succeeds, then the release and device fields, finished by
         * ConnectionFactory.buildReportText.
         */
        public final String getReportInfo() {
            StringBuilder sb = new StringBuilder();

            try {
                PackageInfo pInfo;

                // API 33 and later use the PackageInfoFlags overload; older releases pass int
                // flags 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    pInfo = KuroReaderApp.getInstance().getApplicationContext().getPackageManager()
                            .getPackageInfo(KuroReaderApp.getInstance().getApplicationContext().getPackageName(), PackageManager.PackageInfoFlags.of(0));
                } else {
                    pInfo = KuroReaderApp.getInstance().getApplicationContext().getPackageManager()
                            .getPackageInfo(KuroReaderApp.getInstance().getApplicationContext().getPackageName(), 0);
                }

                sb.append("App : ");
                sb.append(pInfo.packageName);
                sb.append("\nBuild : ");
                sb.append(pInfo.versionCode);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            sb.append("\nAndroid Version : ").append(Build.VERSION.RELEASE);
            sb.append("\n\nDevice info: ");
            sb.append("\n   Model : ").append(Build.MODEL);
            sb.append("\n   Brand : ").append(Build.BRAND);
            sb.append("\n   Product : ").append(Build.PRODUCT);
            sb.append("\n   Device : ").append(Build.DEVICE);
            sb.append("\n   Codename : ");

            // The device block ends with the bare codename label; the codename and the issue
            // prompt are passed separately to ConnectionFactory.buildReportText.
            return ConnectionFactory.buildReportText(sb, Build.VERSION.CODENAME, "\n\n\nDescribe the issue (optional) : \n\n");
        }
    }
}
