/*
 * Names kinds of library update and sends two of them, item and transition, as local broadcasts on
 * one fixed action. Each sender stores its constant, as a Serializable enum, under the
 * "LibraryManagerService" extra.
 */
package app.library2;

import app.broadcast.LocalBroadcaster;
import app.reader.ActivityResults;

import android.content.Context;
import android.content.Intent;

public enum LibraryUpdate {
    UPDATE_TRANSITION,
    UPDATE_ITEM,
    UPDATE_THUMBS,
    UPDATE_BOOK_LIST,
    UPDATE_RECENT_BOOK,
    START_SYNC_SERVICE,
    EXIT_SYNC_SERVICE;

    public static void sendItemsUpdate(Context context, int... itemIds) {
        Intent intent = new Intent("br.com.example.leitor_manga.ACTION_LIBRARY");
        intent.putExtra("LibraryManagerService", UPDATE_ITEM);
        // With no ids passed, the "item" extra is left out entirely rather than set to an empty
        // array.
        if (itemIds.length != 0) {
            intent.putExtra("item", itemIds);
        }
        // A null context falls back to the one held by ActivityResults.
        if (context == null) {
            context = ActivityResults.getInstance().getContext();
        }
        // If neither the caller nor ActivityResults supplies a context, the broadcast is dropped
        // without error.
        if (context == null) {
            return;
        }
        LocalBroadcaster.getInstance(context)
                .sendBroadcast(intent);
    }

    public static void sendTransitionUpdate(Context context) {
        Intent intent = new Intent("br.com.example.leitor_manga.ACTION_LIBRARY");
        intent.putExtra("LibraryManagerService", UPDATE_TRANSITION);
        if (context == null) {
            context = ActivityResults.getInstance().getContext();
        }
        if (context == null) {
            return;
        }
        LocalBroadcaster.getInstance(context)
                .sendBroadcast(intent);
    }
}
