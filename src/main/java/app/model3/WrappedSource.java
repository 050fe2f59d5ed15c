package app.model3;

import app.media.MediaItem;
import app.media.MediaSource;

/**
 * Exposes a MediaSource as the MediaItem. The reference is fixed at construction.
 */
public final class WrappedSource extends DataSource {
    public final MediaSource item;

    public WrappedSource(MediaSource source) {
        this.item  = source;
    }

    @Override
    public MediaItem getSource() {
        return item;
    }
}
