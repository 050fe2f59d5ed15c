/*
 * Binds a StoryFragment's volume entry and converts edited text back to an int on owner.metadata.
 */
package app.comic.editor;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.util.PrivateKeyInfoUtil;

public final class VolumeField extends PrivateKeyInfoUtil {
    public final EditComicFragment.StoryFragment owner;
    public VolumeField(EditComicFragment.StoryFragment owner, View root, boolean loading, int value) {
        super(root, loading, R.id.edit_comic_volume, value);
        this.owner = owner;
    }

    @Override
    public void setFieldValue(String text) {
        // An empty field means no volume
        owner.metadata.volume = text.isEmpty() ? -1 : Integer.parseInt(text);

    }
}
