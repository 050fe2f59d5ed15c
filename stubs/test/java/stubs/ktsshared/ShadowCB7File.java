/*
 * Stand-in for the 7z part of the native library KTSShared (not available here): the native methods of
 * the app's CB7File as a Robolectric shadow, reading the archive with commons-compress. Errors are
 * the codes that the app's SevenZipException reads: "8" for a file that can't be opened, "14" for one that isn't 7z.
 */
package stubs.ktsshared;

import android.graphics.Bitmap;

import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveUnpackCallback;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CB7Entry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(className = "br.com.telbetix.leitor_manga.comic.archive_manager.impl.CB7File", isInAndroidSdk = false)
public class ShadowCB7File {

    @Implementation
    protected long openNativeFile(String path) throws IOException {
        return NativeArchives.open(path, NativeArchive.SevenZ::new, "8", "14", null);
    }

    @Implementation
    protected static String get7zVersion() {
        return "commons-compress 7z";
    }

    @Implementation
    protected void closeNativeFile(long instance) {
        NativeArchives.close(instance);
    }

    @Implementation
    protected CB7Entry[] getNativeEntries(long instance) {
        return NativeArchives.entries(instance, CB7Entry::new, CB7Entry[]::new);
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

}
