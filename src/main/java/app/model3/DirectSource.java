package app.model3;

import app.media.MediaItem;

/**
 * Returns whatever MediaItem was assigned to item, or null before that.
 */
public final class DirectSource extends DataSource {
    public MediaItem item;

    @Override
    public MediaItem getSource() {
        return item;
    }
}
