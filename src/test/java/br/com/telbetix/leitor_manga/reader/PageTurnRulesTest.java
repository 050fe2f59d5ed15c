package br.com.telbetix.leitor_manga.reader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.reader.ui2.NewReaderFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.testing.Library;
import br.com.telbetix.leitor_manga.testing.Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The rules that page turns rest on: the read direction, the ends of a comic, the pairing of pages in two-page modes. */
@RunWith(RobolectricTestRunner.class)
public class PageTurnRulesTest {

    static File comics() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
        dir.mkdirs();
        return dir;
    }

    static NewReaderFragment open(AppStart app, File file) {
        return Reader.ready(app.start(ViewerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(AppStart.context(), ViewerActivity.class)));
    }

    static String progress(NewReaderFragment r) {
        return r.progressText.getText().toString();
    }

    @Test
    public void rightToLeftTurnsTheOtherWay() throws Exception {
        AppStart.afterSetup();
        File file = ComicFiles.cbz(new File(comics(), "Vagabond 01.cbz"), ComicFiles.pages(5));
        try (AppStart app = new AppStart()) {
            NewReaderFragment r = open(app, file);
            Activity viewer = r.requireActivity();
            viewer.findViewById(R.id.plg_btn_page_direction).performClick(); // left-to-right -> right-to-left
            Reader.idle(500);
            assertEquals(View.LAYOUT_DIRECTION_RTL, r.comicPager.getLayoutDirection());
            assertEquals("5 / 1", progress(r)); // the count stands first
            Reader.key(viewer, KeyEvent.KEYCODE_DPAD_LEFT);
            assertEquals(2, r.currentPage);
            Reader.tap(r.comicPager, 10, r.comicPager.getHeight() / 2f); // the left side turns forward
            assertEquals(3, r.currentPage);
            Reader.swipe(r.comicPager, 20, r.comicPager.getWidth() - 20); // so does a swipe to the right
            assertEquals(4, r.currentPage);
            Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(3, r.currentPage);
        }
    }

    @Test
    public void stopsAtTheEndsAndAPullPastTheLastPageOpensTheNextComic() throws Exception {
        AppStart.afterSetup();
        ComicFiles.cbz(new File(comics(), "Akira v01.cbz"), ComicFiles.pages(3));
        ComicFiles.cbz(new File(comics(), "Akira v02.cbz"), ComicFiles.pages(2));
        try (AppStart app = new AppStart()) {
            Activity main = app.start();
            Library.addFolderAndScan((FragmentActivity) main, "Comics");
            View item = Library.find(main.getWindow().getDecorView(), "Akira Vol. 01");
            while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
            Reader.tap(item, 10, 10);
            ViewerActivity viewer = (ViewerActivity) app.front();
            NewReaderFragment r = Reader.ready(viewer);
            Reader.key(viewer, KeyEvent.KEYCODE_DPAD_LEFT);
            assertEquals(1, r.currentPage);
            for (int i = 0; i < 3; i++) Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals("3 / 3", progress(r));
            View pages = r.comicPager.getChildAt(0);
            Reader.swipe(pages, pages.getWidth() - 10, 10); // pulled a full pull past the end
            NewReaderFragment next = Reader.ready(viewer);
            assertEquals("Akira Vol. 02", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
            assertEquals("1 / 2", progress(next));
        }
    }

    @Test
    public void twoPageModesPairPagesAndLeaveWidePagesAlone() throws Exception {
        AppStart.afterSetup();
        Map<String, byte[]> pages = ComicFiles.pages(6);
        pages.put("04.png", ComicFiles.png(3, 180, 90));
        StringBuilder info = new StringBuilder("<?xml version=\"1.0\"?><ComicInfo><Pages>");
        for (int i = 0; i < 6; i++) {
            info.append("<Page Image=\"").append(i).append("\" ImageWidth=\"").append(i == 3 ? 180 : 60).append("\" ImageHeight=\"90\"/>");
        }
        pages.put("ComicInfo.xml", info.append("</Pages></ComicInfo>").toString().getBytes(StandardCharsets.UTF_8));
        File file = ComicFiles.cbz(new File(comics(), "Vagabond 02.cbz"), pages);
        KuroReaderApp.getInstance().prefs.saveBoolean("DialogShow_double_page", false); // "don't show again" on the notice
        try (AppStart app = new AppStart()) {
            NewReaderFragment r = open(app, file);
            Activity viewer = r.requireActivity();
            viewer.findViewById(R.id.plg_btn_page_mode).performClick(); // two pages
            StringBuilder seen = new StringBuilder(progress(r));
            for (int i = 0; i < 3; i++) {
                Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
                seen.append(", ").append(progress(r));
            }
            assertEquals("1-2 / 6, 3 / 6, 4 / 6, 5-6 / 6", seen.toString());
            assertEquals(6, KuroReaderApp.getInstance().database.getRecentByPath(file.getAbsolutePath()).savedPage);
            viewer.findViewById(R.id.plg_btn_page_mode).performClick(); // two pages, the cover alone
            Reader.key(viewer, KeyEvent.KEYCODE_MOVE_HOME);
            seen = new StringBuilder(progress(r));
            for (int i = 0; i < 3; i++) {
                Reader.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
                seen.append(", ").append(progress(r));
            }
            assertEquals("1 / 6, 2-3 / 6, 4 / 6, 5-6 / 6", seen.toString());
        }
    }
}
