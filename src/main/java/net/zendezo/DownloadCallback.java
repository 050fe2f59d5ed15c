/*
 * Base class for download listeners. It stores the URL, whether to send the desktop User-Agent,
 * and the expected size that drives progress. start2 runs a BytesDownloadTask on a new thread, and
 * that thread calls the progress, result and error hooks. onHttpError and onConnectionError format
 * a message and pass it to onError. The default onBytesReceived reports 100 and then calls
 * onComplete.
 */
package net.zendezo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.Locale;

public abstract class DownloadCallback {
    public final String url;
    public final boolean urlOnly;
    public final long contentLength;

    /**
     * Size 0 turns progress off, and urlOnly true makes start2 request the desktop User-Agent.
     */
    public DownloadCallback(String url) {
        contentLength = 0L;
        this.url = url;
        urlOnly = true;
    }

    /**
     * A known size enables progress reporting, and urlOnly false selects the mobile User-Agent.
     */
    public DownloadCallback(long size, String url) {
        this.url = url;
        urlOnly = false;
        contentLength = size;
    }

    /**
     * Reads the error stream line by line, joining lines with newlines and trimming the ends, so
     * "Not\r\nFound" becomes "Not\nFound". It returns an empty string when there is no error
     * stream or an IOException occurs. The stream is closed whether reading succeeds or fails.
     */
    public static String readErrorBody(HttpURLConnection connection) {
        try {
            InputStream errorStream = connection.getErrorStream();
            if (errorStream != null) {
                String result;
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line).append('\n');
                    }
                    String raw = sb.toString().trim();
                    result = raw;
                } catch (Throwable e) {
                    try {
                        errorStream.close();
                    } catch (Throwable e2) {
                        e.addSuppressed(e2);
                    }
                    throw e;
                }
                errorStream.close();
                return result;
            }
            return "";
        } catch (IOException e) {
            return "";
        }
    }

    public final void start2() {
        String u = this.url;
        // Each call starts a new thread, so two calls run two downloads against the same callback
        // at once.
        new Thread(new BytesDownloadTask(this, u, this.urlOnly)).start();
    }

    public void onHttpError(HttpStatusException e) {
        Locale l = Locale.getDefault();
        Object[] args = new Object[2];
        Integer code = e.statusCode;
        args[0] = code;
        String msg = e.getMessage() != null ? e.getMessage() : "Unknown error";
        args[1] = msg;
        // The exception message already starts with "HTTP error <code>", so code 404 with body "x"
        // yields "HTTP error 404: HTTP error 404 – x".
        String err = String.format(l, "HTTP error %d: %s", args);
        onError(err);
    }

    public void onComplete() {
    }

    public void onConnectionError(ConnectException e) {
        Locale locale = Locale.getDefault();
        Object[] args = new Object[1];
        String msg = e.getMessage() != null ? e.getMessage() : "Unknown error";
        args[0] = msg;
        String error = String.format(locale, "Connection error: %s", args);
        onError(error);
    }

    public void onError(String error) {
    }

    public void onProgress(int percent) {
    }

    /**
     * A subclass overriding this loses the final progress report and onComplete unless it calls
     * super.
     */
    public void onBytesReceived(byte[] data) {
        onProgress(100);
        onComplete();
    }
}
