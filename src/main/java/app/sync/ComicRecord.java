/*
 * Collects comic reading state into an in-memory binary buffer and writes it gzip-compressed to a
 * file. Callers append comics with writeComicBook and then call save. save appends a closing zero
 * byte and compresses the whole buffer into a file named after the timestamp, inside the sync
 * manager's temp directory. Subclasses supply buildKey, which uses getWeek and getWeekDay; these
 * come from the timestamp unless overrides were given.
 */
package app.sync;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.library3.ReadingProgress;
import sync2.SyncFileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;

public abstract class ComicRecord {
    public final ByteArrayOutputStream buffer;
    /**
     * The day and week overrides stay -1 unless the four-argument constructor sets them; -1 means
     * the value is computed from timestamp instead.
     */
    public int dayOverride;
    public long timestamp;
    public final String key;
    public File file;
    public byte[] payload;
    public int weekOverride;
    /**
     * Becomes true only after save has written and closed the file without an exception.
     */
    public boolean saved;

    public ComicRecord(long j, String recordKey) {
        this.timestamp = -1L;
        this.saved = false;
        this.weekOverride = -1;
        this.dayOverride = -1;
        this.buffer = new ByteArrayOutputStream();
        this.payload = null;
        this.key = recordKey;
        this.timestamp = j;
    }

    /**
     * Argument i becomes the week override and weekDay becomes the day override, replacing the
     * values computed from the timestamp.
     */
    public ComicRecord(int i, int weekDay, long j, String recordKey) {
        this.timestamp = -1L;
        this.saved = false;
        this.weekOverride = -1;
        this.dayOverride = -1;
        this.buffer = new ByteArrayOutputStream();
        this.payload = null;
        this.key = recordKey;
        this.timestamp = j;
        this.weekOverride = i;
        this.dayOverride = weekDay;
    }

    // Writes a tag byte, a length byte and the UTF-8 bytes; strings longer than 255 bytes are skipped.
    public static void writeString(byte b, String value, ByteArrayOutputStream byteArrayOutputStream) {
        // Null or empty values write nothing, not even the tag, so that field is simply absent
        // from the record.
        if (value == null || value.isEmpty()) {
            return;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length <= 255) {
            byteArrayOutputStream.write(b);
            byteArrayOutputStream.write((byte) bytes.length);
            byteArrayOutputStream.write(bytes, 0, bytes.length);
        }
    }

    public abstract String buildKey();

    /**
     * Appends one comic: byte 1 marks the start of the entry, then tagged string fields follow; a
     * null comic appends nothing.
     */
    public final void writeComicBook(ComicBookData comicBookData) {
        if (comicBookData == null) {
            return;
        }
        ByteArrayOutputStream byteArrayOutputStream = this.buffer;
        byteArrayOutputStream.write(1);
        StringBuilder sb = new StringBuilder();
        sb.append(comicBookData.FILENAME);
        sb.append(comicBookData.fileSize);
        // Tag 5 holds the MD5 of the file name joined directly to the file size, e.g. name a.cbz
        // and size 100 hash the text a.cbz100.
        writeString((byte) 5, Utils.MD5(sb.toString()), byteArrayOutputStream);
        writeString((byte) 18, String.valueOf(comicBookData.savedPage), byteArrayOutputStream);
        writeString((byte) 19, String.valueOf(comicBookData.maxPage), byteArrayOutputStream);
        writeString((byte) 20, String.valueOf(comicBookData.lastRead), byteArrayOutputStream);
        writeString((byte) 21, comicBookData.favorite ? "1" : "0", byteArrayOutputStream);
        String tags = comicBookData.tags;
        // Only space-separated words that begin with # are written, under tag 22 with the #
        // removed; all other words are dropped.
        if (tags != null && !tags.trim().equals("")) {
            ArrayList splitToList = Utils.splitToList(comicBookData.tags.trim(), ' ');
            int size = splitToList.size();
            for (int i = 0; i < size; i++) {
                String word = (String) splitToList.get(i);
                if (word.charAt(0) == '#') {
                    writeString((byte) 22, word.substring(1), byteArrayOutputStream);
                }
            }
        }
        // Bookmarks are read from the app database by comic id and written one per tag 23 entry as
        // totalPages|updatedAt.
        ArrayList readingProgressList = KuroReaderApp.getInstance().database.getBookmarks(comicBookData.id);
        if (readingProgressList.size() != 0) {
            int size2 = readingProgressList.size();
            for (int i2 = 0; i2 < size2; i2++) {
                ReadingProgress readingProgress = (ReadingProgress) readingProgressList.get(i2);
                writeString((byte) 23, readingProgress.totalPages + "|" + readingProgress.updatedAt, byteArrayOutputStream);
            }
        }
    }

    public final int getWeekDay() {
        int i = this.dayOverride;
        // Days since the epoch modulo 7: timestamp 1209600000 ms is day 14, so the weekday is 0,
        // and getWeek gives 14 / 7 = 2.
        return i != -1 ? i : (int) ((this.timestamp / 1000) / 86400 % 7);
    }

    public final int getWeek() {
        int i = this.weekOverride;
        return i != -1 ? i : (int) (((this.timestamp / 1000) / 86400) / 7);
    }

    public final void save(SyncFileManager syncFileManager) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = this.buffer;
        // This zero byte ends the run of 1-prefixed entries before the buffer is compressed.
        byteArrayOutputStream.write(0);
        Objects.requireNonNull(syncFileManager);
        File file = this.file;
        // The file name is fixed on the first save, so later saves overwrite the same temp file.
        if (file == null) {
            file = new File(syncFileManager._temp_dir, String.valueOf(this.timestamp));
            this.file = file;
        }
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            OutputStream gZIPOutputStream = new GZIPOutputStream(fileOutputStream);
            try {
                gZIPOutputStream.write(byteArrayOutputStream.toByteArray());
                gZIPOutputStream.flush();
            } finally {
                gZIPOutputStream.close();
            }
        } finally {
            fileOutputStream.close();
        }
        this.saved = true;
    }
}
