/*
 * Plain list of library and file view modes, with no attached data.
 */
package app.library2;

public enum LibraryMode {
    MODE_LIBRARY,
    MODE_LIBRARY_YEAR,
    MODE_LIBRARY_SERIE,
    MODE_LIBRARY_RECENT,
    MODE_LIBRARY_NOT_READ,
    MODE_FILE,
    MODE_FILE_INTENT,
    MODE_RECENT_LIB,
    MODE_RECENT_FILE,
    MODE_FOLDER;
}
