/*
 * Refreshes a preference's summary after a dialog reports a result, reading the stored choice from
 * the app's SharedPreferences and mapping it to a string resource. Types 0 and 1 both read
 * cache_enabled_type; every other type reads thumb_color_depth.
 */
package app.ui4;

import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.Preference;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import app.ui2.DialogResultListener;

public final class CacheSummaryUpdater implements DialogResultListener {

  public final int type;
  public final Preference preference;

  public CacheSummaryUpdater(Preference preference, int type) {
    this.type = type;
    this.preference = preference;
  }

  @Override
  public void onResult() {

    switch (type) {
      case 0:
        {
          // Any exception from reading the preference or setting the summary is swallowed, leaving
          // the previous summary in place.
          try {

            // A missing key counts as 0, the all-enabled summary; stored values other than 0, 1 or
            // 2 leave the summary unchanged.
            final int ct =
                ((SharedPreferences)KuroReaderApp.getInstance().prefs.preferences)
                    .getInt("cache_enabled_type", 0);
            final Preference mPreload = preference;
            try {
              if (ct == 0) {
                mPreload.setSummary(R.string.cache_set_enable_all);
              } else if (ct == 1) {
                mPreload.setSummary(R.string.cache_set_enable_none);
              } else if (ct == 2) {
                mPreload.setSummary(R.string.cache_set_enable_custom);
              }
            } catch (Exception ignored) {
            }
          } catch (Exception ignored) {

          }
        }
        break;

      case 1:
        {
          try {

            // Same mapping as type 0: for example a stored 2 shows the custom summary.
            final int ct =
                ((SharedPreferences)KuroReaderApp.getInstance().prefs.preferences)
                    .getInt("cache_enabled_type", 0);
            final Preference mPreload = preference;
            try {
              if (ct == 0) {
                mPreload.setSummary(R.string.cache_set_enable_all);
              } else if (ct == 1) {
                mPreload.setSummary(R.string.cache_set_enable_none);
              } else if (ct == 2) {
                mPreload.setSummary(R.string.cache_set_enable_custom);
              }
            } catch (Exception ignored) {
            }
          } catch (Exception ignored) {

          }
        }
        break;

      default:
        {
          try {

            // When the key is absent the default is 2, the hardware summary, on Android P and
            // newer, and 0, the quality_16 summary, on older versions.
            final int depth =
                ((SharedPreferences)KuroReaderApp.getInstance().prefs.preferences)
                    .getInt("thumb_color_depth", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? 2 : 0);
            final Preference mPreload = preference;
            try {
              if (depth == 0) {
                mPreload.setSummary(R.string.set_thumb_render_quality_16);
              } else if (depth == 1) {
                mPreload.setSummary(R.string.set_thumb_render_quality_32);
              } else if (depth == 2) {
                mPreload.setSummary(R.string.set_thumb_render_quality_hardware);
              }
            } catch (Exception ignored) {
            }
          } catch (Exception ignored) {

          }
        }
        break;
    }
  }
}
