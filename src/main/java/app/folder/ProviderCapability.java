/*
 * Capability flags a storage provider can report, grouped as provider state, operations, file
 * descriptor queries, stream access and modes; FileFilter looks for SUPPORT_IMAGE_READ in a
 * provider's listRecent result.
 */
package app.folder;

public enum ProviderCapability {

    // provider state
    MULTI_INSTANCE, DEFAULT_PATHS, FAST_ACCESS, FAST_ACCESS_ADD, FAST_ACCESS_EDIT, REQUIRES_LOGIN,
    REQUIRES_DOWNLOAD, FOLDER_OPTIONS, FILE_OPTIONS, SUPPORT_LIBRARY_FILE, SUPPORT_LIBRARY_FOLDER,
    SUPPORT_IMAGE_READ,

    // methods
    CREATE, DELETE, RENAME, UPLOAD, EDIT_BOOK,

    // file descriptor
    GET_TYPE, GET_LAST_MODIFIED, LIST_CHILDREN,

    // file stream
    READ_CONTENT, URI, WRITE_CONTENT, APPEND_CONTENT, RANDOM_ACCESS_READ, RANDOM_ACCESS_WRITE,

    MINIMAL_MODE, NORMAL_MODE, REQUIRES_PRO
    
}
