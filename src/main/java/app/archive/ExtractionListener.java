/*
 * Callback for finished files, progress counts and overall completion.
 */
package app.archive;

public interface ExtractionListener {
    void onFileDone(String fileName, boolean firstFlag, boolean secondFlag);
    void onProgress(int current, int total);
    void onComplete();
}
