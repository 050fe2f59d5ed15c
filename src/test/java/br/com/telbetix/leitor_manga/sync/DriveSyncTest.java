package br.com.telbetix.leitor_manga.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import app.ui4.DriveSyncDeleteFragment;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.testing.Library;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.zip.GZIPInputStream;

import stubs.http.DriveServer;
import sync.CloudSyncReceiver;

/**
 * Google Drive sync against the local Drive stand-in, signed in through the sign-in stand-in's test
 * account, with a library of one comic. Sync runs at sign-in and on "sync now"; the periodic sync is off.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {
    private static final String ACCOUNT = SignInHubActivity.TEST_EMAIL;
    private final DriveServer drive = new DriveServer();
    private final AppStart app = new AppStart();
    private FragmentActivity main;
    private ComicBookData comic;

    @Before
    public void libraryOfOneComic() throws Exception {
        drive.start();
        AppStart.afterSetup();
        PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit()
                .putString("gd_root_url", drive.rootUrl()).putBoolean("gd_sync_interval", false).commit();
        main = (FragmentActivity) app.start();
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        ComicFiles.cbz(new File(dir, "Akira v01.cbz"), ComicFiles.pages(3));
        Library.addFolderAndScan(main, "Comics");
        comic = KuroReaderApp.getInstance().getComicBooks().get(0);
    }

    @After
    public void close() {
        if (CloudSyncReceiver.sInstance != null) CloudSyncReceiver.sInstance.destroy2(AppStart.context());
        app.close();
        drive.close();
    }

    /** Then a library change asks for a sync too (the scan's CLOUD_SYNC_SERVICE broadcast). */
    @Test
    public void signingInTurnsSyncOnAndUploadsTheLibraryToAppData() throws Exception {
        read(2, 1_700_000_000L);
        DriveSyncDeleteFragment sheet = signIn();

        View sync = sheet.getView().findViewById(R.id.drive_sync_dialog_fragment);
        assertEquals(ACCOUNT, ((TextView) sync.findViewById(R.id.account_details_email)).getText().toString());
        assertTrue(sync.findViewById(R.id.settings_view).isShown());
        assertTrue(sheet.getView().findViewById(R.id.buttons_view).isShown());
        List<String> files = drive.fileNames(ACCOUNT, "appDataFolder");
        assertEquals(1, files.size());
        assertTrue(files.get(0), files.get(0).matches("DB_" + CloudSyncReceiver.deviceId() + "_\\d+_FULL_\\d+"));
        String snapshot = gunzip(drive.content(ACCOUNT, files.get(0)));
        assertTrue(snapshot.contains(br.com.telbetix.leitor_manga.utils.Utils.MD5(comic.FILENAME + comic.fileSize)));
        assertTrue(drive.fileNames(ACCOUNT, "drive").isEmpty());

        CloudSyncReceiver.sInstance.status = 0;
        ComicFiles.cbz(new File(Environment.getExternalStorageDirectory(), "Comics/Akira v02.cbz"), ComicFiles.pages(2));
        Library.scan(main);
        awaitSync();
    }

    /** One app plays two phones of one model in turn: the device id tells them apart by ANDROID_ID, the progress is the phone's own. */
    @Test
    public void twoDevicesSyncingThroughOneDriveSeeEachOthersProgress() throws Exception {
        read(2, 1_700_000_000L);
        signIn();
        Settings.Secure.putString(AppStart.context().getContentResolver(), Settings.Secure.ANDROID_ID, "second phone");
        read(0, 0);
        syncNow();
        assertEquals(2, saved());
        read(3, 4_000_000_000L);
        syncNow();
        assertEquals(3, drive.fileNames(ACCOUNT, "appDataFolder").size());

        Settings.Secure.putString(AppStart.context().getContentResolver(), Settings.Secure.ANDROID_ID, "first phone");
        read(2, 1_700_000_000L);
        syncNow();
        assertEquals(3, saved());
    }

    @Test
    public void deletingThisDevicesDataLeavesTheOtherDevicesInDrive() throws Exception {
        java.io.ByteArrayOutputStream empty = new java.io.ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(empty)) {
            gz.write(new byte[] {1, 0});
        }
        drive.addFile(ACCOUNT, "appDataFolder", "DB_otherdevice_2800_FULL_1693526400000", "application/octet-stream", empty.toByteArray());
        DriveSyncDeleteFragment sheet = signIn();
        View root = sheet.getView();
        root.findViewById(R.id.delete_sync_data_btn).performClick();
        ((android.widget.CheckBox) root.findViewById(R.id.delete_disclaimer_accept)).setChecked(true);
        root.findViewById(R.id.btn_accept_deletion).performClick();
        assertTrue(AppStart.until(() -> root.findViewById(R.id.delete_running_buttons).isShown()));

        assertEquals(List.of("DB_otherdevice_2800_FULL_1693526400000"), drive.fileNames(ACCOUNT, "appDataFolder"));
        assertEquals(main.getString(R.string.delete_sync_deletion_done),
                ((TextView) root.findViewById(R.id.running_action_title)).getText().toString());
    }

    /** A snapshot that another phone left cut short is skipped: the sync still ends well. */
    @Test
    public void aSnapshotCutShortByAnotherDeviceIsSkipped() throws Exception {
        java.io.ByteArrayOutputStream whole = new java.io.ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(whole)) {
            gz.write(new byte[] {1, 0});
        }
        byte[] cut = java.util.Arrays.copyOf(whole.toByteArray(), whole.size() - 4);
        drive.addFile(ACCOUNT, "appDataFolder", "DB_otherdevice_2800_FULL_1693526400000", "application/octet-stream", cut);
        signIn();
        assertEquals(2, drive.fileNames(ACCOUNT, "appDataFolder").size());
    }

    /** The drawer's Drive button, then the sheet's sign-in button; returns once the first sync is done. */
    private DriveSyncDeleteFragment signIn() {
        main.findViewById(R.id.btn_gdrive_sync).performClick();
        idle();
        DriveSyncDeleteFragment sheet = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DriveSyncDeleteFragment) sheet = (DriveSyncDeleteFragment) f;
        }
        sheet.getView().findViewById(R.id.login_button).performClick();
        app.front();
        awaitSync();
        return sheet;
    }

    /** The sync indicator, then "sync now" on the sync overlay (a CLOUD_SYNC_SERVICE broadcast). */
    private void syncNow() {
        main.findViewById(R.id.sync_status).performClick();
        idle();
        CloudSyncReceiver.sInstance.status = 0;
        ((View) CloudSyncReceiver.sInstance.overlay.view).findViewById(R.id.force_sync_button).performClick();
        awaitSync();
    }

    /** Waits until the receiver's sync pass has ended (status 1, done, or 2, failed). */
    private void awaitSync() {
        AppStart.until(() -> CloudSyncReceiver.sInstance != null
                && (CloudSyncReceiver.sInstance.status == 1 || CloudSyncReceiver.sInstance.status == 2));
        assertEquals(1, CloudSyncReceiver.sInstance.status);
    }

    /** This phone's reading of the comic: the page reached and when (seconds), as the reader stores them. */
    private void read(int page, long when) {
        KuroReaderApp.getInstance().database.updateComicProgress(comic.id, when, comic.addDate, page, 3);
        KuroReaderApp.getInstance().loadComicBooks();
    }

    private int saved() {
        return KuroReaderApp.getInstance().database.getComic(comic.id).savedPage;
    }

    private static String gunzip(byte[] gz) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
