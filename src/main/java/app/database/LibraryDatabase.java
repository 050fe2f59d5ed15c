/*
 * Keeps the app's library, reading history, bookmarks and server connections in four SQLite
 * databases, each opened once through a DatabaseHelper and reached through the shared instance
 * from getInstance. Query methods walk a cursor and copy each row into a model object, with
 * Chapter and ReadingProgress reused as plain row holders. Write methods fill ContentValues and
 * insert, update or delete by row id or escaped text. Adding or updating a comic writes author
 * rows through insertCreators first, then author_link rows through insertAuthors, which links only
 * names that already have an author row. beginTransaction and endTransaction bracket batches on
 * the main database.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.db.DatabaseHelper;
import app.library2.AuthorFilter;
import app.library3.Chapter;
import app.library3.ReadingProgress;
import app.library3.SerieData;
import app.library4.ComicRecord;
import app.comicinfo.Collection2;
import app.comicinfo2.ComicInfo;
import app.folder.ServerLogin;
import app.folder.StorageRecord;
import app.metadata.util.ConnectionType;
import app.offline.OfflineFile;
import app.util.ConnectionFactory;
import app.util.ErrorMapper;
import app.util.PathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Every helper and database field is typed Object and cast at each use site. The Context
 * constructor fills all of them before any method runs, so the query and write methods assume they
 * are set.
 */
public final class LibraryDatabase {
    /**
     * Shared instance, created lazily by getInstance and kept for the life of the process.
     */
    public static LibraryDatabase instance;
    /**
     * Each helper is built with a different int argument: 1 for main, 3 for recents, 0 for
     * bookmarks and 2 for connections. reopenDatabases rebuilds the first three with the same
     * arguments.
     */
    public Object mainHelper;
    public Object recentsHelper;
    public Object bookmarksHelper;
    public Object connectionsHelper;
    /**
     * Bookmarks handles: the read handle serves hasBookmark and getBookmarks, the write handle
     * serves deleteBookmark.
     */
    public Object bookmarksReadDb;
    public Object bookmarksWriteDb;
    /**
     * The only connections handle is the writable one, and it serves both the inserts in
     * insertConnection and the queries in getConnection and getFastAccess.
     */
    public Object connectionsDb;
    /**
     * Main handles hold the comic, serie, author, author_link, collection, collection_books and
     * excluded_comics tables used below. getSerieId and getAuthorId replace mainReadDb when they
     * find it closed.
     */
    public Object mainReadDb;
    public Object mainWriteDb;
    /**
     * Recents handles hold the recents and offline_files tables.
     */
    public Object recentsReadDb;
    public Object recentsWriteDb;
    /**
     * Held as a Context so reopenDatabases can build new helpers later. getInstance passes the
     * application context here.
     */
    public Object context;

    /**
     * Opens all seven database handles eagerly, so any failure to open or upgrade a database
     * surfaces here rather than at the first query.
     */
    public LibraryDatabase(Context context) {
        this.context = context;
        // The int argument is the only thing that distinguishes the four helpers; the same numbers
        // are reused in reopenDatabases, so the two places must agree.
        mainHelper = new DatabaseHelper(context, 1);
        recentsHelper = new DatabaseHelper(context, 3);
        bookmarksHelper = new DatabaseHelper(context, 0);
        connectionsHelper = new DatabaseHelper(context, 2);
        mainReadDb = ((DatabaseHelper) mainHelper).getReadableDatabase();
        mainWriteDb = ((DatabaseHelper) mainHelper).getWritableDatabase();
        recentsReadDb = ((DatabaseHelper) recentsHelper).getReadableDatabase();
        recentsWriteDb = ((DatabaseHelper) recentsHelper).getWritableDatabase();
        bookmarksReadDb = ((DatabaseHelper) bookmarksHelper).getReadableDatabase();
        bookmarksWriteDb = ((DatabaseHelper) bookmarksHelper).getWritableDatabase();
        // Connections get a writable handle only; queries on it go through this same object.
        connectionsDb = ((DatabaseHelper) connectionsHelper).getWritableDatabase();
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock keeps two racing first callers from both
     * constructing one.
     */
    public static LibraryDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (LibraryDatabase.class) {
                if (instance == null) {
                    // The application context is stored rather than the caller's, so an Activity
                    // passed in is not kept alive by this long-lived instance.
                    instance = new LibraryDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the first offline_files row whose uri matches exactly, or null when none does.
     * String.valueOf turns a null uri into the text "null", so a null argument is compared against
     * that literal rather than failing.
     */
    public OfflineFile getOfflineFile(String uri) {
        try (Cursor cursor = ((SQLiteDatabase) recentsReadDb).query("offline_files", ComicColumns.OFFLINE_FILE_COLUMNS, "uri=?", new String[]{String.valueOf(uri)}, null, null, null, "1")) {
            if (cursor.moveToFirst()) {
                OfflineFile offlineFile = new OfflineFile();
                offlineFile.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                offlineFile.state = cursor.getInt(cursor.getColumnIndex("cache_status"));
                offlineFile.name = cursor.getString(cursor.getColumnIndex("filename"));
                offlineFile.fileName = cursor.getString(cursor.getColumnIndex("unique_filename"));
                offlineFile.size = cursor.getLong(cursor.getColumnIndex("size"));
                // server_date and dl_date are stored in seconds and converted to milliseconds
                // here; for example a stored 1000 becomes 1,000,000.
                offlineFile.updated = cursor.getLong(cursor.getColumnIndex("server_date")) * 1000;
                offlineFile.accessed = cursor.getLong(cursor.getColumnIndex("dl_date")) * 1000;
                offlineFile.url = cursor.getString(cursor.getColumnIndex("uri"));
                offlineFile.extra = cursor.getString(cursor.getColumnIndex("server_path"));
                offlineFile.path = cursor.getString(cursor.getColumnIndex("path"));
                return offlineFile;
            }
            // No matching row yields null; the try-with-resources block closes the cursor on both
            // return paths.
            return null;
        }
    }

    /**
     * Lists every offline_files row, most recently downloaded first (dl_date DESC). An empty table
     * gives an empty list, never null.
     */
    public ArrayList getAllOfflineFiles() {
        Cursor cursor = ((SQLiteDatabase) recentsReadDb).query("offline_files", ComicColumns.OFFLINE_FILE_COLUMNS, null, null, null, null, "dl_date DESC");
        ArrayList arrayList = new ArrayList();
        // Column positions are looked up once before the loop, because every row shares the same
        // layout.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("_id");
            int columnIndex2 = cursor.getColumnIndex("cache_status");
            int columnIndex3 = cursor.getColumnIndex("filename");
            int columnIndex4 = cursor.getColumnIndex("unique_filename");
            int columnIndex5 = cursor.getColumnIndex("size");
            int columnIndex6 = cursor.getColumnIndex("server_date");
            int columnIndex7 = cursor.getColumnIndex("dl_date");
            int columnIndex8 = cursor.getColumnIndex("uri");
            int columnIndex9 = cursor.getColumnIndex("server_path");
            int columnIndex10 = cursor.getColumnIndex("path");
            do {
                OfflineFile offlineFile = new OfflineFile();
                offlineFile.rowId = cursor.getInt(columnIndex);
                offlineFile.state = cursor.getInt(columnIndex2);
                offlineFile.name = cursor.getString(columnIndex3);
                offlineFile.fileName = cursor.getString(columnIndex4);
                offlineFile.size = cursor.getLong(columnIndex5);
                // Same seconds-to-milliseconds conversion as getOfflineFile, applied to both
                // stored times.
                offlineFile.updated = cursor.getLong(columnIndex6) * 1000;
                offlineFile.accessed = cursor.getLong(columnIndex7) * 1000;
                offlineFile.url = cursor.getString(columnIndex8);
                offlineFile.extra = cursor.getString(columnIndex9);
                offlineFile.path = cursor.getString(columnIndex10);
                arrayList.add(offlineFile);
            } while (cursor.moveToNext());
            // The cursor is closed explicitly on both exits because this method does not use
            // try-with-resources.
            cursor.close();
            return arrayList;
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Builds the recent-reads list, newest last_read first. Rows with lib_id 0 describe files
     * outside the library and are rebuilt from their own columns; other rows point at library
     * comics and are resolved against the list the app has already loaded.
     */
    public ArrayList getRecents() {
        Cursor cursor = ((SQLiteDatabase) recentsReadDb).query("recents", ComicColumns.RECENT_COLUMNS, null, null, null, null, "last_read DESC");
        ArrayList arrayList = new ArrayList();
        if (cursor.moveToFirst()) {
            // Snapshot of the app's loaded library list; when it is null, rows that refer to
            // library comics are dropped from the result.
            ArrayList comicBooks = KuroReaderApp.getInstance().comicBooks;
            int columnIndex = cursor.getColumnIndex("lib_id");
            int columnIndex2 = cursor.getColumnIndex("_id");
            int columnIndex3 = cursor.getColumnIndex("name");
            int columnIndex4 = cursor.getColumnIndex("cover");
            int columnIndex5 = cursor.getColumnIndex("path");
            int columnIndex6 = cursor.getColumnIndex("filename");
            int columnIndex7 = cursor.getColumnIndex("num_pages");
            int columnIndex8 = cursor.getColumnIndex("saved_page");
            int columnIndex9 = cursor.getColumnIndex("type");
            int columnIndex10 = cursor.getColumnIndex("last_read");
            int columnIndex11 = cursor.getColumnIndex("filesize");
            int columnIndex12 = cursor.getColumnIndex("year");
            int columnIndex13 = cursor.getColumnIndex("chapter");
            int columnIndex14 = cursor.getColumnIndex("volume");
            int columnIndex15 = cursor.getColumnIndex("comic_info");
            do {
                // lib_id 0 marks a standalone entry whose details were copied into the recents row
                // by saveRecent.
                if (cursor.getInt(columnIndex) == 0) {
                    ComicBookData comicBookData = new ComicBookData();
                    comicBookData.id = cursor.getInt(columnIndex2);
                    comicBookData.COMPILED_NAME = cursor.getString(columnIndex3);
                    comicBookData.cover = cursor.getString(columnIndex4);
                    comicBookData.filepath = cursor.getString(columnIndex5);
                    comicBookData.FILENAME = cursor.getString(columnIndex6);
                    comicBookData.numPages = cursor.getInt(columnIndex7);
                    comicBookData.savedPage = cursor.getInt(columnIndex8);
                    // Recents rows carry no serie or HD data, so these are fixed to 0 and false
                    // for standalone entries.
                    comicBookData.serieId = 0;
                    comicBookData.type = cursor.getString(columnIndex9);
                    comicBookData.lastRead = cursor.getLong(columnIndex10);
                    comicBookData.fileSize = cursor.getLong(columnIndex11);
                    comicBookData.year = cursor.getInt(columnIndex12);
                    comicBookData.CHAPTER = cursor.getString(columnIndex13);
                    comicBookData.VOLUME = cursor.getString(columnIndex14);
                    comicBookData.isHD = false;
                    comicBookData.xml = cursor.getString(columnIndex15);
                    // The stored ComicInfo XML is parsed again on every read, rather than read
                    // from separate columns as for library comics.
                    comicBookData.metadata = ComicInfo.parse(comicBookData.xml);
                    arrayList.add(comicBookData);
                } else if (comicBooks != null) {
                    // Library entries are taken from the already loaded library list
                    int libId = cursor.getInt(cursor.getColumnIndex("lib_id"));
                    // Linear search by id; the first match is added and the loop stops. A lib_id
                    // with no loaded comic adds nothing, so the result can be shorter than the row
                    // count.
                    int size = comicBooks.size();
                    for (int index = 0; index < size; index++) {
                        ComicBookData comicBookData = (ComicBookData) comicBooks.get(index);
                        if (libId == comicBookData.id) {
                            arrayList.add(comicBookData);
                            break;
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
        // Closed once after the loop; the empty-table case falls straight through to here with an
        // empty list.
        cursor.close();
        return arrayList;
    }

    /**
     * Returns the serie row with this id, or null. The limit of 1 and the name ordering make no
     * difference for a unique _id, but the query keeps them.
     */
    public SerieData getSerie(int serieId) {
        try (Cursor cursor = ((SQLiteDatabase) mainReadDb).query("serie", ComicColumns.SERIE_COLUMNS, ConnectionFactory.buildIntWhere(serieId, "_id="), null, null, null, "name DESC", "1")) {
            if (cursor.moveToFirst()) {
                SerieData serieData = new SerieData();
                serieData.id = cursor.getInt(cursor.getColumnIndex("_id"));
                serieData.name = cursor.getString(cursor.getColumnIndex("name"));
                serieData.nameFixed = cursor.getString(cursor.getColumnIndex("name_fixed"));
                serieData.cover = cursor.getString(cursor.getColumnIndex("cover"));
                serieData.lastRead = cursor.getLong(cursor.getColumnIndex("last_read"));
                // readingDirection is copied as stored, with no range check.
                serieData.readingDirection = cursor.getInt(cursor.getColumnIndex("readingDirection"));
                return serieData;
            }
            return null;
        }
    }

    /**
     * Looks up a serie id by exact name. Null or empty names, and names with no row, return -1.
     * When several rows share the name, the highest _id wins because of "_id DESC" with limit 1.
     */
    public int getSerieId(String name) {
        if (!(name == null || name.isEmpty())) {
            // If the read handle was closed, the helpers are rebuilt and a fresh readable handle
            // replaces mainReadDb before querying.
            if (!((SQLiteDatabase) mainReadDb).isOpen()) {
                reopenDatabases();
                mainReadDb = ((DatabaseHelper) mainHelper).getReadableDatabase();
            }
            // sqlEscapeString wraps the name in single quotes and doubles any quote inside, so a
            // name such as Kid's Life becomes 'Kid''s Life' and cannot end the literal early.
            try (Cursor cursor = ((SQLiteDatabase) mainReadDb).query("serie", ComicColumns.SERIE_COLUMNS, "name = " + DatabaseUtils.sqlEscapeString(name), null, null, null, "_id DESC", "1")) {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndex("_id"));
                }
            }
        }
        // Reached for null or empty names and when no serie has the name.
        return -1;
    }

    /**
     * Loads library comics whose folder is enabled in libraryFolders, optionally dropping PDFs and
     * optionally accepting subfolders. sortType picks the SQL ordering. Each kept row becomes a
     * ComicBookData whose metadata is filled from the cf_ columns when the row has stored
     * ComicInfo XML.
     */
    public ArrayList getComics(boolean includeSubfolders, boolean includePdf, ArrayList libraryFolders, int sortType) {
        String orderBy;
        String str2;
        Cursor query;
        int columnIndex;
        int columnIndex2;
        int columnIndex3;
        int columnIndex4;
        int columnIndex5;
        int columnIndex6;
        int columnIndex7;
        int columnIndex8;
        int columnIndex9;
        int columnIndex10;
        int columnIndex11;
        int columnIndex12;
        int columnIndex13;
        int columnIndex14;
        int columnIndex15;
        int columnIndex16;
        int columnIndex17;
        int columnIndex18;
        int columnIndex19;
        int columnIndex20;
        int columnIndex21;
        int columnIndex22;
        int columnIndex23;
        int columnIndex24;
        int columnIndex25;
        int columnIndex26;
        int columnIndex27;
        int columnIndex28;
        int columnIndex29;
        int columnIndex30;
        int columnIndex31;
        int columnIndex32;
        int columnIndex33;
        int columnIndex34;
        int columnIndex35;
        int columnIndex36;
        int columnIndex37;
        int columnIndex38;
        int columnIndex39;
        int columnIndex40;
        int columnIndex41;
        int columnIndex42;
        int columnIndex43;
        int columnIndex44;
        int columnIndex45;
        int columnIndex46;
        // Sort choices: 1 gives oldest added first, 2 newest file date first, 3 smallest file
        // first, 9 a random order. Any other value passes null, which leaves the order to SQLite.
        if (sortType == 1) {
            orderBy = "add_date ASC";
        } else if (sortType == 2) {
            orderBy = "file_date DESC";
        } else {
            orderBy = sortType == 3 ? "filesize ASC" : sortType == 9 ? "RANDOM()" : null;
        }
        // With includePdf false, rows whose type is pdf are excluded by the query itself, before
        // the folder filter runs.
        if (includePdf) {
            str2 = null;
        } else {
            str2 = "type != \"pdf\"";
        }
        query = ((SQLiteDatabase) mainReadDb).query("comic", ComicColumns.COMIC_COLUMNS, str2, null, null, null, orderBy);
        ArrayList arrayList = new ArrayList();
        // An empty result skips building the folder set and returns the empty list.
        if (query.moveToFirst()) {
            // Set of enabled folder paths, built once so the per-row exact-match test is a hash
            // lookup.
            HashSet hashSet = new HashSet();
            int size = libraryFolders.size();
            for (int intValue = 0; intValue < size; intValue++) {
                ComicRecord comicRecord = (ComicRecord) libraryFolders.get(intValue);
                // Disabled folders are left out of the set, so their comics are filtered away. An
                // empty or all-disabled folder list therefore yields an empty result.
                if (comicRecord.enabled) {
                    hashSet.add(comicRecord.folder);
                }
            }
            // All 65 column positions are resolved once; the loop below then reads by index.
            columnIndex = query.getColumnIndex("type");
            columnIndex2 = query.getColumnIndex("path");
            columnIndex3 = query.getColumnIndex("filename");
            columnIndex4 = query.getColumnIndex("_id");
            columnIndex5 = query.getColumnIndex("name");
            columnIndex6 = query.getColumnIndex("author");
            columnIndex7 = query.getColumnIndex("author_id");
            columnIndex8 = query.getColumnIndex("cover");
            columnIndex9 = query.getColumnIndex("cover_page");
            columnIndex10 = query.getColumnIndex("favorite");
            columnIndex11 = query.getColumnIndex("uri");
            columnIndex12 = query.getColumnIndex("source");
            columnIndex13 = query.getColumnIndex("num_pages");
            columnIndex14 = query.getColumnIndex("saved_page");
            columnIndex15 = query.getColumnIndex("max_saved_page");
            columnIndex16 = query.getColumnIndex("serie");
            columnIndex17 = query.getColumnIndex("readingDirection");
            columnIndex18 = query.getColumnIndex("add_date");
            columnIndex19 = query.getColumnIndex("file_date");
            columnIndex20 = query.getColumnIndex("last_read");
            columnIndex21 = query.getColumnIndex("filesize");
            columnIndex22 = query.getColumnIndex("year");
            columnIndex23 = query.getColumnIndex("chapter");
            columnIndex24 = query.getColumnIndex("volume");
            columnIndex25 = query.getColumnIndex("is_hd");
            columnIndex26 = query.getColumnIndex("tags");
            columnIndex27 = query.getColumnIndex("cf_xml");
            columnIndex28 = query.getColumnIndex("cf_serie");
            columnIndex29 = query.getColumnIndex("cf_volume");
            columnIndex30 = query.getColumnIndex("cf_volumeNumber");
            columnIndex31 = query.getColumnIndex("cf_volumeCount");
            columnIndex32 = query.getColumnIndex("cf_title");
            columnIndex33 = query.getColumnIndex("cf_releaseDay");
            columnIndex34 = query.getColumnIndex("cf_releaseMonth");
            columnIndex35 = query.getColumnIndex("cf_releaseYear");
            columnIndex36 = query.getColumnIndex("cf_storyline");
            columnIndex37 = query.getColumnIndex("cf_alternateNumber");
            columnIndex38 = query.getColumnIndex("cf_maxNumber");
            columnIndex39 = query.getColumnIndex("cf_storyArc");
            columnIndex40 = query.getColumnIndex("cf_serieGroup");
            columnIndex41 = query.getColumnIndex("cf_author");
            columnIndex42 = query.getColumnIndex("cf_penciller");
            columnIndex43 = query.getColumnIndex("cf_inker");
            columnIndex44 = query.getColumnIndex("cf_colorist");
            columnIndex45 = query.getColumnIndex("cf_letterer");
            columnIndex46 = query.getColumnIndex("cf_coverArtist");
            int columnIndex47 = query.getColumnIndex("cf_editor");
            int columnIndex48 = query.getColumnIndex("cf_format");
            int columnIndex49 = query.getColumnIndex("cf_publisher");
            int columnIndex50 = query.getColumnIndex("cf_imprint");
            int columnIndex51 = query.getColumnIndex("cf_rating");
            int columnIndex52 = query.getColumnIndex("cf_manga");
            int columnIndex53 = query.getColumnIndex("cf_lang");
            int columnIndex54 = query.getColumnIndex("cf_blackAndWhite");
            int columnIndex55 = query.getColumnIndex("cf_genre");
            int columnIndex56 = query.getColumnIndex("cf_summary");
            int columnIndex57 = query.getColumnIndex("cf_notes");
            int columnIndex58 = query.getColumnIndex("cf_characters");
            int columnIndex59 = query.getColumnIndex("cf_mc_or_team");
            int columnIndex60 = query.getColumnIndex("cf_teams");
            int columnIndex61 = query.getColumnIndex("cf_locales");
            int columnIndex62 = query.getColumnIndex("cf_communityRating");
            int columnIndex63 = query.getColumnIndex("cf_review");
            int columnIndex64 = query.getColumnIndex("cf_scanInfo");
            int columnIndex65 = query.getColumnIndex("cf_web");
            do {
                String string = query.getString(columnIndex);
                String string2 = query.getString(columnIndex2);
                String string3 = query.getString(columnIndex3);
                // A row is kept at once when its path equals an enabled folder exactly.
                if (!hashSet.contains(string2)) {
                    // In a do-while, continue jumps to the while test, so the cursor still
                    // advances past the skipped row.
                    if (!includeSubfolders) {
                        continue;
                    }
                    // Also accept comics inside a subfolder of an enabled folder
                    boolean inFolder = false;
                    Iterator it = hashSet.iterator();
                    while (it.hasNext()) {
                        // With subfolders on, a plain string prefix test against each enabled
                        // folder decides membership; for example "/comics/a" is accepted when
                        // "/comics" is enabled.
                        if (string2.startsWith((String) it.next())) {
                            inFolder = true;
                            break;
                        }
                    }
                    if (!inFolder) {
                        continue;
                    }
                }

                ComicBookData comicBookData = new ComicBookData();
                comicBookData.id = query.getInt(columnIndex4);
                comicBookData.COMPILED_NAME = query.getString(columnIndex5);
                comicBookData.author = query.getString(columnIndex6);
                comicBookData.authorId = query.getInt(columnIndex7);
                comicBookData.cover = query.getString(columnIndex8);
                comicBookData.coverPage = query.getInt(columnIndex9);
                String string4 = query.getString(columnIndex10);
                boolean favorite;
                // Favorite is stored as text; only a value starting with 't', such as the "true"
                // written by updateComicCover and updateComicFavorite, reads as true. Null, empty
                // and "false" all read as false.
                if (string4 == null || string4.isEmpty() || string4.charAt(0) != 't') {
                    favorite = false;
                } else {
                    favorite = true;
                }
                comicBookData.favorite = favorite;
                comicBookData.filepath = string2;
                comicBookData.uri = query.getString(columnIndex11);
                comicBookData.fileSource = query.getInt(columnIndex12);
                comicBookData.FILENAME = string3;
                comicBookData.numPages = query.getInt(columnIndex13);
                comicBookData.savedPage = query.getInt(columnIndex14);
                comicBookData.maxPage = query.getInt(columnIndex15);
                comicBookData.serieId = query.getInt(columnIndex16);
                comicBookData.readingDirection = query.getInt(columnIndex17);
                comicBookData.type = string;
                comicBookData.addDate = query.getLong(columnIndex18);
                comicBookData.fileDate = query.getLong(columnIndex19);
                comicBookData.lastRead = query.getLong(columnIndex20);
                comicBookData.fileSize = query.getLong(columnIndex21);
                comicBookData.year = query.getInt(columnIndex22);
                comicBookData.CHAPTER = query.getString(columnIndex23);
                comicBookData.VOLUME = query.getString(columnIndex24);
                // is_hd is written from a Boolean, which Android stores as 1 or 0, so the text
                // read back is "1" for true.
                comicBookData.isHD = query.getString(columnIndex25).equals("1");
                comicBookData.tags = query.getString(columnIndex26);
                // string4 is reused here to hold the stored ComicInfo XML.
                string4 = query.getString(columnIndex27);
                comicBookData.xml = string4;
                // The cf_ columns are copied only when XML was stored; otherwise metadata keeps
                // whatever the ComicBookData constructor gave it.
                if (!(string4 == null || string4.isEmpty())) {
                    comicBookData.metadata.series = query.getString(columnIndex28);
                    comicBookData.metadata.volume = query.getInt(columnIndex29);
                    comicBookData.metadata.number = query.getString(columnIndex30);
                    comicBookData.metadata.count = query.getInt(columnIndex31);
                    comicBookData.metadata.title = query.getString(columnIndex32);
                    comicBookData.metadata.day = query.getInt(columnIndex33);
                    comicBookData.metadata.month = query.getInt(columnIndex34);
                    comicBookData.metadata.year = query.getInt(columnIndex35);
                    comicBookData.metadata.alternateSeries = query.getString(columnIndex36);
                    comicBookData.metadata.alternateNumber = query.getString(columnIndex37);
                    comicBookData.metadata.alternateCount = query.getInt(columnIndex38);
                    comicBookData.metadata.storyArc = query.getString(columnIndex39);
                    comicBookData.metadata.seriesGroup = query.getString(columnIndex40);
                    comicBookData.metadata.writer = query.getString(columnIndex41);
                    comicBookData.metadata.penciller = query.getString(columnIndex42);
                    comicBookData.metadata.inker = query.getString(columnIndex43);
                    comicBookData.metadata.colorist = query.getString(columnIndex44);
                    comicBookData.metadata.letterer = query.getString(columnIndex45);
                    comicBookData.metadata.coverArtist = query.getString(columnIndex46);
                    comicBookData.metadata.editor = query.getString(columnIndex47);
                    comicBookData.metadata.format = query.getString(columnIndex48);
                    comicBookData.metadata.publisher = query.getString(columnIndex49);
                    comicBookData.metadata.imprint = query.getString(columnIndex50);
                    // Rating, manga and black-and-white flags are stored as text and converted
                    // back through PathUtils, mirroring the ...ToString calls used when writing.
                    comicBookData.metadata.ageRating = PathUtils.parseAgeRating(query.getString(columnIndex51));
                    comicBookData.metadata.manga = PathUtils.parseManga(query.getString(columnIndex52));
                    comicBookData.metadata.languageIso = query.getString(columnIndex53);
                    comicBookData.metadata.blackAndWhite = PathUtils.parseBlackAndWhite(query.getString(columnIndex54));
                    comicBookData.metadata.genre = query.getString(columnIndex55);
                    comicBookData.metadata.summary = query.getString(columnIndex56);
                    comicBookData.metadata.notes = query.getString(columnIndex57);
                    comicBookData.metadata.characters = query.getString(columnIndex58);
                    comicBookData.metadata.mainCharacterOrTeam = query.getString(columnIndex59);
                    comicBookData.metadata.teams = query.getString(columnIndex60);
                    comicBookData.metadata.locations = query.getString(columnIndex61);
                    comicBookData.metadata.communityRating = query.getInt(columnIndex62);
                    comicBookData.metadata.review = query.getString(columnIndex63);
                    comicBookData.metadata.scanInformation = query.getString(columnIndex64);
                    comicBookData.metadata.web = query.getString(columnIndex65);
                }

                arrayList.add(comicBookData);
            } while (query.moveToNext());
            // Closed on the success path; the empty-result path closes it below.
            query.close();
            return arrayList;
        }
        query.close();
        return arrayList;
    }

    /**
     * Tells whether a bookmark exists for one page of one comic. getBookmarks fills totalPages
     * from page_number and pageNumber from comic_id, so this filter pairs them the same way:
     * totalPages matches page_number and pageNumber matches comic_id.
     */
    public boolean hasBookmark(ReadingProgress readingProgress) {
        boolean found;
        // Only _id is fetched and at most one row, since the method needs presence alone.
        try (Cursor query = ((SQLiteDatabase) bookmarksReadDb).query("bookmarks", new String[]{"_id"}, PathUtils.finishFilter(new StringBuilder("page_number= '").append(readingProgress.totalPages).append("' AND comic_id= '"), readingProgress.pageNumber, "'"), null, null, null, null, "1")) {
            if (query.moveToFirst()) {
                found = true;
            } else {
                found = false;
            }
        }
        return found;
    }

    /**
     * Adds one author_link row for name authorName on comic i, with the role code as text. It skips when
     * the name has no author row (getAuthorId gives -1 for unknown, null or empty names) or when i
     * is 0. The caller's ContentValues is reused and cleared first, so no key from an earlier link
     * leaks into this one.
     */
    public void insertAuthorLink(String authorName, int i, AuthorFilter authorFilter, ContentValues contentValues) {
        // getAuthorId may reopen the main read handle, and returns -1 for unknown names, which the
        // test below skips.
        int authorId = getAuthorId(authorName);
        if (authorId > 0 && i != 0) {
            contentValues.clear();
            contentValues.put("id", Integer.valueOf(authorId));
            contentValues.put("comic", Integer.valueOf(i));
            contentValues.put("name", authorName);
            // The role is stored as the text of the filter's code, the same form saveAuthor puts
            // in the author table.
            contentValues.put("type", String.valueOf(authorFilter.code));
            ((SQLiteDatabase) mainWriteDb).insert("author_link", null, contentValues);
        }
    }

    /**
     * Creates author_link rows for comic i: one for the plain author field as writer, and one per
     * comma-separated name in each metadata credit, tagged with that credit's role. Names without
     * an author row are skipped by insertAuthorLink, so author rows must be written first, as
     * insertComic and updateComic do through insertCreators.
     */
    public void insertAuthors(ComicBookData comicBookData, int i) {
        if (comicBookData != null && i != 0) {
            SQLiteDatabase db = (SQLiteDatabase) mainWriteDb;
            // One transaction covers all the links for this comic, so they commit together or not
            // at all.
            db.beginTransaction();
            try {
                // One ContentValues is shared by all the calls; insertAuthorLink clears it before
                // each use.
                ContentValues contentValues = new ContentValues();
                // comicBookData.author may be null; getAuthorId then returns -1 and no link is
                // made.
                insertAuthorLink(comicBookData.author, i, AuthorFilter.WRITER, contentValues);
                // Seven credit fields, each paired with its role, are walked in this fixed order.
                for (Pair pair : Arrays.asList(new Pair[]{new Pair<>(comicBookData.metadata.getWriter(), AuthorFilter.WRITER), new Pair<>(comicBookData.metadata.getPenciller(), AuthorFilter.PENCILLER), new Pair<>(comicBookData.metadata.getInker(), AuthorFilter.INKER), new Pair<>(comicBookData.metadata.getColorist(), AuthorFilter.COLORIST), new Pair<>(comicBookData.metadata.getLetterer(), AuthorFilter.LETTERER), new Pair<>(comicBookData.metadata.getCoverArtist(), AuthorFilter.COVER_ARTIST), new Pair<>(comicBookData.metadata.getEditor(), AuthorFilter.EDITOR)})) {
                    // A missing credit is skipped; an empty one reaches the split and its items
                    // are skipped by the id lookup.
                    if (pair.first != null) {
                        // A credit such as "A, B" is split on commas, and each resulting name is
                        // linked separately.
                        Iterator it = Utils.splitToList((String) pair.first, ',').iterator();
                        while (it.hasNext()) {
                            insertAuthorLink((String) it.next(), i, (AuthorFilter) pair.second, contentValues);
                        }
                    }
                }
                // Marks the batch for commit; without this call endTransaction in finally rolls it
                // back, as happens when any insert throws.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Deletes one bookmark by its row id; an id with no row deletes nothing.
     */
    public void deleteBookmark(int bookmarkId) {
        ((SQLiteDatabase) bookmarksWriteDb).delete("bookmarks", ConnectionFactory.buildIntWhere(bookmarkId, "_id="), null);
    }

    /**
     * Removes a comic's recents rows (by path, when given), its author_link rows and its comic
     * row, in that order. Nothing here touches collection_books, bookmarks or author rows.
     */
    public void deleteComic(int id, String filepath) {
        // A null filepath skips the recents cleanup; the text is escaped and compared exactly.
        if (filepath != null) {
            ((SQLiteDatabase) recentsWriteDb).delete("recents", "path= " + DatabaseUtils.sqlEscapeString(filepath), null);
        }
        ((SQLiteDatabase) mainWriteDb).delete("author_link", ConnectionFactory.buildIntWhere(id, "comic="), null);
        ((SQLiteDatabase) mainWriteDb).delete("comic", "_id=" + id, null);
    }

    /**
     * Deletes the collection_books row joining these two ids; other memberships of the comic are
     * untouched.
     */
    public void removeComicFromCollection(int collectionId, int comicId) {
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) mainWriteDb;
        sQLiteDatabase.delete("collection_books", PathUtils.buildPairWhere(collectionId, comicId, "collection_id=", " AND comic_id="), null);
    }

    /**
     * Rebuilds the main, recents and bookmarks helpers when a helper is null or gives no readable
     * database. It replaces helper fields only: database handle fields keep their old objects,
     * which is why getSerieId and getAuthorId fetch mainReadDb again afterwards.
     */
    public void reopenDatabases() {
        Context context = (Context) this.context;
        // With no stored context nothing can be rebuilt, so the call does nothing.
        if (context != null) {
            SQLiteOpenHelper mainHelper = (DatabaseHelper) this.mainHelper;
            // Calling getReadableDatabase here also opens the database when the helper exists but
            // its database was closed.
            if (mainHelper == null || mainHelper.getReadableDatabase() == null) {
                this.mainHelper = new DatabaseHelper(context, 1);
            }
            // The connections helper is not part of this check.
            SQLiteOpenHelper recentsHelper = (DatabaseHelper) this.recentsHelper;
            if (recentsHelper == null || recentsHelper.getReadableDatabase() == null) {
                this.recentsHelper = new DatabaseHelper(context, 3);
            }
            SQLiteOpenHelper bookmarksHelper = (DatabaseHelper) this.bookmarksHelper;
            if (bookmarksHelper == null || bookmarksHelper.getReadableDatabase() == null) {
                this.bookmarksHelper = new DatabaseHelper(context, 0);
            }
        }
    }

    /**
     * Saves reading position and dates for one comic. The caller supplies both times, so their
     * unit is whatever the caller passes; other writers in this class use seconds.
     */
    public void updateComicProgress(int id, long currentTime, long addDate, int savedPage, int maxPage) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("saved_page", Integer.valueOf(savedPage));
        contentValues.put("max_saved_page", Integer.valueOf(maxPage));
        contentValues.put("last_read", Long.valueOf(currentTime));
        // add_date is overwritten too, which moves the comic in the sortType 1 ordering of
        // getComics.
        contentValues.put("add_date", Long.valueOf(addDate));
        ((SQLiteDatabase) mainWriteDb).update("comic", contentValues, "_id=" + id, null);
    }

    /**
     * Opens a transaction on the main write handle; it must be closed by endTransaction on the
     * same thread, or later writes stay inside it.
     */
    public void beginTransaction() {
        ((SQLiteDatabase) mainWriteDb).beginTransaction();
    }

    /**
     * Writes the user-editable state of a comic (cover, progress, favorite, tags, reading
     * direction) back to its row, keyed by comic.id.
     */
    public void updateComicCover(ComicBookData comic) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("cover", comic.cover);
        contentValues.put("cover_page", Integer.valueOf(comic.coverPage));
        contentValues.put("saved_page", Integer.valueOf(comic.savedPage));
        contentValues.put("max_saved_page", Integer.valueOf(comic.maxPage));
        contentValues.put("last_read", Long.valueOf(comic.lastRead));
        // Written as text so getComics and the getComic family can test its first character.
        contentValues.put("favorite", comic.favorite ? "true" : "false");
        contentValues.put("tags", comic.tags);
        contentValues.put("readingDirection", Integer.valueOf(comic.readingDirection));
        ((SQLiteDatabase) mainWriteDb).update("comic", contentValues, "_id=" + comic.id, null);
        // Clearing the local ContentValues after the update has no effect outside this method.
        contentValues.clear();
    }

    /**
     * Writes only favorite and last_read, leaving every other column of the row as it was.
     */
    public void updateComicFavorite(ComicBookData comic) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("favorite", comic.favorite ? "true" : "false");
        contentValues.put("last_read", Long.valueOf(comic.lastRead));
        ((SQLiteDatabase) mainWriteDb).update("comic", contentValues, "_id=" + comic.id, null);
    }

    /**
     * Rewrites a comic row from comicBookData, resolving its author id and refreshing author and
     * author_link rows. Author rows are written by insertCreators before the update, and links by
     * insertAuthors after it, because a link needs the author's row id.
     */
    public void updateComic(ComicBookData comicBookData) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", comicBookData.COMPILED_NAME);
        String author = comicBookData.author;
        // With an author name present, a stored authorId other than 0 or -1 is trusted as is;
        // otherwise the name is looked up, and inserted when absent.
        if (author != null) {
            int authorId = comicBookData.authorId;
            if (authorId != 0 && authorId != -1) {
                contentValues.put("author_id", Integer.valueOf(authorId));
            } else {
                int existingId = getAuthorId(author);
                // Example: author "X" with authorId 0 and no author row inserts "X"; the new row
                // id, cast to int, becomes author_id. A failed insert stores -1.
                contentValues.put("author_id", Integer.valueOf(existingId == -1 ? (int) insertAuthor(comicBookData.author) : existingId));
            }
            contentValues.put("author", comicBookData.author);
        } else {
            // A null author sets author_id to 0 but leaves the author text column as it was.
            contentValues.put("author_id", Integer.valueOf(0));
        }
        contentValues.put("cover", comicBookData.cover);
        contentValues.put("cover_page", Integer.valueOf(comicBookData.coverPage));
        contentValues.put("path", comicBookData.filepath);
        contentValues.put("uri", comicBookData.uri);
        contentValues.put("source", Integer.valueOf(comicBookData.fileSource));
        contentValues.put("filename", comicBookData.FILENAME);
        contentValues.put("num_pages", Integer.valueOf(comicBookData.numPages));
        contentValues.put("serie", Integer.valueOf(comicBookData.serieId));
        contentValues.put("readingDirection", Integer.valueOf(comicBookData.readingDirection));
        contentValues.put("type", comicBookData.type);
        contentValues.put("filesize", Long.valueOf(comicBookData.fileSize));
        int year = comicBookData.year;
        // A year of -1 means unknown and leaves the stored year unchanged instead of writing -1.
        if (year != -1) {
            contentValues.put("year", Integer.valueOf(year));
        }
        contentValues.put("chapter", comicBookData.CHAPTER);
        contentValues.put("volume", comicBookData.VOLUME);
        // Stored by Android as 1 or 0, which is why readers compare the text with "1".
        contentValues.put("is_hd", Boolean.valueOf(comicBookData.isHD));
        contentValues.put("cf_xml", comicBookData.xml);
        ComicInfo metadata = comicBookData.metadata;
        if (metadata != null) {
            // Ensures every credited name has an author row with this role before insertAuthors
            // tries to link it.
            insertCreators(metadata);
            contentValues.put("cf_serie", metadata.getSeries());
            contentValues.put("cf_volume", Integer.valueOf(metadata.getVolume()));
            contentValues.put("cf_volumeNumber", metadata.getNumber());
            contentValues.put("cf_volumeCount", Integer.valueOf(metadata.getCount()));
            contentValues.put("cf_title", metadata.getTitle());
            contentValues.put("cf_releaseDay", Integer.valueOf(metadata.getDay()));
            contentValues.put("cf_releaseMonth", Integer.valueOf(metadata.getMonth()));
            contentValues.put("cf_releaseYear", Integer.valueOf(metadata.getYear()));
            contentValues.put("cf_storyline", metadata.getAlternateSeries());
            contentValues.put("cf_alternateNumber", metadata.getAlternateNumber());
            contentValues.put("cf_maxNumber", Integer.valueOf(metadata.getAlternateCount()));
            contentValues.put("cf_storyArc", metadata.getStoryArc());
            contentValues.put("cf_serieGroup", metadata.getSeriesGroup());
            contentValues.put("cf_author", metadata.getWriter());
            contentValues.put("cf_penciller", metadata.getPenciller());
            contentValues.put("cf_inker", metadata.getInker());
            contentValues.put("cf_colorist", metadata.getColorist());
            contentValues.put("cf_letterer", metadata.getLetterer());
            contentValues.put("cf_coverArtist", metadata.getCoverArtist());
            contentValues.put("cf_editor", metadata.getEditor());
            contentValues.put("cf_format", metadata.getFormat());
            contentValues.put("cf_publisher", metadata.getPublisher());
            contentValues.put("cf_imprint", metadata.getImprint());
            contentValues.put("cf_rating", PathUtils.ageRatingToString(metadata.getAgeRating()));
            contentValues.put("cf_manga", PathUtils.mangaToString(metadata.getManga()));
            contentValues.put("cf_lang", metadata.getLanguageIso());
            contentValues.put("cf_blackAndWhite", PathUtils.blackAndWhiteToString(metadata.getBlackAndWhite()));
            contentValues.put("cf_genre", metadata.getGenre());
            // cf_pages takes the page count of the comic file, not a value from the metadata.
            contentValues.put("cf_pages", Integer.valueOf(comicBookData.numPages));
            contentValues.put("cf_summary", metadata.getSummary());
            contentValues.put("cf_notes", metadata.getNotes());
            contentValues.put("cf_characters", metadata.getCharacters());
            contentValues.put("cf_mc_or_team", metadata.getMainCharacterOrTeam());
            contentValues.put("cf_teams", metadata.getTeams());
            contentValues.put("cf_locales", metadata.getLocations());
            contentValues.put("cf_communityRating", Integer.valueOf(metadata.getCommunityRating()));
            contentValues.put("cf_review", metadata.getReview());
            contentValues.put("cf_scanInfo", metadata.getScanInformation());
            contentValues.put("cf_web", metadata.getWeb());
        }
        ((SQLiteDatabase) mainWriteDb).update("comic", contentValues, "_id=" + comicBookData.id, null);
        // Links are added for the comic's existing id; any links already stored for it are not
        // deleted first.
        insertAuthors(comicBookData, comicBookData.id);
        contentValues.clear();
    }

    /**
     * Saves a page position and stamps last_read with the current time in seconds, on the comic
     * and also on its serie unless serieId is -1.
     */
    public void updateReadingProgress(int id, int serieId, int savedPage, int maxPage) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("saved_page", Integer.valueOf(savedPage));
        contentValues.put("max_saved_page", Integer.valueOf(maxPage));
        // Seconds since the epoch: milliseconds divided by 1000, so 1,700,000,000,500 ms is stored
        // as 1,700,000,000.
        contentValues.put("last_read", Long.valueOf(System.currentTimeMillis() / 1000));
        ((SQLiteDatabase) mainWriteDb).update("comic", contentValues, "_id=" + id, null);
        // -1 means the comic has no serie, so only the comic row is touched.
        if (serieId != -1) {
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("last_read", Long.valueOf(System.currentTimeMillis() / 1000));
            ((SQLiteDatabase) mainWriteDb).update("serie", contentValues2, "_id=" + serieId, null);
        }
    }

    /**
     * Inserts author authorName with role list "0" and returns its row id, or -1 if SQLite rejects the
     * row. It does no existence check, so callers look the name up with getAuthorId first.
     */
    public synchronized long insertAuthor(String authorName) {
        ContentValues contentValues;
        contentValues = new ContentValues();
        contentValues.put("name", authorName);
        // The role list starts as "0"; saveAuthor later adds other role codes to it.
        contentValues.put("type", String.valueOf(0));
        return ((SQLiteDatabase) mainWriteDb).insert("author", "null", contentValues);
    }

    /**
     * Ensures an author row exists for every comma-separated name in the seven credit fields,
     * recording each credit's role code on it through saveAuthor. All of it runs in one
     * transaction on the main write handle.
     */
    public void insertCreators(ComicInfo comicInfo) {
        if (comicInfo != null) {
            SQLiteDatabase db = (SQLiteDatabase) mainWriteDb;
            db.beginTransaction();
            try {
                for (Pair pair : Arrays.asList(new Pair[]{new Pair<>(comicInfo.getWriter(), AuthorFilter.WRITER), new Pair<>(comicInfo.getPenciller(), AuthorFilter.PENCILLER), new Pair<>(comicInfo.getInker(), AuthorFilter.INKER), new Pair<>(comicInfo.getColorist(), AuthorFilter.COLORIST), new Pair<>(comicInfo.getLetterer(), AuthorFilter.LETTERER), new Pair<>(comicInfo.getCoverArtist(), AuthorFilter.COVER_ARTIST), new Pair<>(comicInfo.getEditor(), AuthorFilter.EDITOR)})) {
                    if (pair.first != null) {
                        Iterator it = Utils.splitToList((String) pair.first, ',').iterator();
                        while (it.hasNext()) {
                            // saveAuthor trims each name and merges the role into an existing row,
                            // so the same name credited twice adds no second row.
                            saveAuthor((String) it.next(), (AuthorFilter) pair.second);
                        }
                    }
                }
                // Marks the batch successful; any exception skips this line and finally rolls
                // everything back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Inserts a new comic row, resolving or creating the author first, writing credit author rows
     * through insertCreators, and linking authors to the new row id through insertAuthors once the
     * insert has produced that id.
     */
    public void insertComic(ComicBookData comicBookData) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", comicBookData.COMPILED_NAME);
        // No author name stores author_id 0 and leaves the author column unset.
        if (comicBookData.author == null) {
            contentValues.put("author_id", Integer.valueOf(0));
        } else {
            int authorId = getAuthorId(comicBookData.author);
            if (authorId == -1) {
                // The row id from insertAuthor, cast to int; a failed insert gives -1.
                authorId = (int) insertAuthor(comicBookData.author);
            }
            contentValues.put("author", comicBookData.author);
            contentValues.put("author_id", Integer.valueOf(authorId));
        }
        contentValues.put("cover", comicBookData.cover);
        contentValues.put("cover_page", Integer.valueOf(comicBookData.coverPage));
        contentValues.put("path", comicBookData.filepath);
        contentValues.put("uri", comicBookData.uri);
        contentValues.put("source", Integer.valueOf(comicBookData.fileSource));
        contentValues.put("filename", comicBookData.FILENAME);
        contentValues.put("num_pages", Integer.valueOf(comicBookData.numPages));
        // The add time is now in seconds, the value getComics sorts on for sortType 1.
        contentValues.put("add_date", Long.valueOf(System.currentTimeMillis() / 1000));
        contentValues.put("file_date", Integer.valueOf((int) comicBookData.number)); // the scan keeps the file date (seconds) in number
        contentValues.put("serie", Integer.valueOf(comicBookData.serieId));
        contentValues.put("readingDirection", Integer.valueOf(comicBookData.readingDirection));
        contentValues.put("type", comicBookData.type);
        contentValues.put("filesize", Long.valueOf(comicBookData.fileSize));
        int year = comicBookData.year;
        // Year -1 is treated as unknown and left out, so the column gets its table default.
        if (year != -1) {
            contentValues.put("year", Integer.valueOf(year));
        }
        contentValues.put("chapter", comicBookData.CHAPTER);
        contentValues.put("volume", comicBookData.VOLUME);
        contentValues.put("is_hd", Boolean.valueOf(comicBookData.isHD));
        contentValues.put("cf_xml", comicBookData.xml);
        ComicInfo metadata = comicBookData.metadata;
        if (metadata != null) {
            // Runs before the comic insert so that author rows exist when insertAuthors links them
            // to the new comic.
            insertCreators(metadata);
            contentValues.put("cf_serie", metadata.getSeries());
            contentValues.put("cf_volume", Integer.valueOf(metadata.getVolume()));
            contentValues.put("cf_volumeNumber", metadata.getNumber());
            contentValues.put("cf_volumeCount", Integer.valueOf(metadata.getCount()));
            contentValues.put("cf_title", metadata.getTitle());
            contentValues.put("cf_releaseDay", Integer.valueOf(metadata.getDay()));
            contentValues.put("cf_releaseMonth", Integer.valueOf(metadata.getMonth()));
            contentValues.put("cf_releaseYear", Integer.valueOf(metadata.getYear()));
            contentValues.put("cf_storyline", metadata.getAlternateSeries());
            contentValues.put("cf_alternateNumber", metadata.getAlternateNumber());
            contentValues.put("cf_maxNumber", Integer.valueOf(metadata.getAlternateCount()));
            contentValues.put("cf_storyArc", metadata.getStoryArc());
            contentValues.put("cf_serieGroup", metadata.getSeriesGroup());
            contentValues.put("cf_author", metadata.getWriter());
            contentValues.put("cf_penciller", metadata.getPenciller());
            contentValues.put("cf_inker", metadata.getInker());
            contentValues.put("cf_colorist", metadata.getColorist());
            contentValues.put("cf_letterer", metadata.getLetterer());
            contentValues.put("cf_coverArtist", metadata.getCoverArtist());
            contentValues.put("cf_editor", metadata.getEditor());
            contentValues.put("cf_format", metadata.getFormat());
            contentValues.put("cf_publisher", metadata.getPublisher());
            contentValues.put("cf_imprint", metadata.getImprint());
            contentValues.put("cf_rating", PathUtils.ageRatingToString(metadata.getAgeRating()));
            contentValues.put("cf_manga", PathUtils.mangaToString(metadata.getManga()));
            contentValues.put("cf_lang", metadata.getLanguageIso());
            contentValues.put("cf_blackAndWhite", PathUtils.blackAndWhiteToString(metadata.getBlackAndWhite()));
            contentValues.put("cf_genre", metadata.getGenre());
            contentValues.put("cf_pages", Integer.valueOf(comicBookData.numPages));
            contentValues.put("cf_summary", metadata.getSummary());
            contentValues.put("cf_notes", metadata.getNotes());
            contentValues.put("cf_characters", metadata.getCharacters());
            contentValues.put("cf_mc_or_team", metadata.getMainCharacterOrTeam());
            contentValues.put("cf_teams", metadata.getTeams());
            contentValues.put("cf_locales", metadata.getLocations());
            contentValues.put("cf_communityRating", Integer.valueOf(metadata.getCommunityRating()));
            contentValues.put("cf_review", metadata.getReview());
            contentValues.put("cf_scanInfo", metadata.getScanInformation());
            contentValues.put("cf_web", metadata.getWeb());
        }
        // SQLiteDatabase.insert returns the new row id, or -1 if the row is rejected.
        long insert = ((SQLiteDatabase) mainWriteDb).insert("comic", "null", contentValues);
        contentValues.clear();
        // The new row id becomes the comic id for the author links.
        insertAuthors(comicBookData, (int) insert);
    }

    /**
     * Adds one collection membership row. Exceptions are printed and swallowed, so the caller gets
     * no signal either way.
     */
    public void addComicToCollection(int collectionId, int comicId) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("collection_id", Integer.valueOf(collectionId));
            contentValues.put("comic_id", Integer.valueOf(comicId));
            ((SQLiteDatabase) mainWriteDb).insert("collection_books", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a server connection and reports whether SQLite accepted the row. A non-zero
     * providerType is written as the explicit _id; 0 lets SQLite assign one.
     */
    public boolean insertConnection(ServerLogin connection) {
        ContentValues contentValues = new ContentValues();
        if (connection.providerType != 0) {
            contentValues.put("_id", Integer.valueOf(connection.providerType));
        }
        // The connection kind is stored as a numeric code; getConnection and getFastAccess map it
        // back with connectionTypeFromCode.
        contentValues.put("type", Integer.valueOf(ConnectionType.toCode(connection.id)));
        contentValues.put("name", connection.name);
        contentValues.put("host", connection.host);
        contentValues.put("host_ip", connection.share);
        contentValues.put("port", Integer.valueOf(connection.port));
        contentValues.put("start_path", connection.basePath);
        // Stored by Android as 1 or 0; getConnection treats exactly 1 as guest.
        contentValues.put("anonymous", Boolean.valueOf(connection.guest));
        contentValues.put("username", connection.user);
        // Only the encrypted form is written; getConnection decrypts it for non-guest logins.
        contentValues.put("password", connection.encryptPassword());
        contentValues.put("extra", connection.token);
        // True unless insert reported -1.
        return ((SQLiteDatabase) connectionsDb).insert("connections", "null", contentValues) != -1;
    }

    /**
     * Inserts author authorName, or adds authorFilter's code to an existing author's role list.
     * Synchronized on this object, as insertAuthor is, so the lookup and the write that follows it
     * are not interleaved with another author write through these two methods.
     */
    public synchronized void saveAuthor(String authorName, AuthorFilter authorFilter) {
        // Trimming makes " Name" and "Name" share one author row.
        authorName = authorName.trim();
        // getAuthorByName fills a Chapter as a row holder: number is the author _id, title the
        // stored name, subNumber the comma-joined role codes.
        Chapter authorByName = getAuthorByName(authorName);
        ContentValues contentValues = new ContentValues();
        // An existing author keeps its stored name; only its role list changes.
        if (authorByName != null) {
            contentValues.put("name", authorByName.title);
            // The role list becomes a set with the new code added, so a role already present is
            // not duplicated.
            HashSet splitToSet = Utils.splitToSet(authorByName.subNumber);
            splitToSet.add(String.valueOf(authorFilter.code));
            String types;
            if (splitToSet.isEmpty()) {
                types = "";
            } else {
                // Joins the set with commas; for example stored roles "0,2" plus code 3 give a
                // three-item list. HashSet order is not fixed, so the joined order can differ from
                // the stored one.
                StringBuilder stringBuilder = new StringBuilder(splitToSet.size() * 3);
                Iterator it = splitToSet.iterator();
                while (it.hasNext()) {
                    stringBuilder.append((String) it.next());
                    if (it.hasNext()) {
                        stringBuilder.append(',');
                    }
                }
                types = stringBuilder.toString();
            }
            // The update is keyed by the author's row id taken from the lookup.
            contentValues.put("type", types);
            ((SQLiteDatabase) mainWriteDb).update("author", contentValues, "_id=" + authorByName.number, null);
        } else {
            // A new author starts with just this role's code as its role list.
            contentValues.put("name", authorName);
            contentValues.put("type", String.valueOf(authorFilter.code));
            ((SQLiteDatabase) mainWriteDb).insert("author", "null", contentValues);
        }
    }

    /**
     * Records that the file at filePath was read at currentPageNumber and returns the recents row
     * id, or -1 if an insert fails. An existing entry found by getRecentId only has its page and
     * time updated; otherwise a new row is inserted.
     */
    public long saveRecent(ComicBookData comic, String filePath, int currentPageNumber, int libId) {
        // getRecentId can delete a stale entry for this path and report -1, which leads to a fresh
        // insert below.
        int recentId = getRecentId(libId, filePath);
        if (recentId != -1) {
            ContentValues cv = new ContentValues();
            // The page is stored on the recents row even for library comics, though getRecents
            // reads library entries from the loaded list instead.
            cv.put("saved_page", currentPageNumber);
            cv.put("last_read", System.currentTimeMillis() / 1000);
            ((SQLiteDatabase) recentsWriteDb).update("recents", cv, "_id="+recentId, null);
            return recentId;
        }

        ContentValues cv = new ContentValues();
        // Time in seconds, matching the last_read DESC ordering used by the recents queries.
        cv.put("last_read", System.currentTimeMillis() / 1000);
        cv.put("path", filePath);

        // libId 0 marks a file outside the library, so its display data is copied into the row for
        // getRecents and getRecent to rebuild later.
        if (libId == 0) {
            cv.put("lib_id", "0");
            cv.put("name", comic.COMPILED_NAME);

            cv.put("cover", comic.cover);
            cv.put("filename", comic.FILENAME);
            cv.put("filesize", comic.fileSize);
            cv.put("num_pages", comic.numPages);
            cv.put("type", comic.type);
            cv.put("year", comic.year);
            cv.put("chapter", comic.CHAPTER);
            cv.put("volume", comic.VOLUME);
            cv.put("comic_info", comic.xml);
            cv.put("saved_page", currentPageNumber);

        } else {
            // A library comic needs only its id here; its details come from the comic table when
            // read back.
            cv.put("lib_id", libId);
        }
        // Returns the new row id, or -1 when SQLite rejects the row.
        return ((SQLiteDatabase) recentsWriteDb).insert("recents", "null", cv);
    }

    /**
     * Inserts a serie from a positional array: index 0 is the name, 1 the cover, 2 last_read. An
     * array with fewer than three items throws ArrayIndexOutOfBoundsException. Returns the new row
     * id or -1.
     */
    public long insertSerie(String[] serieData) {
        ContentValues values = new ContentValues();

        values.put("name",serieData[0]);
        values.put("cover",serieData[1]);
        values.put("last_read",serieData[2]);

        return ((SQLiteDatabase) mainWriteDb).insert("serie","null",values);
    }

    /**
     * Closes the transaction opened by beginTransaction and commits it unconditionally, since it
     * marks success before ending; there is no rollback path through this pair.
     */
    public void endTransaction() {
        ((SQLiteDatabase) mainWriteDb).setTransactionSuccessful();
        ((SQLiteDatabase) mainWriteDb).endTransaction();
    }

    /**
     * Loads one stored connection by id, or null when none matches. The password is decrypted only
     * for non-guest logins, so guest connections come back without one.
     */
    public ServerLogin getConnection(String connectionId) {
        String where = PathUtils.buildIdWhere("_id = ", connectionId);
        try (Cursor cursor = ((SQLiteDatabase) connectionsDb).query("connections", ComicColumns.CONNECTION_COLUMNS, where, null, null, null, null, "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }

            ServerLogin connection = new ServerLogin();

            connection.providerType = cursor.getInt(cursor.getColumnIndex("_id"));
            // The stored numeric type is mapped back to the connection kind that insertConnection
            // encoded with ConnectionType.toCode.
            connection.id = ConnectionFactory.connectionTypeFromCode(cursor.getInt(cursor.getColumnIndex("type")));
            connection.name = cursor.getString(cursor.getColumnIndex("name"));
            connection.host = cursor.getString(cursor.getColumnIndex("host"));
            connection.share = cursor.getString(cursor.getColumnIndex("host_ip"));
            connection.port = cursor.getInt(cursor.getColumnIndex("port"));
            connection.basePath = cursor.getString(cursor.getColumnIndex("start_path"));
            boolean guest = true;
            // Only an exact 1 means guest, matching how a true Boolean is stored.
            if (cursor.getInt(cursor.getColumnIndex("anonymous")) != 1) {
                guest = false;
            }
            connection.guest = guest;
            connection.user = cursor.getString(cursor.getColumnIndex("username"));
            if (!connection.guest) {
                // Reverses the encryption applied by ServerLogin.encryptPassword in
                // insertConnection.
                connection.password = Utils.decryptString(cursor.getString(cursor.getColumnIndex("password")));
            }
            connection.token = cursor.getString(cursor.getColumnIndex("extra"));

            return connection;
        }
    }

    /**
     * Finds an author row by exact, escaped name and returns it in a Chapter, or null for a null
     * name or no match. saveAuthor depends on this mapping of fields.
     */
    public Chapter getAuthorByName(String name) {
        if (name == null) {
            return null;
        }

        String where = "name = " + DatabaseUtils.sqlEscapeString(name);

        try (Cursor cursor = ((SQLiteDatabase) mainReadDb).query("author", ComicColumns.AUTHOR_COLUMNS, where, null, null, null, null, "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }

            Chapter chapter = new Chapter();
            chapter.number = cursor.getInt(cursor.getColumnIndex("_id"));
            chapter.title = cursor.getString(cursor.getColumnIndex("name"));
            chapter.subNumber = cursor.getString(cursor.getColumnIndex("type"));
            // The author's favorite flag is read as a number, true only for 1.
            chapter.downloaded = cursor.getInt(cursor.getColumnIndex("favorite")) == 1;

            return chapter;
        }
    }

    /**
     * Returns an author's row id by exact name, or -1 for null, empty or unknown names.
     * insertComic, updateComic and insertAuthorLink treat -1 as "no author row yet".
     */
    public int getAuthorId(String authorName) {
        if (authorName == null || authorName.isEmpty()) {
            return -1;
        }
        // Same reopen step as getSerieId: rebuild helpers, then take a fresh readable handle from
        // the main helper.
        if (!((SQLiteDatabase) this.mainReadDb).isOpen()) {
            reopenDatabases();
            this.mainReadDb = ((DatabaseHelper) this.mainHelper).getReadableDatabase();
        }
        String sqlEscapeString = DatabaseUtils.sqlEscapeString(authorName);
        try (Cursor cursor = ((SQLiteDatabase) this.mainReadDb).query("author", new String[]{"_id"}, "name = " + sqlEscapeString, null, null, null, null, "1")) {
            if (!cursor.moveToFirst()) {
                return -1;
            }
            // getColumnIndexOrThrow fails loudly if _id were missing, instead of reading column
            // -1.
            return cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        }
    }

    /**
     * Returns author_link rows matching a raw where clause supplied by the caller, ordered by
     * comic id; a null clause returns every link.
     */
    public ArrayList getAuthorLinks(String where) {
        Cursor cursor = ((SQLiteDatabase) mainReadDb).query("author_link", ComicColumns.AUTHOR_LINK_COLUMNS, where, null, null, null, "comic ASC");

        ArrayList links = new ArrayList();

        if(cursor.moveToFirst()) {
            final int id = cursor.getColumnIndex("id");
            final int name = cursor.getColumnIndex("name");
            final int type = cursor.getColumnIndex("type");
            final int comic = cursor.getColumnIndex("comic");

            do {
                // Chapter is reused as a holder: number is the author id, title the author name,
                // subNumber the role code text, volume the comic id.
                Chapter chapter = new Chapter();
                chapter.number = cursor.getInt(id);
                chapter.title = cursor.getString(name);
                chapter.subNumber = cursor.getString(type);
                chapter.volume = cursor.getInt(comic);

                links.add(chapter);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return links;
    }

    /**
     * Lists bookmarks ordered by page, for one comic or, when comicId is -1, for all comics.
     */
    public ArrayList getBookmarks(int comicId) {
        String select = null;

        if(comicId!=-1) {
            // The clause is built by ErrorMapper from the id and the two quote fragments.
            select = ErrorMapper.formatWhere(comicId,"comic_id= '","'");
        }

        Cursor cursor = ((SQLiteDatabase) bookmarksReadDb).query("bookmarks",ComicColumns.BOOKMARK_COLUMNS,select,null,null,null,"page_number ASC");

        ArrayList bookmarks = new ArrayList();

        if(cursor.moveToFirst()) {
            final int id = cursor.getColumnIndex("_id");
            final int comic_id = cursor.getColumnIndex("comic_id");
            final int date = cursor.getColumnIndex("date");
            final int page_number = cursor.getColumnIndex("page_number");
            final int page_notes = cursor.getColumnIndex("page_notes");

            do {
                // ReadingProgress is reused as a holder: chapterNumber is the bookmark id,
                // pageNumber the comic id, updatedAt the date, totalPages the page number,
                // sourceUrl the page notes.
                ReadingProgress bookmark = new ReadingProgress();
                bookmark.chapterNumber = cursor.getInt(id);
                bookmark.pageNumber = cursor.getInt(comic_id);
                bookmark.updatedAt = cursor.getLong(date);
                bookmark.totalPages = cursor.getInt(page_number);
                bookmark.sourceUrl = cursor.getString(page_notes);
                bookmarks.add(bookmark);

            } while (cursor.moveToNext());


        }

        cursor.close();
        return bookmarks;
    }

    /**
     * Despite its parameter name, returns the collection ids a given comic belongs to, taken from
     * collection_books in ascending order.
     */
    public ArrayList getCollectionComicIds(int comicId) {

        String where = ConnectionFactory.buildIntWhere(comicId,"comic_id = ");
        Cursor cursor = ((SQLiteDatabase) mainReadDb).query("collection_books",ComicColumns.COLLECTION_BOOK_COLUMNS, where,null,null,null,"collection_id ASC");


        ArrayList comicIds = new ArrayList();
        if(cursor.moveToFirst()) {
            final int collection_id = cursor.getColumnIndex("collection_id");

            do {
                comicIds.add(cursor.getInt(collection_id));
            } while (cursor.moveToNext());


        }

        cursor.close();
        return comicIds;
    }

    /**
     * Loads one comic by id with the same column mapping as getComics, or null when no row has
     * that id.
     */
    public ComicBookData getComic(int comicId) {
        try (Cursor cursor = ((SQLiteDatabase) mainReadDb).query("comic", ComicColumns.COMIC_COLUMNS, ConnectionFactory.buildIntWhere(comicId, "_id="), null, null, null, null, "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ComicBookData comic = new ComicBookData();
            comic.id = cursor.getInt(cursor.getColumnIndex("_id"));
            comic.COMPILED_NAME = cursor.getString(cursor.getColumnIndex("name"));
            comic.author = cursor.getString(cursor.getColumnIndex("author"));
            comic.authorId = cursor.getInt(cursor.getColumnIndex("author_id"));
            comic.cover = cursor.getString(cursor.getColumnIndex("cover"));
            comic.coverPage = cursor.getInt(cursor.getColumnIndex("cover_page"));
            String fav = cursor.getString(cursor.getColumnIndex("favorite"));
            // Same favorite rule as getComics: true only for text starting with 't'.
            comic.favorite = fav != null && !fav.isEmpty() && fav.charAt(0) == 't';
            comic.filepath = cursor.getString(cursor.getColumnIndex("path"));
            comic.uri = cursor.getString(cursor.getColumnIndex("uri"));
            comic.fileSource = cursor.getInt(cursor.getColumnIndex("source"));
            comic.FILENAME = cursor.getString(cursor.getColumnIndex("filename"));
            comic.numPages = cursor.getInt(cursor.getColumnIndex("num_pages"));
            comic.savedPage = cursor.getInt(cursor.getColumnIndex("saved_page"));
            comic.maxPage = cursor.getInt(cursor.getColumnIndex("max_saved_page"));
            comic.serieId = cursor.getInt(cursor.getColumnIndex("serie"));
            comic.readingDirection = cursor.getInt(cursor.getColumnIndex("readingDirection"));
            comic.type = cursor.getString(cursor.getColumnIndex("type"));
            comic.addDate = cursor.getLong(cursor.getColumnIndex("add_date"));
            comic.fileDate = cursor.getLong(cursor.getColumnIndex("file_date"));
            comic.lastRead = cursor.getLong(cursor.getColumnIndex("last_read"));
            comic.fileSize = cursor.getLong(cursor.getColumnIndex("filesize"));
            comic.year = cursor.getInt(cursor.getColumnIndex("year"));
            comic.CHAPTER = cursor.getString(cursor.getColumnIndex("chapter"));
            comic.VOLUME = cursor.getString(cursor.getColumnIndex("volume"));
            // The "1" comparison matches how the Boolean isHD was written.
            comic.isHD = cursor.getString(cursor.getColumnIndex("is_hd")).equals("1");
            comic.tags = cursor.getString(cursor.getColumnIndex("tags"));

            comic.xml = cursor.getString(cursor.getColumnIndex("cf_xml"));

            // Metadata columns are copied only when ComicInfo XML was stored.
            if ((comic.xml != null) && !comic.xml.isEmpty()) {
                comic.metadata.series = cursor.getString(cursor.getColumnIndex("cf_serie"));
                comic.metadata.volume = cursor.getInt(cursor.getColumnIndex("cf_volume"));
                comic.metadata.number = cursor.getString(cursor.getColumnIndex("cf_volumeNumber"));
                comic.metadata.count = cursor.getInt(cursor.getColumnIndex("cf_volumeCount"));
                comic.metadata.title = cursor.getString(cursor.getColumnIndex("cf_title"));
                comic.metadata.day = cursor.getInt(cursor.getColumnIndex("cf_releaseDay"));
                comic.metadata.month = cursor.getInt(cursor.getColumnIndex("cf_releaseMonth"));
                comic.metadata.year = cursor.getInt(cursor.getColumnIndex("cf_releaseYear"));
                comic.metadata.alternateSeries = cursor.getString(cursor.getColumnIndex("cf_storyline"));
                comic.metadata.alternateNumber = cursor.getString(cursor.getColumnIndex("cf_alternateNumber"));
                comic.metadata.alternateCount = cursor.getInt(cursor.getColumnIndex("cf_maxNumber"));
                comic.metadata.storyArc = cursor.getString(cursor.getColumnIndex("cf_storyArc"));
                comic.metadata.seriesGroup = cursor.getString(cursor.getColumnIndex("cf_serieGroup"));
                comic.metadata.writer = cursor.getString(cursor.getColumnIndex("cf_author"));
                comic.metadata.penciller = cursor.getString(cursor.getColumnIndex("cf_penciller"));
                comic.metadata.inker = cursor.getString(cursor.getColumnIndex("cf_inker"));
                comic.metadata.colorist = cursor.getString(cursor.getColumnIndex("cf_colorist"));
                comic.metadata.letterer = cursor.getString(cursor.getColumnIndex("cf_letterer"));
                comic.metadata.coverArtist = cursor.getString(cursor.getColumnIndex("cf_coverArtist"));
                comic.metadata.editor = cursor.getString(cursor.getColumnIndex("cf_editor"));
                comic.metadata.format = cursor.getString(cursor.getColumnIndex("cf_format"));
                comic.metadata.publisher = cursor.getString(cursor.getColumnIndex("cf_publisher"));
                comic.metadata.imprint = cursor.getString(cursor.getColumnIndex("cf_imprint"));
                comic.metadata.ageRating = PathUtils.parseAgeRating(cursor.getString(cursor.getColumnIndex("cf_rating")));
                comic.metadata.manga = PathUtils.parseManga(cursor.getString(cursor.getColumnIndex("cf_manga")));
                comic.metadata.languageIso = cursor.getString(cursor.getColumnIndex("cf_lang"));
                comic.metadata.blackAndWhite = PathUtils.parseBlackAndWhite(cursor.getString(cursor.getColumnIndex("cf_blackAndWhite")));
                comic.metadata.genre = cursor.getString(cursor.getColumnIndex("cf_genre"));
                comic.metadata.summary = cursor.getString(cursor.getColumnIndex("cf_summary"));
                comic.metadata.notes = cursor.getString(cursor.getColumnIndex("cf_notes"));
                comic.metadata.characters = cursor.getString(cursor.getColumnIndex("cf_characters"));
                comic.metadata.mainCharacterOrTeam = cursor.getString(cursor.getColumnIndex("cf_mc_or_team"));
                comic.metadata.teams = cursor.getString(cursor.getColumnIndex("cf_teams"));
                comic.metadata.locations = cursor.getString(cursor.getColumnIndex("cf_locales"));
                comic.metadata.communityRating = cursor.getInt(cursor.getColumnIndex("cf_communityRating"));
                comic.metadata.review = cursor.getString(cursor.getColumnIndex("cf_review"));
                comic.metadata.scanInformation = cursor.getString(cursor.getColumnIndex("cf_scanInfo"));
                comic.metadata.web = cursor.getString(cursor.getColumnIndex("cf_web"));
            }
            return comic;
        }
    }

    /**
     * Finds a library comic by its full file path, split at the last '/' into the stored directory
     * and filename. For example "/sdcard/Comics/a.cbz" matches path "/sdcard/Comics" and filename
     * "a.cbz". A null path returns null; a path with no '/' makes substring(0, -1) throw.
     */
    public ComicBookData getComicByPath(String path) {
        if (path == null) {
            return null;
        }
        int lastIndexOf = path.lastIndexOf("/");
        boolean favorite = false;
        // Both parts are escaped separately and must both match exactly.
        String selection = "path = " + DatabaseUtils.sqlEscapeString(path.substring(0, lastIndexOf)) + " AND filename = " + DatabaseUtils.sqlEscapeString(path.substring(lastIndexOf + 1));
        try (Cursor cursor = ((SQLiteDatabase) mainReadDb).query("comic", ComicColumns.COMIC_COLUMNS, selection, null, null, null, null, "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ComicBookData comic = new ComicBookData();
            comic.id = cursor.getInt(cursor.getColumnIndex("_id"));
            comic.COMPILED_NAME = cursor.getString(cursor.getColumnIndex("name"));
            comic.author = cursor.getString(cursor.getColumnIndex("author"));
            comic.authorId = cursor.getInt(cursor.getColumnIndex("author_id"));
            comic.cover = cursor.getString(cursor.getColumnIndex("cover"));
            comic.coverPage = cursor.getInt(cursor.getColumnIndex("cover_page"));
            String fav = cursor.getString(cursor.getColumnIndex("favorite"));
            if (fav != null && !fav.isEmpty() && fav.charAt(0) == 't') {
                favorite = true;
            }
            comic.favorite = favorite;
            comic.filepath = cursor.getString(cursor.getColumnIndex("path"));
            comic.uri = cursor.getString(cursor.getColumnIndex("uri"));
            comic.fileSource = cursor.getInt(cursor.getColumnIndex("source"));
            comic.FILENAME = cursor.getString(cursor.getColumnIndex("filename"));
            comic.numPages = cursor.getInt(cursor.getColumnIndex("num_pages"));
            comic.savedPage = cursor.getInt(cursor.getColumnIndex("saved_page"));
            comic.maxPage = cursor.getInt(cursor.getColumnIndex("max_saved_page"));
            comic.serieId = cursor.getInt(cursor.getColumnIndex("serie"));
            comic.readingDirection = cursor.getInt(cursor.getColumnIndex("readingDirection"));
            comic.type = cursor.getString(cursor.getColumnIndex("type"));
            comic.addDate = cursor.getLong(cursor.getColumnIndex("add_date"));
            comic.fileDate = cursor.getLong(cursor.getColumnIndex("file_date"));
            comic.lastRead = cursor.getLong(cursor.getColumnIndex("last_read"));
            comic.fileSize = cursor.getLong(cursor.getColumnIndex("filesize"));
            comic.year = cursor.getInt(cursor.getColumnIndex("year"));
            comic.CHAPTER = cursor.getString(cursor.getColumnIndex("chapter"));
            comic.VOLUME = cursor.getString(cursor.getColumnIndex("volume"));
            comic.isHD = cursor.getString(cursor.getColumnIndex("is_hd")).equals("1");
            comic.tags = cursor.getString(cursor.getColumnIndex("tags"));
            comic.xml = cursor.getString(cursor.getColumnIndex("cf_xml"));
            if ((comic.xml != null) && !comic.xml.isEmpty()) {
                comic.metadata.series = cursor.getString(cursor.getColumnIndex("cf_serie"));
                comic.metadata.volume = cursor.getInt(cursor.getColumnIndex("cf_volume"));
                comic.metadata.number = cursor.getString(cursor.getColumnIndex("cf_volumeNumber"));
                comic.metadata.count = cursor.getInt(cursor.getColumnIndex("cf_volumeCount"));
                comic.metadata.title = cursor.getString(cursor.getColumnIndex("cf_title"));
                comic.metadata.day = cursor.getInt(cursor.getColumnIndex("cf_releaseDay"));
                comic.metadata.month = cursor.getInt(cursor.getColumnIndex("cf_releaseMonth"));
                comic.metadata.year = cursor.getInt(cursor.getColumnIndex("cf_releaseYear"));
                comic.metadata.alternateSeries = cursor.getString(cursor.getColumnIndex("cf_storyline"));
                comic.metadata.alternateNumber = cursor.getString(cursor.getColumnIndex("cf_alternateNumber"));
                comic.metadata.alternateCount = cursor.getInt(cursor.getColumnIndex("cf_maxNumber"));
                comic.metadata.storyArc = cursor.getString(cursor.getColumnIndex("cf_storyArc"));
                comic.metadata.seriesGroup = cursor.getString(cursor.getColumnIndex("cf_serieGroup"));
                comic.metadata.writer = cursor.getString(cursor.getColumnIndex("cf_author"));
                comic.metadata.penciller = cursor.getString(cursor.getColumnIndex("cf_penciller"));
                comic.metadata.inker = cursor.getString(cursor.getColumnIndex("cf_inker"));
                comic.metadata.colorist = cursor.getString(cursor.getColumnIndex("cf_colorist"));
                comic.metadata.letterer = cursor.getString(cursor.getColumnIndex("cf_letterer"));
                comic.metadata.coverArtist = cursor.getString(cursor.getColumnIndex("cf_coverArtist"));
                comic.metadata.editor = cursor.getString(cursor.getColumnIndex("cf_editor"));
                comic.metadata.format = cursor.getString(cursor.getColumnIndex("cf_format"));
                comic.metadata.publisher = cursor.getString(cursor.getColumnIndex("cf_publisher"));
                comic.metadata.imprint = cursor.getString(cursor.getColumnIndex("cf_imprint"));
                comic.metadata.ageRating = PathUtils.parseAgeRating(cursor.getString(cursor.getColumnIndex("cf_rating")));
                comic.metadata.manga = PathUtils.parseManga(cursor.getString(cursor.getColumnIndex("cf_manga")));
                comic.metadata.languageIso = cursor.getString(cursor.getColumnIndex("cf_lang"));
                comic.metadata.blackAndWhite = PathUtils.parseBlackAndWhite(cursor.getString(cursor.getColumnIndex("cf_blackAndWhite")));
                comic.metadata.genre = cursor.getString(cursor.getColumnIndex("cf_genre"));
                comic.metadata.summary = cursor.getString(cursor.getColumnIndex("cf_summary"));
                comic.metadata.notes = cursor.getString(cursor.getColumnIndex("cf_notes"));
                comic.metadata.characters = cursor.getString(cursor.getColumnIndex("cf_characters"));
                comic.metadata.mainCharacterOrTeam = cursor.getString(cursor.getColumnIndex("cf_mc_or_team"));
                comic.metadata.teams = cursor.getString(cursor.getColumnIndex("cf_teams"));
                comic.metadata.locations = cursor.getString(cursor.getColumnIndex("cf_locales"));
                comic.metadata.communityRating = cursor.getInt(cursor.getColumnIndex("cf_communityRating"));
                comic.metadata.review = cursor.getString(cursor.getColumnIndex("cf_review"));
                comic.metadata.scanInformation = cursor.getString(cursor.getColumnIndex("cf_scanInfo"));
                comic.metadata.web = cursor.getString(cursor.getColumnIndex("cf_web"));
            }
            return comic;
        }
    }

    /**
     * Lists all collections by name, each built by Collection2.fromRow from id, name, description
     * and tag filter.
     */
    public ArrayList getCollections() {
        ArrayList collections = new ArrayList();
        Cursor cursor = ((SQLiteDatabase) mainReadDb).query("collection",ComicColumns.COLLECTION_COLUMNS,null,null,null,null,"name ASC");
        if(cursor.moveToFirst()) {
            final int id = cursor.getColumnIndex("_id");
            final int name = cursor.getColumnIndex("name");
            final int description = cursor.getColumnIndex("description");
            final int tag_filter = cursor.getColumnIndex("tag_filter");


            do {
                Collection2 collection = Collection2.fromRow(cursor.getInt(id), cursor.getString(name), cursor.getString(description), cursor.getString(tag_filter));
                collections.add(collection);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return collections;
    }

    /**
     * Returns the stored names of excluded comics, in table order.
     */
    public ArrayList getExcludedComics() {
        Cursor cursor = ((SQLiteDatabase) mainReadDb).query("excluded_comics", ComicColumns.EXCLUDED_COLUMNS, null, null, null, null, null);
        ArrayList excluded = new ArrayList();

        if(cursor.moveToFirst()) {
            final int name = cursor.getColumnIndex("name");
            do {
                excluded.add(cursor.getString(name));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return excluded;
    }

    /**
     * Lists saved fast-access entries by name; provider 0 returns them all, and any other value
     * keeps only rows with that provider's type code.
     */
    public ArrayList getFastAccess(int provider) {

        ArrayList serverList = new ArrayList();
        String select = null;
        if(provider!=0) {
            // The provider is converted with ConnectionType.toCode, the same encoding used for
            // stored connection types.
            select = "type= "+ConnectionType.toCode(provider);
        }
        Cursor cursor = ((SQLiteDatabase) connectionsDb).query("fast_access",ComicColumns.FAST_ACCESS_COLUMNS,select,null,null,null,"name ASC");

        if(cursor.moveToFirst()) {
             final int id = cursor.getColumnIndex("_id");
             final int type = cursor.getColumnIndex("type");
             final int name = cursor.getColumnIndex("name");
             final int path = cursor.getColumnIndex("path");
             final int uri = cursor.getColumnIndex("uri");
             final int connection = cursor.getColumnIndex("connection");
             final int extra = cursor.getColumnIndex("extra");

             do {
                StorageRecord serverSource = new StorageRecord();
                serverSource.count = 0;
                // count holds the row id, and the 0 written just before it is overwritten at once.
                serverSource.count = cursor.getInt(id);
                // StorageRecord fields hold the row: index the connection kind, title the name,
                // subtitle the path, url the uri, flags the connection, label the extra text.
                serverSource.index = ConnectionFactory.connectionTypeFromCode(cursor.getInt(type));
                serverSource.title = cursor.getString(name);
                serverSource.subtitle = cursor.getString(path);
                serverSource.url = cursor.getString(uri);
                serverSource.flags = cursor.getInt(connection);
                serverSource.label = cursor.getString(extra);

                 serverList.add(serverSource);
             } while (cursor.moveToNext());
        }

        cursor.close();
        return serverList;
    }

    /**
     * Loads every comic row with the same mapping as getComics, but with no folder, type or order
     * filter.
     */
    public ArrayList getAllComics() {
        Cursor cursor = ((SQLiteDatabase) mainReadDb).query("comic", ComicColumns.COMIC_COLUMNS, null, null, null, null, null);
        ArrayList comics = new ArrayList();

        if (cursor.moveToFirst()) {
            final int type = cursor.getColumnIndex("type");
            final int path = cursor.getColumnIndex("path");
            final int filename = cursor.getColumnIndex("filename");
            final int id = cursor.getColumnIndex("_id");
            final int name = cursor.getColumnIndex("name");
            final int author = cursor.getColumnIndex("author");
            final int author_id = cursor.getColumnIndex("author_id");
            final int cover = cursor.getColumnIndex("cover");
            final int cover_page = cursor.getColumnIndex("cover_page");
            final int favorite = cursor.getColumnIndex("favorite");
            final int uri = cursor.getColumnIndex("uri");
            final int source = cursor.getColumnIndex("source");
            final int num_pages = cursor.getColumnIndex("num_pages");
            final int saved_page = cursor.getColumnIndex("saved_page");
            final int max_saved_page = cursor.getColumnIndex("max_saved_page");
            final int serie = cursor.getColumnIndex("serie");
            final int readingDirection = cursor.getColumnIndex("readingDirection");
            final int add_date = cursor.getColumnIndex("add_date");
            final int file_date = cursor.getColumnIndex("file_date");
            final int last_read = cursor.getColumnIndex("last_read");
            final int filesize = cursor.getColumnIndex("filesize");
            final int year = cursor.getColumnIndex("year");
            final int chapter = cursor.getColumnIndex("chapter");
            final int volume = cursor.getColumnIndex("volume");
            final int is_hd = cursor.getColumnIndex("is_hd");
            final int tags = cursor.getColumnIndex("tags");
            final int cf_xml = cursor.getColumnIndex("cf_xml");
            final int cf_serie = cursor.getColumnIndex("cf_serie");
            final int cf_volume = cursor.getColumnIndex("cf_volume");
            final int cf_volumeNumber = cursor.getColumnIndex("cf_volumeNumber");
            final int cf_volumeCount = cursor.getColumnIndex("cf_volumeCount");
            final int cf_title = cursor.getColumnIndex("cf_title");
            final int cf_releaseDay = cursor.getColumnIndex("cf_releaseDay");
            final int cf_releaseMonth = cursor.getColumnIndex("cf_releaseMonth");
            final int cf_releaseYear = cursor.getColumnIndex("cf_releaseYear");
            final int cf_storyline = cursor.getColumnIndex("cf_storyline");
            final int cf_alternateNumber = cursor.getColumnIndex("cf_alternateNumber");
            final int cf_maxNumber = cursor.getColumnIndex("cf_maxNumber");
            final int cf_storyArc = cursor.getColumnIndex("cf_storyArc");
            final int cf_serieGroup = cursor.getColumnIndex("cf_serieGroup");
            final int cf_author = cursor.getColumnIndex("cf_author");
            final int cf_penciller = cursor.getColumnIndex("cf_penciller");
            final int cf_inker = cursor.getColumnIndex("cf_inker");
            final int cf_colorist = cursor.getColumnIndex("cf_colorist");
            final int cf_letterer = cursor.getColumnIndex("cf_letterer");
            final int cf_coverArtist = cursor.getColumnIndex("cf_coverArtist");
            final int cf_editor = cursor.getColumnIndex("cf_editor");
            final int cf_format = cursor.getColumnIndex("cf_format");
            final int cf_publisher = cursor.getColumnIndex("cf_publisher");
            final int cf_imprint = cursor.getColumnIndex("cf_imprint");
            final int cf_rating = cursor.getColumnIndex("cf_rating");
            final int cf_manga = cursor.getColumnIndex("cf_manga");
            final int cf_lang = cursor.getColumnIndex("cf_lang");
            final int cf_blackAndWhite = cursor.getColumnIndex("cf_blackAndWhite");
            final int cf_genre = cursor.getColumnIndex("cf_genre");
            final int cf_summary = cursor.getColumnIndex("cf_summary");
            final int cf_notes = cursor.getColumnIndex("cf_notes");
            final int cf_characters = cursor.getColumnIndex("cf_characters");
            final int cf_mc_or_team = cursor.getColumnIndex("cf_mc_or_team");
            final int cf_teams = cursor.getColumnIndex("cf_teams");
            final int cf_locales = cursor.getColumnIndex("cf_locales");
            final int cf_communityRating = cursor.getColumnIndex("cf_communityRating");
            final int cf_review = cursor.getColumnIndex("cf_review");
            final int cf_scanInfo = cursor.getColumnIndex("cf_scanInfo");
            final int cf_web = cursor.getColumnIndex("cf_web");

            do {

                ComicBookData comic = new ComicBookData();
                comic.id = cursor.getInt(id);
                comic.COMPILED_NAME = cursor.getString(name);
                comic.author = cursor.getString(author);
                comic.authorId = cursor.getInt(author_id);
                comic.cover = cursor.getString(cover);
                comic.coverPage = cursor.getInt(cover_page);
                String fav = cursor.getString(favorite);
                // Same favorite text rule as the other comic readers.
                comic.favorite = fav != null && !fav.isEmpty() && fav.charAt(0) == 't';
                comic.filepath = cursor.getString(path);
                comic.uri = cursor.getString(uri);
                comic.fileSource = cursor.getInt(source);
                comic.FILENAME = cursor.getString(filename);
                comic.numPages = cursor.getInt(num_pages);
                comic.savedPage = cursor.getInt(saved_page);
                comic.maxPage = cursor.getInt(max_saved_page);
                comic.serieId = cursor.getInt(serie);
                comic.readingDirection = cursor.getInt(readingDirection);
                comic.type = cursor.getString(type);
                comic.addDate = cursor.getLong(add_date);
                comic.fileDate = cursor.getLong(file_date);
                comic.lastRead = cursor.getLong(last_read);
                comic.fileSize = cursor.getLong(filesize);
                comic.year = cursor.getInt(year);
                comic.CHAPTER = cursor.getString(chapter);
                comic.VOLUME = cursor.getString(volume);
                // is_hd must be present in every row, because equals is called on the text read
                // back.
                comic.isHD = cursor.getString(is_hd).equals("1");
                comic.tags = cursor.getString(tags);

                comic.xml = cursor.getString(cf_xml);

                // Metadata is filled from columns only when XML was stored, as in getComic.
                if ((comic.xml != null) && !comic.xml.isEmpty()) {
                    comic.metadata.series = cursor.getString(cf_serie);
                    comic.metadata.volume = cursor.getInt(cf_volume );
                    comic.metadata.number = cursor.getString(cf_volumeNumber);
                    comic.metadata.count = cursor.getInt(cf_volumeCount);
                    comic.metadata.title = cursor.getString(cf_title );
                    comic.metadata.day = cursor.getInt(cf_releaseDay);
                    comic.metadata.month = cursor.getInt(cf_releaseMonth);
                    comic.metadata.year = cursor.getInt(cf_releaseYear);
                    comic.metadata.alternateSeries = cursor.getString(cf_storyline);
                    comic.metadata.alternateNumber = cursor.getString(cf_alternateNumber);
                    comic.metadata.alternateCount = cursor.getInt(cf_maxNumber);
                    comic.metadata.storyArc = cursor.getString(cf_storyArc);
                    comic.metadata.seriesGroup = cursor.getString(cf_serieGroup);
                    comic.metadata.writer = cursor.getString(cf_author);
                    comic.metadata.penciller = cursor.getString(cf_penciller);
                    comic.metadata.inker = cursor.getString(cf_inker);
                    comic.metadata.colorist = cursor.getString(cf_colorist );
                    comic.metadata.letterer = cursor.getString(cf_letterer );
                    comic.metadata.coverArtist = cursor.getString(cf_coverArtist);
                    comic.metadata.editor = cursor.getString(cf_editor);
                    comic.metadata.format = cursor.getString(cf_format);
                    comic.metadata.publisher = cursor.getString(cf_publisher);
                    comic.metadata.imprint = cursor.getString(cf_imprint);
                    comic.metadata.ageRating = PathUtils.parseAgeRating(cursor.getString(cf_rating));
                    comic.metadata.manga = PathUtils.parseManga(cursor.getString(cf_manga));
                    comic.metadata.languageIso = cursor.getString(cf_lang);
                    comic.metadata.blackAndWhite = PathUtils.parseBlackAndWhite(cursor.getString(cf_blackAndWhite));
                    comic.metadata.genre = cursor.getString(cf_genre);
                    comic.metadata.summary = cursor.getString(cf_summary);
                    comic.metadata.notes = cursor.getString(cf_notes );
                    comic.metadata.characters = cursor.getString(cf_characters);
                    comic.metadata.mainCharacterOrTeam = cursor.getString(cf_mc_or_team);
                    comic.metadata.teams = cursor.getString(cf_teams);
                    comic.metadata.locations = cursor.getString(cf_locales);
                    comic.metadata.communityRating = cursor.getInt(cf_communityRating);
                    comic.metadata.review = cursor.getString(cf_review);
                    comic.metadata.scanInformation = cursor.getString(cf_scanInfo);
                    comic.metadata.web = cursor.getString(cf_web);
                }

                comics.add(comic);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return comics;
    }

    /**
     * Loads one recents entry by its row id. A standalone entry (lib_id 0) is rebuilt from the
     * row; a library entry is replaced by getComic of its lib_id, which is null when that comic no
     * longer exists.
     */
    public ComicBookData getRecent(int recentId) {
        try (Cursor cursor = ((SQLiteDatabase) recentsReadDb).query("recents", ComicColumns.RECENT_COLUMNS, ConnectionFactory.buildIntWhere(recentId, "_id="), null, null, null, "last_read DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ComicBookData comic = new ComicBookData();
            // Standalone rows fill the same fields as in getRecents, with serie 0, not HD and
            // metadata parsed from the stored XML.
            if (cursor.getInt(cursor.getColumnIndex("lib_id")) == 0) {
                comic.id = cursor.getInt(cursor.getColumnIndex("_id"));
                comic.COMPILED_NAME = cursor.getString(cursor.getColumnIndex("name"));
                comic.cover = cursor.getString(cursor.getColumnIndex("cover"));
                comic.filepath = cursor.getString(cursor.getColumnIndex("path"));
                comic.FILENAME = cursor.getString(cursor.getColumnIndex("filename"));
                comic.numPages = cursor.getInt(cursor.getColumnIndex("num_pages"));
                comic.savedPage = cursor.getInt(cursor.getColumnIndex("saved_page"));
                comic.serieId = 0;
                comic.type = cursor.getString(cursor.getColumnIndex("type"));
                comic.lastRead = cursor.getLong(cursor.getColumnIndex("last_read"));
                comic.fileSize = cursor.getLong(cursor.getColumnIndex("filesize"));
                comic.year = cursor.getInt(cursor.getColumnIndex("year"));
                comic.CHAPTER = cursor.getString(cursor.getColumnIndex("chapter"));
                comic.VOLUME = cursor.getString(cursor.getColumnIndex("volume"));
                comic.isHD = false;
                comic.xml = cursor.getString(cursor.getColumnIndex("comic_info"));
                comic.metadata = ComicInfo.parse(comic.xml);
            } else {
                // The ComicBookData created above is discarded here in favour of the library copy.
                comic = getComic(cursor.getInt(cursor.getColumnIndex("lib_id")));
            }
            return comic;
        }
    }

    /**
     * Like getRecent, but picks the most recently read entry whose path equals the given path
     * exactly.
     */
    public ComicBookData getRecentByPath(String path) {
        try (Cursor cursor = ((SQLiteDatabase) recentsReadDb).query("recents", ComicColumns.RECENT_COLUMNS, "path = " + DatabaseUtils.sqlEscapeString(path), null, null, null, "last_read DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ComicBookData comic = new ComicBookData();
            if (cursor.getInt(cursor.getColumnIndex("lib_id")) == 0) {
                comic.id = cursor.getInt(cursor.getColumnIndex("_id"));
                comic.COMPILED_NAME = cursor.getString(cursor.getColumnIndex("name"));
                comic.cover = cursor.getString(cursor.getColumnIndex("cover"));
                comic.filepath = cursor.getString(cursor.getColumnIndex("path"));
                comic.FILENAME = cursor.getString(cursor.getColumnIndex("filename"));
                comic.numPages = cursor.getInt(cursor.getColumnIndex("num_pages"));
                comic.savedPage = cursor.getInt(cursor.getColumnIndex("saved_page"));
                comic.serieId = 0;
                comic.type = cursor.getString(cursor.getColumnIndex("type"));
                comic.lastRead = cursor.getLong(cursor.getColumnIndex("last_read"));
                comic.fileSize = cursor.getLong(cursor.getColumnIndex("filesize"));
                comic.year = cursor.getInt(cursor.getColumnIndex("year"));
                comic.CHAPTER = cursor.getString(cursor.getColumnIndex("chapter"));
                comic.VOLUME = cursor.getString(cursor.getColumnIndex("volume"));
                comic.isHD = false;
                comic.xml = cursor.getString(cursor.getColumnIndex("comic_info"));
                comic.metadata = ComicInfo.parse(comic.xml);
            } else {
                comic = getComic(cursor.getInt(cursor.getColumnIndex("lib_id")));
            }
            return comic;
        }
    }

    /**
     * Finds the recents row to reuse for a file, or -1 when saveRecent should insert a new one. A
     * library-backed entry counts only while its comic still exists and its file is at this path;
     * a standalone entry counts only when the caller is also standalone (libId 0).
     */
    public int getRecentId(int libId, String path) {
        String select = "path = " + DatabaseUtils.sqlEscapeString(path);
        try (Cursor cursor = ((SQLiteDatabase) recentsReadDb).query("recents", new String[]{"_id", "lib_id"}, select, null, null, null, "_id DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return -1;
            }

            final int recentId = cursor.getInt(cursor.getColumnIndex("_id"));
            final int recentLibId = cursor.getInt(cursor.getColumnIndex("lib_id"));

            // The newest row for the path is library-backed, so the library comic is checked.
            if(recentLibId!=0) {
                ComicBookData recent = this.getComic(recentLibId);
                // The comic row is gone; -1 is returned and the recents row is left in place.
                if (recent == null) {
                    return -1;
                }

                // A library entry whose file moved is stale: drop it
                if(!recent.getFile().getAbsolutePath().equals(path)) {
                    // Deletes every recents row for this path, so the insert in saveRecent starts
                    // from a clean slate.
                    String select2 = "path= "+DatabaseUtils.sqlEscapeString(path);
                    ((SQLiteDatabase) recentsWriteDb).delete("recents",select2,null);

                    return -1;
                } else {
                    return recentId;
                }
            }else if(libId!=0){
                // A standalone entry exists but the caller now has a library comic; -1 makes
                // saveRecent add a library-linked row beside the old one.
                return -1;
            }

            // Reached when both the stored entry and the caller are standalone.
            return recentId;
        }
    }

    /**
     * Builds an instance with every field left null and no database opened.
     */
    public LibraryDatabase(int i) {}
}
