package br.com.telbetix.leitor_manga.archive;

import app.archive.BaseArchive;
import app.parser.ComicParserFactory;
import app.ui4.ActionDispatcher;

import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProbeTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private void open(File f) {
        System.out.println("=== " + f.getName());
        try {
            BaseArchive a = ComicParserFactory.createFromFile(AppStart.context(), f, false);
            a.startLoading(null);
            System.out.println("pages " + a.getPageCount() + " entries " + a.entries.size());
            for (int i = 0; i < a.getPageCount(); i++) System.out.println(" " + a.getPageName(i));
            System.out.println("info " + a.readComicInfoText());
            System.out.println("toc " + a.getToc());
            for (Object o : a.getToc()) System.out.println("  " + ((app.library3.ChapterKey) o).number + " " + ((app.library3.ChapterKey) o).name);
            a.close();
        } catch (Throwable t) {
            System.out.println("FAIL " + t + " res " + new ActionDispatcher(18, t instanceof Exception ? t : new Exception(t)).errorMessageToResId());
        }
    }

    @Test
    public void probeUri() throws Exception {
        for (String ext : new String[]{"cbz", "cbr", "cb7", "cbt", "pdf"}) {
            File f = tmp.newFile("u." + ext);
            if (ext.equals("cbz")) ComicFiles.cbz(f, ComicFiles.pages(3));
            if (ext.equals("cbr")) ComicFiles.cbr(f, ComicFiles.pages(3));
            if (ext.equals("cb7")) ComicFiles.cb7(f, ComicFiles.pages(3));
            if (ext.equals("cbt")) ComicFiles.cbt(f, ComicFiles.pages(3));
            if (ext.equals("pdf")) ComicFiles.pdf(f, 3);
            app.folder.FileHeader h = app.folder.FileHeader.fromPath(f.getAbsolutePath(), false);
            h.provider = 5;
            h.uri = android.net.Uri.fromFile(f);
            System.out.println("=== uri " + ext);
            try {
                BaseArchive a = ComicParserFactory.open(AppStart.context(), h);
                System.out.println("pages " + a.getPageCount());
                android.graphics.Bitmap b = a.decodePage(1, true);
                System.out.println(" decode " + (b == null ? null : b.getWidth() + "x" + b.getHeight()));
                a.close();
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
        }
    }

    @Test
    public void probe() throws Exception {
        byte[] png = ComicFiles.png(0, 60, 90);
        Map<String, byte[]> m = new LinkedHashMap<>();
        m.put("page10.png", png);
        m.put("Page1.png", ComicFiles.png(1, 60, 90));
        m.put("page2.jpg", ComicFiles.png(2, 60, 90));
        m.put("notes.txt", "hello".getBytes());
        m.put("__MACOSX/._page3.png", png);
        m.put("empty.png", new byte[0]);
        m.put("ComicInfo.xml", ("<?xml version=\"1.0\"?><ComicInfo><Title>T</Title><Pages><Page Image=\"0\" Bookmark=\"Start\"/>"
                + "<Page Image=\"2\" Bookmark=\"Chapter 2\"/></Pages></ComicInfo>").getBytes(StandardCharsets.UTF_8));
        open(ComicFiles.cbz(tmp.newFile("o.cbz"), m));
        open(ComicFiles.cbr(tmp.newFile("o.cbr"), m));
        open(ComicFiles.cb7(tmp.newFile("o.cb7"), m));
        open(ComicFiles.cbt(tmp.newFile("o.cbt"), m));
        File bad = tmp.newFile("bad.cbz"); java.nio.file.Files.write(bad.toPath(), "not a zip at all, just text".getBytes());
        open(bad);
        for (String ext : new String[]{"cbr", "cb7", "cbt", "pdf"}) {
            File b = tmp.newFile("bad." + ext); java.nio.file.Files.write(b.toPath(), "not an archive at all, just some text that is long enough".getBytes());
            open(b);
        }
        File txt = tmp.newFile("x.txt"); java.nio.file.Files.write(txt.toPath(), "x".getBytes());
        open(txt);
        open(new File(tmp.getRoot(), "missing.cbz"));
        File empty = tmp.newFile("empty.cbz");
        open(empty);
        // truncated cbz
        File full = ComicFiles.cbz(tmp.newFile("full.cbz"), ComicFiles.pages(3));
        byte[] all = java.nio.file.Files.readAllBytes(full.toPath());
        File trunc = tmp.newFile("trunc.cbz"); java.nio.file.Files.write(trunc.toPath(), java.util.Arrays.copyOf(all, all.length / 2));
        open(trunc);
        open(ComicFiles.pdf(tmp.newFile("p.pdf"), 3));
        open(ComicFiles.pdf(tmp.newFile("q.pdf"), 3, "One", "Two (b)"));
    }
}
