package br.com.telbetix.leitor_manga.covers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.CoverSelectorFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.testing.Library;
import br.com.telbetix.leitor_manga.testing.Reader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Jobs: library covers (made from the first page, kept on disk and shown again at the next start), page
 * thumbnails in the reader, choosing a cover page, and page thumbnails through Glide. Every page of
 * {@link ComicFiles} has its own colour, so a thumbnail tells which page it was made from.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoversTest {
    private File comics;

    @Before
    public void comics() {
        AppStart.afterSetup();
        comics = new File(Environment.getExternalStorageDirectory(), "Comics");
        comics.mkdirs();
    }

    @Test
    public void libraryCoversComeFromTheFirstPageAndAreReusedAtTheNextStart() throws Exception {
        ComicFiles.cbz(new File(comics, "Akira v01.cbz"), ComicFiles.pages(3));
        ComicFiles.cbz(new File(comics, "Bone v01.cbz"), pagesFrom(2, 2));
        try (AppStart app = new AppStart()) {
            FragmentActivity main = (FragmentActivity) app.start();
            Library.addFolderAndScan(main, "Comics");
            assertPage(0, cover(main, "Akira Vol. 01"));
            assertPage(2, cover(main, "Bone Vol. 01"));
        }
        // The file changes but no update runs: the next start shows the saved cover, not the new first page.
        ComicFiles.cbz(new File(comics, "Akira v01.cbz"), pagesFrom(1, 4));
        try (AppStart app = new AppStart()) {
            assertPage(0, cover((FragmentActivity) app.start(), "Akira Vol. 01"));
        }
    }

    @Test
    public void aChangedFileGetsANewCoverAtTheNextUpdate() throws Exception {
        ComicFiles.cbz(new File(comics, "Akira v01.cbz"), ComicFiles.pages(3));
        ComicFiles.cbz(new File(comics, "Bone v01.cbz"), pagesFrom(2, 2));
        try (AppStart app = new AppStart()) {
            FragmentActivity main = (FragmentActivity) app.start();
            Library.addFolderAndScan(main, "Comics");
            File[] saved = new File(main.getExternalCacheDir(), "cover").listFiles();
            assertEquals(2, saved.length);
            for (File f : saved) f.setLastModified(1_000_000L);
            ComicFiles.cbz(new File(comics, "Akira v01.cbz"), pagesFrom(1, 4));
            Library.scan(main);
            assertPage(1, cover(main, "Akira Vol. 01"));
            assertPage(2, cover(main, "Bone Vol. 01"));
            int untouched = 0;
            for (File f : saved) untouched += f.lastModified() == 1_000_000L ? 1 : 0;
            assertEquals("the unchanged comic's cover is not made again", 1, untouched);
        }
    }

    @Test
    public void aLostCoverIsMadeAgainFromTheComicAndABrokenComicShowsTheBrokenImage() throws Exception {
        File comic = ComicFiles.cbz(new File(comics, "Akira v01.cbz"), ComicFiles.pages(3));
        File cover;
        try (AppStart app = new AppStart()) {
            Library.addFolderAndScan((FragmentActivity) app.start(), "Comics");
            cover = new File(KuroReaderApp.getInstance().getComicBooks().get(0).cover);
        }
        cover.delete(); // the system cleared the app's cache
        try (AppStart app = new AppStart()) {
            assertPage(0, cover((FragmentActivity) app.start(), "Akira Vol. 01"));
            assertTrue("made again and kept", cover.length() > 0);
        }
        cover.delete();
        ComicFiles.cbz(comic, Map.of("readme.txt", new byte[]{'x'}));
        try (AppStart app = new AppStart()) {
            ImageView shown = cover((FragmentActivity) app.start(), "Akira Vol. 01");
            assertEquals(R.drawable.ic_broken_image, shadowOf(shown.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void readerShowsEachPageThumbnailInItsStripAndPagePreview() throws Exception {
        ComicFiles.cbz(new File(comics, "Akira v01.cbz"), ComicFiles.pages(4));
        try (AppStart app = new AppStart()) {
            FragmentActivity main = (FragmentActivity) app.start();
            Library.addFolderAndScan(main, "Comics");
            Reader.tap(item(main, "Akira Vol. 01"), 20, 20);
            ViewerActivity reader = (ViewerActivity) app.front();
            Reader.ready(reader);
            reader.findViewById(R.id.clickable_expand).performClick(); // opens the page strip
            settle(4);
            assertPages(reader.findViewById(R.id.content_roll_recycler), 3);
            reader.findViewById(R.id.content_btn).performClick();
            settle(4);
            View previews = reader.getSupportFragmentManager().findFragmentByTag("dialog_cnt").getView();
            assertPages(((ViewGroup) previews.findViewById(R.id.content_fragment)).getChildAt(0), 4);
        }
    }

    @Test
    public void theChosenPageBecomesTheCover() throws Exception {
        ComicFiles.cbz(new File(comics, "Akira v01.cbz"), ComicFiles.pages(3));
        try (AppStart app = new AppStart()) {
            FragmentActivity main = (FragmentActivity) app.start();
            Library.addFolderAndScan(main, "Comics");
            View selector = openCoverSelector(main);
            RecyclerView pages = selector.findViewById(R.id.content_list);
            assertPages(pages, 3);
            pages.getChildAt(1).performClick();
            settle(2);
            View page = selector.findViewById(R.id.center_view);
            page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
            settle(1); // the crop frame is the part of the page on screen, taken once it was drawn
            selector.findViewById(R.id.crop_btn).performClick();
            for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) settle(0);
            assertTrue("no report", ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.comic_info_cover_edit_generating_success),
                    ((TextView) report.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        }
        try (AppStart app = new AppStart()) {
            assertPage(1, cover((FragmentActivity) app.start(), "Akira Vol. 01"));
        }
    }

    @Test
    public void pageThumbnailsLoadThroughGlideWhenHighResolutionIsOff() throws Exception {
        ComicFiles.cbz(new File(comics, "Akira v01.cbz"), ComicFiles.pages(3));
        try (AppStart app = new AppStart()) {
            FragmentActivity main = (FragmentActivity) app.start();
            Library.addFolderAndScan(main, "Comics");
            View selector = openCoverSelector(main);
            selector.findViewById(R.id.btn_high_resolution).performClick();
            settle(2);
            assertPages(selector.findViewById(R.id.content_list), 3);
        }
    }

    /** n pages whose first has colour index first. */
    private static Map<String, byte[]> pagesFrom(int first, int n) {
        Map<String, byte[]> m = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) m.put(String.format("%02d.png", i + 1), ComicFiles.png(first + i, 60, 90));
        return m;
    }

    /** Long-presses the comic in the library, picks "Change cover" and opens the page list. */
    private static View openCoverSelector(FragmentActivity main) {
        View item = item(main, "Akira Vol. 01");
        long t = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        settle(1);
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 20, 20, 0));
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View change = root.findViewById(R.id.popup_change_cover);
            if (change != null) change.performClick();
        }
        settle(1);
        View selector = ((CoverSelectorFragment) main.getSupportFragmentManager().findFragmentByTag("cover_selector")).getView();
        selector.findViewById(R.id.open_page_selector_btn).performClick();
        settle(2);
        return selector;
    }

    private static View item(Activity a, String title) {
        View v = Library.find(a.getWindow().getDecorView(), title);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static ImageView cover(Activity a, String title) {
        settle(2);
        return item(a, title).findViewById(R.id.comic_cover);
    }

    /** The first n items of the list show pages 1..n. */
    private static void assertPages(View list, int n) {
        ViewGroup items = (ViewGroup) list;
        assertTrue(items.getChildCount() >= n);
        for (int i = 0; i < n; i++) assertPage(i, items.getChildAt(i).findViewById(R.id.page_cover));
    }

    /** The image shows the page with colour index page (thumbnails are RGB_565: a few levels off). */
    private static void assertPage(int page, ImageView view) {
        assertTrue("no thumbnail", view.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int got = b.getPixel(b.getWidth() / 2, b.getHeight() / 2), want = ComicFiles.COLOURS[page % ComicFiles.COLOURS.length];
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(String.format("page %d: %06x", page + 1, got & 0xFFFFFF), Math.abs(((got >> shift) & 255) - ((want >> shift) & 255)) <= 8);
        }
    }

    /** Lets background thumbnail work finish and the main thread run what it posted. */
    private static void settle(int seconds) {
        for (int i = 0; i <= seconds * 10; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
