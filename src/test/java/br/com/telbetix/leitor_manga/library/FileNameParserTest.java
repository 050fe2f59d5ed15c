package br.com.telbetix.leitor_manga.library;

import static org.junit.Assert.assertEquals;

import app.library3.FileNameParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** How the library update turns a file name into title, volume, chapter, year and group tag. */
@RunWith(RobolectricTestRunner.class)
public class FileNameParserTest {

    static String parsed(String fileName) {
        FileNameParser p = FileNameParser.parse(fileName);
        return Arrays.asList(p.title, p.volume, p.chapter, p.year, p.tag).toString();
    }

    @Test
    public void namesGiveTitleVolumeChapterYearAndTag() {
        assertEquals("[Title, 03, null, 2004, Group]", parsed("[Group] Title v03 (2004) (Digital).cbz"));
        assertEquals("[Title, 3-5, null, -1, null]", parsed("Title Vol.3-5.cbz"));
        assertEquals("[Naruto, 12, null, -1, null]", parsed("Naruto 第12巻.zip"));
        assertEquals("[Title, null, 7, -1, null]", parsed("Title - Chapter 007.cbz"));
        assertEquals("[One Piece, null, 1044, -1, null]", parsed("One Piece c1044.cbz"));
        assertEquals("[Title, null, 12.5, -1, null]", parsed("Title_012.5.cbz"));   // a trailing number is the chapter
        assertEquals("[2001 Nights, null, 5, -1, null]", parsed("2001 Nights 05.cbz")); // a year only counts in brackets
        assertEquals("[Akira, null, null, -1, null]", parsed("Akira.cbz"));
    }
}
