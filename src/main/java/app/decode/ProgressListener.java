package app.decode;

/**
 * Reports when a load starts and each integer progress value.
 */
public interface ProgressListener {
    void onStart();
    void onProgress(int progress);
}
