/*
 * Connects the publisher field to the publish editor's metadata. The PrivateKeyInfoUtil base
 * receives the view, editable flag, field id and initial publisher, and setFieldValue copies each
 * value it gets into metadata.publisher.
 */
package app.comic.editor;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import app.util.PrivateKeyInfoUtil;

public final class PublisherWatcher extends PrivateKeyInfoUtil {
    public final EditComicFragment.PublishFragment editor;

    public PublisherWatcher(EditComicFragment.PublishFragment publishFragment, View view, boolean editable, String publisher) {
        super(view, editable, R.id.edit_comic_publishing_publisher, publisher);
        this.editor = publishFragment;
    }

    @Override
    public final void setFieldValue(String publisher) {
        this.editor.metadata.publisher = publisher;
    }
}
