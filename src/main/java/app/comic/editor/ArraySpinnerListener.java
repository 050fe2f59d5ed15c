/*
 * Turns an age-rating spinner selection into metadata.ageRating on the publish editor, reading
 * labels from a string array kept parallel to the spinner items.
 */
package app.comic.editor;

import android.view.View;
import android.widget.AdapterView;

import app.util.PathUtils;

public final class ArraySpinnerListener implements AdapterView.OnItemSelectedListener {
    public final EditComicFragment.PublishFragment editor;
    public final String[] names;

    public ArraySpinnerListener(EditComicFragment.PublishFragment publishFragment, String[] strArr) {
        this.editor = publishFragment;
        this.names = strArr;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // Position 0 stores 1 directly. Any other position parses names[i], so names needs an
        // entry at every selectable position. onNothingSelected leaves the rating as it was.
        if (i != 0) {
            this.editor.metadata.ageRating = PathUtils.parseAgeRating(this.names[i]);
        } else {
            this.editor.metadata.ageRating = 1;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
