package br.com.telbetix.leitor_manga.settings;

import static br.com.telbetix.leitor_manga.settings.SettingsPages.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricPrompt;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** The older tabbed settings screen, as the reader menu's Settings item opens it: its pages change the same keys. */
    @Test
    public void theTabbedScreenShowsItsPagesAndKeepsAChange() throws Exception {
        try (AppStart app = new AppStart()) {
            AppStart.afterSetup();
            Activity a = app.start(SettingsActivity.class, new Intent(AppStart.context(), SettingsActivity.class));
            TabLayout tabs = a.findViewById(R.id.tablayout);
            assertEquals(4, tabs.getTabCount());
            assertEquals(a.getString(R.string.settings_files), tabs.getTabAt(3).getText().toString());

            Fragment files = page(a, SettingsActivity.FilesSettingsFragment.class);
            await(() -> "0 B".equals(String.valueOf(((SettingsActivity.FilesSettingsFragment) files).findPreference("clear_download_cache").getSummary())));

            Fragment ui = page(a, SettingsActivity.InterfaceSettingsFragment.class);
            row(ui, "screenshot_lock").performClick();                       // a finger not recognised once, then one that is
            ShadowBiometricPrompt.failCurrentSessionOnce();
            idle();
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            idle();
            assertTrue(((SwitchPreferenceCompat) ((PreferenceFragmentCompat) ui).findPreference("screenshot_lock")).isChecked());

            row(ui, "theme_amoled_dark").performClick();
            assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("theme_amoled_dark", false));
            assertNotSame(a, app.front());
        }
    }

    private static Fragment page(Activity a, Class<? extends Fragment> cls) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f;
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }
}
