/*
 * Writes the black-and-white spinner choice into the publishing page's metadata, turning positions
 * 0 to 3 into blackAndWhite values 1 to 4.
 */
package app.comic.editor;

import android.view.View;
import android.widget.AdapterView;

public final class FormatSelectionListener implements AdapterView.OnItemSelectedListener {
    public final EditComicFragment.PublishFragment fragment;

    public FormatSelectionListener(EditComicFragment.PublishFragment owner) {
        fragment = owner;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i stores i + 1, so position 0 stores 1. A position above 3 changes nothing, and
        // the metadata must be non-null when this runs.
        if (i == 0) {
            fragment.metadata.blackAndWhite = 1;
            return;
        }

        if (i == 1) {
            fragment.metadata.blackAndWhite = 2;
            return;
        }

        if (i == 2) {
            fragment.metadata.blackAndWhite = 3;
            return;
        }

        if (i == 3) {
            fragment.metadata.blackAndWhite = 4;
        }
    }
}
