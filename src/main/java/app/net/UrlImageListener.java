package app.net;

import app.events.ThumbnailListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Thumbnail source of a cover image on the web (the metadata sites' search results): the request
 * reads the image from the URL. kind 1 is the plain GET the result lists use.
 */
public final class UrlImageListener implements ThumbnailListener {
    public final String url;
    public final int kind;

    public UrlImageListener(String url, int kind) {
        this.url = url;
        this.kind = kind;
    }

    @Override
    public InputStream openStream() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + this.url);
        }
        return connection.getInputStream();
    }
}
