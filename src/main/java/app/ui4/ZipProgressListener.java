/*
 * Receives a zip task's size, percent progress, completion, cancellation and errors.
 */
package app.ui4;

public interface ZipProgressListener {
    void onProgress(int percent);
    void onBytes(long value);
    void onComplete();
    void onCancel();
    void onError(String msg);
    void onError(int msg);
}
