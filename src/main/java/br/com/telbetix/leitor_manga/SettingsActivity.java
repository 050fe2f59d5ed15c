/*
 * Builds the settings screen as four tabbed preference pages in a ViewPager: interface, reader,
 * library and files. At creation the activity copies four stored settings into public fields and
 * registers a shared-preference listener that is built with this activity. When restartPending is
 * set, leaving with Back shows a toast and restarts the app. Each nested fragment inflates its own
 * preference XML and hooks tagged click listeners onto entries by key. The files page also writes
 * summaries from the stored cache settings and starts a thread for the clear-cache entry.
 */
package br.com.telbetix.leitor_manga;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;
import androidx.viewpager.widget.ViewPager;

import app.background.ActionHandler;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceFragmentCompat;
import app.reader.ActionClickListener;
import app.reader.InterpolatorFactory;
import app.reader.PrefChangeListener;
import app.reader.ReaderUtils;
import app.reader.TaggedCallback;
import app.ui2.BaseActivity;
import app.ui4.ActivityLaunchListener;
import app.ui4.BiometricToggleListener;
import app.ui4.SettingsClickListener;
import app.ui4.SettingsPreferenceListener;
import app.ui4.TabPageListener;
import app.ui4.TabPagerAdapter;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.preferences.SimpleMenuPreference;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.Executor;

/**
 * Hosts the tabs and holds the restart flag plus the setting snapshots, which are public so
 * objects given this activity can read or change them.
 */
public class SettingsActivity extends BaseActivity {

    public ViewPager viewPager;

    /**
     * Set only outside this class; onBackPressed reads it to decide whether Back also restarts the
     * app.
     */
    public boolean restartPending = false;

    /**
     * These initial values equal the defaults passed to the reads in onCreate, so a missing key
     * leaves the field unchanged.
     */
    public String smbBackend = "smbj";
    public boolean forceNotchSpace = false;
    public boolean thumbnailEngineV2 = true;
    public boolean adaptiveLibraryFilename = true;

    public static final int DEFAULT_VALUE = 0;

    /**
     * Lists the keys of the four settings mirrored in the fields below, in the same order as those
     * fields.
     */
    public final List preferenceKeys = Arrays.asList("files_smb_backend", "force_notch_space", "thumbnail_engine_v2", "adaptive_library_filename");

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so an
     * anonymous instance could be garbage collected and stop receiving changes.
     */
    public final PrefChangeListener preferenceChangeListener = new PrefChangeListener(3, this);

    @Override
    public final void onBackPressed() {
        // Finishing starts before the restart check, so Back closes the screen whether or not a
        // restart follows.
        super.onBackPressed();
        if (restartPending) {
            try {
                Toast.makeText(this, R.string.restarting_app, Toast.LENGTH_SHORT).show();
                KuroReaderApp.getInstance().restartApp();
            } catch (Exception e) {
                KuroReaderApp.getInstance().restartApp();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        getWindow().getDecorView().setBackgroundColor(ReaderUtils.resolveThemeAttribute(this, R.attr.window_background));
        // Only from API 35 does the content view get the secondary background and have the insets
        // applied to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View layoutView = findViewById(android.R.id.content);
            layoutView.setBackgroundColor(ReaderUtils.resolveThemeAttribute(this, R.attr.window_backgroundSecondary));
            ReaderUtils.applyInsets(layoutView, null, InterpolatorFactory.create(), true);
        }

        ((CircleButton) findViewById(R.id.back_button)).setOnClickListener(new ActionClickListener(17, this));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 3 keeps every page within three positions of the current one alive, and with
        // four pages that means all of them, so switching tabs never rebuilds a fragment.
        viewPager.setOffscreenPageLimit(3);
        ((TabLayout) findViewById(R.id.tablayout)).setupWithViewPager(viewPager);

        // Tag 1 selects this listener's behaviour for page changes on this activity.
        viewPager.addOnPageChangeListener(new TabPageListener(this, 1));

        // The order of addFragment calls fixes the tab positions: 0 interface, 1 reader, 2
        // library, 3 files.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new InterfaceSettingsFragment(), getResources().getString(R.string.settings_interface));
        adapter.addFragment(new ReaderSettingsFragment(), getResources().getString(R.string.settings_reader));
        adapter.addFragment(new LibrarySettingsFragment(), getResources().getString(R.string.settings_library));
        adapter.addFragment(new FilesSettingsFragment(), getResources().getString(R.string.settings_files));
        viewPager.setAdapter(adapter);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        smbBackend = prefs.getString("files_smb_backend", "smbj");
        forceNotchSpace = prefs.getBoolean("force_notch_space", false);
        thumbnailEngineV2 = prefs.getBoolean("thumbnail_engine_v2", true);
        adaptiveLibraryFilename = prefs.getBoolean("adaptive_library_filename", true);

        // Registered only after the snapshot fields are filled, so the listener never sees the
        // initial values in place of the stored ones.
        prefs.registerOnSharedPreferenceChangeListener(this.preferenceChangeListener);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item closes the screen, but the item is still passed to the superclass, whose
        // result is returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the interface page and holds the helpers for the biometric toggles and the bug-report
     * text.
     */
    public static class InterfaceSettingsFragment extends PreferenceFragmentCompat {

        public Executor backgroundExecutor;
        public BiometricPrompt biometricManager;
        /**
         * Records whether app authentication was on when the page was built.
         */
        public boolean appAuthEnabled = false;

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.layout_settings);
            PreferenceGroup prefGroup = getPreferenceScreen();
            // Only this lookup is null-checked, so every other key used below must exist in
            // layout_settings or the call on the null result throws.
            final Preference supportBtn = prefGroup.findPreference("report_bug");
            if (supportBtn != null) {
                supportBtn.setOnPreferenceClickListener(new SettingsClickListener(this, 0));
            }

            // The storage-mode entry is kept fully only from API 30. Below that it is hidden,
            // but its listener is attached either way.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                prefGroup.findPreference("set_storage_mode").setVisible(false);
            }

            prefGroup.findPreference("set_storage_mode").setOnPreferenceClickListener(new SettingsClickListener(this, 1));

            prefGroup.findPreference("run_fast_setup").setOnPreferenceClickListener(new SettingsClickListener(this, 2));
            prefGroup.findPreference("run_backup_restore").setOnPreferenceClickListener(new SettingsClickListener(this, 3));

            // Hidden below API 28, the release that added display-cutout support.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                prefGroup.findPreference("force_notch_space").setVisible(false);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                prefGroup.findPreference("high_quality_thumb").setVisible(false);
            }

            // Hidden below API 24.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                prefGroup.findPreference("regional_sorting").setVisible(false);
            }

            // The cast requires app_authentication to be a SwitchPreferenceCompat in the XML, or a
            // ClassCastException ends page creation.
            SwitchPreferenceCompat appAuth = (SwitchPreferenceCompat) prefGroup.findPreference("app_authentication");
            appAuthEnabled = appAuth.isChecked();

            // Both switches share one listener class; tag 0 is authentication and tag 1 below is
            // screenshot lock, and each listener gets the switch it controls.
            appAuth.setOnPreferenceClickListener(new BiometricToggleListener(this, appAuth, 0));

            SwitchPreferenceCompat screenshotLock = (SwitchPreferenceCompat) prefGroup.findPreference("screenshot_lock");

            screenshotLock.setOnPreferenceClickListener(new BiometricToggleListener(this, screenshotLock, 1));
        }

        // Offers the mail apps first, falling back to a plain chooser when none is installed.
        public final Intent createShareIntent(Intent intent) {
            Stack<Intent> stack = new Stack<>();
            // This mailto query only finds the installed apps that handle email; the address in it
            // is never sent.
            Intent queryIntent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "contact@mailhost.example", null));
            for (ResolveInfo queryIntentActivity : KuroReaderApp.getInstance().getPackageManager().queryIntentActivities(queryIntent, 0)) {
                // Each matching app gets a copy of the caller's intent pinned to its package. With
                // three mail apps A, B and C, A becomes the chooser's main target and B and C are
                // added as extra initial choices.
                Intent intent2 = new Intent(intent);
                intent2.setPackage(queryIntentActivity.activityInfo.packageName);
                stack.add(intent2);
            }
            // When no mail app resolves, the chooser wraps the unpinned intent, so any app that
            // accepts it can be picked.
            if (!stack.isEmpty()) {
                Intent createChooser = Intent.createChooser(stack.remove(0), "Share LOGs");
                createChooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) stack.toArray(new Intent[0]));
                return createChooser;
            }
            return Intent.createChooser(intent, "Share LOGs");
        }

        /**
         * Builds a plain-text device report with app identity, Android release and hardware
         * fields, ending with a prompt for the user's description.
         */
        public final String buildDebugInfo() {
            StringBuilder reportMsgBuilder = new StringBuilder();
            try {
                // From API 33 the lookup uses the PackageInfoFlags overload; older releases use
                // the int-flags form.
                PackageInfo packageInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? KuroReaderApp.getInstance().getApplicationContext().getPackageManager().getPackageInfo(KuroReaderApp.getInstance().getApplicationContext().getPackageName(), PackageManager.PackageInfoFlags.of(0)) : KuroReaderApp.getInstance().getApplicationContext().getPackageManager().getPackageInfo(KuroReaderApp.getInstance().getApplicationContext().getPackageName(), 0);
                reportMsgBuilder.append("App : ");
                reportMsgBuilder.append(packageInfo.packageName);
                reportMsgBuilder.append("\n");
                reportMsgBuilder.append("Build : ");
                reportMsgBuilder.append(packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            reportMsgBuilder.append("\n");
            reportMsgBuilder.append("Android Version : ");
            reportMsgBuilder.append(Build.VERSION.RELEASE);
            reportMsgBuilder.append("\n\n");
            reportMsgBuilder.append("Device info: ");
            reportMsgBuilder.append("\n");
            reportMsgBuilder.append("   Model : ");
            reportMsgBuilder.append(Build.MODEL);
            reportMsgBuilder.append("\n");
            reportMsgBuilder.append("   Brand : ");
            reportMsgBuilder.append(Build.BRAND);
            reportMsgBuilder.append("\n");
            reportMsgBuilder.append("   Product : ");
            reportMsgBuilder.append(Build.PRODUCT);
            reportMsgBuilder.append("\n");
            reportMsgBuilder.append("   Device : ");
            reportMsgBuilder.append(Build.DEVICE);
            reportMsgBuilder.append("\n");
            reportMsgBuilder.append("   Codename : ");
            return reportMsgBuilder.append(Build.VERSION.CODENAME).append("\n\n\nDescribe the issue (optional) : \n\n").toString();
        }
    }

    /**
     * Builds the reader page, where two entries open other screens through tags 0 and 1; both keys
     * must exist in reader_settings.
     */
    public static class ReaderSettingsFragment extends PreferenceFragmentCompat {
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.reader_settings);
            PreferenceGroup prefGroup = getPreferenceScreen();
            prefGroup.findPreference("controls_setup_opt").setOnPreferenceClickListener(new ActivityLaunchListener(this, 0));
            prefGroup.findPreference("touch_actions").setOnPreferenceClickListener(new ActivityLaunchListener(this, 1));
        }
    }

    /**
     * Builds the library page, wiring the sync setup and the filename switch and relabelling the
     * chapter and volume format menus with sample text.
     */
    public static class LibrarySettingsFragment extends PreferenceFragmentCompat {
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.library_settings);
            getPreferenceScreen().findPreference("library_sync_setup").setOnPreferenceClickListener(new TaggedCallback(8, this));

            // The lookup goes through the preference manager and leaves null when the manager or
            // its screen is missing. A null then throws inside the try below, and the exception is
            // caught.
            PreferenceManager manager = getPreferenceManager();
            PreferenceGroup screen;
            Preference filenamePref = null;
            if (manager != null && (screen = manager.getPreferenceScreen()) != null) {
                filenamePref = screen.findPreference("adaptive_library_filename");
            }
            SwitchPreferenceCompat adaptiveLibraryFilename = (SwitchPreferenceCompat) filenamePref;

            // A missing or failing filename switch is logged, and the page still goes on to set up
            // the format menus.
            try {
                adaptiveLibraryFilename.setOnPreferenceClickListener(new ActionHandler(this, 9, adaptiveLibraryFilename));
            } catch (Exception e) {
                e.printStackTrace();
            }

            manager = getPreferenceManager();
            Preference chapterPref = null;
            if (manager != null && (screen = manager.getPreferenceScreen()) != null) {
                chapterPref = screen.findPreference("chapter_name_format");
            }
            SimpleMenuPreference chapterFormat = (SimpleMenuPreference) chapterPref;

            try {
                // Each label is its format pattern filled with a sample number. Any failure is
                // ignored, leaving the labels defined in the XML.
                chapterFormat.setEntries(new CharSequence[]{
                        formatSampleLabel(R.string.comic_format_chapter_short),
                        formatSampleLabel(R.string.comic_format_chapter_short2),
                        formatSampleLabel(R.string.comic_format_chapter_short3),
                        formatSampleLabel(R.string.comic_format_chapter_long)
                });
            } catch (Exception e) {}

            manager = getPreferenceManager();
            Preference volumePref = null;
            if (manager != null && (screen = manager.getPreferenceScreen()) != null) {
                volumePref = screen.findPreference("volume_name_format");
            }
            SimpleMenuPreference volumeFormat = (SimpleMenuPreference) volumePref;

            try {
                volumeFormat.setEntries(new CharSequence[]{
                        formatSampleLabel(R.string.comic_format_volume_short),
                        formatSampleLabel(R.string.comic_format_volume_short2),
                        formatSampleLabel(R.string.comic_format_volume_long)
                });
            } catch (Exception e) {}
        }

        /**
         * Fills the pattern's first placeholder with "10", so a pattern such as "Ch. %s" gives
         * "Ch. 10"; a pattern with no placeholder comes back unchanged.
         */
        public final String formatSampleLabel(int resId) {
            return String.format(getString(resId), "10");
        }
    }

    /**
     * Builds the files page. Summaries are taken from values stored through the app's preference
     * wrapper, and each cache entry gets a SettingsPreferenceListener tagged 0 to 3.
     */
    public static class FilesSettingsFragment extends PreferenceFragmentCompat {
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.files_settings);
            PreferenceGroup prefGroup = getPreferenceScreen();

            // The SMB backend choice is hidden below API 26.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                prefGroup.findPreference("files_smb_backend").setVisible(false);
            }

            Preference cacheAllOption = prefGroup.findPreference("cache_enabled_type");

            // Default 0 means caching of everything; values other than 0, 1 or 2 leave the summary
            // from the XML.
            int cacheType = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("cache_enabled_type", 0);

            if (cacheAllOption != null) {
                cacheAllOption.setOnPreferenceClickListener(new SettingsPreferenceListener(this, cacheAllOption, 0));

                if (cacheType == 0) {
                    cacheAllOption.setSummary(R.string.cache_set_enable_all);
                } else if (cacheType == 1) {
                    cacheAllOption.setSummary(R.string.cache_set_enable_none);
                } else if (cacheType == 2) {
                    cacheAllOption.setSummary(R.string.cache_set_enable_custom);
                }
            }

            Preference prefCacheLimit = prefGroup.findPreference("cache_limiter_type");

            // Without stored values the limiter is mode 1 (size) with limits 2048, 25 and 7 for
            // size, count and age.
            int limiterType = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("cache_limiter_type", 1);
            long sizeLimit = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getLong("cache_limiter_value_size", 2048L);
            long countLimit = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getLong("cache_limiter_value_count", 25L);
            long ageLimit = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getLong("cache_limiter_value_age", 7L);

            if (prefCacheLimit != null) {
                prefCacheLimit.setOnPreferenceClickListener(new SettingsPreferenceListener(this, prefCacheLimit, 1));

                if (limiterType == 0) {
                    prefCacheLimit.setSummary(R.string.cache_set_limiter_none);
                } else if (limiterType == 1) {
                    Locale currentLocale = Locale.getDefault();
                    prefCacheLimit.setSummary(getString(R.string.cache_set_limiter_size) + ": " + String.format(currentLocale, getString(R.string.cache_set_limiter_size_mode), sizeLimit));
                } else if (limiterType == 2) {
                    // The count is clamped to at least 1 for both the plural choice and the shown
                    // number, so a stored 0 or -3 is shown as 1.
                    int quantity = (int) Math.max(1L, countLimit);
                    Locale currentLocale = Locale.getDefault();
                    String formattedString = String.format(currentLocale, getResources().getQuantityString(R.plurals.file_count, quantity), quantity);
                    prefCacheLimit.setSummary(getString(R.string.cache_set_limiter_file_count) + ": " + formattedString);
                } else if (limiterType == 3) {
                    Locale currentLocale = Locale.getDefault();
                    // The age is not clamped; it is narrowed to int only to pick the plural form,
                    // while the full long value is the one formatted.
                    String formattedString = String.format(currentLocale, getResources().getQuantityString(R.plurals.cache_set_limiter_inactivity_mode_days, (int) ageLimit), ageLimit);
                    prefCacheLimit.setSummary(getString(R.string.cache_set_limiter_inactivity) + ": " + formattedString);
                }
            }

            Preference prefCacheLocation = prefGroup.findPreference("cache_location");

            // Default 0 is internal storage; mode 3 means a user-chosen folder.
            int cacheLocationType = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("cache_location", 0);

            if (prefCacheLocation != null) {
                String customDirName = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("cache_location_custom", null);
                // A custom location without a chosen folder falls back to internal storage.
                if (cacheLocationType == 3 && (customDirName == null || customDirName.isEmpty())) {
                    cacheLocationType = 0;
                    // The fallback is saved, so the stored setting is also internal storage from
                    // now on, not just the summary.
                    KuroReaderApp.getInstance().prefs.saveInt(cacheLocationType, "cache_location");
                }

                prefCacheLocation.setOnPreferenceClickListener(new SettingsPreferenceListener(this, prefCacheLocation, 2));

                if (cacheLocationType == 0) {
                    prefCacheLocation.setSummary(R.string.storage_internal);
                } else if (cacheLocationType == 1) {
                    prefCacheLocation.setSummary(R.string.storage_external);
                } else if (cacheLocationType == 2) {
                    prefCacheLocation.setSummary(R.string.storage_kuro_folder);
                } else if (cacheLocationType == 3) {
                    prefCacheLocation.setSummary(R.string.cache_set_enable_custom);
                }
            }

            Preference clearCacheBtn = prefGroup.findPreference("clear_download_cache");

            if (clearCacheBtn != null) {
                clearCacheBtn.setOnPreferenceClickListener(new SettingsPreferenceListener(this, clearCacheBtn, 3));
                // The thread gets the fragment and the clear-cache entry; it starts at every page
                // creation, and the click listener is set first.
                new CacheSizeThread(this, clearCacheBtn).start();
            }
        }

        /**
         * Sums the lengths of all regular files under targetPath and adds each file's absolute
         * path to the caller's set. The set is only written, never checked. A path that does not
         * exist gives 0. Example: a folder holding a 100-byte file plus a subfolder with a
         * 250-byte file returns 350 and adds two paths.
         */
        public final long calculateDirectorySize(String targetPath, HashSet<String> visitedPaths) {
            long totalSizeBytes = 0L;
            File targetDir = new File(targetPath);
            if (targetDir.exists()) {
                ArrayList<File> files = listFilesRecursively(new File(targetPath));
                int numFiles = files.size();
                int index = 0;
                while (index < numFiles) {
                    File file = files.get(index);
                    visitedPaths.add(file.getAbsolutePath());
                    try {
                        totalSizeBytes += file.length();
                    } catch (Exception e) {}
                    index++;
                }
            }
            return totalSizeBytes;
        }

        /**
         * Walks depth-first, listing files before returning from each subfolder. If listFiles
         * returns null (unreadable or not a directory), the loop throws and the exception is
         * swallowed. That level then returns only the files found before the failure, which is an
         * empty list for a null listing.
         */
        public final ArrayList<File> listFilesRecursively(File rootDir) {
            ArrayList<File> foundFiles = new ArrayList<>();
            try {
                for (File currentFile : rootDir.listFiles()) {
                    if (currentFile.isFile()) {
                        foundFiles.add(currentFile);
                    } else if (currentFile.isDirectory()) {
                        foundFiles.addAll(listFilesRecursively(currentFile));
                    }
                }
            } catch (Exception e) {}
            return foundFiles;
        }
    }
}
