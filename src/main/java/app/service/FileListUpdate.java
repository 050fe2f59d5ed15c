package app.service;

import android.content.Context;
import android.content.Intent;

import app.broadcast.LocalBroadcaster;
import app.reader.ActivityResults;

/**
 * Sender side of the file manager broadcast (FileManagerReceiver): the file-list twin of
 * LibraryUpdate.sendItemsUpdate.
 */
public final class FileListUpdate {
    private FileListUpdate() {
    }

    /**
     * Asks the file manager to refresh the thumbnails of the given list positions. With no
     * positions the receiver uses the file the reader had open (bookIndex plus chapterIndex).
     */
    public static void sendItemsUpdate(Context context, int... itemIndexes) {
        Intent intent = new Intent("br.com.telbetix.leitor_manga.ACTIONS_FILE_MANAGER");
        intent.putExtra("FileManagerService", FileManagerAction.UPDATE_THUMBNAIL);
        if (itemIndexes.length != 0) {
            intent.putExtra("item", itemIndexes);
        }
        if (context == null) {
            context = ActivityResults.getInstance().getContext();
        }
        if (context == null) {
            return;
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(intent);
    }
}
