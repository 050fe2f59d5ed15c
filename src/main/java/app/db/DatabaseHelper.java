/*
 * Creates and migrates four separate SQLite databases for the app, one per helper instance, chosen
 * by the int passed to the constructor. That int fixes the file name and schema version handed to
 * SQLiteOpenHelper, which then calls onCreate when the file is new or onUpgrade when its stored
 * version is older. Both methods switch on the same value. onCreate writes the full current schema
 * in one go, while onUpgrade replays numbered steps upward from the stored version, so a new
 * column belongs in both places and the version in the constructor has to rise.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept so that onCreate and onUpgrade, which the framework calls later, know which schema to
     * build; it is set once in the constructor and never changes.
     */
    public final int type;

    // type 0: bookmarks, 1: comics, 2: file manager, 3: recents
    public DatabaseHelper(Context context, int type) {
        // Each type maps to a file name and schema version: 1 gives comics.db at 11, 2 gives
        // file_manager.db at 2, 3 gives recents.db at 2, and 0 or any other value falls through to
        // bookmarks.db at 1. The null cursor factory makes queries use the default cursor.
        super(context, type == 1 ? "comics.db" : type == 2 ? "file_manager.db" : type == 3 ? "recents.db" : "bookmarks.db", (SQLiteDatabase.CursorFactory) null, type == 1 ? 11 : type == 2 ? 2 : type == 3 ? 2 : 1);
        this.type = type;
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase db) {
        // Runs only for a file that did not exist yet; the stored version is then set to the
        // constructor's value, so none of onUpgrade's steps run on it until that value rises.
        switch (this.type) {
            case 0:
                db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY,comic_id INTEGER,date INTEGER,page_number INTEGER,page_notes TEXT)");
                return;
            case 1:
                db.execSQL("CREATE TABLE comic (_id INTEGER PRIMARY KEY,name TEXT,cover TEXT,cover_page INTEGER DEFAULT 0,favorite TEXT,path TEXT," +
                        "filename TEXT,uri TEXT,source INTEGER DEFAULT 0,filesize INTEGER,num_pages INTEGER,saved_page INTEGER DEFAULT 0,max_saved_page INTEGER DEFAULT 0,serie INTEGER" +
                        "," +
                        "author TEXT,author_id INTEGER,type TEXT,add_date INTEGER,file_date INTEGER,last_read INTEGER,year INTEGER,chapter TEXT,volume TEXT,is_hd TEXT,readingDirection INTEGER DEFAULT 0," +
                        "tags TEXT,tags_id TEXT,cf_serie TEXT,cf_volume  INTEGER DEFAULT 0,cf_volumeNumber  TEXT,cf_volumeCount  INTEGER DEFAULT 0,cf_title TEXT," +
                        "cf_releaseDay  INTEGER DEFAULT 0,cf_releaseMonth  INTEGER DEFAULT 0,cf_releaseYear  INTEGER DEFAULT 0,cf_storyline  TEXT," +
                        "cf_alternateNumber  TEXT,cf_maxNumber  INTEGER DEFAULT 0,cf_storyArc  TEXT,cf_serieGroup  TEXT,cf_author  TEXT,cf_artist  TEXT," +
                        "cf_penciller  TEXT,cf_inker  TEXT,cf_colorist  TEXT,cf_letterer  TEXT,cf_coverArtist  TEXT,cf_editor  TEXT,cf_format  TEXT,cf_publisher TEXT," +
                        "cf_imprint  TEXT,cf_rating  TEXT,cf_manga  TEXT,cf_lang TEXT," +
                        "cf_blackAndWhite  TEXT,cf_genre TEXT,cf_summary TEXT,cf_notes TEXT,cf_characters  TEXT,cf_mc_or_team  TEXT,cf_teams  TEXT,cf_locales  TEXT," +
                        "cf_communityRating INTEGER DEFAULT -1,cf_review  TEXT,cf_scanInfo  TEXT,cf_web TEXT,cf_pages INTEGER,cf_xml TEXT)");
                db.execSQL("CREATE TABLE author (_id INTEGER PRIMARY KEY,name TEXT,name_fixed TEXT,type TEXT,favorite INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE excluded_comics (_id INTEGER PRIMARY KEY,name TEXT)");
                db.execSQL("CREATE TABLE serie (_id INTEGER PRIMARY KEY,name TEXT,name_fixed TEXT,cover TEXT,last_read TEXT,readingDirection INTEGER DEFAULT 0,favorite INTEGER DEFAULT 0,origin INTEGER DEFAULT 0)");
                // author_link, collection_books and tag_link have no primary key, so nothing in
                // the schema stops the same pair from being stored twice.
                db.execSQL("CREATE TABLE author_link (id INTEGER,comic INTEGER,name TEXT,type TEXT)");
                db.execSQL("CREATE TABLE collection (_id INTEGER PRIMARY KEY,name TEXT,description TEXT,tag_filter TEXT)");
                db.execSQL("CREATE TABLE collection_books (collection_id INTEGER,comic_id INTEGER)");
                db.execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY,name TEXT,description TEXT)");
                db.execSQL("CREATE TABLE tag_link (tag_id INTEGER,comic_id INTEGER)");
                return;
            case 2:
                db.execSQL("CREATE TABLE connections (_id INTEGER PRIMARY KEY,type INTEGER,name TEXT,host TEXT,host_ip TEXT,port INTEGER,start_path TEXT," +
                        "anonymous INTEGER,username TEXT,password TEXT,extra TEXT)");
                db.execSQL("CREATE TABLE fast_access (_id INTEGER PRIMARY KEY,type INTEGER,name TEXT,path TEXT,uri TEXT,connection INTEGER,extra TEXT)");
                return;
            // Type 3 lands here, as does any value other than 0, 1 or 2, creating the recents and
            // offline file tables.
            default:
                db.execSQL("CREATE TABLE recents (_id INTEGER PRIMARY KEY,lib_id INTEGER,name TEXT,cover TEXT,path TEXT,filename TEXT,filesize INTEGER," +
                        "num_pages INTEGER,saved_page INTEGER DEFAULT 0,max_saved_page INTEGER DEFAULT 0," +
                        "type TEXT,last_read INTEGER,year INTEGER,chapter TEXT,volume TEXT,comic_info TEXT)");
                db.execSQL("CREATE TABLE offline_files (_id INTEGER PRIMARY KEY,cache_status INTEGER,filename TEXT,unique_filename TEXT,size INTEGER,server_date INTEGER," +
                        "dl_date INTEGER,uri TEXT,server_path TEXT,path TEXT)");
                return;
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper runs this inside a transaction when the stored version is below the
        // constructor's; if a statement throws, the transaction is not committed and the stored
        // version stays as it was.
        switch (this.type) {
            case 0:
                // bookmarks.db has only ever had version 1, so there is nothing to migrate.
                return;
            case 1:
                // The steps are independent ifs, not else-ifs, so a database at version 8 opened
                // at version 11 runs the <9, <10 and <11 steps in that order. They must stay
                // ascending because later steps alter tables that earlier ones create.
                if (oldVersion < 2) {
                    db.execSQL("CREATE TABLE excluded_comics (_id INTEGER PRIMARY KEY,name TEXT)");
                }
                if (oldVersion < 3) {
                    db.execSQL("ALTER TABLE comic ADD cover_page  INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE comic ADD favorite TEXT");
                }
                if (oldVersion < 4) {
                    String[] statements = {"ALTER TABLE comic ADD cf_volume  INTEGER DEFAULT 0", "ALTER TABLE comic ADD cf_volumeNumber  TEXT", "ALTER TABLE comic ADD cf_volumeCount  INTEGER DEFAULT 0", "ALTER TABLE comic ADD cf_releaseDay  INTEGER DEFAULT 0", "ALTER TABLE comic ADD cf_releaseMonth  INTEGER DEFAULT 0", "ALTER TABLE comic ADD cf_releaseYear  INTEGER DEFAULT 0", "ALTER TABLE comic ADD cf_storyline  TEXT", "ALTER TABLE comic ADD cf_number  INTEGER DEFAULT 0", "ALTER TABLE comic ADD cf_maxNumber  INTEGER DEFAULT 0", "ALTER TABLE comic ADD cf_storyArc  TEXT", "ALTER TABLE comic ADD cf_serieGroup  TEXT", "ALTER TABLE comic ADD cf_author  TEXT", "ALTER TABLE comic ADD cf_artist  TEXT", "ALTER TABLE comic ADD cf_penciller  TEXT", "ALTER TABLE comic ADD cf_inker  TEXT", "ALTER TABLE comic ADD cf_colorist  TEXT", "ALTER TABLE comic ADD cf_letterer  TEXT", "ALTER TABLE comic ADD cf_coverArtist  TEXT", "ALTER TABLE comic ADD cf_editor  TEXT", "ALTER TABLE comic ADD cf_format  TEXT", "ALTER TABLE comic ADD cf_imprint  TEXT", "ALTER TABLE comic ADD cf_rating  TEXT", "ALTER TABLE comic ADD cf_manga  TEXT", "ALTER TABLE comic ADD cf_blackAndWhite  TEXT", "ALTER TABLE comic ADD cf_characters  TEXT", "ALTER TABLE comic ADD cf_teams  TEXT", "ALTER TABLE comic ADD cf_locales  TEXT", "ALTER TABLE comic ADD cf_scanInfo  TEXT", "ALTER TABLE author ADD type  TEXT"};
                    // The bound is fixed at 29, the current length of the array, so adding a
                    // statement means raising it too; the same holds for the later loops bounded
                    // by 4, 2, 3, 2 and 4.
                    for (int i = 0; i < 29; i++) {
                        db.execSQL(statements[i]);
                    }
                    db.execSQL("CREATE TABLE author_link (id INTEGER,comic INTEGER,name TEXT,type TEXT)");
                }
                if (oldVersion < 5) {
                    db.execSQL("ALTER TABLE comic ADD add_date  INTEGER");
                }
                if (oldVersion < 6) {
                    db.execSQL("CREATE TABLE collection (_id INTEGER PRIMARY KEY,name TEXT,description TEXT,tag_filter TEXT)");
                    db.execSQL("CREATE TABLE tags (_id INTEGER PRIMARY KEY,name TEXT,description TEXT)");
                    db.execSQL("CREATE TABLE collection_books (collection_id INTEGER,comic_id INTEGER)");
                    String[] statements = {"ALTER TABLE comic ADD tags  TEXT", "ALTER TABLE comic ADD tags_id TEXT", "ALTER TABLE serie ADD name_fixed TEXT", "ALTER TABLE author ADD name_fixed TEXT"};
                    for (int i = 0; i < 4; i++) {
                        db.execSQL(statements[i]);
                    }
                }
                if (oldVersion < 7) {
                    String[] statements = {"ALTER TABLE comic ADD uri  TEXT", "ALTER TABLE comic ADD source INTEGER DEFAULT 0"};
                    for (int i = 0; i < 2; i++) {
                        db.execSQL(statements[i]);
                    }
                }
                if (oldVersion < 8) {
                    String[] statements = {"ALTER TABLE author ADD favorite INTEGER DEFAULT 0", "ALTER TABLE serie ADD favorite INTEGER DEFAULT 0", "ALTER TABLE serie ADD origin INTEGER DEFAULT 0"};
                    for (int i = 0; i < 3; i++) {
                        db.execSQL(statements[i]);
                    }
                }
                if (oldVersion < 9) {
                    String[] statements = {"ALTER TABLE serie ADD readingDirection INTEGER DEFAULT 0", "ALTER TABLE comic ADD readingDirection INTEGER DEFAULT 0"};
                    for (int i = 0; i < 2; i++) {
                        db.execSQL(statements[i]);
                    }
                }
                if (oldVersion < 10) {
                    db.execSQL("CREATE TABLE tag_link (tag_id INTEGER,comic_id INTEGER)");
                    String[] statements = {"ALTER TABLE comic ADD cf_alternateNumber TEXT", "ALTER TABLE comic ADD cf_mc_or_team TEXT", "ALTER TABLE comic ADD cf_review TEXT", "ALTER TABLE comic ADD cf_communityRating INTEGER DEFAULT -1"};
                    for (int i = 0; i < 4; i++) {
                        db.execSQL(statements[i]);
                    }
                }
                // This is the last step; a newer version would need another if below this one,
                // placed before the return.
                if (oldVersion < 11) {
                    db.execSQL("ALTER TABLE comic ADD file_date  INTEGER");
                    return;
                }
                return;
            case 2:
                // Version 1 file manager databases had only the connections table; this step adds
                // fast_access.
                if (oldVersion < 2) {
                    db.execSQL("CREATE TABLE fast_access (_id INTEGER PRIMARY KEY,type INTEGER,name TEXT,path TEXT,uri TEXT,connection INTEGER,extra TEXT)");
                    return;
                }
                return;
            default:
                // Recents databases at version 1 gain the offline_files table here.
                if (oldVersion < 2) {
                    db.execSQL("CREATE TABLE offline_files (_id INTEGER PRIMARY KEY,cache_status INTEGER DEFAULT 0,filename TEXT,unique_filename TEXT,size INTEGER,server_date INTEGER," +
                            "dl_date INTEGER,uri TEXT,server_path TEXT,path TEXT)");
                    return;
                }
                return;
        }
    }
}
