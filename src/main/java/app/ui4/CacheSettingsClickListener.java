/*
 * Handles preference clicks and dialog results for the cache settings screen, split by mode. Modes
 * 0 to 2 open a cache settings dialog for enable, limit or location. Any other mode, when clicked,
 * opens a delete-cache confirmation. Each opened dialog gets an overlayController. For the limit,
 * location and delete dialogs that controller is a new instance of this class with mode 4, 5 or 6,
 * sharing the same host fragment and preference. Its onResult then rebuilds the preference summary
 * from SharedPreferences or starts a cache size calculation.
 */
package app.ui4;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;

import app.dialogs.CacheSettingsFragment;
import app.dialogs.DeleteCacheDialog;
import androidx.preference.Preference.OnPreferenceClickListener;
import app.ui2.DialogResultListener;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.CacheSizeCalculator;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;

import java.util.Locale;

/**
 * Instances with modes 0 to 3 serve as click listeners and instances with modes 4 to 6 as result
 * listeners, but either method can be called in any mode.
 */
public final class CacheSettingsClickListener implements OnPreferenceClickListener, DialogResultListener {
    public final int mode;
    /**
     * Supplies the activity whose fragment manager shows the dialogs, and the strings and plurals
     * used in summaries.
     */
    public final SettingsNavigationActivity.CacheSettingsFragment host;
    /**
     * The preference whose summary gets rewritten; the preference argument of onPreferenceClick is
     * not used.
     */
    public final Preference preference;

    public CacheSettingsClickListener(SettingsNavigationActivity.CacheSettingsFragment cacheSettingsFragment, Preference preference, int mode) {
        this.mode = mode;
        host = cacheSettingsFragment;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SettingsNavigationActivity.CacheSettingsFragment cacheSettingsFragment;
        switch (mode) {
            // The enable dialog reports its result to a CacheSummaryUpdater with mode 1, not to
            // this class.
            case 0:
                CacheSettingsFragment cacheSettingsFragment2 = new CacheSettingsFragment(0);
                cacheSettingsFragment2.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
                cacheSettingsFragment2.show(host.requireActivity().getSupportFragmentManager(), "cache_enable_dum");
                cacheSettingsFragment2.overlayController = new CacheSummaryUpdater(this.preference, 1);
                return true;
            // Limit dialog; when it reports a result, the mode-4 listener rebuilds the limiter
            // summary.
            case 1:
                CacheSettingsFragment cacheSettingsFragment3 = new CacheSettingsFragment(1);
                cacheSettingsFragment3.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
                cacheSettingsFragment = this.host;
                cacheSettingsFragment3.overlayController = new CacheSettingsClickListener(cacheSettingsFragment, this.preference, 4);
                cacheSettingsFragment3.show(cacheSettingsFragment.requireActivity().getSupportFragmentManager(), "cache_limit_dum");
                return true;
            // Location dialog; when it reports a result, the mode-5 listener rebuilds the storage
            // location summary.
            case 2:
                CacheSettingsFragment cacheSettingsFragment4 = new CacheSettingsFragment(2);
                cacheSettingsFragment4.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
                cacheSettingsFragment = this.host;
                cacheSettingsFragment4.show(cacheSettingsFragment.requireActivity().getSupportFragmentManager(), "cache_location_dum");
                cacheSettingsFragment4.overlayController = new CacheSettingsClickListener(cacheSettingsFragment, this.preference, 5);
                return true;
            // Every mode other than 0 to 2 lands here. DeleteCacheDialog receives an "action"
            // argument of 1, and afterwards the mode-6 listener starts a new size calculation.
            default:
                DeleteCacheDialog deleteCacheDialog = new DeleteCacheDialog();
                deleteCacheDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
                Bundle args = new Bundle();
                args.putInt("action", 1);
                deleteCacheDialog.setArguments(args);
                cacheSettingsFragment = this.host;
                deleteCacheDialog.overlayController = new CacheSettingsClickListener(cacheSettingsFragment, this.preference, 6);
                deleteCacheDialog.show(cacheSettingsFragment.requireActivity().getSupportFragmentManager(), "delete_dl_cache");
                return true;
        }
    }

    /**
     * Called back by the dialog opened above. Every branch only refreshes this.preference's
     * summary or starts a size calculation; the one exception is the location fallback in mode 5,
     * which also writes a setting.
     */
    @Override
    public final void onResult() {
        String s;
        SharedPreferences sharedPreferences;
        int value;
        SettingsNavigationActivity.CacheSettingsFragment cacheSettingsFragment;
        switch (mode) {
            // Limiter types are 0 none, 1 size, 2 file count and 3 inactivity days, with 1 as the
            // default. Any other stored type leaves the summary as it was.
            case 4:
                cacheSettingsFragment = this.host;
                try {
                    sharedPreferences = (SharedPreferences) KuroReaderApp.getInstance().prefs.preferences;
                    int type = sharedPreferences.getInt("cache_limiter_type", 1);
                    if (type == 0) {
                        this.preference.setSummary(R.string.cache_set_limiter_none);
                    } else if (type == 1) {
                        sharedPreferences = (SharedPreferences) KuroReaderApp.getInstance().prefs.preferences;
                        // Defaults to 2048 when unset, and is passed to the size format string as
                        // a long.
                        long limit = sharedPreferences.getLong("cache_limiter_value_size", 2048);
                        this.preference.setSummary(cacheSettingsFragment.getString(R.string.cache_set_limiter_size) + ": " + String.format(Locale.getDefault(), cacheSettingsFragment.getString(R.string.cache_set_limiter_size_mode), limit));
                    } else if (type == 2) {
                        sharedPreferences = (SharedPreferences) KuroReaderApp.getInstance().prefs.preferences;
                        s = cacheSettingsFragment.getString(R.string.cache_set_limiter_file_count) + ": ";
                        long limit = sharedPreferences.getLong("cache_limiter_value_count", 25);
                        // The stored count is clamped to at least 1 and narrowed to int for the
                        // plural lookup, so a stored 0 shows as 1 file.
                        value = (int) Math.max(1, limit);
                        this.preference.setSummary(s + String.format(Locale.getDefault(), cacheSettingsFragment.getResources().getQuantityString(R.plurals.file_count, value), value));
                    } else if (type == 3) {
                        sharedPreferences = (SharedPreferences) KuroReaderApp.getInstance().prefs.preferences;
                        s = cacheSettingsFragment.getString(R.string.cache_set_limiter_inactivity) + ": ";
                        // Defaults to 7. The plural form is chosen from the int cast while the
                        // long itself is formatted, so the default selects the plural for 7 and
                        // prints 7.
                        long limitDays = sharedPreferences.getLong("cache_limiter_value_age", 7);
                        this.preference.setSummary(s + String.format(Locale.getDefault(), cacheSettingsFragment.getResources().getQuantityString(R.plurals.cache_set_limiter_inactivity_mode_days, (int) limitDays), limitDays));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                cacheSettingsFragment = this.host;
                try {
                    sharedPreferences = (SharedPreferences) KuroReaderApp.getInstance().prefs.preferences;
                    // Location codes are 0 internal, 1 external, 2 app folder and 3 custom folder,
                    // with 0 as the default.
                    int location = sharedPreferences.getInt("cache_location", 0);
                    if (location == 3) {
                        sharedPreferences = (SharedPreferences) KuroReaderApp.getInstance().prefs.preferences;
                        s = sharedPreferences.getString("cache_location_custom", null);
                        // Besides saving 0, the local location is set to 0 so that the summary
                        // below matches the saved value. The message dialog receives the
                        // fragment's activity, which getActivity returns as null when the fragment
                        // is detached.
                        if (s == null || s.isEmpty()) {
                            // No custom folder chosen: fall back to internal storage
                            KuroReaderApp.getInstance().prefs.saveInt(0, "cache_location");
                            app.dialogs.MessageDialog.show(cacheSettingsFragment.getActivity(), R.drawable.ic_error_outline, R.string.cache_set_enable_custom_error, 0);
                            location = 0;
                        }
                    }
                    if (location == 0) {
                        this.preference.setSummary(R.string.storage_internal);
                    } else if (location == 1) {
                        this.preference.setSummary(R.string.storage_external);
                    } else if (location == 2) {
                        this.preference.setSummary(R.string.storage_kuro_folder);
                    } else if (location == 3) {
                        this.preference.setSummary(R.string.cache_set_enable_custom);
                    }
                } catch (Exception ignored) {
                }
                break;
            // Mode 6 and any other unmatched mode land here, after a delete, and hand the host and
            // preference to a new CacheSizeCalculator that is started at once.
            default:
                cacheSettingsFragment = this.host;
                new CacheSizeCalculator(cacheSettingsFragment, this.preference).start();
                break;
        }
    }
}
