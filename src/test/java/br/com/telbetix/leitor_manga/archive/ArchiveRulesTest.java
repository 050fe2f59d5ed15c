package br.com.telbetix.leitor_manga.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.archive.BaseArchive;
import app.archive.MinizipException;
import app.archive.RarException;
import app.archive.SevenZipException;
import app.parser.ComicParserFactory;
import app.ui4.ActionDispatcher;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Which entries become pages and in what order, and how a file that can't be read fails. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveRulesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeAll() {
        new ComicArchiveTest().closeAll();
    }

    private static List<String> pages(BaseArchive a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.getPageCount(); i++) names.add(a.getPageName(i));
        return names;
    }

    /** Images only, in natural order without case; no folders, empty files, macOS metadata or other files. */
    @Test
    public void archivePagesAreImagesInNaturalOrder() throws Exception {
        Map<String, byte[]> m = new LinkedHashMap<>();
        m.put("page10.png", ComicFiles.png(0, 8, 8));
        m.put("Page1.png", ComicFiles.png(1, 8, 8));
        m.put("page2.jpg", ComicFiles.png(2, 8, 8));
        m.put("extras/", new byte[0]);
        m.put("notes.txt", "text".getBytes(StandardCharsets.UTF_8));
        m.put("ComicInfo.xml", "<ComicInfo/>".getBytes(StandardCharsets.UTF_8));
        m.put("__MACOSX/._page3.png", ComicFiles.png(3, 8, 8));
        m.put("empty.png", new byte[0]);
        BaseArchive a = ComicArchiveTest.open(ComicFiles.cbz(tmp.newFile("mixed.cbz"), m));
        assertEquals(List.of("Page1.png", "page2.jpg", "page10.png"), pages(a));
    }

    /**
     * A folder lists the images of its subfolders too, after its own, skipping files of 100 bytes or less;
     * opening one image lists only its folder and starts at that image.
     */
    @Test
    public void folderPagesAndOpeningOneImage() throws Exception {
        File dir = tmp.newFolder("d");
        new File(dir, "sub").mkdir();
        for (String name : new String[]{"page10.png", "Page1.png", "page2.jpg", "sub/page3.png"}) {
            Files.write(new File(dir, name).toPath(), ComicFiles.png(0, 60, 90));
        }
        Files.write(new File(dir, "notes.txt").toPath(), new byte[500]);
        Files.write(new File(dir, "tiny.png").toPath(), new byte[50]);
        String d = dir.getPath() + "/";
        assertEquals(List.of(d + "Page1.png", d + "page2.jpg", d + "page10.png", d + "sub/page3.png"), pages(ComicArchiveTest.open(dir)));
        BaseArchive one = ComicArchiveTest.open(new File(dir, "page2.jpg"));
        assertEquals(List.of(d + "Page1.png", d + "page2.jpg", d + "page10.png"), pages(one));
        assertEquals(1, one.currentPage);
    }

    /** The exception and message resource that the reader's open task turns into its error dialog. */
    private Exception failure(String name, byte[] content) throws IOException {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), content);
        try {
            ComicArchiveTest.open(f);
        } catch (Exception e) {
            return e;
        }
        fail(name + " opened");
        return null;
    }

    private static int messageRes(Exception e) {
        return new ActionDispatcher(18, e).errorMessageToResId();
    }

    @Test
    public void damagedFilesFailWithTheirLibrarysError() throws Exception {
        byte[] junk = "this is not a comic archive, only some text".getBytes(StandardCharsets.UTF_8);
        Exception zip = failure("bad.cbz", junk), rar = failure("bad.cbr", junk), sevenZ = failure("bad.cb7", junk);
        Exception tar = failure("bad.cbt", junk), pdf = failure("bad.pdf", junk);
        assertEquals("MZ_FORMAT_ERROR", ((MinizipException) zip).getMessage());
        assertEquals("ERAR_BAD_ARCHIVE", ((RarException) rar).getMessage());
        assertEquals("SZ_ERROR_NO_ARCHIVE", ((SevenZipException) sevenZ).getMessage());
        assertEquals("MZ_FORMAT_ERROR", ((MinizipException) tar).getMessage());
        assertEquals("Could not open file", pdf.getMessage());
        for (Exception e : new Exception[]{zip, rar, sevenZ, tar, pdf}) assertEquals(-1, messageRes(e));
        // cut short: the first 60 bytes of a good RAR 4, half of a good tar
        File goodRar = ComicFiles.cbr(tmp.newFile("good.cbr"), ComicFiles.pages(3));
        assertEquals(3, ComicArchiveTest.open(goodRar).getPageCount());
        assertEquals("ERAR_BAD_ARCHIVE", failure("cut.cbr", Arrays.copyOf(Files.readAllBytes(goodRar.toPath()), 60)).getMessage());
        byte[] goodTar = Files.readAllBytes(ComicFiles.cbt(tmp.newFile("good.cbt"), ComicFiles.pages(3)).toPath());
        assertEquals("MZ_FORMAT_ERROR", failure("cut.cbt", Arrays.copyOf(goodTar, goodTar.length / 2)).getMessage());
        // the failed PDF gave back the one-PDF lock
        assertEquals(3, ComicArchiveTest.open(ComicFiles.pdf(tmp.newFile("good.pdf"), 3)).getPageCount());
    }

    @Test
    public void protectedZipAndUnknownFileGetTheirMessages() throws Exception {
        byte[] zip = Files.readAllBytes(ComicFiles.cbz(tmp.newFile("plain.cbz"), ComicFiles.pages(1)).toPath());
        // mark every entry encrypted (general purpose bit 0) in its local and central headers
        for (int i = 0; i + 9 < zip.length; i++) {
            if (zip[i] == 'P' && zip[i + 1] == 'K' && zip[i + 2] == 3 && zip[i + 3] == 4) zip[i + 6] |= 1;
            if (zip[i] == 'P' && zip[i + 1] == 'K' && zip[i + 2] == 1 && zip[i + 3] == 2) zip[i + 8] |= 1;
        }
        Exception locked = failure("locked.cbz", zip);
        assertEquals("PROTECTED_FILE_NOT_SUPPORTED", locked.getMessage());
        assertEquals(R.string.error_protected_file, messageRes(locked));
        assertEquals(R.string.error_file_not_compatible, messageRes(failure("notes.txt", new byte[10])));
    }
}
