package br.com.telbetix.leitor_manga.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.http.DriveServer;
import sync.CloudSyncReceiver;

@RunWith(RobolectricTestRunner.class)
public class P14ProbeTest {
    @Test
    public void probe() throws Exception {
        AppStart.afterSetup();
        try (DriveServer drive = new DriveServer(); AppStart app = new AppStart()) {
            drive.start();
            PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit().putString("gd_root_url", drive.rootUrl()).commit();
            Activity a = app.start();
            System.out.println("front " + a);
            System.out.println("AM same? " + (android.accounts.AccountManager.get(a) == android.accounts.AccountManager.get(AppStart.context())) + " " + android.accounts.AccountManager.get(a) + " " + android.accounts.AccountManager.get(AppStart.context()) + " " + android.accounts.AccountManager.get(a.getApplicationContext()));
            try {
                a.findViewById(R.id.btn_gdrive_sync).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                FragmentActivity fa = (FragmentActivity) app.front();
                Fragment sheet = null;
                for (Fragment f : fa.getSupportFragmentManager().getFragments()) { System.out.println(" frag " + f); if (f instanceof app.ui4.DriveSyncDeleteFragment) sheet = f; }
                View login = sheet.getView().findViewById(R.id.login_button);
                System.out.println("login shown " + login.isShown());
                login.performClick();
                app.front();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("email " + ((android.widget.TextView) sheet.getView().findViewById(R.id.account_details_email)).getText());
                System.out.println("settings shown " + sheet.getView().findViewById(R.id.settings_view).isShown());
                System.out.println("receiver " + CloudSyncReceiver.sInstance);
                for (int i = 0; i < 40 && drive.fileNames(app.ui4.DriveSyncDeleteFragment.class == null ? "" : com.google.android.gms.auth.api.signin.internal.SignInHubActivity.TEST_EMAIL, "appDataFolder").isEmpty(); i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
                System.out.println("files " + drive.fileNames(com.google.android.gms.auth.api.signin.internal.SignInHubActivity.TEST_EMAIL, "appDataFolder"));
            } catch (Throwable t) { t.printStackTrace(System.out); }
        }
    }
}
