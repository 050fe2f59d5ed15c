/*
 * Callbacks for sign-out, a new scope set and numeric status changes.
 */
package gdrive.sync;

import java.util.HashSet;

public interface SyncListener {
    void onSignOut();

    void onScopesChanged(HashSet scopes);

    void onStatusChanged(int status);
}
