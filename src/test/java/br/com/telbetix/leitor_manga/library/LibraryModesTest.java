package br.com.telbetix.leitor_manga.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.Library;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Job: the library tab's modes list the right comics, in grid and list; the layout chosen in its customisation dialog is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // a tall phone: every comic of the sample library is on screen
public class LibraryModesTest {

    @Test
    public void modesListTheirComicsAndTheChosenLayoutIsKept() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            FragmentActivity main = (FragmentActivity) app.start();
            Library.sample(app, main);
            assertEquals(List.of("Akira Vol. 01", "Akira Vol. 02", "Saga Vol. 01", "Saga Vol. 02"), shown(main, R.id.comic_title));
            assertEquals(List.of("1988", "2012"), mode(main, R.id.menu_year));
            assertEquals(List.of("Akira", "Saga"), mode(main, R.id.menu_series));
            assertEquals(List.of("Comics"), mode(main, R.id.menu_folder));
            mode(main, R.id.menu_all_comics);
            RecyclerView list = main.findViewById(R.id.comicList);
            assertEquals(List.of(3, true), List.of(span(main), sideBySide(list)));         // grid: 360 dp / 120 dp columns
            main.findViewById(R.id.list_mode).performClick();                                 // large grid: one 290 dp column
            Library.idle();
            assertEquals(List.of(1, false), List.of(span(main), sideBySide(list)));
            main.findViewById(R.id.list_mode).performClick();                                 // list
            Library.idle();
            assertEquals(List.of(1, false), List.of(span(main), sideBySide(list)));
            assertEquals(4, shown(main, R.id.comic_title).size());
            main.findViewById(R.id.list_mode).performClick();                                 // back to the grid
            Library.idle();

            main.findViewById(R.id.setup_categories).performClick();
            Library.idle();
            DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("customization_dialog");
            assertTrue(AppStart.until(() -> dialog.getView().findViewById(R.id.relative_progress_bar) != null));
            drag(dialog.getView().findViewById(R.id.relative_progress_bar), 0f);              // column size slider to 50 %
            assertEquals("50%", ((TextView) dialog.getView().findViewById(R.id.width_percent)).getText().toString());
            for (View v = dialog.getView().findViewById(R.id.relative_progress_bar); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                assertEquals(1f, v.getAlpha(), 0f);                                            // dimmed only while the finger is on it
            }
            assertEquals(7, span(main));                                                       // 360 dp / 50 dp columns
            dialog.getView().findViewById(R.id.list_mode_list).performClick();
            dialog.getView().findViewById(R.id.close_btn).performClick();
            Library.idle();
            assertEquals(List.of(1, false), List.of(span(main), sideBySide(list)));
        }
        try (AppStart app = new AppStart()) { // a new start keeps both
            FragmentActivity main = (FragmentActivity) app.start();
            assertEquals(List.of(1, false), List.of(span(main), sideBySide(main.findViewById(R.id.comicList))));
            main.findViewById(R.id.list_mode).performClick(); // list -> grid, at the size chosen
            Library.idle();
            assertEquals(7, span(main));
        }
    }

    /** Picks a mode in the library's side menu; the titles it lists. */
    static List<String> mode(FragmentActivity main, int menuItem) {
        main.findViewById(menuItem).performClick();
        Library.idle();
        return shown(main, R.id.category_title);
    }

    public static List<String> shown(FragmentActivity main, int textId) {
        List<String> out = new ArrayList<>();
        RecyclerView list = main.findViewById(R.id.comicList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && t.isShown()) out.add(t.getText().toString());
        }
        return out;
    }

    static int span(FragmentActivity main) {
        return ((GridLayoutManager) ((RecyclerView) main.findViewById(R.id.comicList)).getLayoutManager()).getSpanCount();
    }

    static boolean sideBySide(RecyclerView list) {
        return list.getChildAt(0).getTop() == list.getChildAt(1).getTop();
    }

    /** A finger on the slider's thumb drawn to the given fraction of its track. */
    static void drag(Slider slider, float to) {
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f, from = slider.getWidth() * (slider.getValue() - slider.getValueFrom()) / (slider.getValueTo() - slider.getValueFrom());
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth() * to, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, slider.getWidth() * to, y, 0));
        Library.idle();
    }
}
