/*
 * Click handler that fills the editor's file name field. Mode 0 inserts the name built by the
 * editor activity. Any other mode restores the original file's name from the activity's file
 * header.
 */
package app.ui4;

import android.view.View;

import br.com.telbetix.leitor_manga.ComicEditorNewActivity;

public final class TitleTextClickListener implements View.OnClickListener {
    public final int mode;
    public final ComicEditorNewActivity activity;

    public final com.google.android.material.textfield.TextInputEditText textView;

    public TitleTextClickListener(ComicEditorNewActivity activity, com.google.android.material.textfield.TextInputEditText textView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                ComicEditorNewActivity activity = this.activity;
                int i = ComicEditorNewActivity.DEFAULT_VALUE;
                this.textView.setText(activity.buildDefaultFileName());
                break;
            default:
                ComicEditorNewActivity activityCurrent = this.activity;
                // Without a file header, the field keeps its current text.
                if(activityCurrent.fileHeader != null) {
                    this.textView.setText(activityCurrent.fileHeader.filename);
                }
                break;
        }
    }
}
