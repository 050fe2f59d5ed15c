package br.com.telbetix.leitor_manga.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.Library;
import br.com.telbetix.leitor_manga.testing.Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Job: the reading filter and the contributor filter narrow the library; clearing them restores it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class LibraryFiltersTest {

    @Test
    public void readingAndContributorFiltersNarrowTheListAndClearingRestoresIt() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            FragmentActivity main = (FragmentActivity) app.start();
            Library.sample(app, main); // "Akira Vol. 02" read
            View list = main.findViewById(R.id.comicList);
            assertEquals(List.of("Akira Vol. 02"), filter(main, "Finished"));
            assertEquals(List.of("Akira Vol. 01", "Saga Vol. 01", "Saga Vol. 02"), filter(main, "Unread"));
            assertEquals(List.of("Akira Vol. 01", "Saga Vol. 01", "Saga Vol. 02"), filter(main, "New")); // added this week, not begun
            assertEquals(List.of(), filter(main, "Reading"));
            assertEquals(List.of("Akira Vol. 01", "Akira Vol. 02", "Saga Vol. 01", "Saga Vol. 02"), filter(main, "All"));
            filter(main, "Unread");                                      // comics read to their end leave the unread list
            for (String title : List.of("Akira Vol. 01", "Saga Vol. 01")) {
                Library.tapItem(main, title);
                Activity viewer = app.front();
                Reader.ready(viewer);
                Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
                Reader.key(viewer, KeyEvent.KEYCODE_BACK);
                Reader.key(viewer, KeyEvent.KEYCODE_BACK);
                app.front();
            }
            Reader.key(main, KeyEvent.KEYCODE_F5);                       // refresh
            assertEquals(List.of("Saga Vol. 02"), LibraryCategoriesTest.texts(main.findViewById(R.id.comicList), R.id.comic_title));
            filter(main, "All");

            main.findViewById(R.id.menu_year).performClick();        // the category layout looked at and left as it was
            Library.idle();
            main.findViewById(R.id.setup_categories).performClick();
            Library.idle();
            DialogFragment customise = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("customization_dialog");
            AppStart.until(() -> customise.getView().findViewById(R.id.relative_progress_bar) != null);
            customise.getView().findViewById(R.id.close_btn).performClick();
            Library.idle();
            main.findViewById(R.id.menu_author).performClick();
            Library.idle();
            list = main.findViewById(R.id.comicList);
            assertEquals(List.of("Unknown category", "Brian K. Vaughan", "Fiona Staples", "Katsuhiro Otomo"),
                    LibraryCategoriesTest.texts(list, R.id.category_title));
            main.findViewById(R.id.filter_penciller).performClick(); // every role but pencils
            Library.idle();
            list = main.findViewById(R.id.comicList);
            assertEquals(List.of("Brian K. Vaughan", "Katsuhiro Otomo"), LibraryCategoriesTest.texts(list, R.id.category_title));
            main.findViewById(R.id.filter_all).performClick();
            Library.idle();
            list = main.findViewById(R.id.comicList);
            assertEquals(List.of("Unknown category", "Brian K. Vaughan", "Fiona Staples", "Katsuhiro Otomo"),
                    LibraryCategoriesTest.texts(list, R.id.category_title));

            main.findViewById(R.id.setup_categories).performClick();   // the layout dialog, rebuilt with the screen (a rotation)
            Library.idle();
            app.started.get(0).recreate();
            DialogFragment rebuilt = (DialogFragment) ((FragmentActivity) app.front()).getSupportFragmentManager().findFragmentByTag("customization_dialog");
            assertTrue(AppStart.until(() -> rebuilt.getView().findViewById(R.id.relative_progress_bar) != null));
        }
    }

    /** Picks the reading filter with this label; the comics listed. */
    static List<String> filter(FragmentActivity main, String label) {
        Spinner spinner = main.findViewById(R.id.status_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            View row = spinner.getAdapter().getView(i, null, spinner);
            if (label.contentEquals(((TextView) row).getText())) spinner.setSelection(i);
        }
        Library.idle();
        return LibraryCategoriesTest.texts(main.findViewById(R.id.comicList), R.id.comic_title);
    }
}
