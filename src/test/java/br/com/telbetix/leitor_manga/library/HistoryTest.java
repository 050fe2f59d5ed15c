package br.com.telbetix.leitor_manga.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.reader.ui2.HistoryFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.Library;
import br.com.telbetix.leitor_manga.testing.Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job: the history tab lists the comics read, the last one first; one swiped away is gone; clearing empties it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class HistoryTest {

    @Test
    public void historyListsTheComicsReadLastFirstAndSwipeAndClearRemoveThem() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            FragmentActivity main = (FragmentActivity) app.start();
            Library.sample(app, main); // "Akira Vol. 02" read
            Thread.sleep(1000);        // a second later (history keeps whole seconds), another one
            Library.tapItem(main, "Saga Vol. 01");
            Activity viewer = app.front();
            Reader.ready(viewer);
            Reader.key(viewer, KeyEvent.KEYCODE_BACK);
            Reader.key(viewer, KeyEvent.KEYCODE_BACK);
            app.front();

            main.findViewById(R.id.bnt_menu_history).performClick();
            RecyclerView history = main.findViewById(R.id.history_list);
            assertTrue(AppStart.until(() -> history.getChildCount() > 0));
            assertEquals(List.of("Saga Vol. 01", "Akira Vol. 02"), LibraryCategoriesTest.texts(history, R.id.comic_title));
            View first = history.getChildAt(0);
            long t = SystemClock.uptimeMillis();
            float y = first.getTop() + first.getHeight() / 2f;
            history.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
            for (int k = 1; k <= 10; k++) {
                Reader.idle(50);
                history.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10 + k * history.getWidth() / 10f, y, 0));
            }
            history.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, history.getWidth(), y, 0));
            Reader.idle(1000);
            assertEquals(List.of("Akira Vol. 02"), LibraryCategoriesTest.texts(history, R.id.comic_title));
            main.findViewById(R.id.btn_menu_library).performClick();             // away and back: still gone
            Library.idle();
            main.findViewById(R.id.bnt_menu_history).performClick();
            assertTrue(AppStart.until(() -> history.getChildCount() > 0));
            assertEquals(List.of("Akira Vol. 02"), LibraryCategoriesTest.texts(history, R.id.comic_title));

            main.findViewById(R.id.menu_clear_list).performClick();
            Library.idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Library.idle();
            assertFalse(history.isShown());
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof HistoryFragment) assertTrue(f.getView().findViewById(R.id.no_comics).isShown());
            }
        }
    }
}
