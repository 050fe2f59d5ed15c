package br.com.telbetix.leitor_manga.library;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.reader.ui2.ComicFolderFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.Library;
import br.com.telbetix.leitor_manga.testing.Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Job: the authors, years, series and folders of the library open and list their comics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class LibraryCategoriesTest {

    @Test
    public void authorsYearsSeriesAndFoldersOpenOnTheirComics() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            FragmentActivity main = (FragmentActivity) app.start();
            Library.sample(app, main);
            main.findViewById(R.id.menu_author).performClick();
            Library.idle();
            View list = main.findViewById(R.id.comicList);
            assertEquals(List.of("Unknown category", "Brian K. Vaughan", "Fiona Staples", "Katsuhiro Otomo"), texts(list, R.id.category_title));
            assertEquals(List.of("1 book", "1 book", "1 book", "2 books"), texts(list, R.id.category_book_count));
            assertEquals(List.of("Katsuhiro Otomo", "Akira Vol. 01", "Akira Vol. 02"), open(main, "Katsuhiro Otomo", "CategoryExpandedPredictive"));
            assertEquals(List.of("Fiona Staples", "Saga Vol. 01"), open(main, "Fiona Staples", "CategoryExpandedPredictive"));
            assertEquals(List.of("Unknown category", "Saga Vol. 02"), open(main, "Unknown category", "CategoryExpandedPredictive"));

            main.findViewById(R.id.menu_year).performClick();
            Library.idle();
            assertEquals(List.of("2012", "Saga Vol. 01", "Saga Vol. 02"), open(main, "2012", "CategoryExpandedPredictive"));
            main.findViewById(R.id.menu_series).performClick();
            Library.idle();
            assertEquals(List.of("Akira", "Vol. 01", "Vol. 02"), open(main, "Akira", "CategoryExpandedPredictive"));

            main.findViewById(R.id.menu_folder).performClick();
            Library.idle();
            Library.tapItem(main, "Comics");
            Fragment folder = main.getSupportFragmentManager().findFragmentByTag("ComicListFolderTreePred");
            assertEquals(List.of("Saga"), texts(folder.getView(), R.id.category_title));                    // its subfolder,
            assertEquals(List.of("Akira Vol. 01", "Akira Vol. 02"), texts(folder.getView(), R.id.comic_title)); // then its comics
            ComicActionsTest.popup(main, "Akira Vol. 01").findViewById(R.id.popup_multi_select).performClick();
            List<?> selected = ((ComicFolderFragment) folder).comicAdapter.selected;
            folder.getView().findViewById(R.id.menu_sel_invert_action_mode).performClick();           // past the subfolder's row
            assertEquals(2, selected.size());
            folder.getView().findViewById(R.id.menu_sel_invert_action_mode).performClick();
            assertEquals(0, selected.size());
            folder.getView().findViewById(R.id.menu_close_action_mode).performClick();
            Library.tapItem(main, "Saga");
            assertEquals(List.of("Saga Vol. 01", "Saga Vol. 02"), texts(folder.getView(), R.id.comic_title));
        }
    }

    /** Taps the category showing {@code title}; the title and comics of the page it opens, which then goes back. */
    static List<String> open(FragmentActivity main, String title, String tag) {
        Library.tapItem(main, title);
        Fragment page = main.getSupportFragmentManager().findFragmentByTag(tag);
        List<String> shown = texts(page.getView().findViewById(R.id.item_name), R.id.item_name);
        shown.addAll(texts(page.getView(), R.id.comic_title));
        main.getOnBackPressedDispatcher().onBackPressed();
        Reader.idle(500);
        return shown;
    }

    static List<String> texts(View v, int id) {
        List<String> out = new ArrayList<>();
        if (v.getId() == id && v.isShown()) out.add(((TextView) v).getText().toString().trim());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
        return out;
    }
}
