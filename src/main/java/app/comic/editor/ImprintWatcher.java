package app.comic.editor;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import app.util.PrivateKeyInfoUtil;

/**
 * Copies the imprint field into the shared metadata on each change.
 */
public final class ImprintWatcher extends PrivateKeyInfoUtil {
    public final EditComicFragment.PublishFragment editor;

    public ImprintWatcher(EditComicFragment.PublishFragment publishFragment, View view, boolean editable, String imprint) {
        super(view, editable, R.id.edit_comic_publishing_imprint, imprint);
        this.editor = publishFragment;
    }

    @Override
    public final void setFieldValue(String text) {
        // The text is stored as-is; a cleared field stores "" rather than null.
        this.editor.metadata.imprint = text;
    }
}
