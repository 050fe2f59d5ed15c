/*
 * Writes a checkbox's new state to a boolean preference chosen by type. Type 0 writes hidden_files
 * through the settings editor. Types 1 and 4 write gd_sync_close, types 2 and 5 write
 * gd_sync_interval, and type 3 or any other value writes gd_app_start. The listener only saves the
 * value and does nothing else with it.
 */
package app.reader.ui2;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.prefs.AppSettings;
import br.com.telbetix.leitor_manga.KuroReaderApp;

public final class PreferenceToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int type;

    public PreferenceToggleListener(int type) {
        this.type = type;
    }

    @Override
    public final void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean isChecked) {
        switch (type){
            case 0:
                AppSettings appSettings = KuroReaderApp.getInstance().prefs;
                SharedPreferences.Editor editor = (SharedPreferences.Editor) appSettings.editor;
                editor.putBoolean("hidden_files", isChecked);
                editor.apply();
                editor.commit();
                break;
            case 1:
                KuroReaderApp.getInstance().prefs.saveBoolean("gd_sync_close", isChecked);
                break;
            case 2:
                KuroReaderApp.getInstance().prefs.saveBoolean("gd_sync_interval", isChecked);
                break;
            case 3:
                KuroReaderApp.getInstance().prefs.saveBoolean("gd_app_start", isChecked);
                break;
            case 4:
                KuroReaderApp.getInstance().prefs.saveBoolean("gd_sync_close", isChecked);
                break;
            case 5:
                KuroReaderApp.getInstance().prefs.saveBoolean("gd_sync_interval", isChecked);
                break;
            // The default case covers 6 and every other unlisted type, including negative values.
            default:
                KuroReaderApp.getInstance().prefs.saveBoolean("gd_app_start", isChecked);
                break;
        }

    }
}
