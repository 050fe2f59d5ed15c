/*
 * Runnable that downloads a URL into memory and reports through a DownloadCallback. It sends a
 * desktop or mobile User-Agent and turns any non-200 status into an HttpStatusException carrying
 * the error body. It reads the body in 1 KB chunks, reports whole-percent progress against the
 * callback's expected size, then hands the full byte array to onBytesReceived. HTTP, connection
 * and other failures each go to their own callback method; the base DownloadCallback forwards the
 * first two to onError.
 */
package net.zendezo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public final class BytesDownloadTask implements Runnable {
    public final DownloadCallback callback;
    public final String url;
    public final boolean useDesktopAgent;

    public BytesDownloadTask(DownloadCallback callback, String url, boolean useDesktopAgent) {
        this.callback = callback;
        this.url = url;
        this.useDesktopAgent = useDesktopAgent;
    }

    @Override
    public final void run() {
        try {
            DownloadCallback downloadCallback = this.callback;
            String urlString = this.url;
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            // The cast assumes an http or https URL; any other scheme throws ClassCastException,
            // which reaches onError through the generic handler.
            HttpURLConnection httpConn = (HttpURLConnection) connection;
            String userAgent = this.useDesktopAgent 
                ? "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36"
                : "Mozilla/5.0 (Linux; Android 11; sdk_gphone_x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.44 Mobile Safari/537.36";
            httpConn.setRequestProperty("User-Agent", userAgent);
            // getResponseCode sends the request. Only exactly 200 counts as success, so other 2xx
            // codes such as 206 are reported as HTTP errors.
            int responseCode = httpConn.getResponseCode();
            if (responseCode != 200) {
                String errorBody = DownloadCallback.readErrorBody(httpConn);
                throw new HttpStatusException(responseCode, errorBody);
            }
            InputStream inputStream = httpConn.getInputStream();
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            long total = 0;
            int prevProgress = 0;
            try {
            while (true) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead < 0) break;
                outputStream.write(buffer, 0, bytesRead);
                long contentLength = downloadCallback.contentLength;
                // contentLength 0 means the size is unknown, so nothing is counted or reported.
                // With contentLength 4096 and four 1024-byte reads, progress goes 25, 50, 75, 100,
                // each sent once because a repeated percentage is skipped.
                if (contentLength != 0) {
                    total += bytesRead;
                    // If more bytes arrive than contentLength states, the value passes 100.
                    int progress = (int)(total * 100 / contentLength);
                    if (progress != prevProgress) {
                        downloadCallback.onProgress(progress);
                        prevProgress = progress;
                    }
                }
            }
            } finally {
                inputStream.close();
            }
            outputStream.close();
            byte[] result = outputStream.toByteArray();
            // The callback runs on this worker thread, not on the thread that created the task.
            downloadCallback.onBytesReceived(result);
        } catch (HttpStatusException e) {
            this.callback.onHttpError(e);
        } catch (ConnectException e) {
            this.callback.onConnectionError(e);
        } catch (Exception e) {
            e.printStackTrace();
            Locale locale = Locale.getDefault();
            Object[] args = new Object[1];
            // A null message becomes "Unknown error" so the formatted text never reads "Error:
            // null".
            String msg = e.getMessage() != null ? e.getMessage() : "Unknown error";
            args[0] = msg;
            String formattedError = String.format(locale, "Error: %s", args);
            this.callback.onError(formattedError);
        }
    }
}
