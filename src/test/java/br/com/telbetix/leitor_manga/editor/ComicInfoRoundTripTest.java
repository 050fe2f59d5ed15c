package br.com.telbetix.leitor_manga.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.comicinfo2.ComicInfo;
import app.comicinfo2.ReaderPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ComicInfo.xml read, changed and written again, as the editor's save does. */
@RunWith(RobolectricTestRunner.class)
public class ComicInfoRoundTripTest {
    static final String XML = "<?xml version=\"1.0\"?><ComicInfo><Title>Neo Tokyo</Title><Series>Akira</Series>"
            + "<Number>1.5</Number><Volume>2</Volume><Year>1984</Year><Month>0</Month><Writer>Katsuhiro Otomo</Writer>"
            + "<Tags>cyberpunk</Tags><LanguageISO>ja</LanguageISO><Manga>YesAndRightToLeft</Manga>"
            + "<BlackAndWhite>Yes</BlackAndWhite><AgeRating>Teen</AgeRating><Summary>   </Summary><GTIN>978</GTIN>"
            + "<Pages><Page Image=\"0\" Type=\"FrontCover\"/><Page Image=\"3\" Bookmark=\"Chapter 2\" DoublePage=\"true\" ImageWidth=\"60\"/></Pages>"
            + "</ComicInfo>";

    @Test
    public void readValuesAndEditsSurviveWritingAndReadingAgain() {
        ComicInfo info = ComicInfo.parse(XML);
        info.series = "Domu";
        info.volume = 3;
        ReaderPrefs chapter = new ReaderPrefs();
        chapter.mode = 5;
        chapter.author = "Chapter 3";
        info.getPages().add(chapter);

        String xml = ComicInfo.toXmlString(info);
        ComicInfo back = ComicInfo.parse(xml);

        assertEquals("Neo Tokyo", back.getTitle());
        assertEquals("Domu", back.getSeries());
        assertEquals("1.5", back.getNumber());
        assertEquals(3, back.getVolume());
        assertEquals(1984, back.getYear());
        assertEquals(0, back.getMonth());
        assertEquals("Katsuhiro Otomo", back.getWriter());
        assertEquals("cyberpunk", back.getTagText("Tags"));
        assertEquals("978", back.getTagText("GTIN"));
        assertEquals("ja", back.getLanguageIso());
        assertEquals(info.getManga(), back.getManga());
        assertTrue(xml.contains("<Manga>YesAndRightToLeft</Manga>"));
        assertTrue(xml.contains("<BlackAndWhite>Yes</BlackAndWhite>"));
        assertTrue(xml.contains("<AgeRating>Teen</AgeRating>"));
        assertTrue(xml.contains("<Summary>   </Summary>"));

        assertEquals(3, back.getPages().size());
        ReaderPrefs cover = back.getPages().get(0);
        assertEquals(0, cover.mode);
        assertEquals("FrontCover", app.util.ConnectionFactory.toTypeName(cover.quality));
        ReaderPrefs second = back.getPages().get(1);
        assertEquals("Chapter 2", second.author);
        assertTrue(second.enabled);
        assertEquals(60, second.pageIndex);
        assertEquals("Chapter 3", back.getPages().get(2).author);
        assertEquals(5, back.getPages().get(2).mode);
    }

    @Test
    public void unsetValuesAreLeftOutAndBlankInputGivesAnEmptyComicInfo() {
        ComicInfo empty = ComicInfo.parseOrEmpty("  ");
        assertEquals(null, empty.getSeries());
        String xml = ComicInfo.toXmlString(empty);
        assertEquals(1, ComicInfo.parse(xml).getManga());
        assertFalse(xml.contains("<Manga>"));
        assertFalse(xml.contains("<AgeRating>"));
        assertFalse(xml.contains("<Count>"));
        assertTrue(xml.contains("<Pages/>"));
    }
}
