/*
 * Click handler for the comic's tag editor, which switches between a read-only tags text and an
 * edit box. Mode 0 handles the edit icon: it opens the editor, or, while the cancel button is
 * visible, checks the entered tags, stores them in tagHolder.data, the comic record and the comic
 * table, and closes the editor. Mode 1 handles the cancel button and closes the editor back to the
 * last stored text without saving. The two constructors differ only in argument order, and that
 * order picks the mode.
 */
package app.reader.ui2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.database.LibraryDatabase;
import app.reader.ui.ReaderTask;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

public final class TagEditClickListener implements View.OnClickListener {
    public final int mode;
    public final ReaderTask tagHolder;
    public final ImageView cancelButton;
    public final TextView tagsText;
    public final ImageView  editIcon;
    public final AppCompatEditText  tagEditText;

    public TagEditClickListener(ReaderTask tagHolder, ImageView imageView, AppCompatEditText appCompatEditText, TextView textView, ImageView imageView2) {
        this.mode = 0;
        this.tagHolder = tagHolder;
        this.cancelButton = imageView;
        this.tagEditText = appCompatEditText;
        this.tagsText = textView;
        this.editIcon = imageView2;
    }

    public TagEditClickListener(ReaderTask tagHolder, ImageView imageView, TextView textView, ImageView imageView2, AppCompatEditText appCompatEditText) {
        this.mode = 1;
        this.tagHolder = tagHolder;
        this.cancelButton = imageView;
        this.tagsText = textView;
        this.editIcon = imageView2;
        this.tagEditText = appCompatEditText;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        ReaderTask tagHolder = this.tagHolder;
        switch (i) {
            case 0:
                ComicInfoFragment fragment = (ComicInfoFragment) tagHolder.target;
                // The cancel button's visibility serves as the editing flag: visible means the
                // editor is open and this click confirms the edit.
                if (this.cancelButton.getVisibility() == View.VISIBLE) {
                    // every space-separated word must be a single "#tag"
                    String tags = tagEditText.getText().toString().trim();
                    // An empty entry skips the check, so clearing all tags is allowed.
                    if(tags != null && !tags.isEmpty()) {
                        // Splitting on a single space makes a double space produce an empty word,
                        // which fails the "#" test. For example, "#a #b" passes, while "#a#b", "a"
                        // and "#a  #b" fail; a lone "#" passes.
                        String[] lines = tags.split(" ");
                        boolean isValid = true;
                        for (String line : lines) {

                            if (!line.startsWith("#") ||
                                    line.substring(1).contains("#")) {
                                isValid = false;
                                break;
                            }
                        }
                        if(!isValid) {
                            this.tagEditText.setError(fragment.getString(R.string.library_collection_tags_invalid));
                            // On failure the editor stays open with the error shown, and nothing
                            // is stored.
                            return;
                        }
                    }
                    
                    // This copy is stored untrimmed while the comic record below gets the trimmed
                    // text, so an entry of " #a " leaves " #a " here and "#a" in the database.
                    tagHolder.data = this.tagEditText.getEditableText().toString();
                    this.cancelButton.setVisibility(View.GONE);
                    if (((String) tagHolder.data).isEmpty()) {
                        this.tagsText.setText(R.string.library_collection_empty_tags);
                    } else {
                        this.tagsText.setText((String) tagHolder.data);
                    }
                    this.tagEditText.setVisibility(View.GONE);
                    this.editIcon.setImageResource(R.drawable.ic_pencil_outline);
                    fragment.comic.tags = this.tagEditText.getText().toString().trim();
                    // lastRead is kept in whole seconds, the same unit the reading-progress code
                    // uses.
                    fragment.comic.lastRead = System.currentTimeMillis() / 1000;
                    LibraryDatabase database = KuroReaderApp.getInstance().database;
                    ComicBookData data = fragment.comic;
                    ContentValues cv = new ContentValues();
                    cv.put("tags", data.tags);
                    cv.put("last_read", Long.valueOf(data.lastRead));
                    ((SQLiteDatabase) database.mainWriteDb).update("comic", cv, "_id=" + data.id, (String[]) null);
                    KuroReaderApp.getInstance().updateComicBook(fragment.comic);
                    return;
                }
                AppCompatEditText editText2 = this.tagEditText;
                // Opening the editor clears any earlier validation error and loads the last stored
                // tags into the box.
                editText2.setError(null);
                this.cancelButton.setVisibility(View.VISIBLE);
                this.tagsText.setText("");
                EditText editText = this.tagEditText;
                editText.setText((String) tagHolder.data);
                this.tagEditText.setVisibility(View.VISIBLE);
                this.editIcon.setImageResource(R.drawable.ic_done);
                return;
            default:
                // Cancel discards what was typed: it is never copied to tagHolder.data, so the
                // next time the editor opens it shows the stored value again.
                this.cancelButton.setVisibility(View.GONE);
                if (((String) tagHolder.data).isEmpty()) {
                    this.tagsText.setText(R.string.library_collection_empty_tags);
                } else {
                    this.tagsText.setText((String) tagHolder.data);
                }
                this.editIcon.setImageResource(R.drawable.ic_pencil_outline);
                this.tagEditText.setVisibility(View.GONE);
                return;
        }
    }
}
