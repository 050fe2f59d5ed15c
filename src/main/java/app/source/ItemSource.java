package app.source;

import app.media.MediaItem;

/**
 * This interface has a single method, so a lambda or method reference can implement it.
 */
public interface ItemSource {

    MediaItem provide();
}
