/*
 * Receives a scrape's outcome: an error message or a filled FileManager.
 */
package app.metadata;

import app.files.FileManager;

public interface MetadataListener {
    void onError(String errorMessage);

    void onSuccess(FileManager fileManager);
}
