package br.com.telbetix.leitor_manga.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import app.archive.BaseArchive;
import app.archive.ExtractionListener;
import app.library3.ChapterKey;
import app.parser.ComicParserFactory;

import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Opens each kind of comic the way the reader's open task does (ComicParserFactory.createFromFile, then
 * startLoading with a listener) and reads its pages: full bitmaps, region decoders and scaled thumbnails.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComicArchiveTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static final List<BaseArchive> OPENED = new ArrayList<>();

    /** Opens and loads as ComicOpenTask does; the reader starts on onComplete. */
    static BaseArchive open(File f) throws Exception {
        BaseArchive a = ComicParserFactory.createFromFile(AppStart.context(), f, false);
        OPENED.add(a);
        boolean[] done = new boolean[1];
        a.startLoading(new ExtractionListener() {
            @Override public void onFileDone(String name, boolean a, boolean b) {}
            @Override public void onProgress(int current, int total) {}
            @Override public void onComplete() { done[0] = true; }
        });
        assertTrue("listener told the pages are listed", done[0]);
        return a;
    }

    /** Closes what a test left open: an open PDF holds the one-PDF-at-a-time lock that the next open waits for. */
    @After
    public void closeAll() {
        for (BaseArchive a : OPENED) if (a.open) a.closeQuietly();
        OPENED.clear();
    }

    /** Three pages, each in its colour at full size (w x h), and a 30 x 45 thumbnail of each. */
    private static void assertThreePages(BaseArchive a, int w, int h) throws Exception {
        assertEquals(3, a.getPageCount());
        for (int i = 0; i < 3; i++) {
            Bitmap page = a.decodePage(i, true);
            assertEquals(w + "x" + h, page.getWidth() + "x" + page.getHeight());
            assertEquals(0xFF000000 | ComicFiles.COLOURS[i], page.getPixel(w / 2, h / 2));
            BitmapRegionDecoder region = a.decodeRegion(i);
            assertEquals(w + "x" + h, region.getWidth() + "x" + region.getHeight());
            Bitmap thumb = a.decodePageScaled(i, 30, 45, 0);
            assertEquals("30x45", thumb.getWidth() + "x" + thumb.getHeight());
        }
        a.close();
    }

    @Test
    public void opensCbz() throws Exception {
        assertThreePages(open(ComicFiles.cbz(tmp.newFile("a.cbz"), ComicFiles.pages(3))), 60, 90);
    }

    @Test
    public void opensCbr() throws Exception {
        assertThreePages(open(ComicFiles.cbr(tmp.newFile("a.cbr"), ComicFiles.pages(3))), 60, 90);
    }

    @Test
    public void opensCb7() throws Exception {
        assertThreePages(open(ComicFiles.cb7(tmp.newFile("a.cb7"), ComicFiles.pages(3))), 60, 90);
    }

    @Test
    public void opensCbt() throws Exception {
        assertThreePages(open(ComicFiles.cbt(tmp.newFile("a.cbt"), ComicFiles.pages(3))), 60, 90);
    }

    /** Pages render at the "pdf_resolution" height (2000) with the page's aspect; the outline is the ToC. */
    @Test
    public void opensPdfWithItsOutline() throws Exception {
        BaseArchive pdf = open(ComicFiles.pdf(tmp.newFile("a.pdf"), 3, "Start", "Middle"));
        assertEquals("[0 Start, 1 Middle]", toc(pdf));
        assertThreePages(pdf, 1333, 2000);
        // closing frees the one-PDF-at-a-time lock for the next one
        assertEquals(3, open(ComicFiles.pdf(tmp.newFile("b.pdf"), 3)).getPageCount());
    }

    @Test
    public void opensFolderOfImages() throws Exception {
        File dir = tmp.newFolder("pages");
        for (Map.Entry<String, byte[]> e : ComicFiles.pages(3).entrySet()) Files.write(new File(dir, e.getKey()).toPath(), e.getValue());
        assertThreePages(open(dir), 60, 90);
    }

    /** ComicInfo.xml is read from inside the archive, its bookmarks make the ToC; page bytes come out as stored. */
    @Test
    public void readsComicInfoAndPageBytes() throws Exception {
        String xml = "<?xml version=\"1.0\"?><ComicInfo><Title>T</Title><Pages><Page Image=\"0\" Bookmark=\"Prologue\"/>"
                + "<Page Image=\"2\" Bookmark=\"Chapter 2\"/></Pages></ComicInfo>";
        Map<String, byte[]> entries = ComicFiles.pages(3);
        entries.put("ComicInfo.xml", xml.getBytes(StandardCharsets.UTF_8));
        BaseArchive a = open(ComicFiles.cbr(tmp.newFile("info.cbr"), entries));
        assertEquals(xml, a.readComicInfoText());
        assertEquals("[0 Prologue, 2 Chapter 2]", toc(a));
        assertArrayEquals(entries.get("02.png"), a.readPageData(1));
        a.close();
    }

    private static String toc(BaseArchive a) {
        List<String> items = new ArrayList<>();
        for (Object o : a.getToc()) items.add(((ChapterKey) o).number + " " + ((ChapterKey) o).name);
        return items.toString();
    }
}
