/*
 * Callbacks for an offline cache's download lifecycle: start, progress, messages, error codes,
 * readiness and completion.
 */
package app.offline;

public interface CacheListener {
    void onStart();
    void onProgress(int progress);
    void onMessage(String msg);
    void onError(int err);
    void onCacheReady(OfflineCache cache);
    void onDone();
}
