package br.com.telbetix.leitor_manga.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import app.database.LibraryDatabase;
import app.library3.ReadingProgress;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.testing.Library;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import stubs.process.ExitGuard;

/** Backup and restore, from the main screen: settings, "App data", "Backup data". */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    private static final String SELECTOR = "br.com.telbetix.kuro_reader.BACKUP_SELECTOR";
    private final AppStart app = new AppStart();

    @After
    public void close() {
        app.close();
    }

    @Test
    public void exportWritesTheLibraryToAKrbxFileThatReadsBack() throws Exception {
        AppStart.afterSetup();
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        ComicFiles.cbz(new File(dir, "Akira v01.cbz"), ComicFiles.pages(3));
        FragmentActivity main = (FragmentActivity) app.start();
        Library.addFolderAndScan(main, "Comics");
        LibraryDatabase db = KuroReaderApp.getInstance().database;
        ComicBookData comic = KuroReaderApp.getInstance().getComicBooks().get(0);
        db.updateComicProgress(comic.id, 1_700_000_000L, comic.addDate, 2, 3);
        comic.favorite = true;
        comic.lastRead = 1_700_000_000L;
        db.updateComicFavorite(comic);
        ContentValues values = new ContentValues();
        values.put("name", "Favs");
        db.addComicToCollection((int) ((SQLiteDatabase) db.mainWriteDb).insert("collection", null, values), comic.id);
        values = new ContentValues();
        values.put("comic_id", comic.id);
        values.put("date", 1_700_000_000L);
        values.put("page_number", 2);
        ((SQLiteDatabase) db.bookmarksWriteDb).insert("bookmarks", null, values);
        values = new ContentValues();
        values.put("favorite", true);
        values.put("readingDirection", 2);
        ((SQLiteDatabase) db.mainWriteDb).update("serie", values, null, null);

        BackupRestoreActivity screen = openBackupScreen();
        screen.findViewById(R.id.export_action).performClick();
        Intent create = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("application/x-krbx", create.getType());
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).endsWith(".krbx"));
        File backup = new File(screen.getCacheDir(), "backup.krbx");
        pick(screen, backup);
        assertTrue(AppStart.until(() -> backup.length() > 0));

        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(backup).getDocumentElement();
        assertEquals("KuroBackupData", root.getTagName());
        Element book = first(root, "ComicBookData");
        assertEquals("Akira v01.cbz", book.getAttribute("filename"));
        assertEquals("2", book.getAttribute("savedPage"));
        assertEquals("true", book.getAttribute("favorite"));
        assertEquals("2", first(root, "Bookmark").getAttribute("pageNumber"));
        assertEquals(java.util.List.of("true", "2"), java.util.List.of(first(root, "SerieData").getAttribute("favorite"), first(root, "SerieData").getAttribute("readingDirection")));
        assertEquals("Favs", first(root, "Collection").getAttribute("name"));
        assertEquals(String.valueOf(comic.id), first(root, "CollectionLink").getAttribute("comicId"));
        assertTrue(first(first(root, "FolderPreferences"), "Preference").getAttribute("value").contains("Comics"));

        screen.findViewById(R.id.backup_data_locate_file).performClick();
        pick(screen, backup);
        assertEquals(screen.getResources().getQuantityString(R.plurals.book_count, 1, 1) + ", "
                        + screen.getResources().getQuantityString(R.plurals.bookmark_count, 1, 1) + ", "
                        + screen.getResources().getQuantityString(R.plurals.collection_count, 1, 1),
                ((TextView) screen.findViewById(R.id.import_comic_data_details)).getText().toString());
    }

    @Test
    public void restoreOnAFreshAppReplacesTheDataAndRestartsTheApp() throws Exception {
        AppStart.afterSetup();
        app.start();
        BackupRestoreActivity screen = openBackupScreen();
        screen.findViewById(R.id.backup_data_locate_file).performClick();
        pick(screen, resource("library.krbx"));
        screen.findViewById(R.id.backup_data_import).performClick();
        assertShown(screen.getString(R.string.backup_data_restore_message_accept_error));
        ((CheckBox) screen.findViewById(R.id.replace_disclaimer_accept)).setChecked(true);
        try (ExitGuard exit = new ExitGuard()) {
            screen.findViewById(R.id.backup_data_import).performClick();
            AppStart.until(() -> exit.status != null);
            assertEquals(Integer.valueOf(0), exit.status);
        }

        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(new ComponentName(screen, FlexMainActivity.class), restart.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        LibraryDatabase db = KuroReaderApp.getInstance().database;
        ComicBookData comic = db.getComic(7);
        assertEquals("Akira v01.cbz", comic.FILENAME);
        assertEquals(2, comic.savedPage);
        assertTrue(comic.favorite);
        try (android.database.Cursor serie = ((SQLiteDatabase) db.mainReadDb).rawQuery("SELECT favorite, readingDirection FROM serie WHERE _id = ?", new String[] {"1"})) {
            assertTrue(serie.moveToFirst());
            assertEquals(java.util.List.of(1, 2), java.util.List.of(serie.getInt(0), serie.getInt(1)));
        }
        ReadingProgress bookmark = (ReadingProgress) db.getBookmarks(7).get(0);
        assertEquals(2, bookmark.totalPages);
        assertEquals(new ArrayList<>(java.util.List.of(3)), db.getCollectionComicIds(7));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(screen).getInt("lib_reading_filter", 0));
        assertTrue(screen.getSharedPreferences("folder_manager", 0).getString("folder_manager_list", "").contains("Comics"));
    }

    @Test
    public void aFileThatIsNotABackupIsRefused() throws Exception {
        AppStart.afterSetup();
        app.start();
        BackupRestoreActivity screen = openBackupScreen();
        File comic = ComicFiles.cbz(new File(screen.getCacheDir(), "Akira v01.cbz"), ComicFiles.pages(1));
        screen.findViewById(R.id.backup_data_locate_file).performClick();
        pick(screen, comic);

        assertShown(screen.getString(R.string.backup_data_restore_error_invalid));
        assertNull(screen.xmlElement);
        assertFalse(screen.findViewById(R.id.import_data_details_layout).isShown());

        // A backup without its version number is refused the same way, not a crash.
        File noVersion = new File(screen.getCacheDir(), "old.krbx");
        Files.writeString(noVersion.toPath(), "<KuroBackupData date=\"1700000000000\"/>");
        screen.findViewById(R.id.backup_data_locate_file).performClick();
        pick(screen, noVersion);
        assertShown(screen.getString(R.string.backup_data_restore_error_invalid));
        assertFalse(screen.findViewById(R.id.import_data_details_layout).isShown());
    }

    /**
     * This app asks another installed edition for its data through the selector action; the other edition
     * is stood in by this app's own backup screen, started with the intent sent and answering it.
     */
    @Test
    public void anotherEditionAnswersTheBackupSelectorWithItsBackup() throws Exception {
        ComponentName other = new ComponentName("br.com.telbetix.kuro_reader", BackupRestoreActivity.class.getName());
        shadowOf(AppStart.context().getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(SELECTOR);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(AppStart.context().getPackageManager()).addIntentFilterForActivity(other, filter);
        AppStart.afterSetup();
        app.start();
        BackupRestoreActivity screen = openBackupScreen();
        screen.findViewById(R.id.backup_data_restore_alternative).performClick();
        idle();
        screen.findViewById(R.id.restore_alt_free_play_store).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SELECTOR, asked.intent.getAction());
        assertEquals(other, asked.intent.getComponent());

        ActivityController<BackupRestoreActivity> otherEdition = Robolectric.buildActivity(BackupRestoreActivity.class,
                new Intent(asked.intent).setClass(screen, BackupRestoreActivity.class));
        shadowOf(otherEdition.get()).setCallingActivity(screen.getComponentName());
        BackupRestoreActivity answering = otherEdition.setup().get();
        assertTrue(answering.findViewById(R.id.export_origin_message).isShown());
        answering.findViewById(R.id.export_external_action).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(answering).getResultCode());
        Intent answer = shadowOf(answering).getResultIntent();
        try (InputStream in = screen.getContentResolver().openInputStream(answer.getData())) {
            assertTrue(new String(in.readAllBytes()).contains("<KuroBackupData"));
        }
        otherEdition.pause().stop().destroy();

        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        idle();
        assertTrue(screen.findViewById(R.id.import_data_details_layout).isShown());
        assertTrue(((CheckBox) screen.findViewById(R.id.import_settings)).isChecked());
    }

    /** Main screen: the drawer's settings button, "App data", then "Backup data". */
    private BackupRestoreActivity openBackupScreen() {
        Activity a = app.front();
        a.findViewById(R.id.btn_menu_settings).performClick();
        a = app.front();
        Library.clickText(a.getWindow().getDecorView(), a.getString(R.string.set_app_data));
        Library.clickText(a.getWindow().getDecorView(), a.getString(R.string.backup_data_title));
        return (BackupRestoreActivity) app.front();
    }

    /** Plays the system's file picker that the screen opened: the person picks {@code file}. */
    private static void pick(Activity screen, File file) {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** The app's message dialog shown last says {@code text}. */
    private static void assertShown(String text) {
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing() && Library.find(shown.getWindow().getDecorView(), text) != null);
    }

    private static Element first(Element in, String tag) {
        return (Element) in.getElementsByTagName(tag).item(0);
    }

    private File resource(String name) throws Exception {
        File f = new File(AppStart.context().getCacheDir(), name);
        try (InputStream in = getClass().getResourceAsStream(name)) {
            Files.copy(in, f.toPath());
        }
        return f;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
