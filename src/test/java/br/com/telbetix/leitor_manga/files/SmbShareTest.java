package br.com.telbetix.leitor_manga.files;

import static br.com.telbetix.leitor_manga.files.FileManagerTest.click;
import static br.com.telbetix.leitor_manga.files.FileManagerTest.idle;
import static br.com.telbetix.leitor_manga.files.FileManagerTest.openFilesTab;
import static br.com.telbetix.leitor_manga.files.FileManagerTest.rows;
import static br.com.telbetix.leitor_manga.files.FileManagerTest.tap;
import static br.com.telbetix.leitor_manga.files.FileManagerTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.dialogs.FileActionDialog;
import app.folder.FileHeader;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.utils.Utils;
import smb.login.SmbLoginFragment;
import stubs.smb.SambaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** SMB shares in the file manager tab, against a real Samba server on 127.0.0.1 (stubs/test/java/stubs/smb). */
@RunWith(RobolectricTestRunner.class)
public class SmbShareTest {

    @Test
    public void addsServerRefusesWrongPasswordBrowsesShareAndOpensComic() throws Exception {
        try (SambaServer smb = new SambaServer().start()) {
            new File(smb.share, "Series").mkdirs();
            ComicFiles.cbz(new File(smb.share, "Series/vol1.cbz"), ComicFiles.pages(3));
            AppStart.afterSetup();
            // the login form's network scan probes 127.0.0.1..255 only: loopback
            PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit().putString("smb_scan_local_ip", "127.0.0.1").commit();
            try (AppStart app = new AppStart()) {
                FileManagerFlexFragment files = openFilesTab(app);
                click(files.getView(), "Add login");
                SmbLoginFragment login = (SmbLoginFragment) files.getParentFragmentManager().findFragmentByTag("cloud_login_dialog");
                // the scan reaches the server but lists no host: it asks each one for its NetBIOS name, which
                // Samba doesn't serve on a loopback-only machine
                until(() -> login.autoScanMessage.getVisibility() == View.GONE);
                assertEquals(View.GONE, login.noIpTipCard.getVisibility());
                assertEquals(0, login.networkAdapter.items.size());
                login.getView().findViewById(R.id.manual_data).performClick();
                login.connectionName.getEditText().setText("NAS");
                login.hostLayout.getEditText().setText(SambaServer.HOST);
                login.pathLayout.getEditText().setText("");
                login.usernameLayout.getEditText().setText(SambaServer.USER);
                login.passwordLayout.getEditText().setText("wrong");
                login.createButton.performClick();
                until(login.createButton::isEnabled);
                // the code's error for a refused login (smbj reports every failed session as "no connection")
                assertEquals(login.getString(R.string.cloud_error_connect_host), ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

                login.passwordLayout.getEditText().setText(SambaServer.PASSWORD);
                login.createButton.performClick();
                until(() -> !login.isAdded());
                try (Cursor c = ((SQLiteDatabase) KuroReaderApp.getInstance().database.connectionsDb)
                        .rawQuery("SELECT password FROM connections WHERE name = ?", new String[]{"NAS"})) {
                    c.moveToFirst();
                    assertNotEquals(SambaServer.PASSWORD, c.getString(0));
                    assertEquals(SambaServer.PASSWORD, Utils.decryptString(c.getString(0)));
                }

                click(files.getView(), "NAS (" + SambaServer.HOST + ")");
                assertEquals(List.of(SambaServer.SHARE), rows(files));
                tap(files, SambaServer.SHARE);
                assertEquals(List.of("Series"), rows(files));
                tap(files, "Series");
                assertEquals(List.of("vol1.cbz"), rows(files));
                // listing a saved server opens no login form over it
                assertNull(files.getParentFragmentManager().findFragmentByTag("cloud_login_dialog"));
                tap(files, "vol1.cbz");
                Intent opened = shadowOf(files.requireActivity()).peekNextStartedActivity();
                assertEquals(ViewerActivity.class.getName(), opened.getComponent().getClassName());
                FileHeader header = opened.getParcelableExtra("file_header");
                assertEquals("/" + SambaServer.SHARE + "/Series/vol1.cbz", header.path);
                // the reader copies the comic into its cache first, then reads the copy
                ViewerActivity reader = (ViewerActivity) app.front();
                until(() -> reader.readerFragment != null && reader.readerFragment.archive != null
                        && reader.readerFragment.archive.getPageCount() == 3);
                File[] cached = new File(Utils.getStoragePath(), "offline_file_cache").listFiles();
                assertEquals(1, cached.length);
                assertArrayEquals(Files.readAllBytes(new File(smb.share, "Series/vol1.cbz").toPath()), Files.readAllBytes(cached[0].toPath()));
            }
        }
    }

    /** smbj renames through the open handle's path: a folder named like its parent is renamed, not the parent. */
    @Test
    public void renamesAFolderNamedLikeTheFolderItIsIn() throws Exception {
        try (SambaServer smb = new SambaServer().start()) {
            AppStart.afterSetup();
            PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit().putString("smb_scan_local_ip", "127.0.0.1").commit();
            new File(smb.share, "Series/Series").mkdirs();
            // the app opens the folder with full access, which Samba grants to its owner
            for (String folder : new String[]{"Series", "Series/Series"})
                Files.setOwner(new File(smb.share, folder).toPath(), java.nio.file.FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByName(SambaServer.USER));
            try (AppStart app = new AppStart()) {
                FileManagerFlexFragment files = openFilesTab(app);
                click(files.getView(), "Add login");
                SmbLoginFragment login = (SmbLoginFragment) files.getParentFragmentManager().findFragmentByTag("cloud_login_dialog");
                login.getView().findViewById(R.id.manual_data).performClick();
                login.connectionName.getEditText().setText("NAS");
                login.hostLayout.getEditText().setText(SambaServer.HOST);
                login.usernameLayout.getEditText().setText(SambaServer.USER);
                login.passwordLayout.getEditText().setText(SambaServer.PASSWORD);
                login.createButton.performClick();
                until(() -> !login.isAdded());
                click(files.getView(), "NAS (" + SambaServer.HOST + ")");
                tap(files, SambaServer.SHARE);
                tap(files, "Series");
                FileActionDialog rename = FileManagerTest.action(files, "Series", R.id.popup_rename, "batch_rename");
                rename.renameLayout.getEditText().setText("Volumes");
                rename.getView().findViewById(R.id.btn_accept_dialog).performClick();
                until(() -> !rename.isAdded());
                assertEquals(List.of("Volumes"), List.of(new File(smb.share, "Series").list()));
            }
        }
    }
}
