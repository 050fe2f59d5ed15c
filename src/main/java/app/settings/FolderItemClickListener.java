package app.settings;

import android.view.View;

import app.library.AppStateHolder;
import app.library4.ComicRecord;
import app.ui.PageAdapter;

import br.com.telbetix.leitor_manga.activities.SAFMigrationAndroid11Activity;

import java.util.ArrayList;

/**
 * Taps on a library folder row of the storage-access migration list (PageAdapter type 2). Mode 0
 * (remove button) drops the folder from the list and from the stored folder list; mode 1 (a row
 * whose folder can no longer be read) asks for access to that folder again.
 */
public final class FolderItemClickListener implements View.OnClickListener {
    public final PageAdapter adapter;
    public final ComicRecord record;
    public final int mode;

    public FolderItemClickListener(PageAdapter adapter, ComicRecord record, int mode) {
        this.adapter = adapter;
        this.record = record;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                ((ArrayList) adapter.items).remove(record);
                adapter.notifyDataSetChanged();
                // The stored list is reloaded and saved without the folder, as the library folder
                // manager does.
                AppStateHolder itemsHolder = new AppStateHolder(20);
                ((ArrayList) itemsHolder.data).remove(record);
                itemsHolder.save();
                break;
            }
            default:
                ((SAFMigrationAndroid11Activity) adapter.owner).requestFolderAccess(record.folder, false);
                break;
        }
    }
}
