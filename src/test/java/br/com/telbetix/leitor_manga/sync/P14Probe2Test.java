package br.com.telbetix.leitor_manga.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.testing.Library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class P14Probe2Test {
    @Test
    public void restore() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            try {
                a.findViewById(R.id.btn_menu_settings).performClick();
                a = app.front();
                View root = a.getWindow().getDecorView();
                Library.clickText(root, a.getString(R.string.set_app_data));
                Library.clickText(root, a.getString(R.string.backup_data_title));
                a = app.front();
                File in = new File(a.getCacheDir(), "in.krbx");
                try (java.io.InputStream is = getClass().getResourceAsStream("/br/com/telbetix/leitor_manga/backup/library.krbx")) { java.nio.file.Files.copy(is, in.toPath()); }
                a.findViewById(R.id.backup_data_locate_file).performClick();
                org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
                shadowOf(a).getNextStartedActivity();
                shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(in)));
                shadowOf(Looper.getMainLooper()).idle();
                dumpTexts(a.getWindow().getDecorView());
                ((android.widget.CheckBox) a.findViewById(R.id.replace_disclaimer_accept)).setChecked(true);
                try (stubs.process.ExitGuard g = new stubs.process.ExitGuard()) {
                    a.findViewById(R.id.backup_data_import).performClick();
                    for (int i = 0; i < 100 && shadowOf(a).peekNextStartedActivity() == null; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
                    System.out.println("exit " + g.status);
                }
                System.out.println("started " + shadowOf(a).peekNextStartedActivity());
                KuroReaderApp kr = KuroReaderApp.getInstance();
                for (Object o : kr.database.getAllComics()) { ComicBookData c = (ComicBookData) o; System.out.println("C " + c.id + " " + c.FILENAME + " saved=" + c.savedPage + " fav=" + c.favorite + " path=" + c.filepath); }
                for (Object o : kr.database.getBookmarks(-1)) { app.library3.ReadingProgress b = (app.library3.ReadingProgress) o; System.out.println("B " + b.pageNumber + " p" + b.totalPages); }
                for (Object o : kr.database.getCollections()) { app.comicinfo.Collection2 c = (app.comicinfo.Collection2) o; System.out.println("COL " + c.id + " " + c.name + " " + kr.database.getCollectionComicIds(7)); }
                System.out.println("prefs " + androidx.preference.PreferenceManager.getDefaultSharedPreferences(a).getAll());
                System.out.println("folders " + a.getSharedPreferences("folder_manager", 0).getAll());
            } catch (Throwable t) { t.printStackTrace(System.out); }
        }
    }

    @Test
    public void selector() throws Exception {
        AppStart.afterSetup();
        String other = "br.com.telbetix.kuro_reader";
        android.content.ComponentName otherActivity = new android.content.ComponentName(other, "br.com.telbetix.leitor_manga.BackupRestoreActivity");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(AppStart.context().getPackageManager());
        pm.addActivityIfNotPresent(otherActivity);
        android.content.IntentFilter f = new android.content.IntentFilter("br.com.telbetix.kuro_reader.BACKUP_SELECTOR");
        f.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(otherActivity, f);
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            try {
                a.findViewById(R.id.btn_menu_settings).performClick();
                a = app.front();
                View root = a.getWindow().getDecorView();
                Library.clickText(root, a.getString(R.string.set_app_data));
                Library.clickText(root, a.getString(R.string.backup_data_title));
                a = app.front();
                System.out.println("alt shown " + a.findViewById(R.id.backup_data_restore_alternative).isShown());
                a.findViewById(R.id.backup_data_restore_alternative).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("play shown " + a.findViewById(R.id.restore_alt_free_play_store).isShown());
                a.findViewById(R.id.restore_alt_free_play_store).performClick();
                org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
                System.out.println("req " + req.intent + " " + req.intent.getExtras());
                android.content.Intent asOther = new android.content.Intent(req.intent).setClassName(a, "br.com.telbetix.leitor_manga.BackupRestoreActivity");
                org.robolectric.android.controller.ActivityController<br.com.telbetix.leitor_manga.BackupRestoreActivity> oc = org.robolectric.Robolectric.buildActivity(br.com.telbetix.leitor_manga.BackupRestoreActivity.class, asOther);
                shadowOf(oc.get()).setCallingActivity(a.getComponentName());
                oc.setup();
                Activity o = oc.get();
                dumpTexts(o.getWindow().getDecorView());
                o.findViewById(R.id.export_external_action).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("other result " + shadowOf(o).getResultCode() + " " + shadowOf(o).getResultIntent() + " finishing " + o.isFinishing());
                shadowOf(a).receiveResult(req.intent, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
                shadowOf(Looper.getMainLooper()).idle();
                dumpTexts(a.getWindow().getDecorView());
            } catch (Throwable t) { t.printStackTrace(System.out); }
        }
    }

    static void dumpTexts(View v) {
        if (v instanceof TextView && v.isShown()) System.out.println("  TEXT " + (v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId())) + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dumpTexts(((ViewGroup) v).getChildAt(i));
    }

    @Test
    public void probe0() throws Exception {
        AppStart.afterSetup();
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        ComicFiles.cbz(new File(dir, "Akira v01.cbz"), ComicFiles.pages(3));
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            try {
                Library.addFolderAndScan((FragmentActivity) a, "Comics");
                KuroReaderApp kr = KuroReaderApp.getInstance();
                ComicBookData c = kr.getComicBooks().get(0);
                System.out.println("comic " + c.id + " " + c.FILENAME);
                kr.database.updateComicProgress(c.id, 1000, c.addDate, 2, 3);
                c.favorite = true; c.lastRead = 1000; kr.database.updateComicFavorite(c);
                ContentValues v = new ContentValues(); v.put("name", "Favs"); ((SQLiteDatabase) kr.database.mainWriteDb).insert("collection", null, v);
                kr.database.addComicToCollection(1, c.id);
                v = new ContentValues(); v.put("comic_id", c.id); v.put("date", 5L); v.put("page_number", 2); ((SQLiteDatabase) kr.database.bookmarksWriteDb).insert("bookmarks", null, v);
                a.findViewById(R.id.btn_menu_settings).performClick();
                a = app.front();
                View root = a.getWindow().getDecorView();
                Library.clickText(root, a.getString(R.string.set_app_data));
                Library.clickText(root, a.getString(R.string.backup_data_title));
                a = app.front();
                System.out.println("front " + a);
                a.findViewById(R.id.export_action).performClick();
                org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
                File out = new File(a.getCacheDir(), "b.krbx");
                shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(out)));
                for (int i = 0; i < 100 && !out.exists(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
                Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle();
                System.out.println("OUT " + (out.exists() ? new String(java.nio.file.Files.readAllBytes(out.toPath())) : "none"));
                a.findViewById(R.id.backup_data_locate_file).performClick();
                req = shadowOf(a).getNextStartedActivityForResult();
                System.out.println("req " + req.intent);
                shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(out)));
                shadowOf(Looper.getMainLooper()).idle();
                dumpTexts(a.getWindow().getDecorView());
            } catch (Throwable t) { t.printStackTrace(System.out); }
        }
    }
}
