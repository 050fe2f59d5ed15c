/*
 * Stand-in for the RAR part of the native library KTSShared (not available here): the native methods of
 * the app's CBRFile as a Robolectric shadow, reading the archive with junrar. Errors are
 * the codes that the app's RarException reads: "15" for a file that can't be opened, "13" for one that isn't RAR
 * or is cut short or damaged.
 */
package stubs.ktsshared;

import android.graphics.Bitmap;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveUnpackCallback;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBREntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(className = "br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBRFile", isInAndroidSdk = false)
public class ShadowCBRFile {

    @Implementation
    protected long openNativeFile(String path) throws IOException {
        return NativeArchives.open(path, NativeArchive.Rar::new, "15", "13", null);
    }

    @Implementation
    protected static String getRarVersion() {
        return "junrar";
    }

    @Implementation
    protected void closeNativeFile(long instance) {
        NativeArchives.close(instance);
    }

    @Implementation
    protected CBREntry[] getNativeEntries(long instance) {
        return NativeArchives.entries(instance, CBREntry::new, CBREntry[]::new);
    }

    @Implementation
    protected byte[] getNativeEntry(long instance, String entryPath) throws IOException {
        return NativeArchives.read(instance, entryPath);
    }

    @Implementation
    protected long unpackAndAllocateNative(long instance, String entryPath) throws IOException {
        return NativeArchives.unpack(instance, NativeArchives.read(instance, entryPath));
    }

    @Implementation
    protected Bitmap resizeAndCropFromMemory(long buffer, long fileSize, int width, int height, boolean thumbnail, int flags) {
        return NativeArchives.thumbnail(buffer, width, height);
    }

    @Implementation
    protected boolean isProtectedFile(long instance) {
        return NativeArchives.encrypted(instance);
    }

    @Implementation
    protected boolean isSolidFile(long instance) {
        return NativeArchives.solid(instance);
    }

    @Implementation
    protected boolean unpackWithCallback(long instance, String destinationPath, ArchiveUnpackCallback callback) {
        return NativeArchives.unpackAll(instance, destinationPath, callback);
    }

    @Implementation
    protected void cancelExtractionNative(long instance) {
        NativeArchives.cancel(instance);
    }
}
