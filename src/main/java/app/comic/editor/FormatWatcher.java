package app.comic.editor;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import app.util.PrivateKeyInfoUtil;

/**
 * Copies the format field into the shared metadata on each change.
 */
public final class FormatWatcher extends PrivateKeyInfoUtil {
    public final EditComicFragment.PublishFragment editor;

    public FormatWatcher(EditComicFragment.PublishFragment publishFragment, View view, boolean editable, String format) {
        super(view, editable, R.id.edit_comic_publishing_format, format);
        this.editor = publishFragment;
    }

    @Override
    public final void setFieldValue(String format) {
        // The text is stored as-is; a cleared field stores "" rather than null.
        this.editor.metadata.format = format;
    }
}
