package app.events;

import java.io.IOException;
import java.io.InputStream;

/**
 * Supplies the image bytes of a thumbnail request that has no comic or file behind it (for example
 * a cover fetched from a URL). The request reads and closes the stream.
 */
public interface ThumbnailListener {
    InputStream openStream() throws IOException;
}
