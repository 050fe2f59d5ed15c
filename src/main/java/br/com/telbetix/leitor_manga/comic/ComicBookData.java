/*
 * Holds one comic's library record as public fields and moves it between forms. fromXml builds it
 * from a ComicBookData element, and writeXml emits the same attribute names. The cover path is
 * relative to the cache root in XML and absolute in memory, so the two XML methods must stay
 * paired. Equality and hashCode rest on id alone, while compareTo orders by the File built from
 * filepath and FILENAME. getCredits merges author with the comma-separated role lists of the
 * attached ComicInfo, and updateFrom copies only reading-state fields from a newer copy.
 */
package br.com.telbetix.leitor_manga.comic;

import app.reader.ReaderUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import br.com.telbetix.leitor_manga.utils.Utils;

import app.reader.ui3.ParcelFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

import app.comicinfo2.ComicInfo;

/**
 * Comparable is raw, so compareTo accepts any Object and casts it; comparing with anything that is
 * not a ComicBookData throws ClassCastException.
 */
public class ComicBookData implements Comparable, Parcelable {

    /**
     * Comic ID
     */
    public int id;

    /**
     * Comic compiled name
     */
    @Keep
    public String COMPILED_NAME;

    /**
     * Author name of the comic
     */
    public String author;

    public int authorId;
    /**
     * Absolute path while in memory: fromXml prefixes the cache root and writeXml strips it again.
     */
    public String cover;
    /**
     * updateFrom treats -1 in the incoming record as "keep the current cover page".
     */
    public int coverPage;
    public boolean favorite;

    /**
     * Folder containing the comic file
     */
    public String filepath;

    /**
     * FileName of Comic
     */
    @Keep
    public String FILENAME;

    public String uri;
    public int fileSource;
    public int numPages;
    public int maxPage;
    public int savedPage;
    public int serieId;
    public int readingDirection;
    public String type;
    public long addDate;
    public long fileDate;
    public long lastRead;
    public long fileSize;

    /**
     * Comic Year
     */
    public int year;

    public long number;

    /**
     * Comic Chapter Number
     */
    @Keep
    public String CHAPTER;

    /**
     * Comic Volume Number
     */
    @Keep
    public String VOLUME;

    public boolean isHD;
    public int secondaryId;

    public String tags;
    public String xml;
    /**
     * Queried by getCredits; the no-argument constructor sets an empty ComicInfo, while the int
     * constructor leaves it null and getCredits then uses author only.
     */
    public ComicInfo metadata;

    ///////////////////////////////////////////////

    public static ComicBookData fromXml(Element e) {
        // A null element or one with any other tag name yields null rather than an empty record.
        if (e == null || !e.getTagName().equals("ComicBookData")) {
            return null;
        }
        try {
            // Built with the no-argument constructor, so metadata is an empty ComicInfo; fromXml
            // never fills it.
            ComicBookData cb = new ComicBookData();
            cb.id = Utils.parseIntOrZero(e.getAttribute("id"));
            cb.secondaryId = Utils.parseIntOrZero(e.getAttribute("secondaryId"));
            cb.COMPILED_NAME = Utils.emptyToNull(e.getAttribute("compiledName"));
            cb.author = Utils.emptyToNull(e.getAttribute("author"));
            cb.authorId = Utils.parseIntOrZero(e.getAttribute("authorId"));
            cb.cover = Utils.emptyToNull(e.getAttribute("cover"));
            // A missing cover stays null; a present one is the relative text written by writeXml,
            // e.g. "thumbs/12.jpg" becomes the cache root followed by "thumbs/12.jpg".
            if (cb.cover != null) {
                cb.cover = Utils.getCacheRootDir() + cb.cover;
            }
            cb.coverPage = Utils.parseIntOrZero(e.getAttribute("coverPage"));
            // Boolean.parseBoolean is true only for "true" in any letter case; an absent attribute
            // comes back from getAttribute as an empty string and gives false.
            cb.favorite = Boolean.parseBoolean(e.getAttribute("favorite"));
            cb.filepath = Utils.emptyToNull(e.getAttribute("filepath"));
            cb.FILENAME = Utils.emptyToNull(e.getAttribute("filename"));
            cb.uri = Utils.emptyToNull(e.getAttribute("uri"));
            cb.fileSource = Utils.parseIntOrZero(e.getAttribute("fileSource"));
            cb.numPages = Utils.parseIntOrZero(e.getAttribute("numPages"));
            cb.maxPage = Utils.parseIntOrZero(e.getAttribute("maxPage"));
            cb.savedPage = Utils.parseIntOrZero(e.getAttribute("savedPage"));
            cb.serieId = Utils.parseIntOrZero(e.getAttribute("serieId"));
            cb.readingDirection = Utils.parseIntOrZero(e.getAttribute("readingDirection"));
            cb.type = Utils.emptyToNull(e.getAttribute("type"));
            // Empty or absent long attributes give 0; a non-numeric value throws
            // NumberFormatException, which the catch below turns into a null result for the whole
            // record.
            String aux = e.getAttribute("addDate");
            cb.addDate = aux != null && !aux.isEmpty() ? Long.parseLong(aux) : 0;
            aux = e.getAttribute("lastRead");
            cb.lastRead = aux != null && !aux.isEmpty() ? Long.parseLong(aux) : 0;
            aux = e.getAttribute("fileSize");
            cb.fileSize = aux != null && !aux.isEmpty() ? Long.parseLong(aux) : 0;
            cb.year = Utils.parseIntOrZero(e.getAttribute("year"));
            cb.CHAPTER = Utils.emptyToNull(e.getAttribute("chapter"));
            cb.VOLUME = Utils.emptyToNull(e.getAttribute("volume"));
            cb.isHD = Boolean.parseBoolean(e.getAttribute("isHD"));
            cb.tags = Utils.emptyToNull(e.getAttribute("tags"));
            cb.xml = Utils.emptyToNull(e.getAttribute("xml"));
            return cb;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Adds each comma-separated token of text to names without trimming: "Ann, Bob" adds "Ann" and
     * " Bob". A comma directly after another comma does not end a token, and the text after the
     * last split is always added, so "Ann," also adds an empty string. Null or empty text adds
     * nothing.
     */
    public static void splitCommaList(String text, HashSet names) {
        if (text != null && !text.isEmpty()) {
            char curr = '\0';
            char[] charArray = text.toCharArray();
            int sliceStart = 0;
            for (int n = 0; n < charArray.length; n++) {
                char prev = curr;
                curr = charArray[n];
                if (curr != ',' || prev != ',') {
                    if (curr == ',') {
                        String tok = text.substring(sliceStart, n);
                        names.add(tok);
                        sliceStart = n + 1;
                    }
                }
            }
            String tok = text.substring(sliceStart);
            names.add(tok);
        }
    }

    /**
     * Attribute names here must match those fromXml reads; fileDate, number and metadata are not
     * written, so they do not survive an XML round trip. Any serializer failure is rethrown
     * unchecked.
     */
    public final void writeXml(XmlSerializer serializer)
    {
        try {
            serializer.startTag("", "ComicBookData");

            ReaderUtils.attributeInt(serializer, "id", id);
            ReaderUtils.attributeInt(serializer, "secondaryId", secondaryId);
            ReaderUtils.attributeString(serializer, "compiledName", COMPILED_NAME);
            ReaderUtils.attributeString(serializer, "author", author);
            ReaderUtils.attributeInt(serializer, "authorId", authorId);
            if (cover != null) {
                // replace removes every occurrence of the cache root, giving back the relative
                // form fromXml expects; a null cover writes no cover attribute at all.
                ReaderUtils.attributeString(serializer, "cover", cover.replace(Utils.getCacheRootDir(), ""));
            }
            ReaderUtils.attributeInt(serializer, "coverPage", coverPage);
            ReaderUtils.attributeBoolean(serializer, "favorite", favorite);
            ReaderUtils.attributeString(serializer, "filepath", filepath);
            ReaderUtils.attributeString(serializer, "filename", FILENAME);
            ReaderUtils.attributeString(serializer, "uri", uri);
            ReaderUtils.attributeInt(serializer, "fileSource", fileSource);
            ReaderUtils.attributeInt(serializer, "numPages", numPages);
            ReaderUtils.attributeInt(serializer, "maxPage", maxPage);
            ReaderUtils.attributeInt(serializer, "savedPage", savedPage);
            ReaderUtils.attributeInt(serializer, "serieId", serieId);
            ReaderUtils.attributeInt(serializer, "readingDirection", readingDirection);
            ReaderUtils.attributeString(serializer, "type", type);
            ReaderUtils.attributeLong(serializer, "addDate", addDate);
            ReaderUtils.attributeLong(serializer, "lastRead", lastRead);
            ReaderUtils.attributeLong(serializer, "fileSize", fileSize);
            ReaderUtils.attributeInt(serializer, "year", year);
            ReaderUtils.attributeString(serializer, "chapter", CHAPTER);
            ReaderUtils.attributeString(serializer, "volume", VOLUME);
            ReaderUtils.attributeBoolean(serializer, "isHD", isHD);
            ReaderUtils.attributeString(serializer, "tags", tags);
            ReaderUtils.attributeString(serializer, "xml", xml);

            serializer.endTag("", "ComicBookData");
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final File getFile() {
        // With a null filepath the File is just FILENAME; a null FILENAME makes the File
        // constructor throw NullPointerException.
        return new File(filepath, FILENAME);
    }

    @Override
    public final int compareTo(Object comicBookData) {
        // File.compareTo compares the path names lexicographically. Two records with the same id
        // but different files compare non-zero, so a sorted set can hold both while a hash set
        // keeps one.
        return this.getFile().compareTo(((ComicBookData)comicBookData).getFile());
    }

    @Override
    public final boolean equals(Object o) {
        // Only id counts, so two unsaved records that both still have id 0 are equal regardless of
        // their files.
        return o instanceof ComicBookData && this.id == ((ComicBookData)o).id;
    }

    @Override
    public final int hashCode() {
        return id;
    }

    /**
     * The set drops exact duplicates only; because tokens are untrimmed, "Bob" and " Bob" both
     * stay. Names are sorted in String order and joined with ", ", e.g. author "Zed" and writer
     * "Ann" give "Ann, Zed".
     */
    public final String getCredits() {
        HashSet credits = new HashSet();
        if (author != null) {
            credits.add(author);
        }

        if (metadata != null) {
            splitCommaList(metadata.getWriter(), credits);
            splitCommaList(metadata.getPenciller(), credits);
            splitCommaList(metadata.getInker(), credits);
            splitCommaList(metadata.getColorist(), credits);
            splitCommaList(metadata.getLetterer(), credits);
            splitCommaList(metadata.getCoverArtist(), credits);
            splitCommaList(metadata.getEditor(), credits);
        }

        ArrayList list = new ArrayList(credits);
        Collections.sort(list);
        return TextUtils.join(", ", list);
    }

    @Override
    public final String toString() {
        // Debug dump; uri, fileSource, readingDirection, secondaryId, number, tags, xml and
        // metadata are left out.
        String s = "ComicBookData: {\n";

        s += "\tID: \"" + this.id + "\",\n";
        s += "\tCOMPILED_NAME: \"" + this.COMPILED_NAME + "\",\n";
        s += "\tAUTHOR: \"" + this.author + "\",\n";
        s += "\tAUTHOR_ID: \"" + this.authorId + "\",\n";
        s += "\tCOVER: \"" + this.cover + "\",\n";
        s += "\tCOVER_PAGE: \"" + this.coverPage + "\",\n";
        s += "\tFAVORITE: \"" + this.favorite + "\",\n";
        s += "\tFILEPATH: \"" + this.filepath + "\",\n";
        s += "\tFILENAME: \"" + this.FILENAME + "\",\n";
        s += "\tNUM_PAGES: \"" + this.numPages + "\",\n";
        s += "\tMAX_PAGE: \"" + this.maxPage + "\",\n";
        s += "\tSAVED_PAGE: \"" + this.savedPage + "\",\n";
        s += "\tSERIE_ID: \"" + this.serieId + "\",\n";
        s += "\tTYPE: \"" + this.type + "\",\n";
        s += "\tADD_DATE: \"" + this.addDate + "\",\n";
        s += "\tLAST_READ: \"" + this.lastRead + "\",\n";
        s += "\tFILESIZE: \"" + this.fileSize + "\",\n";
        s += "\tYEAR: \"" + this.year + "\",\n";
        s += "\tCHAPTER: \"" + this.CHAPTER + "\",\n";
        s += "\tVOLUME: \"" + this.VOLUME + "\",\n";
        s += "\tIS_HD: \"" + this.isHD + "\"\n";

        s += "}";
        return s;
    }

    /**
     * Cover is copied only when non-null and coverPage unless it is -1, while favorite, maxPage,
     * savedPage, lastRead and tags always overwrite, so a null tags in updated clears this
     * record's tags. id, file and other catalogue fields are untouched.
     */
    public final void updateFrom(ComicBookData updated) {
        if (updated == null) {
            return;
        }
        if (updated.cover != null) {
            cover = updated.cover;
        }
        if (updated.coverPage != -1) {
            coverPage = updated.coverPage;
        }
        favorite = updated.favorite;
        maxPage = updated.maxPage;
        savedPage = updated.savedPage;
        lastRead = updated.lastRead;
        tags = updated.tags;
    }

    ////////////////////////////////////////////////////
    // Parcelable implementation
    ////////////////////////////////////////////////////
    public ComicBookData() {
        // tags starts as an empty string rather than null, and metadata as an empty ComicInfo, so
        // getCredits always has a ComicInfo to query.
        coverPage = 0;
        favorite = false;
        fileSource = 0;
        readingDirection = 0;
        number = 0;
        isHD = false;
        tags = "";
        metadata = new ComicInfo();
    }

    // Leaves every field at its default value
    public ComicBookData(int i) {
    }

    @Override
    public final int describeContents() {
        // Reports no special contents such as file descriptors in the parcel.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Only id and COMPILED_NAME are written, in this order, and the reading side must take
        // them back in the same order.
        dest.writeInt(this.id);
        dest.writeString(this.COMPILED_NAME);
    }

    public static final Parcelable.Creator<ComicBookData> CREATOR = new ParcelFactory(29);
}
