/*
 * Callback contract a long-running task uses to report progress, outcome or cancellation.
 */
package app.ui4;

public interface TaskCallback {
    void onBytes(long bytes);
    void onProgress(int percent);
    void onSuccess(String filePath);
    void onError(int stringRes);
    void onError(String errorMessage);
    void onCancel();
}
