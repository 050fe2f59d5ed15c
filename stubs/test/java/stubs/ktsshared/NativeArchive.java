/*
 * Stand-in for the archive part of the native library KTSShared (not available here): one open archive
 * (zip, rar, 7z or tar) read through served libraries (commons-compress, junrar). The shadows in this
 * folder keep one of these behind each native handle.
 */
package stubs.ktsshared;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.BaseBlock;
import com.github.junrar.rarfile.BlockHeader;
import com.github.junrar.rarfile.FileHeader;
import com.github.junrar.rarfile.UnrarHeadertype;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarFile;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

abstract class NativeArchive {
    /** One listed entry: its raw name bytes (zip), name, size, date in ms and whether it is a folder. */
    static final class Item {
        final String name;
        final byte[] rawName;
        final long size;
        final long date;
        final boolean folder;

        Item(String name, byte[] rawName, long size, long date, boolean folder) {
            this.name = name;
            this.rawName = rawName;
            this.size = size;
            this.date = date;
            this.folder = folder;
        }
    }

    final List<Item> items = new ArrayList<>();
    volatile boolean cancelled;

    abstract byte[] read(Item item) throws IOException;

    abstract void close() throws IOException;

    boolean encrypted() {
        return false;
    }

    boolean solid() {
        return false;
    }

    Item find(String name) {
        for (Item i : items) if (i.name.equals(name)) return i;
        return null;
    }

    Item findRaw(byte[] raw) {
        for (Item i : items) if (Arrays.equals(i.rawName, raw)) return i;
        return null;
    }

    /**
     * Unpacks every file entry into dest, reporting to the app's ArchiveUnpackCallback: the file count, then
     * (name, files done so far) after each file. Each file is named by the MD5 of its entry name, the name
     * under which BaseArchive reads unpacked pages back (cacheDir + "/" + Utils.MD5(name)).
     */
    boolean unpackAll(String dest, br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveUnpackCallback cb) {
        List<Item> files = new ArrayList<>();
        for (Item i : items) if (!i.folder) files.add(i);
        if (cb != null) cb.onGetFileNum(files.size());
        try {
            int n = 0;
            for (Item i : files) {
                if (cancelled) {
                    if (cb != null) cb.onError("CANCELLED");
                    return false;
                }
                File out = new File(dest, br.com.telbetix.leitor_manga.utils.Utils.MD5(i.name));
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    os.write(read(i));
                }
                if (cb != null) cb.onProgress(i.name, ++n);
            }
            if (cb != null) cb.onSucceed();
            return true;
        } catch (IOException e) {
            if (cb != null) cb.onError(String.valueOf(e.getMessage()));
            return false;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
        return out.toByteArray();
    }

    static final class Zip extends NativeArchive {
        private final ZipFile zip;
        private boolean encrypted;

        Zip(File f) throws IOException {
            zip = ZipFile.builder().setFile(f).get();
            for (ZipArchiveEntry e : Collections.list(zip.getEntries())) {
                if (e.getGeneralPurposeBit().usesEncryption()) encrypted = true;
                items.add(new Item(e.getName(), e.getRawName(), e.getSize(), e.getTime(), e.isDirectory()));
            }
        }

        @Override
        byte[] read(Item item) throws IOException {
            ZipArchiveEntry e = null;
            for (ZipArchiveEntry z : Collections.list(zip.getEntries())) if (Arrays.equals(z.getRawName(), item.rawName)) e = z;
            if (e == null) return null;
            try (InputStream in = zip.getInputStream(e)) {
                return readAll(in);
            }
        }

        @Override
        boolean encrypted() {
            return encrypted;
        }

        @Override
        void close() throws IOException {
            zip.close();
        }
    }

    static final class Tar extends NativeArchive {
        private final TarFile tar;

        Tar(File f) throws IOException {
            tar = new TarFile(f);
            long end = 0;
            for (TarArchiveEntry e : tar.getEntries()) {
                items.add(new Item(e.getName(), e.getName().getBytes(), e.getSize(), e.getModTime().getTime(), e.isDirectory()));
                end = Math.max(end, e.getDataOffset() + (e.getSize() + 511) / 512 * 512);
            }
            if (items.isEmpty()) throw new IOException("not a tar archive");
            // a whole tar ends with two empty 512-byte blocks after its last entry's data
            if (end + 1024 > f.length()) throw new IOException("tar archive cut short");
        }

        @Override
        byte[] read(Item item) throws IOException {
            for (TarArchiveEntry e : tar.getEntries()) {
                if (e.getName().equals(item.name)) {
                    try (InputStream in = tar.getInputStream(e)) {
                        return readAll(in);
                    }
                }
            }
            return null;
        }

        @Override
        void close() throws IOException {
            tar.close();
        }
    }

    static final class SevenZ extends NativeArchive {
        private final File file;
        private boolean encrypted;

        SevenZ(File f) throws IOException {
            file = f;
            try (SevenZFile z = SevenZFile.builder().setFile(f).get()) {
                for (SevenZArchiveEntry e : z.getEntries()) {
                    items.add(new Item(e.getName(), e.getName().getBytes(), e.getSize(),
                            e.getHasLastModifiedDate() ? e.getLastModifiedDate().getTime() : 0, e.isDirectory()));
                }
            } catch (org.apache.commons.compress.PasswordRequiredException e) {
                encrypted = true;
            }
        }

        @Override
        byte[] read(Item item) throws IOException {
            try (SevenZFile z = SevenZFile.builder().setFile(file).get()) {
                for (SevenZArchiveEntry e; (e = z.getNextEntry()) != null; ) {
                    if (e.getName().equals(item.name)) {
                        try (InputStream in = z.getInputStream(e)) {
                            return readAll(in);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        boolean encrypted() {
            return encrypted;
        }

        @Override
        void close() {
        }
    }

    static final class Rar extends NativeArchive {
        private final Archive rar;

        Rar(File f) throws IOException {
            try {
                rar = new Archive(f);
            } catch (com.github.junrar.exception.RarException e) {
                throw new IOException(e);
            }
            for (FileHeader h : rar.getFileHeaders()) {
                String name = h.getFileName().replace('\\', '/');
                items.add(new Item(name, name.getBytes(), h.getFullUnpackSize(),
                        h.getMTime() == null ? 0 : h.getMTime().getTime(), h.isDirectory()));
            }
            // junrar stops quietly at a block it can't read: the blocks it read must reach the file's end
            // (or its end-of-archive block), and no block's data may run past it
            long end = 0;
            boolean endBlock = false;
            for (BaseBlock b : rar.getHeaders()) {
                end = Math.max(end, b.getPositionInFile() + (b.getHeaderSize() & 0xFFFF) + (b instanceof BlockHeader ? ((BlockHeader) b).getDataSize() : 0));
                endBlock |= b.getHeaderType() == UnrarHeadertype.EndArcHeader;
            }
            if (end > f.length() || end < f.length() && !endBlock) {
                rar.close();
                throw new IOException("rar archive cut short or damaged");
            }
        }

        @Override
        byte[] read(Item item) throws IOException {
            for (FileHeader h : rar.getFileHeaders()) {
                if (h.getFileName().replace('\\', '/').equals(item.name)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        rar.extractFile(h, out);
                    } catch (com.github.junrar.exception.RarException e) {
                        throw new IOException(e);
                    }
                    return out.toByteArray();
                }
            }
            return null;
        }

        @Override
        boolean encrypted() {
            try {
                return rar.isEncrypted() || rar.getFileHeaders().stream().anyMatch(FileHeader::isEncrypted);
            } catch (com.github.junrar.exception.RarException e) {
                return true;
            }
        }

        @Override
        boolean solid() {
            return rar.getMainHeader() != null && rar.getMainHeader().isSolid();
        }

        @Override
        void close() throws IOException {
            rar.close();
        }
    }
}
