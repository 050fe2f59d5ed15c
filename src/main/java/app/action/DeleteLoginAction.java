package app.action;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.adapter.FileListAdapter;
import app.files.FileManager;
import app.folder.FileHeader;
import app.folder.ServerLogin;
import app.folder.StorageProvider;
import app.reader.TapListener;
import app.reader.ui3.DialogCallback;

import br.com.telbetix.leitor_manga.KuroReaderApp;

/**
 * Kind 5 answers the "delete login" question of the file manager home: on confirm the stored
 * connection is removed and the provider's login list is rebuilt. Kind 9 passes taps on a file row
 * of a FileListAdapter to the adapter's listener.
 */
public final class DeleteLoginAction implements DialogCallback, TapListener {
    public final Object owner;
    public final Object item;
    public final Object target;
    public final int kind;

    public DeleteLoginAction(Object owner, Object item, Object target, int kind) {
        this.owner = owner;
        this.item = item;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onDismiss() {
    }

    @Override
    public final void onCancel2() {
    }

    @Override
    public final void onConfirm() {
        if (kind == 5) {
            ServerLogin login = (ServerLogin) item;
            ((SQLiteDatabase) KuroReaderApp.getInstance().database.connectionsDb)
                    .delete("connections", "_id = ?", new String[]{String.valueOf(login.providerType)});
            ((FileManager) owner).addProviderLogin((StorageProvider) target);
        }
    }

    @Override
    public final void onClick(View view, int x, int y) {
        if (kind == 9) {
            FileListAdapter adapter = (FileListAdapter) owner;
            if (adapter.listener != null) {
                adapter.listener.onFileClick(view, (FileHeader) target);
            }
        }
    }

    @Override
    public final void onLongPress(View view, int x, int y) {
        if (kind == 9) {
            FileListAdapter adapter = (FileListAdapter) owner;
            if (adapter.listener != null) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                adapter.listener.onFileLongPress(view, (FileHeader) target, x - location[0], y - location[1] - view.getHeight());
            }
        }
    }
}
