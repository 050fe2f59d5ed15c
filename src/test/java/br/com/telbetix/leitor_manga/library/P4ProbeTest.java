package br.com.telbetix.leitor_manga.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class P4ProbeTest {
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test
    public void probe() throws Exception {
        AppStart.afterSetup();
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        new File(dir, "Sub").mkdirs();
        ComicFiles.cbz(new File(dir, "Akira v01.cbz"), ComicFiles.pages(3));
        Map<String, byte[]> p = ComicFiles.pages(4);
        p.put("ComicInfo.xml", "<?xml version=\"1.0\"?><ComicInfo><Series>AKIRA</Series><Number>2</Number><Volume>2</Volume><Year>1990</Year><Title>Cycle Wars</Title><Writer>Otomo</Writer><PageCount>4</PageCount></ComicInfo>".getBytes(StandardCharsets.UTF_8));
        ComicFiles.cbz(new File(dir, "Akira v02 (1990).cbz"), p);
        ComicFiles.cbr(new File(dir, "Sub/[Grp] Dragon Ball ch 12.cbr"), ComicFiles.pages(2));
        ComicFiles.cbz(new File(dir, "empty.cbz"), Map.of("readme.txt", "x".getBytes()));
        Files.write(new File(dir, "broken.cbz").toPath(), "not a zip".getBytes());
        Files.write(new File(dir, "notes.txt").toPath(), "not a comic".getBytes());
        try (AppStart app = new AppStart()) {
            Activity a = app.start();
            a.findViewById(R.id.add_folders_button).performClick();
            a = app.front();
            Fragment dlg = ((FragmentActivity) a).getSupportFragmentManager().getFragments().get(((FragmentActivity) a).getSupportFragmentManager().getFragments().size() - 1);
            View root = dlg.getView();
            root.findViewById(R.id.add_button).performClick();
            idle();
            byText(root, "Comics").performClick();
            for (int i = 0; i < 50 && root.findViewById(R.id.loading_files).getVisibility() == View.VISIBLE; i++) { Thread.sleep(50); idle(); }
            root.findViewById(R.id.add_current_btn).performClick();
            idle();
            ((androidx.fragment.app.DialogFragment) dlg).dismiss();
            idle();
            scan(a, R.id.sync_full);
            for (ComicBookData c : KuroReaderApp.getInstance().comicBooks) System.out.println("BOOK " + c.COMPILED_NAME + " | " + c.FILENAME + " v=" + c.VOLUME + " ch=" + c.CHAPTER + " y=" + c.year + " n=" + c.numPages + " serie=" + c.serieId + " author=" + c.author + " meta.series=" + c.metadata.series + " fdate=" + c.fileDate + " xml=" + (c.xml != null));
            dumpTexts(a.findViewById(R.id.comicList));
            System.out.println("LOG: " + new String(Files.readAllBytes(new File(a.getFilesDir(), "kts_log.txt").toPath())));
            new File(dir, "Akira v01.cbz").delete();
            scan(a, R.id.sync_full);
            for (ComicBookData c : KuroReaderApp.getInstance().comicBooks) System.out.println("BOOK2 " + c.COMPILED_NAME + " | " + c.FILENAME);
            dumpTexts(a.findViewById(R.id.comicList));
        }
    }

    static void scan(Activity a, int button) throws Exception {
        a.findViewById(R.id.update_button).performClick();
        idle();
        app.library4.SyncDialog sd = (app.library4.SyncDialog) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("lib_update_dialog");
        sd.getView().findViewById(button).performClick();
        sd.syncWorker.join(20000);
        Thread.sleep(300);
        idle();
        System.out.println("DIALOG " + ((TextView) sd.getView().findViewById(R.id.main_progress_text)).getText() + " / " + sd.syncActionButton.getText());
        sd.syncActionButton.performClick();
        idle();
    }

    static View byText(View v, String t) {
        if (v instanceof TextView && t.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = byText(((ViewGroup) v).getChildAt(i), t); if (r != null) return r; }
        return null;
    }

    static void dumpTexts(View v) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) System.out.println("  TEXT " + (v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId())) + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dumpTexts(((ViewGroup) v).getChildAt(i));
    }
}
