package app.selection;

import com.google.android.material.slider.LabelFormatter;

import app.folder.FileHeader;
import app.reader.ResultCallback;
import app.reader.ui3.ReaderLoadListener;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.util.Locale;

/**
 * Small listeners that need no owner, told apart by kind: 1 labels a slider value in pixels (the
 * reader control bar editor), 7 labels it as a percentage (library grid size), 4 stores the folder
 * picked on the map-folder screen as the save-image folder, 5 receives the settings screen result.
 */
public final class SelectionListener implements LabelFormatter, ReaderLoadListener, ResultCallback {
    public final int kind;

    public SelectionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final String getFormattedValue(float value) {
        switch (kind) {
            case 7:
                return String.format(Locale.getDefault(), "%d%%", (int) value);
            default:
                return String.format(Locale.getDefault(), "%dpx", (int) value);
        }
    }

    @Override
    public final void onReaderLoaded(FileHeader folder) {
        // Same preference the save-image dialog reads its default folder from.
        if (folder != null) {
            KuroReaderApp.getInstance().prefs.saveString("save_image_path", folder.toLocator());
        }
    }

    /**
     * Nothing to do on return from settings: the main screen checks theme and language changes
     * itself in onResume.
     */
    @Override
    public final void onResult(Object result) {
    }
}
