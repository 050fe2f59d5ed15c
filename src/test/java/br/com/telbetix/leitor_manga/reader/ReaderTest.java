package br.com.telbetix.leitor_manga.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.reader.scale.ReaderMode;
import app.reader.ui2.NewReaderFragment;
import app.util.ConnectionFactory;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.BetaViewerActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.ZoomPreferenceActivity;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity;
import br.com.telbetix.leitor_manga.views.reader.PinchImageView;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.testing.Library;
import br.com.telbetix.leitor_manga.testing.Reader;
import br.com.telbetix.leitor_manga.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import app.library2.LibraryMode;

import stubs.process.NewProcess;

/** Jobs of the reader: open a comic, turn its pages, page modes and fit, progress, the other reader screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

    static File comics() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        return dir;
    }

    static Intent view(Class<? extends Activity> reader, Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri).setClass(AppStart.context(), reader);
    }

    /** Taps the library's (or history's, or the file manager's) item showing this title, in the tabs, not the slide menu. */
    static void tapItem(Activity main, String title) {
        View item = Library.find(main.findViewById(R.id.viewpager), title);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        Reader.tap(item, 10, 10);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void opensFromTheLibraryOnItsFirstPage() throws Exception {
        AppStart.afterSetup();
        ComicFiles.cbz(new File(comics(), "Akira v01.cbz"), ComicFiles.pages(4));
        try (AppStart app = new AppStart()) {
            Activity main = app.start();
            Library.addFolderAndScan((FragmentActivity) main, "Comics");
            tapItem(main, "Akira Vol. 01");
            Activity viewer = app.front();
            NewReaderFragment r = Reader.ready(viewer);
            assertEquals("Akira Vol. 01", text(viewer, R.id.title));
            assertEquals("1 / 4", text(viewer, R.id.progress_text));
            assertTrue(Reader.shows(r.comicPager, ComicFiles.COLOURS[0]));
        }
    }

    @Test
    public void opensAFileOrAContentUriSentByAnotherApp() throws Exception {
        AppStart.afterSetup();
        File file = ComicFiles.cbt(new File(comics(), "Dorohedoro v03.cbt"), ComicFiles.pages(3));
        try (AppStart app = new AppStart()) {
            Activity viewer = app.start(ViewerActivity.class, view(ViewerActivity.class, Uri.fromFile(file)));
            NewReaderFragment r = Reader.ready(viewer);
            assertEquals("Dorohedoro Vol. 03", text(viewer, R.id.title));
            assertEquals("1 / 3", text(viewer, R.id.progress_text));
        }
        // Another app's provider: the content is not a readable file here, so the reader copies it first.
        File shared = ComicFiles.cb7(new File(AppStart.context().getCacheDir(), "x"), ComicFiles.pages(2));
        Uri content = Uri.parse("content://com.example.files/shared/Blame%2001.cb7");
        Supplier<InputStream> stream = () -> {
            try {
                return new FileInputStream(shared);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
        shadowOf(AppStart.context().getContentResolver()).registerInputStreamSupplier(content, stream);
        try (AppStart app = new AppStart()) {
            Activity viewer = app.start(ViewerActivity.class, view(ViewerActivity.class, content));
            NewReaderFragment r = Reader.ready(viewer);
            assertEquals(new File(Utils.getCacheRootDir() + "/tmp_comic/Blame 01.cb7"), r.comicFile);
            assertEquals("1 / 2", text(viewer, R.id.progress_text));
            assertTrue(Reader.shows(r.comicPager, ComicFiles.COLOURS[0]));
        }
        // The provider's name for it holds folders: the copy still goes into the temporary folder.
        Uri named = Uri.parse("content://com.example.files/shared/2");
        shadowOf(AppStart.context().getContentResolver()).registerInputStreamSupplier(named, stream);
        RoboCursor name = new RoboCursor();
        name.setColumnNames(List.of(OpenableColumns.DISPLAY_NAME));
        name.setResults(new Object[][] {{"../../Blame 02.cb7"}});
        shadowOf(AppStart.context().getContentResolver()).setCursor(named, name);
        try (AppStart app = new AppStart()) {
            NewReaderFragment r = Reader.ready(app.start(ViewerActivity.class, view(ViewerActivity.class, named)));
            assertEquals(new File(Utils.getCacheRootDir() + "/tmp_comic/Blame 02.cb7"), r.comicFile);
        }
    }

    /** Back while the content is still being copied (the splash, no reader yet) leaves the reader. */
    @Test
    public void backWhileTheContentIsCopiedClosesTheReader() throws Exception {
        AppStart.afterSetup();
        File shared = ComicFiles.cb7(new File(AppStart.context().getCacheDir(), "x"), ComicFiles.pages(2));
        CountDownLatch held = new CountDownLatch(1);
        Uri content = Uri.parse("content://com.example.files/shared/Blame%2003.cb7");
        shadowOf(AppStart.context().getContentResolver()).registerInputStreamSupplier(content, () -> {
            try {
                held.await();
                return new FileInputStream(shared);
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        try (AppStart app = new AppStart()) {
            Activity viewer = app.start(ViewerActivity.class, view(ViewerActivity.class, content));
            try {
                ((DialogFragment) ((FragmentActivity) viewer).getSupportFragmentManager().findFragmentByTag(AppStart.LICENCE_GATE)).dismissAllowingStateLoss();
                Reader.idle(300);
                Reader.key(viewer, KeyEvent.KEYCODE_BACK);
                assertTrue(viewer.isFinishing());
            } finally {
                held.countDown();
            }
        }
    }

    @Test
    public void turnsPagesByKeyTapSwipeAndSlider() throws Exception {
        AppStart.afterSetup();
        File file = ComicFiles.cbz(new File(comics(), "Blame 01.cbz"), ComicFiles.pages(5));
        try (AppStart app = new AppStart()) {
            Activity viewer = app.start(ViewerActivity.class, view(ViewerActivity.class, Uri.fromFile(file)));
            NewReaderFragment r = Reader.ready(viewer);
            Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(2, r.currentPage);
            Reader.tap(r.comicPager, r.comicPager.getWidth() - 10, r.comicPager.getHeight() / 2f);
            assertEquals(3, r.currentPage);
            Reader.tap(r.comicPager, 10, r.comicPager.getHeight() / 2f);
            assertEquals(2, r.currentPage);
            Reader.swipe(r.comicPager, r.comicPager.getWidth() - 20, 20);
            assertEquals(3, r.currentPage);
            Reader.tap(r.progressSeekBar, r.progressSeekBar.getWidth() - 1, r.progressSeekBar.getHeight() / 2f);
            assertEquals("5 / 5", text(viewer, R.id.progress_text));
            assertTrue(Reader.shows(r.comicPager, ComicFiles.COLOURS[4]));
            KuroReaderApp.getInstance().prefs.saveBoolean("use_volume_keys", true);
            Reader.key(viewer, KeyEvent.KEYCODE_VOLUME_DOWN);
            assertEquals(4, r.currentPage);
        }
    }

    @Test
    public void switchesPageModesAndFitAndKeepsThem() throws Exception {
        AppStart.afterSetup();
        Map<String, byte[]> pages = ComicFiles.pages(4);
        pages.put("03.png", ComicFiles.png(2, 1200, 600)); // a two-page spread drawn as one wide page
        File file = ComicFiles.cbz(new File(comics(), "Blame 02.cbz"), pages);
        try (AppStart app = new AppStart()) {
            Activity viewer = app.start(ViewerActivity.class, view(ViewerActivity.class, Uri.fromFile(file)));
            NewReaderFragment r = Reader.ready(viewer);
            viewer.findViewById(R.id.plg_btn_page_mode).performClick(); // single -> double: a notice, while the page sizes are mapped
            FragmentManager fm = ((FragmentActivity) viewer).getSupportFragmentManager();
            fm.executePendingTransactions();
            ((DialogFragment) fm.findFragmentByTag("dialog_licence")).getDialog().findViewById(R.id.ok_button).performClick();
            fm.executePendingTransactions();
            Reader.idle(3000);
            assertTrue(r.doublePageMode);
            assertEquals(3, r.pageAdapter.getItemCount()); // 1-2, 3 (wide), 4
            assertEquals("1-2 / 4", text(viewer, R.id.progress_text));
            viewer.findViewById(R.id.plg_btn_page_mode).performClick(); // double with the cover alone
            viewer.findViewById(R.id.plg_btn_page_mode).performClick(); // back to single
            assertEquals(4, r.pageAdapter.getItemCount());
            Reader.key(viewer, KeyEvent.KEYCODE_MOVE_HOME);
            Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
            Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT); // the wide page
            viewer.findViewById(R.id.plg_btn_page_fit).performClick(); // screen -> auto
            viewer.findViewById(R.id.plg_btn_page_fit).performClick(); // auto -> width
            Reader.idle(1000);
            NewProcess.settle(); // the page drawn again at the new fit before the zoom
            Reader.idle(500);
            assertEquals(ReaderMode.FIT_WIDTH, KuroReaderApp.getInstance().prefs.getImageFitMode());
            PinchImageView page = (PinchImageView) Reader.page(r);
            assertEquals(r.comicPager.getWidth(), page.getDisplayRect(null).width(), 1);
            Reader.doubleTap(page, 100, 100); // zoom in
            assertTrue(page.getDisplayRect(null).width() > r.comicPager.getWidth() + 1);
            for (int i = 0; i < 3; i++) viewer.findViewById(R.id.plg_btn_page_direction).performClick(); // ltr, rtl, vertical, webtoon
            Reader.idle(1000);
            assertEquals(View.VISIBLE, r.webtoonView.getVisibility());
            assertTrue(r.webtoonView.getChildCount() > 0);
        }
        try (AppStart app = new AppStart()) { // the choices are the reader's settings: the next comic opens with them
            NewReaderFragment r = Reader.ready(app.start(ViewerActivity.class, view(ViewerActivity.class, Uri.fromFile(file))));
            assertEquals(4, r.readingDirection);
            assertEquals(ReaderMode.FIT_WIDTH, KuroReaderApp.getInstance().prefs.getImageFitMode());
        }
    }

    @Test
    public void keepsThePageReachedAndMarksTheComicRead() throws Exception {
        AppStart.afterSetup();
        ComicFiles.cbz(new File(comics(), "Akira v01.cbz"), ComicFiles.pages(4));
        try (AppStart app = new AppStart()) {
            Activity main = app.start();
            Library.addFolderAndScan((FragmentActivity) main, "Comics");
            tapItem(main, "Akira Vol. 01");
            Activity viewer = app.front();
            NewReaderFragment r = Reader.ready(viewer);
            Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
            Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
            ComicBookData stored = KuroReaderApp.getInstance().database.getComic(r.comicData.id);
            assertEquals(3, stored.savedPage);
            assertEquals(2, ConnectionFactory.getStatus(stored)); // reading
            Reader.key(viewer, KeyEvent.KEYCODE_BACK); // the first back shows the page alone, the second closes
            Reader.key(viewer, KeyEvent.KEYCODE_BACK);
            assertTrue(viewer.isFinishing());
        }
        try (AppStart app = new AppStart()) { // opened again from the history
            Activity main = app.start();
            main.findViewById(R.id.bnt_menu_history).performClick();
            Reader.idle(500);
            Library.clickText(main.getWindow().getDecorView(), "Akira Vol. 01");
            Activity viewer = app.front();
            NewReaderFragment r = Reader.ready(viewer);
            assertEquals(3, r.currentPage);
            assertEquals("3 / 4", text(viewer, R.id.progress_text));
            Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(4, ConnectionFactory.getStatus(KuroReaderApp.getInstance().database.getComic(r.comicData.id))); // finished
        }
    }

    @Test
    public void theOtherReaderScreensOpen() throws Exception {
        AppStart.afterSetup();
        File file = ComicFiles.cbz(new File(comics(), "Akira v01.cbz"), ComicFiles.pages(4));
        try (AppStart app = new AppStart()) {
            Activity modular = app.start(ModularReaderActivity.class, view(ModularReaderActivity.class, Uri.fromFile(file)));
            Reader.idle(3000);
            assertEquals("1 / 4", text(modular, R.id.progress_text));
            assertEquals(View.GONE, modular.findViewById(R.id.comic_splash).getVisibility());
            modular.findViewById(R.id.action_next_page).performClick();
            Reader.idle(500);
            assertEquals("2 / 4", text(modular, R.id.progress_text));
        }
        try (AppStart app = new AppStart()) {
            Activity main = app.start();
            Library.addFolderAndScan((FragmentActivity) main, "Comics");
            ComicBookData book = KuroReaderApp.getInstance().comicBooks.get(0);
            Activity beta = app.start(BetaViewerActivity.class, new Intent(main, BetaViewerActivity.class)
                    .putExtra("reader_mode", LibraryMode.MODE_LIBRARY).putExtra("comic", book));
            // The beta reader shows the comic's title and cover, then reveals them away (a circular reveal, which
            // Robolectric never ends); it has no page view.
            assertEquals("Akira Vol. 01", text(beta, R.id.splash_title));
            assertTrue(((ImageView) beta.findViewById(R.id.splash_cover)).getDrawable() != null);
            Reader.idle(1500); // the reveal starts from the info button
            assertTrue(app.start(ZoomPreferenceActivity.class, new Intent()).findViewById(android.R.id.content).isShown());
        }
    }

    /** From the file manager: a comic that can't be opened shows its error; OK then Back lead back to the files. */
    @Test
    public void aComicThatFailsToOpenShowsItsErrorAndClosesBackToTheFileManager() throws Exception {
        AppStart.afterSetup();
        byte[] noise = new byte[4096];
        new Random(7).nextBytes(noise);
        Files.write(new File(comics(), "Broken.cbz").toPath(), noise);
        byte[] rar = Files.readAllBytes(ComicFiles.cbr(new File(comics(), "Good.cbr"), ComicFiles.pages(3)).toPath());
        Files.write(new File(comics(), "Cut.cbr").toPath(), Arrays.copyOf(rar, 60));
        try (AppStart app = new AppStart()) {
            Activity main = app.start();
            main.findViewById(R.id.btn_menu_files).performClick();
            Library.clickText(main.getWindow().getDecorView(), "Internal storage");
            shown(main, "Comics");
            tapItem(main, "Comics");
            for (String[] failing : new String[][]{{"Broken.cbz", "Zip Error: MZ_FORMAT_ERROR"}, {"Cut.cbr", "Rar Error: ERAR_BAD_ARCHIVE"}}) {
                shown(main, failing[0]);
                tapItem(main, failing[0]);
                FragmentActivity viewer = (FragmentActivity) app.front();
                assertTrue(AppStart.until(() -> viewer.getSupportFragmentManager().findFragmentByTag("dialog_error") != null));
                View dialog = ((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("dialog_error")).getView();
                assertEquals(failing[1], ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
                dialog.findViewById(R.id.ok_button).performClick();
                Reader.idle(300);
                Reader.key(viewer, KeyEvent.KEYCODE_BACK);
                assertTrue(viewer.isFinishing());
                assertSame(main, app.front());
            }
            shown(main, "Good.cbr");
            tapItem(main, "Good.cbr");
            Activity viewer = app.front();
            Reader.ready(viewer);
            assertEquals("1 / 3", text(viewer, R.id.progress_text));
        }
    }

    private static void shown(Activity main, String text) {
        assertTrue(AppStart.until(() -> Library.find(main.findViewById(R.id.viewpager), text) != null));
    }
}
