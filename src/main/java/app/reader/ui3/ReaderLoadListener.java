/*
 * Notified with a FileHeader once the reader has loaded.
 */
package app.reader.ui3;

import app.folder.FileHeader;

public interface ReaderLoadListener {
    void onReaderLoaded(FileHeader loader);
}
