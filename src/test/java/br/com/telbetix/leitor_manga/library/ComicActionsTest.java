package br.com.telbetix.leitor_manga.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.BlacklistDialog;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.Library;
import br.com.telbetix.leitor_manga.testing.Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

/**
 * Job: a comic's popup and multi-select favour comics, set them read or new, show a comic's info (whose read button
 * opens the reader) and delete comics, with their files or kept out of later scans (the hidden books in settings).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ComicActionsTest {

    @Test
    public void popupAndMultiSelectActionsChangeTheLibrary() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            FragmentActivity main = (FragmentActivity) app.start();
            Library.sample(app, main); // "Akira Vol. 02" read
            popup(main, "Akira Vol. 01").findViewById(R.id.btn_favorite).performClick();
            assertEquals(List.of("Akira Vol. 01"), favourites(main));
            select(main, "Saga Vol. 01", "Saga Vol. 02");
            main.findViewById(R.id.menu_favorite_action_mode).performClick();
            accept(main, "batch_favorite", R.id.btn_accept);
            assertEquals(List.of("Akira Vol. 01", "Saga Vol. 01", "Saga Vol. 02"), favourites(main));

            select(main, "Saga Vol. 01", "Saga Vol. 02");
            status(main, "Finished");
            select(main, "Akira Vol. 02");
            status(main, "New");
            assertEquals(List.of("Saga Vol. 01", "Saga Vol. 02"), LibraryFiltersTest.filter(main, "Finished"));
            assertEquals(List.of("Akira Vol. 01", "Akira Vol. 02"), LibraryFiltersTest.filter(main, "Unread"));
            LibraryFiltersTest.filter(main, "All");

            popup(main, "Saga Vol. 01").findViewById(R.id.btn_info).performClick();
            Reader.idle(500);
            Fragment info = main.getSupportFragmentManager().findFragmentByTag("ComicInfoPredictiveFragment");
            assertEquals("Saga Vol. 01", ((TextView) info.getView().findViewById(R.id.item_name)).getText().toString());
            info.getView().findViewById(R.id.read_button).performClick();
            Activity viewer = app.front();
            assertEquals("Saga Vol. 01", ((ViewerActivity) viewer).getIntent().getStringExtra("title"));
            Reader.ready(viewer);
            Reader.key(viewer, KeyEvent.KEYCODE_BACK);
            Reader.key(viewer, KeyEvent.KEYCODE_BACK);
            app.front();
            Reader.key(main, KeyEvent.KEYCODE_BACK);

            File comics = new File(Environment.getExternalStorageDirectory(), "Comics");
            popup(main, "Akira Vol. 02").findViewById(R.id.btn_remove).performClick(); // with its file
            Library.idle();
            Library.clickText(dialog(main, "batch_delete"), "Also delete the files");
            accept(main, "batch_delete", R.id.btn_accept);
            select(main, "Saga Vol. 02");                                                 // file kept, left out of scans
            main.findViewById(R.id.menu_delete_action_mode).performClick();
            Library.idle();
            Library.clickText(dialog(main, "batch_delete"), "Keep them out of later scans");
            accept(main, "batch_delete", R.id.btn_accept);
            assertEquals(List.of("Akira Vol. 01", "Saga Vol. 01"), LibraryModesTest.shown(main, R.id.comic_title));
            assertEquals(List.of(false, true), List.of(new File(comics, "Akira v02 (1988).cbz").exists(), new File(comics, "Saga/Saga v02 (2012).cbz").exists()));
            main.findViewById(R.id.bnt_menu_history).performClick();                     // the history no longer lists it
            Reader.idle(500);
            assertEquals(List.of("Saga Vol. 01"), LibraryCategoriesTest.texts(main.findViewById(R.id.history_list), R.id.comic_title));
            main.findViewById(R.id.btn_menu_library).performClick();
            Library.scan(main);
            assertEquals(List.of("Akira Vol. 01", "Saga Vol. 01"), LibraryModesTest.shown(main, R.id.comic_title));

            main.findViewById(R.id.btn_menu_settings).performClick();                      // settings, library, hidden books
            FragmentActivity settings = (FragmentActivity) app.front();
            ((ViewGroup) settings.findViewById(R.id.activity_content)).getChildAt(3).performClick();
            app.front();
            View hidden = hiddenBooks(settings);
            TextView name = Library.find(hidden, "Saga v02 (2012).cbz");
            ((View) name.getParent().getParent()).findViewById(R.id.btn_remove).performClick();
            Library.idle();
            assertTrue(hidden.findViewById(R.id.no_comics).isShown());
            assertTrue(hiddenBooks(settings).findViewById(R.id.no_comics).isShown()); // and so when opened again
            settings.finish();
            app.front();
            Library.scan(main);
            assertEquals(List.of("Akira Vol. 01", "Saga Vol. 01", "Saga Vol. 02"), LibraryModesTest.shown(main, R.id.comic_title));
        }
    }

    /** The hidden books of the library settings page, opened: the content of their dialog (a dialog open before closed). */
    static View hiddenBooks(FragmentActivity settings) {
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) if (f instanceof BlacklistDialog) ((BlacklistDialog) f).dismiss();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_details))
                .findPreference("black_list_comics").performClick();
        Library.idle();
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) if (f instanceof BlacklistDialog) return f.getView();
        throw new AssertionError("no hidden books dialog");
    }

    /** The favourites mode of the library: the comics it lists, then left again. */
    static List<String> favourites(FragmentActivity main) {
        main.findViewById(R.id.menu_favorite).performClick();
        Library.idle();
        List<String> shown = LibraryModesTest.shown(main, R.id.comic_title);
        main.findViewById(R.id.menu_favorite).performClick();
        Library.idle();
        return shown;
    }

    /** Multi-select started from the first comic's popup, then these comics tapped. */
    static void select(FragmentActivity main, String... titles) {
        popup(main, titles[0]).findViewById(R.id.popup_multi_select).performClick();
        Library.idle();
        for (String title : titles) Library.tapItem(main, title);
    }

    /** The status dialog of multi-select with this choice saved. */
    static void status(FragmentActivity main, String choice) {
        main.findViewById(R.id.menu_status_action_mode).performClick();
        Library.idle();
        Library.clickText(dialog(main, "batch_set_status"), choice);
        accept(main, "batch_set_status", R.id.save_button);
    }

    static View dialog(FragmentActivity main, String tag) {
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** Taps the dialog's button and waits for its work to end and the dialog to close. */
    static void accept(FragmentActivity main, String tag, int button) {
        Library.idle();
        dialog(main, tag).findViewById(button).performClick();
        assertTrue(AppStart.until(() -> main.getSupportFragmentManager().findFragmentByTag(tag) == null));
        Reader.idle(500);
    }

    /** The popup that a long press on the comic (or collection) showing this title opens: the window it adds. */
    static View popup(FragmentActivity main, String title) {
        longPress(main, title);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return windows.get(windows.size() - 1);
    }

    /** A finger held on the list item showing this text for a second. */
    static void longPress(FragmentActivity main, String text) {
        View item = Library.find(main.getWindow().getDecorView(), text);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        long t = SystemClock.uptimeMillis();
        float x = item.getWidth() / 2f, y = item.getHeight() / 2f;
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Reader.idle(1000);
        item.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Reader.idle(300);
    }
}
