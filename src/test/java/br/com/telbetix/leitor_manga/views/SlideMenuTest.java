package br.com.telbetix.leitor_manga.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The main screen's slide menu (ContentSlideView): it opens and hides by drag, by the menu key and by its shade. */
@RunWith(RobolectricTestRunner.class)
public class SlideMenuTest {
    @Test
    public void slideMenuOpensAndHidesByDragKeyAndShade() {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            FlexMainActivity main = (FlexMainActivity) app.start();
            View content = main.findViewById(R.id.content_layout);
            View drawer = main.findViewById(R.id.drawer_layout);
            View shade = main.findViewById(R.id.opacity_fg);
            assertFalse(main.slideView.opened);

            // a drag from the left edge past a quarter of the screen pulls the content aside and shows the menu
            Reader.swipe(main.slideView, 2, main.slideView.getWidth() * 0.6f);
            frames(main);
            assertTrue(main.slideView.opened);
            assertEquals(drawer.getWidth(), content.getLeft());
            assertEquals(View.VISIBLE, shade.getVisibility());
            main.slideView.requestLayout(); // a layout puts the content back where its params say; the next draw moves it aside again
            frames(main);
            assertEquals(drawer.getWidth(), content.getLeft());

            // a drag back to the left puts the content back
            Reader.swipe(main.slideView, drawer.getWidth() - 10, 20);
            frames(main);
            assertFalse(main.slideView.opened);
            assertEquals(0, content.getLeft());

            // the menu key opens it; a tap on the shade over the content hides it
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            frames(main);
            assertTrue(main.slideView.opened);
            assertEquals(drawer.getWidth(), content.getLeft());
            shade.performClick();
            frames(main);
            assertFalse(main.slideView.opened);
            assertEquals(0, content.getLeft());
        }
    }

    /** Half a second of screen frames: the window is drawn every 16 ms, which moves the settling menu on. */
    private static void frames(FlexMainActivity main) {
        View root = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }
}
