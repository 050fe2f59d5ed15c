package app.database;

/**
 * Column lists (projections) for the tables that DatabaseHelper creates, one per table, in the
 * order of its CREATE TABLE statement. Callers read columns by name, so order does not matter.
 * Some callers name a list differently; those names point at the same arrays.
 */
public final class ComicColumns {

    /** comic (comics.db) */
    public static final String[] COMIC_COLUMNS = {"_id", "name", "cover", "cover_page", "favorite", "path",
            "filename", "uri", "source", "filesize", "num_pages", "saved_page", "max_saved_page", "serie",
            "author", "author_id", "type", "add_date", "file_date", "last_read", "year", "chapter", "volume", "is_hd", "readingDirection",
            "tags", "tags_id", "cf_serie", "cf_volume", "cf_volumeNumber", "cf_volumeCount", "cf_title",
            "cf_releaseDay", "cf_releaseMonth", "cf_releaseYear", "cf_storyline",
            "cf_alternateNumber", "cf_maxNumber", "cf_storyArc", "cf_serieGroup", "cf_author", "cf_artist",
            "cf_penciller", "cf_inker", "cf_colorist", "cf_letterer", "cf_coverArtist", "cf_editor", "cf_format", "cf_publisher",
            "cf_imprint", "cf_rating", "cf_manga", "cf_lang",
            "cf_blackAndWhite", "cf_genre", "cf_summary", "cf_notes", "cf_characters", "cf_mc_or_team", "cf_teams", "cf_locales",
            "cf_communityRating", "cf_review", "cf_scanInfo", "cf_web", "cf_pages", "cf_xml"};
    public static final String[] ALL = COMIC_COLUMNS;
    public static final String[] PROJECTION = COMIC_COLUMNS;

    /** author (comics.db) */
    public static final String[] AUTHOR_COLUMNS = {"_id", "name", "name_fixed", "type", "favorite"};
    public static final String[] categoryProjection = AUTHOR_COLUMNS;

    /** excluded_comics (comics.db) */
    public static final String[] EXCLUDED_COLUMNS = {"_id", "name"};

    /** serie (comics.db) */
    public static final String[] SERIE_COLUMNS = {"_id", "name", "name_fixed", "cover", "last_read", "readingDirection", "favorite", "origin"};
    public static final String[] columns = SERIE_COLUMNS;

    /** author_link (comics.db) */
    public static final String[] AUTHOR_LINK_COLUMNS = {"id", "comic", "name", "type"};

    /** collection (comics.db) */
    public static final String[] COLLECTION_COLUMNS = {"_id", "name", "description", "tag_filter"};

    /** collection_books (comics.db) */
    public static final String[] COLLECTION_BOOK_COLUMNS = {"collection_id", "comic_id"};
    public static final String[] COLLECTION_BOOKS = COLLECTION_BOOK_COLUMNS;

    /** bookmarks (bookmarks.db) */
    public static final String[] BOOKMARK_COLUMNS = {"_id", "comic_id", "date", "page_number", "page_notes"};
    public static final String[] bookmarkColumns = BOOKMARK_COLUMNS;

    /** connections (file_manager.db) */
    public static final String[] CONNECTION_COLUMNS = {"_id", "type", "name", "host", "host_ip", "port", "start_path",
            "anonymous", "username", "password", "extra"};

    /** fast_access (file_manager.db) */
    public static final String[] FAST_ACCESS_COLUMNS = {"_id", "type", "name", "path", "uri", "connection", "extra"};

    /** recents (recents.db) */
    public static final String[] RECENT_COLUMNS = {"_id", "lib_id", "name", "cover", "path", "filename", "filesize",
            "num_pages", "saved_page", "max_saved_page",
            "type", "last_read", "year", "chapter", "volume", "comic_info"};
    public static final String[] RECENTS_COLUMNS = RECENT_COLUMNS;

    /** offline_files (recents.db) */
    public static final String[] OFFLINE_FILE_COLUMNS = {"_id", "cache_status", "filename", "unique_filename", "size", "server_date",
            "dl_date", "uri", "server_path", "path"};

    private ComicColumns() {
    }
}
