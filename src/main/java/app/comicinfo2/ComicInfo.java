/*
 * Holds comic-book metadata that maps to a ComicInfo XML element. Values are either set directly
 * through public fields or read lazily from a parsed DOM root. A constructor parses XML into root,
 * and each getter then fills its field on first use from the first matching tag under root,
 * treating null, -1 or 1 as not yet set. buildDocument and toXmlString go the other way: they pull
 * every value through those getters and write only set values into a new document, including a
 * Pages list built from ReaderPrefs entries. fillBlanksFrom and mergeFrom combine two instances
 * field by field; the first keeps existing values, the second lets the other instance win.
 */
package app.comicinfo2;

import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.util.PathUtils;

import app.metadata.util.ConnectionType;

import app.util.ConnectionFactory;

/**
 * Instances are mutable and share no state. The public fields double as a cache for the getters,
 * so a value assigned to a field before its getter runs takes priority over the XML.
 */
public final class ComicInfo {
    /**
     * String fields use null for not yet read. A getter that finds no tag leaves null in place, so
     * it queries root again on every later call.
     */
    public String title = null,
            series = null,
            number = null;
    /**
     * Integer fields use -1 as the unset marker. appendIntTag skips -1 on output, and getTagInt
     * returns -1 for an absent or non-numeric tag.
     */
    public int count = -1, volume = -1;
    public String alternateSeries = null, alternateNumber = null;
    public int alternateCount = -1;
    public String summary = null, notes = null;
    public int year = -1, month = -1, day = -1;
    public String writer = null, penciller = null, inker = null, colorist = null,
            letterer = null, coverArtist = null, editor = null, translator = null;
    public String publisher = null, imprint = null, genre = null, tags = null, web = null;
    /**
     * pageCount starts at 0 rather than -1, and buildDocument treats 0 as unset and reads
     * PageCount then. It also bounds which pages fillBlanksFrom and mergeFrom keep.
     */
    public int pageCount = 0;
    public String languageIso = null;
    public String format = null;
    /**
     * These two and ageRating use 1 as their unset value: the getters consult the XML only while
     * the field is 1, buildDocument omits the tag when it is 1, and both merges treat 1 as empty.
     */
    public int blackAndWhite = 1, manga = 1;

    /**
     * getPages fills this from the Pages element, but only while the list is empty; findPage
     * expects it ordered ascending by each entry's mode value.
     */
    public ArrayList<ReaderPrefs> pages = new ArrayList<>();
    public String characters = null, teams = null, locations = null;
    public String scanInformation = null;
    public String storyArc = null, storyArcNumber = null, seriesGroup = null;
    public int ageRating = 1;

    public int communityRating = -1;

    public String mainCharacterOrTeam = null,
            review = null,
            gtin = null;

    /**
     * The ComicInfo element of the parsed document, and the source of every lazy read. It is null
     * for an instance made with the no-argument constructor or when the XML had no such element.
     */
    public Element root = null;

    /**
     * Walks the string by code point, so a surrogate pair is tested as one character. Null, empty
     * and all-whitespace strings count as blank; for example, a string of two spaces gives true,
     * while " a " stops at the second code point and gives false.
     */
    public static boolean isBlank(String str) {

        if (str != null) {
            int strLen = str.length();
            for (int i = 0; i < strLen; i += Character.charCount(str.codePointAt(i))) {
                if (!Character.isWhitespace(str.codePointAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns null when comicInfo is null, when buildDocument returns null, or when the transform
     * throws; the exception is printed, not rethrown. It carries every side effect of
     * buildDocument, including caching lazily loaded fields on comicInfo.
     */
    public static String toXmlString(ComicInfo comicInfo) {

        if (comicInfo != null) {
            Document document = buildDocument(comicInfo);
            if (document != null) {
                try {
                    TransformerFactory transformerFactory = TransformerFactory.newInstance();
                    Transformer transformer = transformerFactory.newTransformer();
                    // Keeps the XML declaration in the output and indents nested elements, four
                    // spaces per level.
                    transformer.setOutputProperty("omit-xml-declaration", "no");
                    transformer.setOutputProperty("indent", "yes");
                    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
                    DOMSource source = new DOMSource(document);
                    StringWriter buffer = new StringWriter();
                    StreamResult xmlStreamResult = new StreamResult(buffer);

                    transformer.transform(source, xmlStreamResult);
                    return buffer.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Never returns null. A null, blank or unparseable string yields a fresh instance whose root
     * is null, so every getter then reports its unset value.
     */
    public static ComicInfo parseOrEmpty(final String s) {
        ComicInfo xmlParser = parse(s);
        return xmlParser != null ? xmlParser : new ComicInfo();
    }

    /**
     * A null or whitespace-only string returns null without a parse attempt. A parse failure is
     * printed and also gives null, so callers cannot tell the two cases apart.
     */
    public static ComicInfo parse(String xmlString) {

        if (xmlString != null && !xmlString.trim().isEmpty()) {
            try {
                return new ComicInfo(xmlString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each getter called here loads its field from root as a side effect, so comicInfo keeps those
     * values afterwards. Tags are appended in a fixed order, each only when its value is set, and
     * null is returned if creating the document throws.
     */
    public static Document buildDocument(ComicInfo comicInfo) {
        try {
            DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            doc.setXmlStandalone(true);
            doc.setXmlVersion("1.0");

            Element rootElement = doc.createElement("ComicInfo");
            // The two namespace declarations are added as ordinary attributes on the root element
            // rather than through namespace-aware creation.
            rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            rootElement.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
            doc.appendChild(rootElement);

            appendTextTag(doc, rootElement, "Title", comicInfo.getTitle());
            appendTextTag(doc, rootElement, "Series", comicInfo.getSeries());
            appendTextTag(doc, rootElement, "Number", comicInfo.getNumber());
            appendIntTag(doc, rootElement, "Count", comicInfo.getCount());
            appendIntTag(doc, rootElement, "Volume", comicInfo.getVolume());
            appendTextTag(doc, rootElement, "AlternateSeries", comicInfo.getAlternateSeries());
            appendTextTag(doc, rootElement, "AlternateNumber", comicInfo.getAlternateNumber());
            appendIntTag(doc, rootElement, "AlternateCount", comicInfo.getAlternateCount());
            appendTextTag(doc, rootElement, "Summary", comicInfo.getSummary());
            appendTextTag(doc, rootElement, "Notes", comicInfo.getNotes());
            appendIntTag(doc, rootElement, "Year", comicInfo.getYear());
            appendIntTag(doc, rootElement, "Month", comicInfo.getMonth());
            appendIntTag(doc, rootElement, "Day", comicInfo.getDay());
            appendTextTag(doc, rootElement, "Writer", comicInfo.getWriter());
            appendTextTag(doc, rootElement, "Penciller", comicInfo.getPenciller());
            appendTextTag(doc, rootElement, "Inker", comicInfo.getInker());
            appendTextTag(doc, rootElement, "Colorist", comicInfo.getColorist());
            appendTextTag(doc, rootElement, "Letterer", comicInfo.getLetterer());
            appendTextTag(doc, rootElement, "CoverArtist", comicInfo.getCoverArtist());
            appendTextTag(doc, rootElement, "Editor", comicInfo.getEditor());
            // Translator, Tags, StoryArcNumber and GTIN are read through no getter here, so the
            // same lazy load is done inline and written back into comicInfo before output.
            if (comicInfo.translator == null) {
                comicInfo.translator = comicInfo.getTagText("Translator");
            }
            appendTextTag(doc, rootElement, "Translator", comicInfo.translator);
            appendTextTag(doc, rootElement, "Publisher", comicInfo.getPublisher());
            appendTextTag(doc, rootElement, "Imprint", comicInfo.getImprint());
            appendTextTag(doc, rootElement, "Genre", comicInfo.getGenre());
            if (comicInfo.tags == null) {
                comicInfo.tags = comicInfo.getTagText("Tags");
            }
            appendTextTag(doc, rootElement, "Tags", comicInfo.tags);
            appendTextTag(doc, rootElement, "Web", comicInfo.getWeb());
            // Example: with pageCount still 0 and no PageCount tag, getTagInt gives -1, the field
            // becomes -1, and appendIntTag then writes no PageCount element.
            if (comicInfo.pageCount == 0) {
                comicInfo.pageCount = comicInfo.getTagInt("PageCount");
            }
            appendIntTag(doc, rootElement, "PageCount", comicInfo.pageCount);
            appendTextTag(doc, rootElement, "LanguageISO", comicInfo.getLanguageIso());
            appendTextTag(doc, rootElement, "Format", comicInfo.getFormat());
            // These tri-state values are written as text produced by PathUtils, and only when they
            // differ from 1, so the default value produces no element at all.
            if (comicInfo.getBlackAndWhite() != 1) {
                appendTextTag(doc, rootElement, "BlackAndWhite", PathUtils.blackAndWhiteToString(comicInfo.getBlackAndWhite()));
            }
            if (comicInfo.getManga() != 1) {
                appendTextTag(doc, rootElement, "Manga", PathUtils.mangaToString(comicInfo.getManga()));
            }
            appendTextTag(doc, rootElement, "Characters", comicInfo.getCharacters());
            appendTextTag(doc, rootElement, "Teams", comicInfo.getTeams());
            appendTextTag(doc, rootElement, "Locations", comicInfo.getLocations());
            appendTextTag(doc, rootElement, "ScanInformation", comicInfo.getScanInformation());
            appendTextTag(doc, rootElement, "StoryArc", comicInfo.getStoryArc());
            if (comicInfo.storyArcNumber == null) {
                comicInfo.storyArcNumber = comicInfo.getTagText("StoryArcNumber");
            }
            appendTextTag(doc, rootElement, "StoryArcNumber", comicInfo.storyArcNumber);
            appendTextTag(doc, rootElement, "SeriesGroup", comicInfo.getSeriesGroup());
            if (comicInfo.getAgeRating() != 1) {
                appendTextTag(doc, rootElement, "AgeRating", PathUtils.ageRatingToString(comicInfo.getAgeRating()));
            }
            appendIntTag(doc, rootElement, "CommunityRating", comicInfo.getCommunityRating());
            appendTextTag(doc, rootElement, "MainCharacterOrTeam", comicInfo.getMainCharacterOrTeam());
            appendTextTag(doc, rootElement, "Review", comicInfo.getReview());
            if (comicInfo.gtin == null) {
                comicInfo.gtin = comicInfo.getTagText("GTIN");
            }
            appendTextTag(doc, rootElement, "GTIN", comicInfo.gtin);
            // Pages comes after all scalar tags and is appended even for an empty list, which
            // produces an empty Pages element.
            appendPages(doc, rootElement, comicInfo.getPages());

            return doc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only -1 is suppressed; 0 and other negative values are written, so a count of 0 produces a
     * Count element with text 0.
     */
    public static void appendIntTag(Document document, Element xmlElementRoot, String tagName, int tagValue) {
        if (tagValue != -1) {
            final Element rootElement = document.createElement(tagName);
            rootElement.appendChild(document.createTextNode(String.valueOf(tagValue)));
            xmlElementRoot.appendChild(rootElement);
        }
    }

    /**
     * Null and empty strings are skipped, but whitespace-only text is written as it stands, unlike
     * the isBlank test used by the merges.
     */
    public static void appendTextTag(Document document, Element xmlElementRoot, String tagName, String tagValue) {
        if (tagValue != null && !tagValue.isEmpty()) {
            final Element newElement = document.createElement(tagName);
            newElement.appendChild(document.createTextNode(tagValue));
            xmlElementRoot.appendChild(newElement);
        }
    }

    /**
     * Turns each ReaderPrefs into one Page element: mode becomes Image, quality Type, enabled
     * DoublePage, timestamp ImageSize, title Key, author Bookmark, pageIndex ImageWidth and
     * lastPage ImageHeight. Image and ImageSize are always written; the others only when not at
     * their default. The list is raw, so an element that is not a ReaderPrefs makes the cast
     * throw.
     */
    public static void appendPages(Document document, Element xmlElementRoot, ArrayList items) {

        final Element rootElement = document.createElement("Pages");
        xmlElementRoot.appendChild(rootElement);

        int size = items.size();
        for (int i = 0; i < size; i++) {
            ReaderPrefs page = (ReaderPrefs) items.get(i);

            final Element pageElement = document.createElement("Page");

            final Attr image = document.createAttribute("Image");
            image.setValue(String.valueOf(page.mode));
            pageElement.setAttributeNode(image);

            // A quality of 1 is the default and is omitted. Any other value is named through
            // ConnectionFactory.toTypeName, the same mapping getPages matches against when
            // reading.
            if(page.quality != 1) {
                final Attr type = document.createAttribute("Type");
                type.setValue(ConnectionFactory.toTypeName(page.quality));
                pageElement.setAttributeNode(type);
            }

            // DoublePage is written only when true; reading it back from a missing attribute
            // yields false, so both states round-trip.
            if(page.enabled) {
                final Attr doublePage = document.createAttribute("DoublePage");
                doublePage.setValue(String.valueOf(page.enabled));
                pageElement.setAttributeNode(doublePage);
            }

            // ImageSize is written unconditionally from timestamp.
            final Attr imageSize = document.createAttribute("ImageSize");
            imageSize.setValue(String.valueOf(page.timestamp));
            pageElement.setAttributeNode(imageSize);

            if (page.title != null && !page.title.isEmpty()) {
                final Attr key = document.createAttribute("Key");
                key.setValue(page.title);
                pageElement.setAttributeNode(key);
            }

            if (page.author != null && !page.author.isEmpty()) {
                final Attr bookmark = document.createAttribute("Bookmark");
                bookmark.setValue(String.valueOf(page.author));
                pageElement.setAttributeNode(bookmark);
            }

            // pageIndex and lastPage use -1 as unset and are left out in that case.
            if(page.pageIndex != -1) {
                final Attr imageWidth = document.createAttribute("ImageWidth");
                imageWidth.setValue(String.valueOf(page.pageIndex));
                pageElement.setAttributeNode(imageWidth);
            }

            if(page.lastPage != -1) {
                final Attr imageHeight = document.createAttribute("ImageHeight");
                imageHeight.setValue(String.valueOf(page.lastPage));
                pageElement.setAttributeNode(imageHeight);
            }

            rootElement.appendChild(pageElement);
        }
    }

    /**
     * Like the other text getters, reads the first Number tag under root only while the field is
     * null, then caches the result in the field.
     */
    public final String getNumber() {
        if (number == null) {
            number = getTagText("Number");
        }
        return number;
    }

    /**
     * Binary search on each page's mode, assuming getPages is sorted ascending by it. An exact
     * match returns its position with true; otherwise it returns the position of the last page
     * with a smaller mode, with false, or -1 when key is below every page. Example: modes 0, 2, 4
     * with key 3 check middle 1 (2 < 3, so start 2, index 1), then middle 2 (4 > 3, so end 1), and
     * return (1, false).
     */
    public final Pair<Integer, Boolean> findPage(int key) {
        int start = 0;
        int end = getPages().size() - 1;
        int middle;
        int index = -1;

        while (start <= end) {
            middle = (start + end) / 2;

            ReaderPrefs pageInfo = getPages().get(middle);

            if (pageInfo.mode == key) {
                return new Pair<>(middle, true);
            } else if (pageInfo.mode < key) {
                start = middle + 1;
                // Each move to the right records middle as the best lower neighbour found so far,
                // which becomes the result when no exact match exists.
                index = middle;
            } else {
                end = middle - 1;
            }
        }

        return new Pair<>(index, false);
    }

    /**
     * Parses pages only once: if root is null or the list already holds entries, the cached list
     * is returned as is. The live field is returned, so a caller's changes to it alter this
     * object.
     */
    public final ArrayList<ReaderPrefs> getPages() {

        if (root == null || !this.pages.isEmpty()) {
            return this.pages;
        }

        final NodeList pageNodes = root.getElementsByTagName("Pages");

        if (pageNodes.getLength() == 0) {
            return this.pages;
        }

        // Only the first Pages element is read, and getElementsByTagName collects Page elements at
        // any depth below it, not just direct children.
        NodeList childNodes = ((Element) pageNodes.item(0)).getElementsByTagName("Page");

        if (childNodes.getLength() == 0) {
            return this.pages;
        }

        for (int i = 0; i < childNodes.getLength(); i++) {
            final Element element = (Element) childNodes.item(i);

            ReaderPrefs pageInfo = new ReaderPrefs();

            String image = element.getAttribute("Image");
            String type1 = element.getAttribute("Type");
            String doublePage = element.getAttribute("DoublePage");
            String imageSize = element.getAttribute("ImageSize");
            String key = element.getAttribute("Key");
            String bookmark = element.getAttribute("Bookmark");
            String imageWidth = element.getAttribute("ImageWidth");
            String imageHeight = element.getAttribute("ImageHeight");

            // getAttribute returns an empty string for a missing attribute, so the emptiness check
            // is what detects absence. A present but non-numeric value makes parseInt throw
            // NumberFormatException out of getPages.
            if (image != null && !image.isEmpty()) {
                pageInfo.mode = Integer.parseInt(image);
            }
            // Matches Type by name against each code from ConnectionType.codes(12), taking the
            // first code whose ConnectionFactory name equals the attribute; a missing or unknown
            // name leaves the default 1.
            int[] connectionTypes = ConnectionType.codes(12);
            int type = 1;
            for(int connectionType : connectionTypes) {
                if(ConnectionFactory.toTypeName(connectionType).equals(type1)) {
                    type = connectionType;
                    break;
                }
            }
            pageInfo.quality = type;

            // Only the text true, in any letter case, sets enabled; a missing attribute reads as
            // an empty string and gives false.
            pageInfo.enabled = Boolean.parseBoolean(doublePage);

            if (imageSize != null && !imageSize.isEmpty()) {
                pageInfo.timestamp = Long.parseLong(imageSize);
            }
            // Key and Bookmark are stored as read, so a missing attribute becomes an empty string,
            // which appendPages omits on output.
            pageInfo.title = key;
            pageInfo.author = bookmark;
            if (imageWidth != null && !imageWidth.isEmpty()) {
                pageInfo.pageIndex = Integer.parseInt(imageWidth);
            }

            if (imageHeight != null && !imageHeight.isEmpty()) {
                pageInfo.lastPage = Integer.parseInt(imageHeight);
            }

            this.pages.add(pageInfo);
        }
        return this.pages;
    }

    public final String getPenciller() {
        if (penciller == null) {
            penciller = getTagText("Penciller");
        }
        return penciller;
    }

    public final String getPublisher() {
        if (publisher == null) {
            publisher = getTagText("Publisher");
        }
        return publisher;
    }

    public final String getReview() {
        if (review == null) {
            review = getTagText("Review");
        }
        return review;
    }

    public final String getScanInformation() {
        if (scanInformation == null) {
            scanInformation = getTagText("ScanInformation");
        }
        return scanInformation;
    }

    public final String getSeries() {
        if (series == null) {
            series = getTagText("Series");
        }
        return series;
    }

    public final String getSeriesGroup() {
        if (seriesGroup == null) {
            seriesGroup = getTagText("SeriesGroup");
        }
        return seriesGroup;
    }

    /**
     * Returns the value of the first child of the first element with this name anywhere below
     * root. For plain text content that is the text; an empty element gives null, and so does an
     * element whose first child is itself an element. Text split across nodes, for example around
     * a comment, is cut off after the first node.
     */
    public final String getTagText(String tagName) {
        if (root != null) {
            final NodeList nodes = root.getElementsByTagName(tagName);
            if (nodes.getLength() != 0) {
                final Node firstChild = nodes.item(0).getFirstChild();
                return firstChild != null ? firstChild.getNodeValue() : null;
            }
        }
        return null;
    }

    /**
     * Same lookup as getTagText, but parsed as an int. An absent tag, an empty element, or text
     * that parseInt rejects, such as 3.5 or a number with a trailing space, all give -1.
     */
    public final int getTagInt(String tagName) {
        if (root != null) {
            final NodeList allTags = root.getElementsByTagName(tagName);
            if (allTags.getLength() != 0) {
                try {
                    final Node firstChild = allTags.item(0).getFirstChild();
                    return (firstChild != null) ? Integer.parseInt(firstChild.getNodeValue()) : -1;
                } catch (Exception e) {
                }
            }
        }
        return -1;
    }

    public final String getStoryArc() {
        if (storyArc == null) {
            storyArc = getTagText("StoryArc");
        }
        return storyArc;
    }

    public final String getSummary() {
        if (summary == null) {
            summary = getTagText("Summary");
        }
        return summary;
    }

    public final String getTeams() {
        if (teams == null) {
            teams = getTagText("Teams");
        }
        return teams;
    }

    public final String getTitle() {
        if (title == null) {
            title = getTagText("Title");
        }
        return title;
    }

    /**
     * The field stays -1 when the tag is absent or unparseable, so in that case the Volume tag is
     * looked up again on each call; the other int getters behave the same way.
     */
    public final int getVolume() {
        if (volume == -1) {
            volume = getTagInt("Volume");
        }
        return volume;
    }

    public final String getWeb() {
        if (web == null) {
            web = getTagText("Web");
        }
        return web;
    }

    public final String getWriter() {
        if (writer == null) {
            writer = getTagText("Writer");
        }
        return writer;
    }

    public final int getYear() {
        if (year == -1) {
            year = getTagInt("Year");
        }
        return year;
    }

    /**
     * Copies a value from other only where this object's field is blank or at its unset marker and
     * other's is not. Both objects' fields are read directly rather than through getters, so
     * values that exist only in either object's XML and have not yet been loaded take no part.
     */
    public final void fillBlanksFrom(ComicInfo other) {
        if (other != null) {
            if (isBlank(title) && !isBlank(other.title)) title = other.title;
            if (isBlank(series) && !isBlank(other.series)) series = other.series;
            if (isBlank(number) && !isBlank(other.number)) number = other.number;
            if (count == -1 && other.count != -1) count = other.count;
            if (volume == -1 && other.volume != -1) volume = other.volume;
            if (isBlank(alternateSeries) && !isBlank(other.alternateSeries)) alternateSeries = other.alternateSeries;
            if (isBlank(alternateNumber) && !isBlank(other.alternateNumber)) alternateNumber = other.alternateNumber;
            if (alternateCount == -1 && other.alternateCount != -1) alternateCount = other.alternateCount;
            if (isBlank(summary) && !isBlank(other.summary)) summary = other.summary;
            if (isBlank(notes) && !isBlank(other.notes)) notes = other.notes;
            if (year == -1 && other.year != -1) year = other.year;
            if (month == -1 && other.month != -1) month = other.month;
            if (day == -1 && other.day != -1) day = other.day;
            if (isBlank(writer) && !isBlank(other.writer)) writer = other.writer;
            if (isBlank(penciller) && !isBlank(other.penciller)) penciller = other.penciller;
            if (isBlank(inker) && !isBlank(other.inker)) inker = other.inker;
            if (isBlank(colorist) && !isBlank(other.colorist)) colorist = other.colorist;
            if (isBlank(letterer) && !isBlank(other.letterer)) letterer = other.letterer;
            if (isBlank(coverArtist) && !isBlank(other.coverArtist)) coverArtist = other.coverArtist;
            if (isBlank(editor) && !isBlank(other.editor)) editor = other.editor;
            if (isBlank(translator) && !isBlank(other.translator)) translator = other.translator;
            if (isBlank(publisher) && !isBlank(other.publisher)) publisher = other.publisher;
            if (isBlank(imprint) && !isBlank(other.imprint)) imprint = other.imprint;
            if (isBlank(genre) && !isBlank(other.genre)) genre = other.genre;
            if (isBlank(tags) && !isBlank(other.tags)) tags = other.tags;
            if (isBlank(web) && !isBlank(other.web)) web = other.web;
            if (isBlank(languageIso) && !isBlank(other.languageIso)) languageIso = other.languageIso;
            if (isBlank(format) && !isBlank(other.format)) format = other.format;
            if (blackAndWhite == 1 && other.blackAndWhite != 1) blackAndWhite = other.blackAndWhite;
            if (manga == 1 && other.manga != 1) manga = other.manga;
            if (isBlank(characters) && !isBlank(other.characters)) characters = other.characters;
            if (isBlank(teams) && !isBlank(other.teams)) teams = other.teams;
            if (isBlank(locations) && !isBlank(other.locations)) locations = other.locations;
            if (isBlank(scanInformation) && !isBlank(other.scanInformation)) scanInformation = other.scanInformation;
            if (isBlank(storyArc) && !isBlank(other.storyArc)) storyArc = other.storyArc;
            if (isBlank(storyArcNumber) && !isBlank(other.storyArcNumber)) storyArcNumber = other.storyArcNumber;
            if (isBlank(seriesGroup) && !isBlank(other.seriesGroup)) seriesGroup = other.seriesGroup;
            if (ageRating == 1 && other.ageRating != 1) ageRating = other.ageRating;
            if (communityRating == -1 && other.communityRating != -1) communityRating = other.communityRating;
            if (isBlank(mainCharacterOrTeam) && !isBlank(other.mainCharacterOrTeam)) mainCharacterOrTeam = other.mainCharacterOrTeam;
            if (isBlank(review) && !isBlank(other.review)) review = other.review;
            if (isBlank(gtin) && !isBlank(other.gtin)) gtin = other.gtin;

            // Pages are copied only when this list is empty, and the new list shares its
            // ReaderPrefs objects with other. Pages whose mode is at or above this pageCount are
            // dropped: with pageCount 3 and modes 0 to 4, only 0, 1 and 2 remain, and with
            // pageCount 0 or -1 every page with a non-negative mode is dropped.
            if (pages.isEmpty() && !other.pages.isEmpty()) {
                pages = new ArrayList<>(other.pages);
                for (Iterator<ReaderPrefs> iterator = pages.iterator(); iterator.hasNext(); ) {
                    ReaderPrefs page = iterator.next();
                    if (page.mode >= pageCount) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Gives the opposite priority to fillBlanksFrom: every non-blank, non-unset value of other
     * overwrites this object's field, while unset values in other leave the field unchanged. Like
     * fillBlanksFrom, it reads other's scalar fields directly rather than through getters.
     */
    public final void mergeFrom(ComicInfo other) {
        if (other != null) {
            if (!isBlank(other.title)) title = other.title;
            if (!isBlank(other.series)) series = other.series;
            if (!isBlank(other.number)) number = other.number;
            if (other.count != -1) count = other.count;
            if (other.volume != -1) volume = other.volume;
            if (!isBlank(other.alternateSeries)) alternateSeries = other.alternateSeries;
            if (!isBlank(other.alternateNumber)) alternateNumber = other.alternateNumber;
            if (other.alternateCount != -1) alternateCount = other.alternateCount;
            if (!isBlank(other.summary)) summary = other.summary;
            if (!isBlank(other.notes)) notes = other.notes;
            if (other.year != -1) year = other.year;
            if (other.month != -1) month = other.month;
            if (other.day != -1) day = other.day;
            if (!isBlank(other.writer)) writer = other.writer;
            if (!isBlank(other.penciller)) penciller = other.penciller;
            if (!isBlank(other.inker)) inker = other.inker;
            if (!isBlank(other.colorist)) colorist = other.colorist;
            if (!isBlank(other.letterer)) letterer = other.letterer;
            if (!isBlank(other.coverArtist)) coverArtist = other.coverArtist;
            if (!isBlank(other.editor)) editor = other.editor;
            if (!isBlank(other.translator)) translator = other.translator;
            if (!isBlank(other.publisher)) publisher = other.publisher;
            if (!isBlank(other.imprint)) imprint = other.imprint;
            if (!isBlank(other.genre)) genre = other.genre;
            if (!isBlank(other.tags)) tags = other.tags;
            if (!isBlank(other.web)) web = other.web;
            if (!isBlank(other.languageIso)) languageIso = other.languageIso;
            if (!isBlank(other.format)) format = other.format;
            if (other.blackAndWhite != 1) blackAndWhite = other.blackAndWhite;
            if (other.manga != 1) manga = other.manga;
            if (!isBlank(other.characters)) characters = other.characters;
            if (!isBlank(other.teams)) teams = other.teams;
            if (!isBlank(other.locations)) locations = other.locations;
            if (!isBlank(other.scanInformation)) scanInformation = other.scanInformation;
            if (!isBlank(other.storyArc)) storyArc = other.storyArc;
            if (!isBlank(other.storyArcNumber)) storyArcNumber = other.storyArcNumber;
            if (!isBlank(other.seriesGroup)) seriesGroup = other.seriesGroup;
            if (other.ageRating != 1) ageRating = other.ageRating;
            if (other.communityRating != -1) communityRating = other.communityRating;
            if (!isBlank(other.mainCharacterOrTeam)) mainCharacterOrTeam = other.mainCharacterOrTeam;
            if (!isBlank(other.review)) review = other.review;
            if (!isBlank(other.gtin)) gtin = other.gtin;

            // The page list is copied from other's getPages(), which first loads other's pages from
            // its XML. It is then trimmed against this object's pageCount in the same way as in
            // fillBlanksFrom.
            if (!other.getPages().isEmpty()) {
                pages = new ArrayList<>(other.getPages());
                for (Iterator<ReaderPrefs> iterator = pages.iterator(); iterator.hasNext(); ) {
                    ReaderPrefs page = iterator.next();
                    if (page.mode >= pageCount) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Consults the XML only while ageRating is 1 and leaves the text-to-int mapping to PathUtils.
     * If the stored text maps back to 1, the tag is parsed again on each call.
     */
    public final int getAgeRating() {
        if (root != null && ageRating == 1) {
            final NodeList allTags = root.getElementsByTagName("AgeRating");
            if (allTags.getLength() != 0) {
                final Node firstChild = allTags.item(0).getFirstChild();
                if (firstChild != null) {
                    ageRating = PathUtils.parseAgeRating(firstChild.getNodeValue());
                }
            }
        }
        return ageRating;
    }

    public final int getAlternateCount() {
        if (alternateCount == -1) {
            alternateCount = getTagInt("AlternateCount");
        }
        return alternateCount;
    }

    public final String getAlternateNumber() {
        if (alternateNumber == null) {
            alternateNumber = getTagText("AlternateNumber");
        }
        return alternateNumber;
    }

    public final String getAlternateSeries() {
        if (alternateSeries == null) {
            alternateSeries = getTagText("AlternateSeries");
        }
        return alternateSeries;
    }

    /**
     * Same scheme as getAgeRating, applied to the BlackAndWhite tag: the lookup happens only while
     * the field holds 1.
     */
    public final int getBlackAndWhite() {
        if (root != null && blackAndWhite == 1) {
            final NodeList allTags = root.getElementsByTagName("BlackAndWhite");
            if (allTags.getLength() != 0) {
                final Node firstChild = allTags.item(0).getFirstChild();
                if (firstChild != null) {
                    blackAndWhite = PathUtils.parseBlackAndWhite(firstChild.getNodeValue());
                }
            }
        }
        return blackAndWhite;
    }

    public final String getCharacters() {
        if (characters == null) {
            characters = getTagText("Characters");
        }
        return characters;
    }

    public final String getColorist() {
        if (colorist == null) {
            colorist = getTagText("Colorist");
        }
        return colorist;
    }

    public final int getCommunityRating() {
        if (communityRating == -1) {
            communityRating = getTagInt("CommunityRating");
        }
        return communityRating;
    }

    public final int getCount() {
        if (count == -1) {
            count = getTagInt("Count");
        }
        return count;
    }

    public final String getCoverArtist() {
        if (coverArtist == null) {
            coverArtist = getTagText("CoverArtist");
        }
        return coverArtist;
    }

    public final int getDay() {
        if (day == -1) {
            day = getTagInt("Day");
        }
        return day;
    }

    public final String getEditor() {
        if (editor == null) {
            editor = getTagText("Editor");
        }
        return editor;
    }

    public final String getFormat() {
        if (format == null) {
            format = getTagText("Format");
        }
        return format;
    }

    public final String getGenre() {
        if (genre == null) {
            genre = getTagText("Genre");
        }
        return genre;
    }

    public final String getImprint() {
        if (imprint == null) {
            imprint = getTagText("Imprint");
        }
        return imprint;
    }

    public final String getInker() {
        if (inker == null) {
            inker = getTagText("Inker");
        }
        return inker;
    }

    public final String getLanguageIso() {
        if (languageIso == null) {
            languageIso = getTagText("LanguageISO");
        }
        return languageIso;
    }

    public final String getLetterer() {
        if (letterer == null) {
            letterer = getTagText("Letterer");
        }
        return letterer;
    }

    public final String getLocations() {
        if (locations == null) {
            locations = getTagText("Locations");
        }
        return locations;
    }

    public final String getMainCharacterOrTeam() {
        if (mainCharacterOrTeam == null) {
            mainCharacterOrTeam = getTagText("MainCharacterOrTeam");
        }
        return mainCharacterOrTeam;
    }

    /**
     * Same scheme as getAgeRating, applied to the Manga tag: the lookup happens only while the
     * field holds 1.
     */
    public final int getManga() {
        if (root != null && manga == 1) {
            final NodeList allTags = root.getElementsByTagName("Manga");
            if (allTags.getLength() != 0) {
                final Node firstChild = allTags.item(0).getFirstChild();
                if (firstChild != null) {
                    manga = PathUtils.parseManga(firstChild.getNodeValue());
                }
            }
        }
        return manga;
    }

    public final int getMonth() {
        if (month == -1) {
            month = getTagInt("Month");
        }
        return month;
    }

    public final String getNotes() {
        if (notes == null) {
            notes = getTagText("Notes");
        }
        return notes;
    }

    // Factory for parsing untrusted input; refuses DOCTYPE declarations where the parser supports it
    private static DocumentBuilderFactory newParserFactory() {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // If the parser rejects this feature, the factory is returned with its default settings
        // and parsing goes ahead.
        try {
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Not supported by this parser
        }
        return dbFactory;
    }

    /**
     * Parses the whole stream and keeps the first ComicInfo element found anywhere in the document
     * as root; without one, root is null and the instance behaves like an empty one. Nothing else
     * is read until a getter asks.
     */
    public ComicInfo(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory dbFactory = newParserFactory();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        final Document document = dBuilder.parse(inputStream);
        this.root = (Element) document.getElementsByTagName("ComicInfo").item(0);
    }

    /**
     * Rejects only an exactly empty string. A whitespace-only string reaches the parser, which is
     * why parse screens such input before calling here.
     */
    public ComicInfo(String xml) throws IOException, ParserConfigurationException, SAXException {

        if (xml.isEmpty()) {
            throw new IllegalArgumentException("XML File Can't be empty");
        }

        DocumentBuilderFactory dbFactory = newParserFactory();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        InputSource src = new InputSource();
        src.setCharacterStream(new StringReader(xml));

        final Document document = dBuilder.parse(src);
        this.root = (Element) document.getElementsByTagName("ComicInfo").item(0);
    }

    /**
     * Creates an instance with no root, so its getters only ever report what has been assigned to
     * the fields.
     */
    public ComicInfo() {
    }
}
