package br.com.telbetix.leitor_manga.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.reader.ui2.NewReaderFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.testing.Library;
import br.com.telbetix.leitor_manga.testing.Reader;
import br.com.telbetix.leitor_manga.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The reader's pull past the last page: the next comic's card with its CircleProgressBar, then the next comic. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterPullTest {
    @Test
    public void pullPastTheLastPageShowsTheNextComicsProgressAndOpensIt() throws Exception {
        AppStart.afterSetup();
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        ComicFiles.cbz(new File(dir, "Akira v01.cbz"), ComicFiles.pages(2));
        ComicFiles.cbz(new File(dir, "Akira v02.cbz"), ComicFiles.pages(3));
        try (AppStart app = new AppStart()) {
            Activity main = app.start();
            Library.addFolderAndScan((FragmentActivity) main, "Comics");
            Library.tapItem(main, "Akira Vol. 01");
            Activity viewer = app.front();
            NewReaderFragment r = Reader.ready(viewer);
            Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(2, r.currentPage);

            // half of a full pull (120 dp) past the end: the card of the next comic, its circle at 50
            View list = r.comicPager.getChildAt(0);
            float full = Utils.dpToPixelsFor(viewer, 120), x = list.getWidth() - 20, y = list.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // the list takes the drag over from the page, then the pull begins at the end it cannot scroll past
            for (float dx : new float[] {10, 40, 50, 50 + full / 2}) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x - dx, y, 0));
            }
            View card = viewer.findViewById(R.id.preload_comic);
            CircleProgressBar circle = card.findViewById(R.id.preload_progress);
            assertEquals(View.VISIBLE, card.getVisibility());
            assertEquals(50f, circle.progress, 1f);
            assertEquals("Akira Vol. 02", ((TextView) card.findViewById(R.id.preload_title)).getText().toString());

            // on to a full pull and let go: the next comic opens on its first page
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x - 50 - full, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - 50 - full, y, 0));
            assertEquals(View.GONE, card.getVisibility());
            r = Reader.ready(app.front());
            assertEquals("Akira Vol. 02", ((TextView) app.front().findViewById(R.id.title)).getText().toString());
            assertEquals("1 / 3", ((TextView) app.front().findViewById(R.id.progress_text)).getText().toString());
        }
    }
}
