package br.com.telbetix.leitor_manga.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The main screen's slide menu (ContentSlideView): it opens and hides by drag, by the menu key and by its shade. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
            drag(main.slideView, 2, main.slideView.getWidth() * 0.6f);
            System.out.println("DBG after drag left=" + content.getLeft() + " opened=" + main.slideView.opened + " w=" + main.slideView.getWidth() + " dw=" + drawer.getWidth()+" state="+main.slideView.state);
            app.front();
            System.out.println("DBG after front left=" + content.getLeft() + " opened=" + main.slideView.opened);
            assertTrue(main.slideView.opened);
            assertEquals(drawer.getWidth(), content.getLeft());
            assertEquals(View.VISIBLE, shade.getVisibility());

            // a drag back to the left puts the content back
            drag(main.slideView, drawer.getWidth() - 10, 20);
            app.front();
            assertFalse(main.slideView.opened);
            assertEquals(0, content.getLeft());

            // the menu key opens it; a tap on the shade over the content hides it
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            app.front();
            assertTrue(main.slideView.opened);
            assertEquals(drawer.getWidth(), content.getLeft());
            shade.performClick();
            app.front();
            assertFalse(main.slideView.opened);
            assertEquals(0, content.getLeft());
        }
    }

    /** A finger put down at fromX, moved in steps to toX and lifted (half way up the view). */
    private static void drag(View v, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
