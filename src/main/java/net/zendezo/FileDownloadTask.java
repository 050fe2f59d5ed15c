/*
 * Runnable that streams a URL into a file at a given path, reporting through a TransferListener
 * that is used as a DownloadCallback. It deletes any existing file first and sends the same
 * desktop or mobile User-Agent as BytesDownloadTask. A non-200 status becomes an
 * HttpStatusException. The body is copied in 1 KB chunks with percentage progress, and onComplete
 * runs once both streams are closed. Failures go by type to onHttpError, onConnectionError or
 * onError.
 */
package net.zendezo;

import app.reader.TransferListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public final class FileDownloadTask implements Runnable {
    public final TransferListener listener;
    public final String filePath;
    public final String url;
    public final boolean useDesktopAgent;

    public FileDownloadTask(TransferListener callback, String path, String url, boolean useDesktopAgent) {
        this.listener = callback;
        this.filePath = path;
        this.url = url;
        this.useDesktopAgent = useDesktopAgent;
    }

    @Override
    public final void run() {
        try {
            DownloadCallback downloadCallback = this.listener;
            String destinationPath = this.filePath;
            String urlString = this.url;
            File file = new File(destinationPath);
            // The old file is removed before any network access, so it is gone even if this
            // request then fails. A failure during the copy leaves a partial file, which is not
            // deleted.
            if (file.exists()) {
                 file.delete();
            }
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            HttpURLConnection httpConn = (HttpURLConnection) connection;
            String userAgent = this.useDesktopAgent
                ? "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36"
                : "Mozilla/5.0 (Linux; Android 11; sdk_gphone_x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.44 Mobile Safari/537.36";
            httpConn.setRequestProperty("User-Agent", userAgent);
            int responseCode = httpConn.getResponseCode();
            if (responseCode != 200) {
                String errorBody = DownloadCallback.readErrorBody(httpConn);
                throw new HttpStatusException(responseCode, errorBody);
            }
            InputStream inputStream = httpConn.getInputStream();
            byte[] buffer = new byte[1024];
            // This creates or truncates the file. A missing parent directory makes it throw
            // FileNotFoundException, which onError receives as an IOException.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                FileOutputStream outputStream = fileOutputStream;
                long total = 0;
                int prevProgress = 0;
                while (true) {
                    int bytesRead = inputStream.read(buffer);
                    if (bytesRead < 0) break;
                    outputStream.write(buffer, 0, bytesRead);
                    long contentLength = downloadCallback.contentLength;
                    // contentLength 0 turns progress off. With 3000 bytes read as 1024, 1024 and
                    // 952, progress goes 34, 68, 100 (102400/3000 truncates to 34).
                    if (contentLength != 0) {
                        total += bytesRead;
                        int progress = (int)(total * 100 / contentLength);
                        if (progress != prevProgress) {
                            downloadCallback.onProgress(progress);
                            prevProgress = progress;
                        }
                    }
                }
                // The file is closed before onComplete so its contents are fully written when the
                // listener reacts.
                fileOutputStream.close();
                inputStream.close();
                downloadCallback.onComplete();
            } catch (Throwable e) {
                try {
                    fileOutputStream.close();
                } catch (Throwable e2) {
                    e.addSuppressed(e2);
                }
                try {
                    inputStream.close();
                } catch (Throwable e3) {
                    e.addSuppressed(e3);
                }
                // The connection is dropped explicitly only on this failure path.
                httpConn.disconnect();
                throw e;
            }
        } catch (HttpStatusException e) {
            this.listener.onHttpError(e);
        } catch (ConnectException e) {
            this.listener.onConnectionError(e);
        } catch (IOException e) {
            this.listener.onError(String.format(Locale.getDefault(), "Error: %s", e.getMessage() != null ? e.getMessage() : "Unknown error"));
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.onError(String.format(Locale.getDefault(), "Error: %s", e.getMessage() != null ? e.getMessage() : "Unknown error"));
        }
    }
}
