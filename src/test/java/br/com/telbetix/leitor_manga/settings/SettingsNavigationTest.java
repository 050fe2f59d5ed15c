package br.com.telbetix.leitor_manga.settings;

import static br.com.telbetix.leitor_manga.library.LibraryModesTest.shown;
import static br.com.telbetix.leitor_manga.settings.SettingsPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.SettingsNavigationActivity;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.testing.Reader;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.Library;
import br.com.telbetix.leitor_manga.views.preferences.SimpleMenuPreference;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBiometricPrompt;

import stubs.process.ExitGuard;

import java.io.File;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsNavigationTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppStart.context());

    @Test
    public void everySectionOpensFromTheMainMenuWithItsPage() {
        Class<?>[] pages = {SettingsNavigationActivity.AppearanceSettingsFragment.class, SettingsNavigationActivity.LanguageSettingsFragment.class,
                SettingsNavigationActivity.PrivacySettingsFragment.class, SettingsNavigationActivity.LibrarySettingsFragment.class,
                SettingsNavigationActivity.ThumbnailSettingsFragment.class, SettingsNavigationActivity.LibraryDisplaySettingsFragment.class,
                SettingsNavigationActivity.ReaderSettingsFragment.class, SettingsNavigationActivity.ControlSettingsFragment.class,
                SettingsNavigationActivity.FilesSettingsFragment.class, SettingsNavigationActivity.CacheSettingsFragment.class,
                SettingsNavigationActivity.AboutFragment.class};
        try (AppStart app = new AppStart()) {
            assertTrue(openSettings(app) instanceof SettingsNavigationActivity);
            for (int row = 0; row < pages.length; row++) {
                Fragment page = section(app, row);
                assertEquals(pages[row], page.getClass());
                String rowTitle = ((TextView) ((ViewGroup) ((ViewGroup) app.front().findViewById(R.id.activity_content)).getChildAt(row))
                        .findViewById(android.R.id.title)).getText().toString();
                assertEquals(rowTitle, ((TextView) app.front().findViewById(R.id.fragment_title)).getText().toString());
                if (page instanceof PreferenceFragmentCompat) {
                    assertTrue(((PreferenceFragmentCompat) page).getPreferenceScreen().getPreferenceCount() > 1);
                }
            }
        }
    }

    @Test
    public void darkThemeAndAmoledRestartTheScreenInTheirTheme() {
        try (AppStart app = new AppStart()) {
            openSettings(app);
            Fragment page = section(app, APPEARANCE);
            Activity before = app.front();
            ViewGroup themes = row(page, "theme_mode").findViewById(R.id.horizontalLinearLayout);
            for (int i = 0; i < themes.getChildCount(); i++) {
                if (((TextView) themes.getChildAt(i).findViewById(R.id.theme_name)).getText().toString().equals(before.getString(R.string.theme_mode_dark))) {
                    themes.getChildAt(i).performClick();
                }
            }
            Activity dark = app.front();
            assertNotSame(before, dark);
            assertEquals(2, prefs.getInt("theme_mode", 1));
            assertEquals(0xFF121212, windowBackground(dark));

            Fragment again = ((FragmentActivity) dark).getSupportFragmentManager().findFragmentById(R.id.fragment_details);
            row(again, "theme_amoled_dark").performClick();
            Activity amoled = app.front();
            assertNotSame(dark, amoled);
            assertEquals(0xFF000000, windowBackground(amoled));
        }
    }

    private static int windowBackground(Activity a) {
        TypedValue v = new TypedValue();
        a.getTheme().resolveAttribute(R.attr.window_background, v, true);
        return v.data;
    }

    @Test
    public void appLockAsksForTheBiometricPromptFirst() {
        try (AppStart app = new AppStart()) {
            openSettings(app);
            Fragment page = section(app, PRIVACY);
            shadowOf(AppStart.context().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
            row(page, "app_authentication").performClick();
            assertNotNull(((FragmentActivity) app.front()).getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
            // the prompt's outcome decides the switch (SwitchSyncListener): not yet authenticated
            assertFalse(((SettingsNavigationActivity.PrivacySettingsFragment) page).lockEnabled);

            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            idle();
            SwitchPreferenceCompat screenshots = ((PreferenceFragmentCompat) page).findPreference("screenshot_lock");
            row(page, "screenshot_lock").performClick();                  // then a finger not recognised once, then one that is
            ShadowBiometricPrompt.failCurrentSessionOnce();
            idle();
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            idle();
            assertTrue(screenshots.isChecked());
        }
    }

    @Test
    public void aLanguageChoiceIsKeptAndRestartsTheScreenInThatLocale() {
        try (AppStart app = new AppStart()) {
            openSettings(app);
            Fragment page = section(app, LANGUAGE);
            row(page, "language").performClick();
            idle();
            ListView choices = ((AlertDialog) ((DialogFragment) page.getParentFragmentManager()
                    .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog()).getListView();
            assertEquals("Português (Brasil)", ((TextView) choices.getChildAt(2)).getText().toString());
            choices.performItemClick(choices.getChildAt(2), 2, 2);
            Activity a = app.front();
            assertEquals("pt-BR", prefs.getString("language", null));
            assertEquals(new Locale("pt", "BR"), a.getResources().getConfiguration().getLocales().get(0));
        }
    }

    @Test
    public void customPreferenceViewsChangeTheValuesTheAppReads() throws Exception {
        try (AppStart app = new AppStart()) {
            openSettings(app);
            Fragment reader = section(app, READER);
            // the brightness range switch: its slider is off until the switch is on
            View brightness = row(reader, "custom_brightness");
            Slider slider = brightness.findViewById(R.id.range_slider);
            assertFalse(slider.isEnabled());
            brightness.findViewById(R.id.switchWidget).performClick();
            assertTrue(slider.isEnabled());
            slider.setValue(20);
            assertEquals("20%", ((TextView) brightness.findViewById(R.id.range_value)).getText().toString());
            assertEquals(20, prefs.getInt("custom_brightness_value", 50));
            // the seek bar
            ((Slider) row(reader, "page_scroll_sensibility").findViewById(R.id.range_slider)).setValue(3);
            assertEquals(3, prefs.getInt("page_scroll_sensibility", 1));

            // the simple menu: a volume name format the library titles then use
            Fragment display = section(app, BOOK_INFO);
            row(display, "volume_name_format").performClick();
            idle();
            SimpleMenuPreference menu = ((PreferenceFragmentCompat) display).findPreference("volume_name_format");
            assertTrue(menu.popupMenu.isShowing());
            menu.popupMenu.list.getChildAt(2).performClick();
            assertEquals("long", prefs.getString("volume_name_format", null));
            assertEquals("Volume 3", KuroReaderApp.getInstance().thumbnailCache.formatVolume("3"));
        }
        // the reader opened afterwards takes the brightness
        File comic = ComicFiles.cbz(new File(AppStart.context().getCacheDir(), "One.cbz"), ComicFiles.pages(2));
        try (AppStart app = new AppStart()) {
            Activity viewer = app.start(ViewerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(comic)).setClass(AppStart.context(), ViewerActivity.class));
            Reader.ready(viewer);
            assertEquals(0.2f, viewer.getWindow().getAttributes().screenBrightness, 0.001f);
        }
    }

    /** A changed sort order restarts the app as settings are left (leaving unchanged doesn't); the library then lists by it. */
    @Test
    @Config(qualifiers = "w360dp-h1400dp") // every comic on screen
    public void aChangedSortOrderRestartsTheAppOnLeavingSettingsAndTheLibraryFollowsIt() throws Exception {
        AppStart.afterSetup();
        File comics = new File(Environment.getExternalStorageDirectory(), "Comics");
        comics.mkdirs();
        ComicFiles.cbz(new File(comics, "Alpha.cbz"), ComicFiles.pages(3));
        ComicFiles.cbz(new File(comics, "Beta.cbz"), ComicFiles.pages(1));
        ComicFiles.cbz(new File(comics, "Gamma.cbz"), ComicFiles.pages(2));
        try (ExitGuard exit = new ExitGuard()) {
            try (AppStart app = new AppStart()) {
                FragmentActivity main = (FragmentActivity) app.start();
                Library.addFolderAndScan(main, "Comics");
                assertEquals(List.of("Alpha", "Beta", "Gamma"), shown(main, R.id.comic_title));

                main.findViewById(R.id.btn_menu_settings).performClick();
                Activity settings = app.front();
                section(app, LIBRARY);
                leave(settings);
                assertTrue(settings.isFinishing());
                assertNull(exit.status);
                assertSame(main, app.front());

                main.findViewById(R.id.btn_menu_settings).performClick();
                settings = app.front();
                Fragment library = section(app, LIBRARY);
                row(library, "sorting_order").performClick();
                idle();
                ((SimpleMenuPreference) ((PreferenceFragmentCompat) library).findPreference("sorting_order")).popupMenu.list.getChildAt(3).performClick();
                assertEquals("3", prefs.getString("sorting_order", null));
                assertThrows(SecurityException.class, () -> leave(app.front()));
                assertEquals(Integer.valueOf(0), exit.status);
                assertEquals(FlexMainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
            }
            // the process ended with the exit: a new one has no lists loaded
            KuroReaderApp.getInstance().comicBooks = null;
            try (AppStart app = new AppStart()) {
                assertEquals(List.of("Beta", "Gamma", "Alpha"), shown((FragmentActivity) app.start(), R.id.comic_title));
            }
        }
    }

    /** The detail page's back button, then the back key that leaves the settings. */
    private static void leave(Activity settings) {
        settings.findViewById(R.id.fragment_back_button).performClick();
        idle();
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
