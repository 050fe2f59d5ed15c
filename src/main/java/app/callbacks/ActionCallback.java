package app.callbacks;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import app.files.FileManager;
import app.library3.ChapterListener;
import app.folder.FileHeader;
import app.folder.StorageProvider;
import app.metadata.util.ConnectionType;
import app.reader.ui3.DialogCallback;
import app.tasks.TaskRunnable;

import br.com.telbetix.leitor_manga.EditComicActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;

/**
 * Small callbacks told apart by kind; target holds the object each kind works on:
 * 6 confirms removing a fast-access folder (target the file manager, item the folder, provider
 * its storage provider), 7 closes ModularReaderActivity after its open error, 10 follows the page
 * history of the classic reader, 28 carries SmbLoginFragment for the network scan list, 29
 * confirms replacing the original file in EditComicActivity.
 */
public final class ActionCallback implements DialogCallback, ChapterListener {
    public final int kind;
    public final Object target;
    public Object item;
    public Object provider;

    public ActionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public ActionCallback(FileManager target, FileHeader item, StorageProvider provider, int kind) {
        this.kind = kind;
        this.target = target;
        this.item = item;
        this.provider = provider;
    }

    @Override
    public void onConfirm() {
        switch (kind) {
            case 6: {
                // The folder's fast-access row is deleted (matched by path and provider type) and
                // the shortcuts of the provider are rebuilt.
                FileHeader folder = (FileHeader) item;
                StorageProvider storage = (StorageProvider) provider;
                SQLiteDatabase db = (SQLiteDatabase) KuroReaderApp.getInstance().database.connectionsDb;
                String type = String.valueOf(ConnectionType.toCode(storage.getInfo().type));
                db.delete("fast_access", "path = ? AND type = ?", new String[] {folder.path, type});
                ((FileManager) target).addFastAccess(storage);
                return;
            }
            case 7:
                ((Activity) target).finish();
                return;
            case 29: {
                // The replace save runs on the UI thread (reveal, then the save task).
                EditComicActivity activity = (EditComicActivity) target;
                activity.runOnUiThread(new TaskRunnable(7, this));
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onCancel2() {
    }

    @Override
    public void onDismiss() {
    }

    /*
     * Kind 10: the page history (app.history.DeleteLoginAction) tells its target after a push
     * (refresh), an undo (setSelected) and a redo (setLoading). The classic reader has no undo or
     * redo buttons, so nothing is shown.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void setSelected(boolean canUndo) {
    }

    @Override
    public void setLoading(boolean canRedo) {
    }
}
