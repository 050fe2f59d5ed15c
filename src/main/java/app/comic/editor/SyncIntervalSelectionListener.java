/*
 * Spinner selection listener whose mode, fixed at construction, decides whether a pick is stored.
 * Modes 0 and 1 ignore it, and every other mode saves the selected position as an int preference
 * under gd_sync_interval_time.
 */
package app.comic.editor;

import android.view.View;
import android.widget.AdapterView;

import br.com.telbetix.leitor_manga.KuroReaderApp;

public final class SyncIntervalSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public SyncIntervalSelectionListener(int i) {
        this.mode = i;
    }

    private void handleItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // intentionally empty implementation
    }

    private void handleItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
        // intentionally empty implementation
    }

    private void handleEmptyClick(AdapterView<?> adapterView) {
        // intentionally empty implementation
    }

    private void handleEmptyLongClick(AdapterView<?> adapterView) {
        // intentionally empty implementation
    }

    private void handleSelectionCleared(AdapterView<?> adapterView) {
        // intentionally empty implementation
    }

    private void handleSelectionReset(AdapterView<?> adapterView) {
        // intentionally empty implementation
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int i = mode;
        switch (i) {
            case 0:
            case 1:
                return;
            case 2:
                // The index is stored, not the label, so reordering the entries changes what a
                // saved value means; picking the third entry saves 2.
                KuroReaderApp.getInstance().prefs.saveInt(position, "gd_sync_interval_time");
                return;

            default:
                KuroReaderApp.getInstance().prefs.saveInt(position, "gd_sync_interval_time");
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
