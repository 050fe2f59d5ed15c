package br.com.telbetix.leitor_manga.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.library4.SyncDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * A library made the way a person makes it on the main screen: the empty library's "add folders" button,
 * the folder picker (into a folder of the shared storage by name, "add this folder"), then the update
 * button's full scan, waited for and closed.
 */
public final class Library {
    private Library() {
    }

    /** Adds the shared-storage folder {@code name} to the library of the main screen {@code main} and scans it. */
    public static void addFolderAndScan(FragmentActivity main, String name) throws InterruptedException {
        main.findViewById(R.id.add_folders_button).performClick();
        idle();
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        DialogFragment picker = (DialogFragment) shown.get(shown.size() - 1);
        View root = picker.getView();
        root.findViewById(R.id.add_button).performClick();
        idle();
        clickText(root, name);
        for (int i = 0; i < 100 && root.findViewById(R.id.loading_files).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        root.findViewById(R.id.add_current_btn).performClick();
        idle();
        picker.dismiss();
        idle();
        scan(main);
    }

    /** Runs the update button's full scan and closes its dialog when it is done. */
    public static void scan(FragmentActivity main) throws InterruptedException {
        main.findViewById(R.id.update_button).performClick();
        idle();
        SyncDialog sync = (SyncDialog) main.getSupportFragmentManager().findFragmentByTag("lib_update_dialog");
        sync.getView().findViewById(R.id.sync_full).performClick();
        sync.syncWorker.join(20_000);
        idle();
        sync.syncActionButton.performClick();
        idle();
    }

    /**
     * The library the library-screen tests share, filled as a person fills it: the shared-storage folder "Comics"
     * holds "Akira v01 (1988)" and "Akira v02 (1988)" (ComicInfo: written by Katsuhiro Otomo) and, in its subfolder
     * "Saga", "Saga v01 (2012)" (written by Brian K. Vaughan, pencils by Fiona Staples) and "Saga v02 (2012)" (no
     * ComicInfo); the folder is added and scanned, then "Akira Vol. 02" is opened from the library and read to its
     * last page. Two series, two years, one comic read.
     */
    public static void sample(AppStart app, FragmentActivity main) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        new File(dir, "Saga").mkdirs();
        String otomo = "<ComicInfo><Writer>Katsuhiro Otomo</Writer></ComicInfo>";
        ComicFiles.cbz(new File(dir, "Akira v01 (1988).cbz"), withInfo(ComicFiles.pages(2), otomo));
        ComicFiles.cbz(new File(dir, "Akira v02 (1988).cbz"), withInfo(ComicFiles.pages(2), otomo));
        ComicFiles.cbz(new File(dir, "Saga/Saga v01 (2012).cbz"), withInfo(ComicFiles.pages(2),
                "<ComicInfo><Writer>Brian K. Vaughan</Writer><Penciller>Fiona Staples</Penciller></ComicInfo>"));
        ComicFiles.cbz(new File(dir, "Saga/Saga v02 (2012).cbz"), ComicFiles.pages(2));
        addFolderAndScan(main, "Comics");
        tapItem(main, "Akira Vol. 02");
        Activity viewer = app.front();
        Reader.ready(viewer);
        Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
        Reader.key(viewer, KeyEvent.KEYCODE_BACK); // the first back shows the page alone, the second closes
        Reader.key(viewer, KeyEvent.KEYCODE_BACK);
        app.front();
    }

    private static Map<String, byte[]> withInfo(Map<String, byte[]> pages, String comicInfo) {
        pages.put("ComicInfo.xml", comicInfo.getBytes(StandardCharsets.UTF_8));
        return pages;
    }

    /** Taps the list item (the row of a RecyclerView) that shows this text. */
    public static void tapItem(Activity main, String text) {
        View item = find(main.getWindow().getDecorView(), text);
        if (item == null) throw new AssertionError("no \"" + text + "\" on screen");
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        Reader.tap(item, 10, 10);
    }

    /** Clicks the (first) clickable view around the text shown. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.isClickable()) v = (View) v.getParent();
        if (v == null) throw new AssertionError("no clickable \"" + text + "\" on screen");
        v.performClick();
        idle();
    }

    /** The shown TextView with this text, or null. */
    public static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
