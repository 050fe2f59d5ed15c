/*
 * Maps a reading-direction spinner position to the manga code on the publish editor's metadata.
 */
package app.comic.editor;

import android.view.View;
import android.widget.AdapterView;

public final class ReadingDirectionListener implements AdapterView.OnItemSelectedListener {
    public final EditComicFragment.PublishFragment editor;

    public ReadingDirectionListener(EditComicFragment.PublishFragment publishFragment) {
        this.editor = publishFragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // Positions map 0→1, 1→2, 2→3, 3→5 and 4→4. Positions 3 and 4 are not in code order, so
        // spinner items and codes must change together. Any other position leaves the value as it
        // was, as does onNothingSelected.
        if (i == 0) {
            this.editor.metadata.manga = 1;
            return;
        }
        if (i == 1) {
            this.editor.metadata.manga = 2;
            return;
        }
        if (i == 2) {
            this.editor.metadata.manga = 3;
        } else if (i == 3) {
            this.editor.metadata.manga = 5;
        } else if (i == 4) {
            this.editor.metadata.manga = 4;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
