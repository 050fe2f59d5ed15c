/*
 * Copies one file from an SMB share, from Google Drive or from an Android content Uri into a local
 * directory, reporting the outcome through a DownloadTask. The kind field picks the source, and
 * the source field carries either a FileHeader or a Uri to match. Each path creates the directory
 * if needed and replaces any file of the same name. It then copies in chunks while polling the
 * task's finished flag to stop early, and ends with a progress, error or completion report. The
 * SMB and Drive paths also try to save a JPEG cover of the downloaded archive.
 */
package app.reader;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.archive.BaseArchive;
import app.files.ComicFiles;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import app.folder.FileHeader;
import app.folder.ServerLogin;
import app.parser.ComicParserFactory;
import app.reader2.DownloadTask;
import smb.SmbProvider;

/**
 * Fields are fixed at construction, and run performs a single copy. The result reaches callers
 * only through the DownloadTask calls reportError, reportProgress, updateProgress and complete,
 * never through a return value.
 */
public final class FileDownloadTask implements Runnable {

    /**
     * Source selector: 0 is an SMB share, 1 is Google Drive, and any other value is a content Uri.
     */
    public final int kind;
    /**
     * Receives every report. Its finished flag is polled to cancel, and its file field, when set,
     * is where a cover image is written.
     */
    public final DownloadTask task;
    public final String directory;
    /**
     * Holds a FileHeader for kinds 0 and 1 and a Uri for the others, and run casts it to the type
     * its kind expects.
     */
    public final Object source;
    /**
     * Name of the output file inside directory. Only the content-Uri path accepts null, and it
     * then derives a name from the Uri.
     */
    public final String fileName;
    public final Context context;

    /**
     * Builds a Google Drive download (kind 1) for the given file header.
     */
    public FileDownloadTask(DownloadTask downloadTask, FileHeader fileHeader, String directory, Context context, String fileName) {
        kind = 1;
        task = downloadTask;
        source = fileHeader;
        this.directory = directory;
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * General form: the kind argument decides how run casts source.
     */
    public FileDownloadTask(DownloadTask downloadTask, String directory, Object source, String fileName, Context context, int kind) {
        this.kind = kind;
        task = downloadTask;
        this.directory = directory;
        this.source = source;
        this.fileName = fileName;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Download from an SMB share
                FileHeader fileHeader = (FileHeader) source;
                String dir = directory;
                DownloadTask downloadTask = task;
                File coverFile = downloadTask.file;
                File file = null;
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    // The directory must exist before the output file is opened. If it is absent
                    // and mkdirs fails, the temp-directory error is reported.
                    if (new File(dir).exists() || new File(dir).mkdirs()) {
                        if (fileHeader != null && fileHeader.path != null) {
                            SmbProvider provider = new SmbProvider();
                            ServerLogin login = null;
                            // Takes the first saved login whose providerType equals the header's
                            // loginId. If none matches, the host-not-logged error is reported.
                            List<ServerLogin> favorites = provider.listFavorites();
                            Iterator<ServerLogin> it = favorites.iterator();
                            while (it.hasNext()) {
                                ServerLogin next = it.next();
                                if (next.providerType == fileHeader.loginId) {
                                    login = next;
                                    break;
                                }
                            }
                            if (login != null) {
                                // The login is assigned before isConnected, so the connection
                                // check runs against it; a failed check ends with the
                                // invalid-login error.
                                provider.login = login;
                                if (!provider.isConnected()) {
                                    downloadTask.reportError(R.string.cloud_error_invalid_login);
                                    return;
                                }
                                // An earlier file with the same name is deleted so the copy starts
                                // from an empty file.
                                file = new File(dir, fileName);
                                if (file.exists()) {
                                    file.delete();
                                }
                                // The preference defaults to true when never set. It chooses both
                                // the stream mode and the buffer size: 8 MiB when multithreaded, 1
                                // MiB otherwise.
                                boolean multithread = KuroReaderApp.getInstance().prefs.getBooleanPreference("files_smb_multithread", true);
                                input = provider.openStream(fileHeader, multithread);
                                // Compares free bytes with what the stream reports as available,
                                // which may be less than the whole file, so this is only a first
                                // check.
                                if (new File(dir).getFreeSpace() < input.available()) {
                                    downloadTask.reportError(R.string.error_storage_not_enough_space);
                                    return;
                                }
                                output = new FileOutputStream(file);
                                byte[] buffer = new byte[(multithread ? 8388608 : 1048576)];
                                // Progress is measured against the size in the header, not the
                                // stream. A zero size ends with an invalid-file error before any
                                // byte is written, after the empty output file has already been
                                // created.
                                long length = fileHeader.size;
                                if (length == 0) {
                                    downloadTask.reportError(R.string.error_invalid_file);
                                    return;
                                }
                                long written = 0;
                                int lastPercent = 0;
                                // The finished flag is checked before each read, so cancellation
                                // takes effect between chunks, at most one buffer late.
                                while (!downloadTask.finished) {
                                    long currentTimeMillis = System.currentTimeMillis();
                                    int read;
                                    // The multithreaded stream is read with the bytes written so far as offset
                                    if (multithread) {
                                        read = input.read(buffer, (int) written, buffer.length);
                                    } else {
                                        read = input.read(buffer);
                                    }
                                    if (read < 0) {
                                        break;
                                    }
                                    output.write(buffer, 0, read);
                                    // percent comes from bytes written before this chunk, and the
                                    // value reported is the previous percent, so reports trail by
                                    // one chunk. Example: a length of 1000 read as 300, 300, 300
                                    // and 100 has percent 30 on the second pass and reports 0. The
                                    // third pass reports 30, the fourth reports 60, and the 100
                                    // after the loop completes the sequence.
                                    int percent = (int) ((100 * written) / length);
                                    written += (long) read;
                                    if (lastPercent != percent) {
                                        float f = (float) read;
                                        try {
                                            // Speed is this chunk's bytes divided by the
                                            // milliseconds since just before its read. Remaining
                                            // is the header size minus bytes written, cast to int.
                                            // Example: 1,048,576 bytes in 200 ms gives about 5243
                                            // bytes per millisecond.
                                            downloadTask.updateProgress(f / ((float) (System.currentTimeMillis() - currentTimeMillis)), (int) (length - written));
                                        } catch (ArithmeticException ignored) {
                                        }
                                        // Math.min keeps the reported value at 100 or below if
                                        // more bytes arrive than the header's size.
                                        downloadTask.reportProgress(Math.min(100, lastPercent));
                                    }
                                    lastPercent = percent;
                                }
                                // Sent however the loop ends, including after cancellation; the
                                // finished check further down decides the outcome.
                                downloadTask.reportProgress(100);
                                // Both streams are closed before the archive parser opens the
                                // file; the finally block closes them again quietly.
                                output.close();
                                input.close();
                                // Cover writing runs only when the task has a cover file that is
                                // missing or empty. Any failure here is printed and ignored, and
                                // it never changes the download's result.
                                if (coverFile != null) {
                                    try {
                                        if (!coverFile.exists() || coverFile.length() == 0) {
                                            BaseArchive archive = null;
                                            try {
                                                // Opening fails for files the parser cannot read;
                                                // the exception is swallowed and a null archive
                                                // simply skips the cover.
                                                archive = ComicParserFactory.openArchive(context, file, true);
                                            } catch (Exception ignored) {
                                            }
                                            if (archive != null) {
                                                // try-with-resources closes the cover stream, and
                                                // the finally closes the archive even if getCover
                                                // throws. The bitmap is saved as JPEG at quality 90,
                                                // then recycled to free its pixels. If getCover
                                                // returns null, an empty cover file is left behind,
                                                // which the length check treats as missing next
                                                // time.
                                                try (FileOutputStream coverOutput = new FileOutputStream(coverFile)) {
                                                    Bitmap cover = archive.getCover();
                                                    if (cover != null) {
                                                        cover.compress(Bitmap.CompressFormat.JPEG, 90, coverOutput);
                                                        cover.recycle();
                                                    }
                                                } finally {
                                                    archive.close();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A cancelled download deletes the partial file and returns
                                // without calling complete or reporting an error.
                                if (downloadTask.finished) {
                                    if (file.exists()) {
                                        file.delete();
                                        return;
                                    }
                                    return;
                                }
                                file.getAbsolutePath();
                                // Reached only when the loop stopped at end of stream rather than
                                // by cancellation.
                                downloadTask.complete();
                                return;
                            } else {
                                downloadTask.reportError(R.string.cloud_error_host_not_logged);
                                return;
                            }
                        } else {
                            downloadTask.reportError(R.string.error_internal_file_name);
                            return;
                        }
                    } else {
                        downloadTask.reportError(R.string.error_temp_mkdir);
                        return;
                    }
                } catch (FileNotFoundException e) {
                    // A FileNotFoundException maps straight to the not-found message after the
                    // partial file is removed.
                    e.printStackTrace();
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadTask.reportError(R.string.error_file_not_found);
                    return;
                } catch (Exception e2) {
                    // Other failures remove any partial file and are mapped by message text. A
                    // message containing "FileNotFoundException" gives the not-found string. Any
                    // other message, including a null one, which StringBuilder appends as "null",
                    // gives the storage-write string.
                    e2.printStackTrace();
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append(e2.getMessage());
                    sb.append("");
                    if (sb.toString().contains("FileNotFoundException")) {
                        downloadTask.reportError(R.string.error_file_not_found);
                    } else {
                        downloadTask.reportError(R.string.error_storage_write);
                    }
                    return;
                } finally {
                    // Runs on every exit, the early returns included, so neither stream stays
                    // open.
                    ComicFiles.closeQuietly(output);
                    ComicFiles.closeQuietly(input);
                }
            }
            case 1: {
                // Download from Google Drive
                Context context = this.context;
                DownloadTask downloadTask = task;
                String dir = directory;
                File coverFile = downloadTask.file;
                Uri uri = ((FileHeader) this.source).uri;
                File file = null;
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    if (new File(dir).exists() || new File(dir).mkdirs()) {
                        if (uri != null && uri.getPath() != null) {
                            // The account name is rebuilt from the Uri as userInfo@host, and the
                            // Drive file id is read from its file_id query parameter.
                            String authority = uri.getUserInfo() + "@" + uri.getHost();
                            String queryParameter = uri.getQueryParameter("file_id");
                            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton("https://www.googleapis.com/auth/drive"));
                            credential.setSelectedAccountName(new Account(authority, "com.google").name);
                            Drive.Builder builder = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential);
                            builder.setApplicationName(context.getString(R.string.app_name));
                            Drive drive = builder.build();
                            // The Drive client is built before the id is checked, and a missing
                            // file_id ends with the not-found error.
                            if (queryParameter == null) {
                                downloadTask.reportError(R.string.error_file_not_found);
                                return;
                            }
                            file = new File(dir, fileName);
                            if (file.exists()) {
                                file.delete();
                            }
                            com.google.api.services.drive.model.File metadata = drive.files().get(queryParameter).execute();
                            // This request opens the file content as a stream, and a null stream
                            // is reported as an opening error.
                            input = drive.files().get(queryParameter).executeMedia().getContent();
                            if (input == null) {
                                downloadTask.reportError(R.string.error_opening_file);
                                return;
                            }
                            if (new File(dir).getFreeSpace() < input.available()) {
                                downloadTask.reportError(R.string.error_storage_not_enough_space);
                                return;
                            }
                            output = new FileOutputStream(file);
                            byte[] buffer = new byte[1048576];
                            // As on the SMB path, the header size is the progress total, and zero
                            // aborts as an invalid file.
                            long length = ((FileHeader) this.source).size;
                            if (length == 0) {
                                downloadTask.reportError(R.string.error_invalid_file);
                                return;
                            }
                            int lastPercent = 0;
                            long written = 0;
                            // Same chunk loop as the SMB path, with a fixed 1 MiB buffer and no
                            // speed reports; progress trails by one chunk the same way.
                            while (!downloadTask.finished) {
                                int read = input.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                output.write(buffer, 0, read);
                                int percent = (int) ((100 * written) / length);
                                written += (long) read;
                                if (lastPercent != percent) {
                                    downloadTask.reportProgress(Math.min(100, lastPercent));
                                }
                                lastPercent = percent;
                            }
                            downloadTask.reportProgress(100);
                            output.close();
                            input.close();
                            if (coverFile != null) {
                                try {
                                    if (!coverFile.exists() || coverFile.length() == 0) {
                                        BaseArchive archive = null;
                                        try {
                                            archive = ComicParserFactory.openArchive(context, file, true);
                                        } catch (Exception ignored) {
                                        }
                                        if (archive != null) {
                                            try (FileOutputStream coverOutput = new FileOutputStream(coverFile)) {
                                                Bitmap cover = archive.getCover();
                                                if (cover != null) {
                                                    cover.compress(Bitmap.CompressFormat.JPEG, 90, coverOutput);
                                                    cover.recycle();
                                                }
                                            } finally {
                                                archive.close();
                                            }
                                        }
                                    }
                                } catch (Exception coverError) {
                                    coverError.printStackTrace();
                                }
                            }
                            if (downloadTask.finished) {
                                if (file.exists()) {
                                    file.delete();
                                    return;
                                }
                                return;
                            }
                            file.getAbsolutePath();
                            downloadTask.complete();
                            return;
                        } else {
                            downloadTask.reportError(R.string.error_internal_file_name);
                            return;
                        }
                    } else {
                        downloadTask.reportError(R.string.error_temp_mkdir);
                        return;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadTask.reportError(R.string.error_file_not_found);
                    return;
                } catch (Exception downloadError) {
                    // Drive failures carry HTTP status text, so a message containing "404 Not
                    // Found" maps to the not-found string. Every other failure maps to the
                    // storage-write string.
                    downloadError.printStackTrace();
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(downloadError.getMessage());
                    sb2.append("");
                    if (sb2.toString().contains("404 Not Found")) {
                        downloadTask.reportError(R.string.error_file_not_found);
                    } else {
                        downloadTask.reportError(R.string.error_storage_write);
                    }
                    return;
                } finally {
                    ComicFiles.closeQuietly(output);
                    ComicFiles.closeQuietly(input);
                }
            }
            default: {
                // Copy from a content Uri
                DownloadTask downloadTask = task;
                Uri uri = (Uri) source;
                String dir = directory;
                File file = null;
                InputStream openInputStream = null;
                FileOutputStream output = null;
                try {
                    if (new File(dir).exists() || new File(dir).mkdirs()) {
                        if (uri != null && uri.getPath() != null) {
                            // A null fileName falls back to the name Utils.getFileName derives
                            // from the Uri string.
                            String name = fileName;
                            if (name == null) {
                                name = Utils.getFileName(uri.toString());
                            }
                            file = new File(dir, name);
                            // Refuses a name that resolves outside dir, for example one containing
                            // ".."; the reported error is the internal file-name one.
                            if (!isInsideDirectory(new File(dir), file)) {
                                file = null;
                                downloadTask.reportError(R.string.error_internal_file_name);
                                return;
                            }
                            if (file.exists()) {
                                file.delete();
                            }
                            openInputStream = context.getContentResolver().openInputStream(uri);
                            // A null stream from the resolver is reported as an opening error
                            // before any output file is created.
                            if (openInputStream == null) {
                                downloadTask.reportError(R.string.error_opening_file);
                                return;
                            }
                            if (new File(dir).getFreeSpace() < openInputStream.available()) {
                                downloadTask.reportError(R.string.error_storage_not_enough_space);
                                return;
                            }
                            output = new FileOutputStream(file);
                            byte[] buffer = new byte[1048576];
                            // No size header exists for a content Uri, so available() read once
                            // before copying becomes the progress total. A zero is treated as an
                            // invalid file.
                            long available = (long) openInputStream.available();
                            if (available == 0) {
                                downloadTask.reportError(R.string.error_invalid_file);
                                return;
                            }
                            long written = 0;
                            int lastPercent = 0;
                            while (!downloadTask.finished) {
                                int read = openInputStream.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                output.write(buffer, 0, read);
                                // percent can pass 100 when the stream yields more than
                                // available() promised, and Math.min holds the report at 100.
                                // Example: available 1 MiB with 3 MiB actually read climbs toward
                                // 300, but 100 is reported.
                                int percent = (int) ((100 * written) / available);
                                written += (long) read;
                                if (lastPercent != percent) {
                                    downloadTask.reportProgress(Math.min(100, lastPercent));
                                }
                                lastPercent = percent;
                            }
                            // Unlike the SMB and Drive paths, this one sends no final 100 report
                            // and writes no cover.
                            output.close();
                            openInputStream.close();
                            if (downloadTask.finished) {
                                if (file.exists()) {
                                    file.delete();
                                    return;
                                }
                                return;
                            }
                            file.getAbsolutePath();
                            downloadTask.complete();
                            return;
                        } else {
                            downloadTask.reportError(R.string.error_internal_file_name);
                            return;
                        }
                    } else {
                        downloadTask.reportError(R.string.error_temp_mkdir);
                        return;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadTask.reportError(R.string.error_file_not_found);
                    return;
                } catch (Exception downloadError) {
                    // Uses the same cleanup and message-based mapping as the SMB path.
                    downloadError.printStackTrace();
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(downloadError.getMessage());
                    sb3.append("");
                    if (sb3.toString().contains("FileNotFoundException")) {
                        downloadTask.reportError(R.string.error_file_not_found);
                    } else {
                        downloadTask.reportError(R.string.error_storage_write);
                    }
                    return;
                } finally {
                    ComicFiles.closeQuietly(output);
                    ComicFiles.closeQuietly(openInputStream);
                }
            }
        }
    }

    /**
     * Returns whether file lies under directory after both paths are canonicalized, which resolves
     * ".." and symbolic links. Example: dir /data/tmp with name ../x.cbz resolves to /data/x.cbz,
     * which does not start with /data/tmp/, so the copy is refused. An IOException from
     * canonicalization reaches run's generic catch and ends as a storage-write error.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        // The trailing separator stops a sibling such as /data/tmp2/x from counting as inside
        // /data/tmp.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
