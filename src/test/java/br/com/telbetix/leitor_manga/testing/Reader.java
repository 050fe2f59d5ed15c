package br.com.telbetix.leitor_manga.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.reader.ui2.NewReaderFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ViewerActivity;

import java.time.Duration;

/**
 * The reader (ViewerActivity) as a person uses it just behind its licence gate (the activation
 * dialog stays open over it): touches go to the reader's own views, keys to the reader.
 */
public final class Reader {
    private Reader() {
    }

    /** Lets time pass (animations, posted steps) while the reader's threads work. */
    public static void idle(int millis) {
        for (int t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits (10 s at most) until the viewer's splash is gone and the page in view is drawn. */
    public static NewReaderFragment ready(Activity a) {
        ViewerActivity viewer = (ViewerActivity) a;
        for (int i = 0; i < 100; i++) {
            idle(100);
            NewReaderFragment r = viewer.readerFragment;
            if (r != null && r.pageAdapter != null && viewer.findViewById(R.id.comic_splash).getVisibility() == View.GONE
                    && (r.readingDirection == 4 ? r.webtoonView.getChildCount() > 0 : page(r) != null && page(r).getDrawable() != null)) {
                return r;
            }
        }
        throw new AssertionError("the reader showed no page");
    }

    /** The page view the pager shows. */
    public static android.widget.ImageView page(NewReaderFragment r) {
        RecyclerView.ViewHolder holder = ((RecyclerView) r.comicPager.getChildAt(0)).findViewHolderForAdapterPosition(r.comicPager.getCurrentItem());
        return holder == null ? null : holder.itemView.findViewById(R.id.img_layout);
    }

    /**
     * Whether the view shows the page of this colour (ComicFiles.COLOURS) at its middle: pages are
     * decoded to 16-bit colour, so each channel may be a few steps off.
     */
    public static boolean shows(View v, int colour) {
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        int drawn = bmp.getPixel(v.getWidth() / 2, v.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((drawn >> shift) & 255) - ((colour >> shift) & 255)) > 8) return false;
        }
        return true;
    }

    /** A tap at (x, y) of the view, then the time a tap needs to be told from a double tap. */
    public static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /**
     * Two quick taps at (x, y) of the view, then the time a zoom takes. Between the taps the app's threads get
     * that time too (the first touch starts the reader's status-bar timer on a thread of its own).
     */
    public static void doubleTap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        idle(800);
    }

    /** A finger drawn across the view's middle from fromX to toX. */
    public static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int k = 1; k <= 10; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * k / 10f, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
        idle(500);
    }

    /** A key pressed and released. */
    public static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(300);
    }
}
