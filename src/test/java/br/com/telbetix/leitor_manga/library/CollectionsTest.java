package br.com.telbetix.leitor_manga.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialogs.CollectionCreateDialog;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.Library;
import br.com.telbetix.leitor_manga.testing.Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Job: a collection is created (a blank name refused), comics are added to it one and several at a time, it opens, and it is removed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CollectionsTest {

    @Test
    public void aCollectionIsCreatedFilledOpenedAndRemoved() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            FragmentActivity main = (FragmentActivity) app.start();
            Library.sample(app, main);
            main.findViewById(R.id.menu_collection).performClick();
            Library.idle();
            main.findViewById(R.id.filter_create_collection).performClick();
            Library.idle();
            CollectionCreateDialog create = (CollectionCreateDialog) main.getSupportFragmentManager().findFragmentByTag("create_Collection_dialog");
            create.nameLayout.getEditText().setText("   ");
            create.createButton.performClick();
            Library.idle();
            assertEquals(main.getString(R.string.library_collection_name_not_empty), create.nameLayout.getError().toString());
            assertTrue(create.isAdded());
            create.nameLayout.getEditText().setText("Best");
            create.createButton.performClick();
            Library.idle();
            assertEquals(List.of("Best"), LibraryCategoriesTest.texts(main.findViewById(R.id.comicList), R.id.category_title));

            main.findViewById(R.id.menu_all_comics).performClick();                      // one comic, from its popup
            Library.idle();
            ComicActionsTest.popup(main, "Akira Vol. 01").findViewById(R.id.popup_collection).performClick();
            Library.idle();
            DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("manage_collection_dialog");
            Library.clickText(picker.getView(), "Best");
            picker.dismiss();
            Library.idle();

            ComicActionsTest.select(main, "Saga Vol. 01", "Saga Vol. 02");              // several, from multi-select
            main.findViewById(R.id.menu_collection_action_mode).performClick();
            Library.idle();
            DialogFragment batch = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("batch_collection");
            Library.clickText(batch.getView(), "Best");
            batch.getView().findViewById(R.id.btn_accept).performClick();
            assertTrue(AppStart.until(() -> main.getSupportFragmentManager().findFragmentByTag("batch_collection") == null));

            main.findViewById(R.id.menu_collection).performClick();
            Library.idle();
            assertEquals(List.of("3 books"), LibraryCategoriesTest.texts(main.findViewById(R.id.comicList), R.id.category_book_count));
            assertEquals(List.of("Best", "Akira Vol. 01", "Saga Vol. 01", "Saga Vol. 02"),
                    LibraryCategoriesTest.open(main, "Best", "CategoryExpandedPredictive"));

            ComicActionsTest.longPress(main, "Best");                                   // its card: delete, confirmed
            Fragment info = main.getSupportFragmentManager().findFragmentByTag("create_Collection_dialog");
            View card = info.getView();
            assertEquals("Best", ((TextView) card.findViewById(R.id.card_title)).getText().toString());
            card.findViewById(R.id.delete_button).performClick();
            card.findViewById(R.id.btn_accept_delete).performClick();
            Reader.idle(500);
            assertNull(main.getSupportFragmentManager().findFragmentByTag("create_Collection_dialog"));
            assertEquals(List.of(), LibraryCategoriesTest.texts(main.findViewById(R.id.comicList), R.id.category_title));
            assertTrue(main.findViewById(R.id.no_collections).isShown());
        }
    }
}
