/*
 * Binds a StoryFragment's count entry and converts edited text back to an int on owner.metadata.
 */
package app.comic.editor;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.util.PrivateKeyInfoUtil;

public final class CountField extends PrivateKeyInfoUtil {
    public final EditComicFragment.StoryFragment owner;

    public CountField(EditComicFragment.StoryFragment owner, View root, boolean editable, int value) {
        super(root, editable, R.id.edit_comic_count, value);
        this.owner = owner;
    }


    @Override
    public void setFieldValue(String text) {
        // An empty field means no count
        owner.metadata.count = text.isEmpty() ? -1 : Integer.parseInt(text);

    }

}
