/*
 * Kinds of sync request sent as the CloudSyncService broadcast extra.
 */
package sync;

public enum SyncRequest {
    REQUEST_FULL_SYNC,
    REQUEST_PAUSE_SYNC,
    REQUEST_LOGOUT,
    REQUEST_FAVORITES_SYNC
}
