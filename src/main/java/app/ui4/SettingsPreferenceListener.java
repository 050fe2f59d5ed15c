/*
 * Serves the cache rows of the files settings screen, both as click listener and as dialog result
 * listener, with the mode picking the role. Click modes 0, 1, 2 and any other value each open
 * their own cache dialog. Result modes 4, 5 and any other value, such as 6, refresh data in
 * onResult. A click hands its dialog, through overlayController, a new listener built with a
 * result mode and the same preference and settings fragment.
 */
package app.ui4;

import android.content.SharedPreferences;
import android.os.Bundle;

import app.dialogs.MessageDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;

import app.dialogs.CacheSettingsFragment;
import app.dialogs.DeleteCacheDialog;
import app.ui2.DialogResultListener;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.CacheSizeThread;

import java.util.Locale;

public final class SettingsPreferenceListener implements androidx.preference.Preference.OnPreferenceClickListener, DialogResultListener {
   public final int mode;
   public final Preference preference;
   public final SettingsActivity.FilesSettingsFragment settings;

   public SettingsPreferenceListener(SettingsActivity.FilesSettingsFragment settings, Preference preference, int mode) {
      this.mode = mode;
      this.settings = settings;
      this.preference = preference;
   }

   /**
    * The clicked preference is ignored; the stored preference is the one later updated.
    */
   @Override
   public boolean onPreferenceClick(Preference clicked) {
      int mode = this.mode;
      Preference preference = this.preference;
      SettingsActivity.FilesSettingsFragment settings = this.settings;
      CacheSettingsFragment dialog;
      switch(mode) {
      case 0:
         // Mode 0 gives its dialog a CacheSummaryUpdater with code 0 instead of one of these
         // listeners.
         dialog = new CacheSettingsFragment(0);
         dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
         dialog.show(settings.requireActivity().getSupportFragmentManager(), "cache_enable_dum");
         dialog.overlayController = new CacheSummaryUpdater(preference, 0);
         break;
      case 1:
         dialog = new CacheSettingsFragment(1);
         dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
         // Result mode 4 rewrites the summary from the limiter settings.
         SettingsPreferenceListener limitListener = new SettingsPreferenceListener(settings, preference, 4);
         dialog.overlayController = limitListener;
         dialog.show(settings.requireActivity().getSupportFragmentManager(), "cache_limit_dum");
         break;
      case 2:
         dialog = new CacheSettingsFragment(2);
         dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
         dialog.show(settings.requireActivity().getSupportFragmentManager(), "cache_location_dum");
         // Mode 6 reaches the default branch of onResult, which handles the cache location.
         dialog.overlayController = new SettingsPreferenceListener(settings, preference, 6);
         break;
      default:
         DeleteCacheDialog deleteDialog = new DeleteCacheDialog();
         deleteDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
         Bundle arguments = new Bundle();
         // The delete dialog receives action 1 in its arguments; its listener, mode 5, starts a
         // cache size thread.
         arguments.putInt("action", 1);
         deleteDialog.setArguments(arguments);
         SettingsPreferenceListener deleteListener = new SettingsPreferenceListener(settings, preference, 5);
         deleteDialog.overlayController = deleteListener;
         deleteDialog.show(settings.requireActivity().getSupportFragmentManager(), "delete_dl_cache");
      }

      // Returning true marks the click as handled.
      return true;
   }

   @Override
   public void onResult() {
      int mode = this.mode;
      // location starts at 0, so the reset path below ends with the internal storage summary.
      int location = 0;
      Preference preference = this.preference;
      SettingsActivity.FilesSettingsFragment settings = this.settings;
      switch(mode) {
      case 4:
         try {
            // A missing limiter type reads as 1, the size limit. A key stored under another type
            // makes SharedPreferences throw ClassCastException, which the catch prints.
            int limiterType = ((SharedPreferences)KuroReaderApp.getInstance().prefs.preferences).getInt("cache_limiter_type", 1);
            // Limiter types other than 0 to 3 leave the summary unchanged.
            if(limiterType == 0) {
               preference.setSummary(R.string.cache_set_limiter_none);
            } else if(limiterType == 1) {
               long size = ((SharedPreferences)KuroReaderApp.getInstance().prefs.preferences).getLong("cache_limiter_value_size", 2048L);
               Locale.getDefault();
               // With the default of 2048, the summary is the size label, a colon, and the size
               // mode format filled with 2048 in the default locale.
               preference.setSummary(settings.getString(R.string.cache_set_limiter_size) + ": " + String.format(Locale.getDefault(), settings.getString(R.string.cache_set_limiter_size_mode), Long.valueOf(size)));
            } else if(limiterType == 2) {
               // Math.max keeps the count at 1 or more before it picks the plural form, so a
               // stored 0 or -3 shows as 1; the default is 25.
               int count = (int)Math.max(1L, ((SharedPreferences)KuroReaderApp.getInstance().prefs.preferences).getLong("cache_limiter_value_count", 25L));
               Locale.getDefault();
               preference.setSummary(settings.getString(R.string.cache_set_limiter_file_count) + ": " + String.format(Locale.getDefault(), settings.getResources().getQuantityString(R.plurals.file_count, count), Integer.valueOf(count)));
            } else if(limiterType == 3) {
               long days = ((SharedPreferences)KuroReaderApp.getInstance().prefs.preferences).getLong("cache_limiter_value_age", 7L);
               Locale.getDefault();
               // The day count is cast to int only to choose the plural form; the number filled in
               // is the full long.
               preference.setSummary(settings.getString(R.string.cache_set_limiter_inactivity) + ": " + String.format(Locale.getDefault(), settings.getResources().getQuantityString(R.plurals.cache_set_limiter_inactivity_mode_days, (int)days), Long.valueOf(days)));
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 5:
         (new CacheSizeThread(settings, preference)).start();
         break;
      default:
         try {
            int stored = ((SharedPreferences)KuroReaderApp.getInstance().prefs.preferences).getInt("cache_location", 0);
            // Custom location 3 counts only with a non-empty stored path. With a null path the
            // stored value is reset to 0, an error dialog is shown, and the summary becomes
            // internal storage.
            if(stored == 3) {
               String customLocation = ((SharedPreferences)KuroReaderApp.getInstance().prefs.preferences).getString("cache_location_custom", (String)null);
               if(customLocation != null && !customLocation.isEmpty()) {
                  location = stored;
               } else {
                  // No custom folder set: fall back to internal storage and report it.
                  KuroReaderApp.getInstance().prefs.saveInt(0, "cache_location");
                  MessageDialog.show(settings.getActivity(), R.drawable.ic_error_outline, R.string.cache_set_enable_custom_error, 0);
               }
            } else {
               location = stored;
            }

            // Locations outside 0 to 3 leave the summary unchanged, and any exception in this
            // branch leaves it untouched too.
            if(location == 0) {
               preference.setSummary(R.string.storage_internal);
            } else if(location == 1) {
               preference.setSummary(R.string.storage_external);
            } else if(location == 2) {
               preference.setSummary(R.string.storage_kuro_folder);
            } else if(location == 3) {
               preference.setSummary(R.string.cache_set_enable_custom);
            }
         } catch (Exception e) {
         }
      }

   }
}
