package app.decode;

/**
 * Reports each integer progress value (percent) of a load, then its completion.
 */
public interface ProgressListener {
    void onComplete();
    void onProgress(int progress);
}
