package br.com.telbetix.leitor_manga.settings;

import static br.com.telbetix.leitor_manga.settings.SettingsPages.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CacheSettingsTest {

    /** Settings, App data: the download cache's size, emptied by Clear; a custom location without a folder is refused. */
    @Test
    public void theCacheSizeShowsAndClearingEmptiesIt() throws Exception {
        try (AppStart app = new AppStart()) {
            AppStart.afterSetup();
            File cache = new File(Utils.getOfflineCacheDirs().get(0));
            cache.mkdirs();
            Files.write(new File(cache, "book.cbz").toPath(), new byte[5000]);
            openSettings(app);
            PreferenceFragmentCompat page = (PreferenceFragmentCompat) section(app, APP_DATA);
            PreferenceGroup web = (PreferenceGroup) page.getPreferenceScreen().getPreference(2);
            Preference clear = web.getPreference(3), location = web.getPreference(2);
            await(() -> "4.9 KB".equals(String.valueOf(clear.getSummary())));

            row(page, clear).performClick();
            View confirm = dialog();
            confirm.findViewById(R.id.btn_accept_dialog).performClick();
            await(() -> !new File(cache, "book.cbz").exists());
            confirm.findViewById(R.id.btn_done).performClick();
            await(() -> "0 B".equals(String.valueOf(clear.getSummary())));

            row(page, location).performClick();
            View choice = dialog();
            choice.findViewById(R.id.cache_location_custom).performClick();
            ShadowDialog.getLatestDialog().onBackPressed();
            assertEquals(AppStart.context().getString(R.string.cache_set_enable_custom_error), ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            assertEquals(0, PreferenceManager.getDefaultSharedPreferences(AppStart.context()).getInt("cache_location", -1));
            assertEquals(AppStart.context().getString(R.string.storage_internal), String.valueOf(location.getSummary()));
        }
    }
}
