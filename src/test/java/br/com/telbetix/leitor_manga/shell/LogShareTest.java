package br.com.telbetix.leitor_manga.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Settings, "report a bug": the app's log goes into logs.zip, offered to share by mail. */
@RunWith(RobolectricTestRunner.class)
public class LogShareTest {
    @Test
    public void reportBugZipsTheLogAndSharesIt() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            Activity main = app.start();
            KuroReaderApp.getInstance().broadcastLog("reader -> open failed");
            main.findViewById(R.id.btn_menu_settings).performClick();
            Activity settings = app.front();
            assertTrue(settings instanceof SettingsNavigationActivity);
            ((ViewGroup) settings.findViewById(R.id.activity_content)).getChildAt(0).performClick(); // Appearance
            settings = app.front(); // the page's first defaults (theme) make the screen recreate itself

            Preference report = null;
            for (Fragment f : ((FragmentActivity) settings).getSupportFragmentManager().getFragments()) {
                if (f instanceof SettingsNavigationActivity.AppearanceSettingsFragment) {
                    PreferenceFragmentCompat page = (PreferenceFragmentCompat) f;
                    for (int i = 0; i < page.getPreferenceScreen().getPreferenceCount(); i++) {
                        Preference p = page.getPreferenceScreen().getPreference(i);
                        if (settings.getString(R.string.set_report_bug).equals(String.valueOf(p.getTitle()))) report = p;
                    }
                }
            }
            assertNotNull(report);
            report.performClick();

            Intent chooser = shadowOf(settings.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
            ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            assertEquals(1, streams.size());
            String log = null;
            try (InputStream in = settings.getContentResolver().openInputStream(streams.get(0)); ZipInputStream zip = new ZipInputStream(in)) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    if (e.getName().equals("kts_log.txt")) log = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            assertTrue(log, log != null && log.contains("reader -> open failed"));
        }
    }
}
