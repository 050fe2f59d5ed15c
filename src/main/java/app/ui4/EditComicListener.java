/*
 * Handles two choices on the comic edit screen: a language pick and a save-option pick. A language
 * pick shows the language label, sets its text from the given string resource id and keeps the
 * language code in the view's tag. The save-option position decides which of the new-file label,
 * the override label and the outer options panel are passed to ReaderUtils.expandView or
 * ReaderUtils.expandHeight, and in two of the three cases it first reopens the panel when it is
 * gone.
 */
package app.ui4;

import android.view.View;
import android.widget.TextView;

import app.reader.ReaderUtils;
import app.reader.ui3.ItemSelectListener;
import app.dialogs.LanguageSelectionListener;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;

public final class EditComicListener implements ItemSelectListener, LanguageSelectionListener {
    public final EditComicActivity activity;

    public EditComicListener(EditComicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLanguageSelected(int languageId, String languageCode) {
        TextView languageView = (TextView) activity.findViewById(R.id.edit_comic_language_value);
        languageView.setVisibility(View.VISIBLE);
        // setText(int) treats languageId as a string resource id, not as a number to print.
        languageView.setText(languageId);
        // The code travels in the tag, apart from the displayed label.
        languageView.setTag(languageCode);
    }

    @Override
    public void onItemSelected(int position) {
        EditComicActivity a = activity;
        View newLabel = a.findViewById(R.id.expand_new_file);
        View overrideLabel = a.findViewById(R.id.expand_override);
        View superSaveOpt = a.findViewById(R.id.save_options_display);

        // Positions 0 and any value other than 1 reopen the panel when needed, then handle
        // newLabel and overrideLabel in opposite ways; position 1 only passes the panel itself to
        // expandHeight.
        if (position == 0) {
            if (superSaveOpt.getVisibility() == View.GONE) {
                ReaderUtils.expandView(superSaveOpt);
            }

            ReaderUtils.expandView(newLabel);
            ReaderUtils.expandHeight(overrideLabel);
        } else if (position == 1) {
            ReaderUtils.expandHeight(superSaveOpt);
        } else {
            if (superSaveOpt.getVisibility() == View.GONE) {
                ReaderUtils.expandView(superSaveOpt);
            }

            ReaderUtils.expandHeight(newLabel);
            ReaderUtils.expandView(overrideLabel);
        }
    }
}
