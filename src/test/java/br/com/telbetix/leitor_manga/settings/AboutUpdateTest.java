package br.com.telbetix.leitor_manga.settings;

import static br.com.telbetix.leitor_manga.settings.SettingsPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.AboutActivity;
import br.com.telbetix.leitor_manga.DataManagementActivity;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.http.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {

    /** Settings, About: the version, then a check that finds a newer build, downloads it and hands it to the installer. */
    @Test
    public void aNewerBuildIsOfferedDownloadedAndInstalled() throws Exception {
        try (UpdateServer server = new UpdateServer(); AppStart app = new AppStart()) {
            server.start();
            PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit().putString("update_url", server.documentUrl()).commit();
            openSettings(app);
            View about = section(app, ABOUT).getView();
            assertEquals("1.0.0 (build 1)", ((TextView) about.findViewById(R.id.app_version)).getText().toString());

            about.findViewById(R.id.update_button).performClick();
            FragmentActivity a = (FragmentActivity) app.front();
            await(() -> a.getSupportFragmentManager().findFragmentByTag("dialog_pro") != null);
            View offer = a.getSupportFragmentManager().findFragmentByTag("dialog_pro").getView();
            assertEquals("New version 2.0.0", ((TextView) offer.findViewById(R.id.update_title)).getText().toString());
            String changes = ((TextView) offer.findViewById(R.id.update_changelog)).getText().toString();
            assertTrue(changes, changes.contains("New library layout") && changes.contains("Reading history tab") && !changes.contains("First release"));

            File apk = new File(Utils.getCacheRootDir(), "update.apk");             // a download that can't be written says so
            new File(apk, "in the way").mkdirs();
            offer.findViewById(R.id.update_download).performClick();
            await(() -> offer.findViewById(R.id.download_buttons).getVisibility() == View.VISIBLE);
            new File(apk, "in the way").delete();
            apk.delete();

            offer.findViewById(R.id.update_download).performClick();
            await(() -> offer.findViewById(R.id.update_install).getVisibility() == View.VISIBLE);
            assertTrue(new File(Utils.getCacheRootDir(), "update.apk").length() > 0);
            offer.findViewById(R.id.update_install).performClick();
            Intent install = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            String uri = install.getData().toString();
            assertTrue(uri, uri.startsWith("content://br.com.telbetix.kuro_reader_pro.open.provider/") && uri.endsWith("/update.apk"));
        }
    }

    @Test
    public void noNewerBuildIsSaidSoAndTheChangelogShows() throws Exception {
        try (UpdateServer server = new UpdateServer(); AppStart app = new AppStart()) {
            server.start();
            server.setLatest(1);
            PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit().putString("update_url", server.documentUrl()).commit();
            openSettings(app);
            View about = section(app, ABOUT).getView();
            about.findViewById(R.id.update_button).performClick();
            await(() -> dialog() != null && dialog().findViewById(androidx.appcompat.R.id.alertTitle) != null);
            assertEquals(AppStart.context().getString(R.string.update_none), ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            assertNull(((FragmentActivity) app.front()).getSupportFragmentManager().findFragmentByTag("dialog_pro"));

            about.findViewById(R.id.changelog_button).performClick();
            assertTrue(((TextView) dialog().findViewById(R.id.message_text)).getText().toString().startsWith("Changelog"));
        }
    }

    /**
     * Nothing in the app opens these two screens; they are started as another screen would. Robolectric keeps the app's
     * data in "<tmp>/<package>-dataDir", and DataManagementActivity takes the folder up to the package name and one
     * more character as on a device ("/data/user/0/<package>/"): the sandbox's "<package>-" gets that folder's name.
     */
    @Test
    public void dataManagementShowsTheDataSizeAndAboutActivityTheVersion() throws Exception {
        try (AppStart app = new AppStart()) {
            AppStart.afterSetup();
            File data = AppStart.context().getDataDir();
            Files.createSymbolicLink(new File(data.getParentFile(), AppStart.context().getPackageName() + "-").toPath(), data.toPath());
            Files.write(new File(AppStart.context().getCacheDir(), "page.bin").toPath(), new byte[300_000]);
            Activity a = app.start(DataManagementActivity.class, new Intent(AppStart.context(), DataManagementActivity.class));
            String total = ((TextView) a.findViewById(R.id.total_size_value)).getText().toString();
            assertTrue(total, total.matches("(29[3-9]|3\\d\\d)(\\.\\d)? KB"));
            a.findViewById(R.id.settings_button).performClick();
            assertTrue(app.front() instanceof SettingsActivity);
        }
        try (AppStart app = new AppStart()) {
            Activity a = app.start(AboutActivity.class, new Intent(AppStart.context(), AboutActivity.class));
            assertEquals("1.0.0 (build 1)", ((TextView) a.findViewById(R.id.app_version)).getText().toString());
            assertFalse(((TextView) a.findViewById(R.id.buid_date_tv)).getText().toString().isEmpty());
        }
    }
}
