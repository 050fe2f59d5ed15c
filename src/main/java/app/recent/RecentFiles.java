package app.recent;

import android.content.Context;
import android.content.Intent;

import app.broadcast.LocalBroadcaster;
import app.folder.FileHeader;
import app.reader.ActivityResults;
import app.service.FileListUpdate;
import app.service.FileManagerAction;

/**
 * What the reader tells the file manager about the files of a file list it opens: the file shown
 * (so the list brings it into view for the shared-element return) and the file left when the
 * reader switches to the next or previous one (so its thumbnail and progress are refreshed).
 */
public final class RecentFiles {
    private RecentFiles() {
    }

    /** The file manager scrolls to this file and maps the return transition to its cover. */
    public static void onOpen(Context context, FileHeader file) {
        Intent intent = new Intent("br.com.telbetix.leitor_manga.ACTIONS_FILE_MANAGER");
        intent.putExtra("FileManagerService", FileManagerAction.SHOW_ITEM);
        intent.putExtra("item", file);
        if (context == null) {
            context = ActivityResults.getInstance().getContext();
        }
        if (context == null) {
            return;
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(intent);
    }

    /** The file at this list position was left for another one: refresh its row. */
    public static void onSwitch(Context context, int position) {
        FileListUpdate.sendItemsUpdate(context, position);
    }
}
