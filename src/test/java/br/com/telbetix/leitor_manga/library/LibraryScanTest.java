package br.com.telbetix.leitor_manga.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.library.AppStateHolder;
import app.library4.ComicRecord;
import app.library4.LibraryUpdateTask;
import app.library4.SyncDialog;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The library update: which files of the library folders become comics, with what names, and in what order. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScanTest {

    /** The folder as the folders dialog stores it when the user picks it. */
    static File libraryFolder(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        new File(dir, "Sub").mkdirs();
        AppStateHolder folders = new AppStateHolder(20);
        ((ArrayList) folders.data).add(ComicRecord.fromReaderItem(app.files.ComicFiles.fromFile(dir)));
        folders.save();
        return dir;
    }

    static byte[] comicInfo(String series, String number, String title) {
        return ("<?xml version=\"1.0\"?><ComicInfo><Series>" + series + "</Series><Number>" + number + "</Number><Title>"
                + title + "</Title></ComicInfo>").getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void fullUpdateListsTheComicsAndDropsAFileDeletedFromDisk() throws Exception {
        AppStart.afterSetup();
        File dir = libraryFolder("Manga");
        ComicFiles.cbz(new File(dir, "Akira v01.cbz"), ComicFiles.pages(3));
        Map<String, byte[]> second = ComicFiles.pages(2);
        second.put("ComicInfo.xml", comicInfo("AKIRA", "2", "Cycle Wars"));
        ComicFiles.cbz(new File(dir, "Akira v02.cbz"), second);
        ComicFiles.cbz(new File(dir, "Empty.cbz"), Map.of("readme.txt", "no pages".getBytes()));
        try (AppStart app = new AppStart()) {
            FragmentActivity a = (FragmentActivity) app.start();
            update(a);
            assertEquals(List.of("Akira Vol. 01", "AKIRA #2 - Cycle Wars"), titles(a.findViewById(R.id.comicList), new ArrayList<>()));
            assertEquals(2, ((RecyclerView) a.findViewById(R.id.comicList)).getAdapter().getItemCount()); // not the empty one
            String log = new String(Files.readAllBytes(new File(a.getFilesDir(), "kts_log.txt").toPath()));
            assertTrue(log, log.contains("Could not initialize ComicParser or the comic is empty"));

            new File(dir, "Akira v01.cbz").delete();
            update(a);
            assertEquals(List.of("AKIRA #2 - Cycle Wars"), titles(a.findViewById(R.id.comicList), new ArrayList<>()));
            assertEquals(1, ((RecyclerView) a.findViewById(R.id.comicList)).getAdapter().getItemCount());
        }
    }

    /** Library tab: "Update library", then "Full update" in the update dialog, then "Finish" once it is done. */
    static void update(FragmentActivity a) throws Exception {
        a.findViewById(R.id.update_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SyncDialog dialog = (SyncDialog) a.getSupportFragmentManager().findFragmentByTag("lib_update_dialog");
        dialog.getView().findViewById(R.id.sync_full).performClick();
        dialog.syncWorker.join(30_000);
        for (int i = 0; i < 250 && !a.getString(R.string.dialog_finish).contentEquals(dialog.syncActionButton.getText()); i++) {
            Thread.sleep(20); // progress reaches the dialog through threads of its own
            shadowOf(Looper.getMainLooper()).idle();
        }
        dialog.syncActionButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> titles(View v, List<String> out) {
        if (v.getId() == R.id.comic_title) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) titles(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void scanRules() throws Exception {
        Context ctx = AppStart.context();
        AppStart.afterSetup();
        // the multi-threaded update (one worker per file, a thread per subfolder) that a phone with memory to spare runs
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("sync_library_multi_thread", true).commit();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 2048L << 20;
        memory.totalMem = 8192L << 20;
        shadowOf(ctx.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        File dir = libraryFolder("Comics");
        ComicFiles.cbz(new File(dir, "Berserk 10.cbz"), ComicFiles.pages(1));
        ComicFiles.cbz(new File(dir, "Berserk 2.CBZ"), ComicFiles.pages(1));
        ComicFiles.cbz(new File(dir, "Berserk 1.zip"), ComicFiles.pages(1));
        ComicFiles.cbr(new File(dir, "Sub/[Grp] Dragon Ball v3 ch 12.5 (1990) (Digital).cbr"), ComicFiles.pages(2));
        Map<String, byte[]> watchmen = ComicFiles.pages(1);
        watchmen.put("ComicInfo.xml", comicInfo("WATCHMEN", "1", "At Midnight"));
        ComicFiles.cb7(new File(dir, "Sub/Watchmen 001.cb7"), watchmen);
        ComicFiles.pdf(new File(dir, "Paper.pdf"), 1);        // PDFs only with "show PDFs" on
        Files.write(new File(dir, "notes.txt").toPath(), "not a comic".getBytes());

        new LibraryUpdateTask(new SyncDialog(), ctx, 1).run();

        List<String> names = new ArrayList<>();
        ComicBookData dragonBall = null, watchmenBook = null;
        for (ComicBookData c : KuroReaderApp.getInstance().getComicBooks()) {
            names.add(c.FILENAME);
            if (c.FILENAME.startsWith("[Grp]")) dragonBall = c;
            if (c.FILENAME.startsWith("Watchmen")) watchmenBook = c;
        }
        assertEquals(List.of("Berserk 1.zip", "Berserk 2.CBZ", "Berserk 10.cbz", "[Grp] Dragon Ball v3 ch 12.5 (1990) (Digital).cbr",
                "Watchmen 001.cb7"), names);
        assertEquals(List.of("Dragon Ball", "Grp", "03", "12.5", 1990, 2, new File(dir, "Sub").getPath()),
                List.of(dragonBall.COMPILED_NAME, dragonBall.author, dragonBall.VOLUME, dragonBall.CHAPTER, dragonBall.year,
                        dragonBall.numPages, dragonBall.filepath));
        assertEquals(List.of("Watchmen", "1", "WATCHMEN", "At Midnight"),
                List.of(watchmenBook.COMPILED_NAME, watchmenBook.CHAPTER, watchmenBook.metadata.series, watchmenBook.metadata.title));
        assertEquals("WATCHMEN", KuroReaderApp.getInstance().database.getSerie(watchmenBook.serieId).name);
        assertEquals(new File(dir, "Sub/Watchmen 001.cb7").lastModified() / 1000, watchmenBook.fileDate);
    }
}
