package br.com.telbetix.leitor_manga.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.ui2.ReadStatusBadge;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.Library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The library's marks of reading: a comic's BadgeProgressView names its state, a category row's
 * CircularProgressView shows the share of its pages read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingProgressViewsTest {
    @Test
    public void aComicsBadgeNamesItsStateAndAnAuthorsCircleTheShareOfItsPagesRead() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            FragmentActivity main = (FragmentActivity) app.start();
            Library.sample(app, main); // Akira Vol. 02 (2 pages of Otomo's 4) read to its end
            assertEquals(main.getString(R.string.library_comic_new).toUpperCase(), badge(main, "Akira Vol. 01").label);
            assertEquals(main.getString(R.string.library_comic_finished).toUpperCase(), badge(main, "Akira Vol. 02").label);

            main.findViewById(R.id.menu_author).performClick();
            Library.idle();
            CircularProgressView otomo = circle(main, "Katsuhiro Otomo"), vaughan = circle(main, "Brian K. Vaughan");
            assertEquals(View.VISIBLE, otomo.getVisibility());
            assertEquals(50f, otomo.progress, 0.01f);
            assertEquals(0f, vaughan.progress, 0f);

            // half a pie, clockwise from twelve o'clock: the right half is filled, the left is not
            Bitmap drawn = Bitmap.createBitmap(otomo.getWidth(), otomo.getHeight(), Bitmap.Config.ARGB_8888);
            otomo.draw(new Canvas(drawn));
            int w = drawn.getWidth(), h = drawn.getHeight();
            assertEquals(main.getColor(R.color.colorControlNormal), drawn.getPixel(w * 3 / 4, h / 2));
            assertNotEquals(main.getColor(R.color.colorControlNormal), drawn.getPixel(w / 4, h / 2));
        }
    }

    /** The reading badge of the comic showing this title. */
    private static ReadStatusBadge badge(FragmentActivity main, String title) {
        View item = Library.find(main.findViewById(R.id.comicList), title);
        while (item.findViewById(R.id.reading_status_badge) == null) item = (View) item.getParent();
        BadgeProgressView badge = item.findViewById(R.id.reading_status_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        return (ReadStatusBadge) badge.getBackground();
    }

    /** The circle of the category row showing this title. */
    private static CircularProgressView circle(FragmentActivity main, String title) {
        View row = Library.find(main.findViewById(R.id.comicList), title);
        while (row.findViewById(R.id.overall_progress_bar) == null) row = (View) row.getParent();
        return row.findViewById(R.id.overall_progress_bar);
    }
}
