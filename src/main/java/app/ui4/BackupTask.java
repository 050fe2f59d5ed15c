/*
 * Runs one of three jobs chosen by the kind given at construction, each acting on a target object
 * whose type must match that kind. Kind 0 builds an UpdateChecker for an ActivityHolder. Kind 1
 * restores a backup from the XML element held by a BackupRestoreActivity: it restores preferences,
 * wipes and rebuilds the library databases and fills them section by section, then restores
 * file-manager accounts and fast-access items. Any other kind writes a timestamped CBZ file for a
 * ComicSaveDialog. The overridden notifyFailure and notifyComplete use the same kind to send the
 * outcome back to the target's UI.
 */
package app.ui4;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RadioGroup;

import utils.CursorUtils;
import app.util.ConnectionFactory;
import app.comic.content.ActivityHolder;
import app.comicinfo.Collection2;
import app.comicinfo2.ComicInfo;
import app.database.LibraryDatabase;
import app.db.DatabaseHelper;
import app.dialogs.ComicSaveDialog;
import app.folder.ServerLogin;
import app.library3.SerieData;
import app.reader.DataHolder;
import app.reader.ReaderUtils;
import app.reader.TaskRunnable;
import app.reader.UpdateChecker;
import app.metadata.util.ConnectionType;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.BackupRestoreActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;
import app.util.PathUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A DataHolder whose prepare, notifyFailure and notifyComplete all branch on kind4, so one
 * instance serves a single job from start to finish.
 */
public final class BackupTask extends DataHolder {
    /**
     * The object each branch casts to its own type: ActivityHolder for kind 0,
     * BackupRestoreActivity for 1, ComicSaveDialog for other kinds. A mismatched pair fails with
     * ClassCastException at the first cast.
     */
    public final Object target;
    /**
     * Read by every override to pick its branch; being final, the branch chosen in prepare matches
     * the one used in the notify methods.
     */
    public final int kind4;

    /**
     * The superclass always receives the fixed arguments 12 and false, whatever the kind.
     */
    public BackupTask(int kind, Object target) {
        // The same superclass arguments are used for every kind.
        super(12, false);
        this.kind4 = kind;
        this.target = target;
    }

    /**
     * Any exception from XML parsing, number parsing, database work or file creation leaves this
     * method uncaught, except where a branch catches it locally as noted below.
     */
    @Override
    public final void prepare() throws Exception {
        switch(this.kind4) {
            case 0:
                // Only the constructor is called and the object is not kept, so any effect of kind
                // 0 comes from UpdateChecker's constructor.
                ActivityHolder activityHolder = (ActivityHolder) this.target;
                new UpdateChecker(activityHolder);
                break;
            case 1:
                BackupRestoreActivity activity = (BackupRestoreActivity)this.target;
                // When the activity holds no parsed element, the whole restore is skipped and the
                // case ends normally without an error.
                Element dataElement = activity.xmlElement;
                if(dataElement != null) {
                    // getElementsByTagName matches descendants at any depth, and each section
                    // below reads only item(0), so a second element with the same tag is ignored.
                    NodeList preferenceList = dataElement.getElementsByTagName("PreferenceData");
                    NodeList databaseList = dataElement.getElementsByTagName("Database");
                    NodeList fmList = dataElement.getElementsByTagName("FileManagerData");

                    // Settings are restored only when the import-settings box is ticked; the
                    // database and file-manager sections below run whether or not it is ticked.
                    if(preferenceList.getLength() != 0 && activity.importSettingsBox.isChecked()) {
                        int x;
                        Element preferenceData = (Element)preferenceList.item(0);

                        // Main preferences and folder preferences are independent: either one may
                        // be missing without affecting the other.
                        NodeList mainPreferences = preferenceData.getElementsByTagName("MainPreferences");
                        if(mainPreferences.getLength() != 0) {
                            Element mainElement = (Element)mainPreferences.item(0);
                            NodeList preferenceList2 = mainElement.getElementsByTagName("Preference");
                            // The name is package name plus "_preferences", the file Android uses
                            // for an app's default shared preferences, so restored values replace
                            // the ones the settings screens read.
                            SharedPreferences.Editor preferenceEditor2 = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
                            for(x = 0; x < preferenceList2.getLength(); ++x) {
                                Element node = (Element) preferenceList2.item(x);
                                // getAttribute returns an empty string for a missing attribute, so
                                // an entry without a type matches no branch and is skipped.
                                String name2 = node.getAttribute("name");
                                String type2 = node.getAttribute("type");
                                String value2 = node.getAttribute("value");
                                // Only the types "string", "boolean" and "int" are written; other
                                // type strings are ignored.
                                if (type2.equals("string")) {
                                    preferenceEditor2.putString(name2, value2);
                                } else if (type2.equals("boolean")) {
                                    // Boolean.parseBoolean gives true only for "true" (any case);
                                    // every other value, including empty, stores false.
                                    preferenceEditor2.putBoolean(name2, Boolean.parseBoolean(value2));
                                } else if (type2.equals("int")) {
                                    // A non-numeric int value throws NumberFormatException, which
                                    // ends prepare and skips every later section of the restore.
                                    preferenceEditor2.putInt(name2, Integer.parseInt(value2));
                                }
                                // apply runs after each entry, so entries before a failing one in
                                // the list have already been queued for writing.
                                preferenceEditor2.apply();
                            }

                            // commit writes synchronously and returns only when the write is done.
                            preferenceEditor2.commit();
                        }

                        // Folder preferences are looked up under the same PreferenceData element
                        // as the main ones.
                        NodeList folderPreferences = preferenceData.getElementsByTagName("FolderPreferences");
                        if(folderPreferences.getLength() != 0) {
                            Element folderElement = (Element)folderPreferences.item(0);
                            NodeList preferenceList3 = folderElement.getElementsByTagName("Preference");
                            // These entries go to the separate "folder_manager" preference file,
                            // not to the default preferences.
                            SharedPreferences.Editor preferenceEditor3 = activity.getSharedPreferences("folder_manager", Context.MODE_PRIVATE).edit();
                            // The same three-type rule as the main preferences applies here, but
                            // edits are flushed once after the loop instead of after each entry.
                            for(x = 0; x < preferenceList3.getLength(); ++x) {
                                Element node = (Element) preferenceList3.item(x);
                                String name3 = node.getAttribute("name");
                                String type3 = node.getAttribute("type");
                                String value3 = node.getAttribute("value");
                                if(type3.equals("string")) {
                                    preferenceEditor3.putString(name3, value3);
                                } else if(type3.equals("boolean")) {
                                    preferenceEditor3.putBoolean(name3, Boolean.parseBoolean(value3));
                                } else if(type3.equals("int")) {
                                    preferenceEditor3.putInt(name3, Integer.parseInt(value3));
                                }
                            }

                            // Queues the write asynchronously; the commit on the next line then
                            // writes synchronously.
                            preferenceEditor3.apply();
                            preferenceEditor3.commit();
                        }
                    }

                    // The presence of a Database element triggers a full wipe: every table is
                    // dropped with its file before any backup row is read, so an empty Database
                    // element still leaves empty databases.
                    if(databaseList.getLength() != 0) {
                        // Close, delete and recreate all databases before importing
                        LibraryDatabase libraryDatabase = KuroReaderApp.getInstance().database;
                        ((SQLiteDatabase)libraryDatabase.mainReadDb).close();
                        ((SQLiteDatabase)libraryDatabase.mainWriteDb).close();
                        ((SQLiteDatabase)libraryDatabase.recentsReadDb).close();
                        ((SQLiteDatabase)libraryDatabase.recentsWriteDb).close();
                        ((SQLiteDatabase)libraryDatabase.bookmarksReadDb).close();
                        ((SQLiteDatabase)libraryDatabase.bookmarksWriteDb).close();
                        ((SQLiteDatabase)libraryDatabase.connectionsDb).close();
                        ((DatabaseHelper)libraryDatabase.mainHelper).close();
                        ((DatabaseHelper)libraryDatabase.recentsHelper).close();
                        ((DatabaseHelper)libraryDatabase.bookmarksHelper).close();
                        ((DatabaseHelper)libraryDatabase.connectionsHelper).close();
                        // Each handle and helper is closed before its file is deleted, so nothing
                        // keeps an open connection to a removed file.
                        Context context = (Context)libraryDatabase.context;
                        // Four files are deleted: the main library, recents, bookmarks and the
                        // file-manager store that backs the connections helper.
                        context.deleteDatabase("comics.db");
                        context.deleteDatabase("recents.db");
                        context.deleteDatabase("bookmarks.db");
                        context.deleteDatabase("file_manager.db");
                        // New helpers are written back into the shared LibraryDatabase instance,
                        // so the rest of the app uses the new handles after the restore.
                        libraryDatabase.mainHelper = new DatabaseHelper(context, 1);
                        libraryDatabase.recentsHelper = new DatabaseHelper(context, 3);
                        libraryDatabase.bookmarksHelper = new DatabaseHelper(context, 0);
                        libraryDatabase.connectionsHelper = new DatabaseHelper(context, 2);
                        // The read and write handles for each store come from the same helper,
                        // while connections get a single writable handle.
                        libraryDatabase.mainReadDb = ((DatabaseHelper)libraryDatabase.mainHelper).getReadableDatabase();
                        libraryDatabase.mainWriteDb = ((DatabaseHelper)libraryDatabase.mainHelper).getWritableDatabase();
                        libraryDatabase.recentsReadDb = ((DatabaseHelper)libraryDatabase.recentsHelper).getReadableDatabase();
                        libraryDatabase.recentsWriteDb = ((DatabaseHelper)libraryDatabase.recentsHelper).getWritableDatabase();
                        libraryDatabase.bookmarksReadDb = ((DatabaseHelper)libraryDatabase.bookmarksHelper).getReadableDatabase();
                        libraryDatabase.bookmarksWriteDb = ((DatabaseHelper)libraryDatabase.bookmarksHelper).getWritableDatabase();
                        libraryDatabase.connectionsDb = ((DatabaseHelper)libraryDatabase.connectionsHelper).getWritableDatabase();
                        // All database sections below read from this first Database element only.
                        Element dbElement = (Element)databaseList.item(0);

                        // Authors are restored first, keeping their backup ids in _id so that
                        // author links and comics that refer to those ids still match.
                        NodeList authorData = dbElement.getElementsByTagName("AuthorData");
                        if(authorData.getLength() != 0) {
                            // The finally block ends this transaction even when a parse error
                            // escapes the loop.
                            KuroReaderApp.getInstance().database.beginTransaction();
                            try {
                            Element authorDataElement = (Element)authorData.item(0);
                            NodeList authorList = authorDataElement.getElementsByTagName("Author");
                            int x;
                            for(x = 0; x < authorList.getLength(); ++x) {
                                Element node = (Element)authorList.item(x);
                                // parseInt on a missing id (empty string) throws, which aborts the
                                // rest of the restore.
                                int author_id = Integer.parseInt(node.getAttribute("id"));
                                String author_name = node.getAttribute("name");
                                String author_type = node.getAttribute("type");
                                LibraryDatabase libraryDb = KuroReaderApp.getInstance().database;
                                ContentValues values = new ContentValues();
                                values.put("_id", Integer.valueOf(author_id));
                                values.put("name", author_name);
                                values.put("type", author_type);
                                ((SQLiteDatabase)libraryDb.mainWriteDb).insert("author", "null", values);
                            }

                            NodeList authorLinkList = authorDataElement.getElementsByTagName("AuthorLink");
                            for(x = 0; x < authorLinkList.getLength(); ++x) {
                                Element node = (Element)authorLinkList.item(x);
                                int link_id = Integer.parseInt(node.getAttribute("id"));
                                int link_comic = Integer.parseInt(node.getAttribute("comicId"));
                                String link_name = node.getAttribute("name");
                                String link_type = node.getAttribute("type");
                                LibraryDatabase libraryDb = KuroReaderApp.getInstance().database;
                                // A link is written only when both its id and comicId are
                                // non-zero; for example, id 5 with comicId 0 is dropped.
                                if(link_id != 0 && link_comic != 0) {
                                    ContentValues values = new ContentValues();
                                    values.put("id", Integer.valueOf(link_id));
                                    values.put("comic", Integer.valueOf(link_comic));
                                    values.put("name", link_name);
                                    values.put("type", link_type);
                                    ((SQLiteDatabase)libraryDb.mainWriteDb).insert("author_link", "null", values);
                                }
                            }

                            } finally {
                                KuroReaderApp.getInstance().database.endTransaction();
                            }
                        }

                        // Series are restored after authors and before comics, so the serie ids
                        // that comics point to already exist when comics are inserted.
                        NodeList seriesData = dbElement.getElementsByTagName("SeriesData");
                        if(seriesData.getLength() != 0) {
                            KuroReaderApp.getInstance().database.beginTransaction();
                            Element seriesDataElement = (Element)seriesData.item(0);
                            NodeList serieList = seriesDataElement.getElementsByTagName("SerieData");
                            for(int x = 0; x < serieList.getLength(); ++x) {
                                Element node = (Element)serieList.item(x);
                                LibraryDatabase libraryDb = KuroReaderApp.getInstance().database;
                                SerieData serieData;
                                // A null node or a node with another tag name yields null and the
                                // entry is skipped.
                                if(node != null && node.getTagName().equals("SerieData")) {
                                    try {
                                        serieData = new SerieData();
                                        serieData.id = ReaderUtils.getIntAttribute(node, "id");
                                        serieData.name = ReaderUtils.getStringAttribute(node, "name");
                                        serieData.nameFixed = ReaderUtils.getStringAttribute(node, "nameFixed");
                                        serieData.cover = ReaderUtils.getStringAttribute(node, "cover");
                                        String lastRead = node.getAttribute("lastRead");
                                        // An empty lastRead attribute becomes 0; a non-numeric one
                                        // throws inside the try, and the series is skipped.
                                        serieData.lastRead = lastRead.isEmpty() ? 0L : Long.parseLong(lastRead);
                                        // Only the exact string "true" marks a favourite; "TRUE"
                                        // or an empty value gives false.
                                        serieData.favorite = "true".equals(node.getAttribute("favorite"));
                                        serieData.readingDirection = ReaderUtils.getIntAttribute(node, "readingDirection");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        serieData = null;
                                    }
                                } else {
                                    serieData = null;
                                }
                                if(serieData == null) {
                                    continue;
                                }
                                ContentValues values = new ContentValues();
                                int serieId = serieData.id;
                                // An id of 0 leaves _id out of the row, so the key is not taken
                                // from the backup.
                                if(serieId != 0) {
                                    values.put("_id", Integer.valueOf(serieId));
                                }
                                values.put("name", serieData.name);
                                values.put("name_fixed", serieData.nameFixed);
                                values.put("cover", serieData.cover);
                                values.put("last_read", Long.valueOf(serieData.lastRead));
                                // The series favourite is stored through ContentValues' boolean
                                // put, whereas the comic favourite below is stored as the text
                                // "true" or "false".
                                values.put("favorite", Boolean.valueOf(serieData.favorite));
                                values.put("readingDirection", Integer.valueOf(serieData.readingDirection));
                                ((SQLiteDatabase)libraryDb.mainWriteDb).insert("serie", "null", values);
                            }

                            KuroReaderApp.getInstance().database.endTransaction();
                        }

                        // Each excluded path is stored in the table's "name" column.
                        NodeList excludedData = dbElement.getElementsByTagName("ExcludedComics");
                        if(excludedData.getLength() != 0) {
                            KuroReaderApp.getInstance().database.beginTransaction();
                            Element excludedDataElement = (Element)excludedData.item(0);
                            NodeList excludedPathList = excludedDataElement.getElementsByTagName("ExcludedPath");
                            for(int x = 0; x < excludedPathList.getLength(); ++x) {
                                Element node = (Element)excludedPathList.item(x);
                                LibraryDatabase libraryDb = KuroReaderApp.getInstance().database;
                                String excludedPath = node.getAttribute("path");
                                ContentValues values = new ContentValues();
                                values.put("name", excludedPath);
                                ((SQLiteDatabase)libraryDb.mainWriteDb).insert("excluded_comics", "null", values);
                            }

                            KuroReaderApp.getInstance().database.endTransaction();
                        }

                        // Comics are restored from ComicBookData elements parsed by
                        // ComicBookData.fromXml; a null result skips the element.
                        NodeList comicData = dbElement.getElementsByTagName("ComicData");
                        if(comicData.getLength() != 0) {
                            KuroReaderApp.getInstance().database.beginTransaction();
                            Element comicDataElement = (Element)comicData.item(0);
                            NodeList comicBookList = comicDataElement.getElementsByTagName("ComicBookData");
                            for(int x = 0; x < comicBookList.getLength(); ++x) {
                                Element node = (Element)comicBookList.item(x);
                                ComicBookData comicBookData = ComicBookData.fromXml(node);
                                if (comicBookData != null) {
                                    LibraryDatabase libraryDb = KuroReaderApp.getInstance().database;
                                    ContentValues values = new ContentValues();
                                    // Comics keep their backup _id so that bookmarks, collection
                                    // links and history rows that refer to them still match.
                                    values.put("_id", Integer.valueOf(comicBookData.id));
                                    values.put("name", comicBookData.COMPILED_NAME);
                                    values.put("author", comicBookData.author);
                                    values.put("author_id", Integer.valueOf(comicBookData.authorId));
                                    values.put("cover", comicBookData.cover);
                                    values.put("cover_page", Integer.valueOf(comicBookData.coverPage));
                                    values.put("favorite", comicBookData.favorite ? "true" : "false");
                                    values.put("path", comicBookData.filepath);
                                    values.put("filename", comicBookData.FILENAME);
                                    values.put("uri", comicBookData.uri);
                                    values.put("source", Integer.valueOf(comicBookData.fileSource));
                                    values.put("num_pages", Integer.valueOf(comicBookData.numPages));
                                    values.put("max_saved_page", Integer.valueOf(comicBookData.maxPage));
                                    values.put("saved_page", Integer.valueOf(comicBookData.savedPage));
                                    values.put("serie", Integer.valueOf(comicBookData.serieId));
                                    values.put("readingDirection", Integer.valueOf(comicBookData.readingDirection));
                                    values.put("type", comicBookData.type);
                                    values.put("add_date", Long.valueOf(comicBookData.addDate));
                                    values.put("file_date", Long.valueOf(comicBookData.fileDate));
                                    values.put("last_read", Long.valueOf(comicBookData.lastRead));
                                    values.put("filesize", Long.valueOf(comicBookData.fileSize));
                                    int year = comicBookData.year;
                                    // A year of -1 leaves the year column out of the row.
                                    if (year != -1) {
                                        values.put("year", Integer.valueOf(year));
                                    }
                                    // Chapter and volume come from the parsed book data, not from
                                    // the ComicInfo metadata.
                                    values.put("chapter", comicBookData.CHAPTER);
                                    values.put("volume", comicBookData.VOLUME);
                                    values.put("is_hd", Boolean.valueOf(comicBookData.isHD));
                                    values.put("cf_xml", comicBookData.xml);
                                    String comicInfoXml = comicBookData.xml;
                                    // The cf_ metadata columns are filled only when the stored
                                    // ComicInfo XML is non-empty, and that branch reads
                                    // comicBookData.metadata for the values; otherwise only cf_xml
                                    // (possibly null or empty) is stored.
                                    if (comicInfoXml != null && !comicInfoXml.isEmpty()) {
                                        ComicInfo comicInfo = comicBookData.metadata;
                                        values.put("cf_serie", comicInfo.getSeries());
                                        values.put("cf_volume", Integer.valueOf(comicInfo.getVolume()));
                                        values.put("cf_volumeNumber", comicInfo.getNumber());
                                        values.put("cf_volumeCount", Integer.valueOf(comicInfo.getCount()));
                                        values.put("cf_title", comicInfo.getTitle());
                                        values.put("cf_releaseDay", Integer.valueOf(comicInfo.getDay()));
                                        values.put("cf_releaseMonth", Integer.valueOf(comicInfo.getMonth()));
                                        values.put("cf_releaseYear", Integer.valueOf(comicInfo.getYear()));
                                        values.put("cf_storyline", comicInfo.getAlternateSeries());
                                        values.put("cf_alternateNumber", comicInfo.getAlternateNumber());
                                        values.put("cf_maxNumber", Integer.valueOf(comicInfo.getAlternateCount()));
                                        values.put("cf_storyArc", comicInfo.getStoryArc());
                                        values.put("cf_serieGroup", comicInfo.getSeriesGroup());
                                        values.put("cf_author", comicInfo.getWriter());
                                        values.put("cf_penciller", comicInfo.getPenciller());
                                        values.put("cf_inker", comicInfo.getInker());
                                        values.put("cf_colorist", comicInfo.getColorist());
                                        values.put("cf_letterer", comicInfo.getLetterer());
                                        values.put("cf_coverArtist", comicInfo.getCoverArtist());
                                        values.put("cf_editor", comicInfo.getEditor());
                                        values.put("cf_format", comicInfo.getFormat());
                                        values.put("cf_publisher", comicInfo.getPublisher());
                                        values.put("cf_imprint", comicInfo.getImprint());
                                        // Age rating, manga flag and black-and-white flag are
                                        // converted to their stored text forms by PathUtils
                                        // helpers.
                                        values.put("cf_rating", PathUtils.ageRatingToString(comicInfo.getAgeRating()));
                                        values.put("cf_manga", PathUtils.mangaToString(comicInfo.getManga()));
                                        values.put("cf_lang", comicInfo.getLanguageIso());
                                        values.put("cf_blackAndWhite", PathUtils.blackAndWhiteToString(comicInfo.getBlackAndWhite()));
                                        values.put("cf_genre", comicInfo.getGenre());
                                        // cf_pages is taken from the book's own page count, not
                                        // from the ComicInfo metadata.
                                        values.put("cf_pages", Integer.valueOf(comicBookData.numPages));
                                        values.put("cf_summary", comicInfo.getSummary());
                                        values.put("cf_notes", comicInfo.getNotes());
                                        values.put("cf_characters", comicInfo.getCharacters());
                                        values.put("cf_mc_or_team", comicInfo.getMainCharacterOrTeam());
                                        values.put("cf_teams", comicInfo.getTeams());
                                        values.put("cf_locales", comicInfo.getLocations());
                                        values.put("cf_communityRating", Integer.valueOf(comicInfo.getCommunityRating()));
                                        values.put("cf_review", comicInfo.getReview());
                                        values.put("cf_scanInfo", comicInfo.getScanInformation());
                                        values.put("cf_web", comicInfo.getWeb());
                                    }
                                    ((SQLiteDatabase)libraryDb.mainWriteDb).insert("comic", "null", values);
                                    values.clear();
                                }
                            }

                            KuroReaderApp.getInstance().database.endTransaction();
                        }

                        // Bookmarks are inserted through the bookmarks write handle, while the
                        // transaction is begun and ended on the LibraryDatabase object.
                        NodeList bookmarkData = dbElement.getElementsByTagName("BookmarkData");
                        if(bookmarkData.getLength() != 0) {
                            KuroReaderApp.getInstance().database.beginTransaction();
                            try {
                            Element bookmarkDataElement = (Element)bookmarkData.item(0);
                            NodeList bookmarkList = bookmarkDataElement.getElementsByTagName("Bookmark");
                            for (int j = 0; j < bookmarkList.getLength(); ++j) {
                                Element node = (Element)bookmarkList.item(j);
                                // id, comicId, date and pageNumber must all be numeric; an empty
                                // or bad value throws and ends the restore once the finally block
                                // has run.
                                int id = Integer.parseInt(node.getAttribute("id"));
                                int comicId = Integer.parseInt(node.getAttribute("comicId"));
                                long date = Long.parseLong(node.getAttribute("date"));
                                int pageNumber = Integer.parseInt(node.getAttribute("pageNumber"));
                                String notes = node.getAttribute("notes");
                                LibraryDatabase libraryDb = KuroReaderApp.getInstance().database;
                                ContentValues values = new ContentValues();
                                // An id of -1 leaves _id out of the row, unlike the other
                                // sections, which use 0 for that purpose.
                                if (id != -1) {
                                    values.put("_id", Integer.valueOf(id));
                                }
                                values.put("comic_id", Integer.valueOf(comicId));
                                values.put("date", Long.valueOf(date));
                                values.put("page_number", Integer.valueOf(pageNumber));
                                values.put("page_notes", notes);
                                ((SQLiteDatabase)libraryDb.bookmarksWriteDb).insert("bookmarks", "null", values);
                            }

                            } finally {
                                KuroReaderApp.getInstance().database.endTransaction();
                            }
                        }

                        // Collections are inserted first and their links second, both inside one
                        // transaction that the finally block ends.
                        NodeList collectionData = dbElement.getElementsByTagName("Collections");
                        if(collectionData.getLength() != 0) {
                            KuroReaderApp.getInstance().database.beginTransaction();
                            try {
                            Element collectionsData = (Element)collectionData.item(0);
                            NodeList collectionList = collectionsData.getElementsByTagName("Collection");
                            for (int j = 0; j < collectionList.getLength(); ++j) {
                                Element node = (Element)collectionList.item(j);
                                // The id is parsed outside the inner try, so a missing id aborts
                                // the restore, while failures while building or inserting the row
                                // are only logged.
                                int id = Integer.parseInt(node.getAttribute("id"));
                                String name = node.getAttribute("name");
                                String desc = node.getAttribute("description");
                                String filter = node.getAttribute("tagFilter");
                                Collection2 collection = Collection2.create(id, name, desc, filter);
                                LibraryDatabase libraryDb = KuroReaderApp.getInstance().database;
                                try {
                                    ContentValues values = new ContentValues();
                                    values.put("_id", Integer.valueOf(collection.id));
                                    values.put("name", collection.name);
                                    String description = collection.description;
                                    // Empty or null description and tag filter are left out of the
                                    // row.
                                    if (description != null && !description.isEmpty()) {
                                        values.put("description", collection.description);
                                    }
                                    String tagFilter = collection.tagFilter;
                                    if (tagFilter != null && !tagFilter.isEmpty()) {
                                        values.put("tag_filter", collection.tagFilter);
                                    }
                                    ((SQLiteDatabase)libraryDb.mainWriteDb).insert("collection", "null", values);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            NodeList collectionLinkList = collectionsData.getElementsByTagName("CollectionLink");
                            for(int j = 0; j < collectionLinkList.getLength(); ++j) {
                                Element node = (Element)collectionLinkList.item(j);
                                // Links are kept as strings until both are known to be non-empty;
                                // a link with either attribute missing is skipped.
                                String collectionId = node.getAttribute("collectionId");
                                String bookId = node.getAttribute("comicId");
                                if(!collectionId.isEmpty() && !bookId.isEmpty()) {
                                    // Links go through addComicToCollection instead of a direct
                                    // insert.
                                    KuroReaderApp.getInstance().database.addComicToCollection(Integer.parseInt(collectionId), Integer.parseInt(bookId));
                                }
                            }

                            } finally {
                                KuroReaderApp.getInstance().database.endTransaction();
                            }
                        }

                        // History is restored into the recents store, and its transaction is
                        // opened directly on the recents write handle.
                        NodeList historyData = dbElement.getElementsByTagName("HistoryData");
                        if(historyData.getLength() != 0) {
                            ((SQLiteDatabase)KuroReaderApp.getInstance().database.recentsWriteDb).beginTransaction();
                            Element historyDataElement = (Element)historyData.item(0);
                            NodeList comicBookList = historyDataElement.getElementsByTagName("ComicBookData");
                            for(int j = 0; j < comicBookList.getLength(); ++j) {
                                Element node = (Element)comicBookList.item(j);
                                ComicBookData comicBookData = ComicBookData.fromXml(node);
                                if(comicBookData != null) {
                                    LibraryDatabase libraryDb = KuroReaderApp.getInstance().database;
                                    ContentValues values = new ContentValues();
                                    values.put("_id", Integer.valueOf(comicBookData.id));
                                    values.put("last_read", Long.valueOf(comicBookData.lastRead));
                                    values.put("path", comicBookData.filepath);
                                    // A secondaryId of 0 marks a history entry with no library
                                    // comic: the row stores lib_id "0" plus the book's own
                                    // details. Any other value, such as 42, stores only lib_id 42
                                    // and relies on the library row for the rest.
                                    int libraryId = comicBookData.secondaryId;
                                    if (libraryId == 0) {
                                        values.put("lib_id", "0");
                                        values.put("name", comicBookData.COMPILED_NAME);
                                        values.put("cover", comicBookData.cover);
                                        values.put("filename", comicBookData.FILENAME);
                                        values.put("filesize", Long.valueOf(comicBookData.fileSize));
                                        values.put("num_pages", Integer.valueOf(comicBookData.numPages));
                                        values.put("type", comicBookData.type);
                                        // Here year is stored even when it is -1, unlike the comic
                                        // table above.
                                        values.put("year", Integer.valueOf(comicBookData.year));
                                        values.put("chapter", comicBookData.CHAPTER);
                                        values.put("volume", comicBookData.VOLUME);
                                        values.put("comic_info", comicBookData.xml);
                                        values.put("saved_page", Integer.valueOf(comicBookData.savedPage));
                                    } else {
                                        values.put("lib_id", Integer.valueOf(libraryId));
                                    }
                                    ((SQLiteDatabase)libraryDb.recentsWriteDb).insert("recents", "null", values);
                                }
                            }

                            // The transaction is marked successful after every history entry has
                            // been inserted, and then ended on the same handle.
                            LibraryDatabase recentsDb = KuroReaderApp.getInstance().database;
                            ((SQLiteDatabase)recentsDb.recentsWriteDb).setTransactionSuccessful();
                            ((SQLiteDatabase)recentsDb.recentsWriteDb).endTransaction();
                        }
                    }

                    // File-manager data is restored whether or not a Database element was present,
                    // so the tables it writes to may still hold earlier rows.
                    if(fmList.getLength() != 0) {
                        KuroReaderApp.getInstance().database.beginTransaction();
                        try {
                        Element fm_data_element = (Element)fmList.item(0);

                        NodeList fmAccountList = fm_data_element.getElementsByTagName("FileManagerAccount");
                        for(int j = 0; j < fmAccountList.getLength(); ++j) {
                            Element node = (Element)fmAccountList.item(j);
                            LibraryDatabase libraryDb = KuroReaderApp.getInstance().database;
                            ServerLogin login;
                            // Only a non-null node tagged FileManagerAccount is parsed; anything
                            // else leaves login null and is skipped.
                            if(node != null && node.getTagName().equals("FileManagerAccount")) {
                                try {
                                    login = new ServerLogin();
                                    login.providerType = ReaderUtils.getIntAttribute(node, "id");
                                    // The stored "type" number goes through
                                    // ConnectionFactory.fromId before being kept on the login.
                                    login.id = ConnectionFactory.fromId(ReaderUtils.getIntAttribute(node, "type"));
                                    login.name = ReaderUtils.getStringAttribute(node, "name");
                                    login.host = ReaderUtils.getStringAttribute(node, "host");
                                    login.share = ReaderUtils.getStringAttribute(node, "hostIp");
                                    login.port = ReaderUtils.getIntAttribute(node, "port");
                                    login.basePath = ReaderUtils.getStringAttribute(node, "startPath");
                                    // Restored accounts are always marked as non-guest, whatever
                                    // the backup holds.
                                    login.guest = false;
                                    login.user = ReaderUtils.getStringAttribute(node, "username");
                                    String password = ReaderUtils.getStringAttribute(node, "password");
                                    login.password = password;
                                    // A present password is passed through Utils.decryptString; a
                                    // null one stays null.
                                    if(password != null) {
                                        login.password = Utils.decryptString(password);
                                    }
                                    // The backup's "extra" attribute becomes the login's token.
                                    login.token = ReaderUtils.getStringAttribute(node, "extra");
                                } catch (Exception e) {
                                    // A malformed account is logged and skipped.
                                    e.printStackTrace();
                                    login = null;
                                }
                            } else {
                                login = null;
                            }
                            if(login != null) {
                                // Insertion is left to LibraryDatabase.insertConnection rather
                                // than done with ContentValues here.
                                libraryDb.insertConnection(login);
                            }
                        }

                        NodeList fastAccessList = fm_data_element.getElementsByTagName("FastAccessItem");
                        for(int j = 0; j < fastAccessList.getLength(); ++j) {
                            Element node = (Element)fastAccessList.item(j);
                            int id = ReaderUtils.getIntAttribute(node, "id");
                            int type = ReaderUtils.getIntAttribute(node, "type");
                            // The type is converted with fromId here and turned back with
                            // ConnectionType.toId before it is stored.
                            type = ConnectionFactory.fromId(type);

                            String name = ReaderUtils.getStringAttribute(node, "name");
                            String path = ReaderUtils.getStringAttribute(node, "path");
                            String uri = ReaderUtils.getStringAttribute(node, "uri");
                            int server = ReaderUtils.getIntAttribute(node, "connection");
                            String extra = ReaderUtils.getStringAttribute(node, "extra");
                            LibraryDatabase libraryDb = KuroReaderApp.getInstance().database;
                            ContentValues values = new ContentValues();
                            // An id of 0 leaves _id out, the same rule as series.
                            if(id != 0) {
                                values.put("_id", Integer.valueOf(id));
                            }
                            values.put("type", Integer.valueOf(ConnectionType.toId(type)));
                            values.put("name", name);
                            values.put("path", path);
                            values.put("uri", uri);
                            values.put("connection", Integer.valueOf(server));
                            values.put("extra", extra);
                            ((SQLiteDatabase)libraryDb.connectionsDb).insert("fast_access", "null", values);
                        }

                        } finally {
                            KuroReaderApp.getInstance().database.endTransaction();
                        }
                    }
                }
                break;
            default:
                ComicSaveDialog dialog = (ComicSaveDialog)this.target;

                // The radio group decides the output folder: the custom-folder button uses the
                // folder selector's choice, any other button uses the folder containing the source
                // archive.
                int checkedId = ((RadioGroup)dialog.getView().findViewById(R.id.output_folder_setup)).getCheckedRadioButtonId();
                String outputFolder;
                if(checkedId == R.id.custom_folder) {
                    outputFolder = dialog.folderSelector.getSelectedFolder().path;
                } else {
                    outputFolder = Utils.getParentPath(dialog.entry.archivePath);
                }

                // The timestamp uses the pattern yyyy-MM-dd_HH-mm-ss in the default locale, so
                // saving "Vol1.cbr" produces a name like "Vol1_yyyy-MM-dd_HH-mm-ss.cbz" with the
                // current time filled in.
                String timestamp = (new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault())).format(new Date());
                // A null folder stops the save with a localized message; the kind 2 branch of
                // notifyFailure shows an error's message text to the user.
                if(outputFolder == null) {
                    throw new Exception(dialog.context.getString(R.string.folder_not_read));
                } else {
                    try {
                        // The extension is removed before the suffix is added, so the new file
                        // always ends in ".cbz" whatever the source format.
                        String fileName = Utils.removeExtension(Utils.getFileName(dialog.entry.archivePath)).concat("_").concat(timestamp).concat(".cbz");
                        BookSelection selection = new BookSelection(17, dialog);
                        CursorUtils.createFile(dialog.context, outputFolder, fileName, selection);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
                break;
        }
    }

    /**
     * Kind 1 reports only through its activity, without calling the superclass; kind 2 calls the
     * superclass and then updates the dialog; all other kinds, including 0, get only the
     * superclass behaviour.
     */
    @Override
    public void notifyFailure(Exception error) {
        switch(this.kind4) {
            case 1:
                BackupRestoreActivity activity = (BackupRestoreActivity)this.target;
                // runOnUiThread runs the runnable at once when already on the UI thread and posts
                // it otherwise; the runnable carries this task, code 23 and the error.
                activity.runOnUiThread(new TaskRunnable(this, 23, error));
                break;
            case 2:
                // The superclass handles the failure before the dialog's layout is faded out and
                // the error shown.
                super.notifyFailure(error);
                ComicSaveDialog dialog = (ComicSaveDialog)this.target;

                ReaderUtils.fadeOut(dialog.cbzLayout);
                // The error's message is shown as the body text, including the localized text
                // thrown above for a missing folder.
                app.dialogs.MessageDialog.show(dialog.getActivity(), R.drawable.ic_save_warning, dialog.getString(R.string.edit_comic_save_error), error.getMessage());
                break;
            default:
                super.notifyFailure(error);
                break;
        }
    }

    /**
     * Mirrors notifyFailure: kind 1 reports through the activity only, kind 2 calls the superclass
     * and then shows a saved message, and other kinds use the superclass alone.
     */
    @Override
    public void notifyComplete() {
        switch(this.kind4) {
            case 1:
                BackupRestoreActivity act = (BackupRestoreActivity)this.target;
                // Completion uses the TaskRunnable from app.tasks with code 4, a different class
                // from the one used for failures.
                act.runOnUiThread(new app.tasks.TaskRunnable(4, this));
                break;
            case 2:
                super.notifyComplete();
                ComicSaveDialog dialog = (ComicSaveDialog)this.target;

                ReaderUtils.fadeOut(dialog.cbzLayout);
                // The success message has no body text, and the dialog's context is used here
                // where the failure path uses its activity.
                app.dialogs.MessageDialog.show(dialog.getContext(), R.drawable.ic_save_outline, dialog.getString(R.string.edit_comic_save_saved), null);
                break;
            default:
                super.notifyComplete();
                break;
        }
    }
}
