/*
 * Stand-in for the tar part of the native library KTSShared (not available here): the native methods of
 * the app's CBTFile as a Robolectric shadow, reading the archive with commons-compress. Errors are
 * minizip's codes, which CBTFile reads: -111 open error, -103 format error (also for a tar cut short).
 */
package stubs.ktsshared;

import android.graphics.Bitmap;

import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBTEntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(className = "br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBTFile", isInAndroidSdk = false)
public class ShadowCBTFile {

    @Implementation
    protected long openNativeFile(String filename) throws IOException {
        return NativeArchives.open(filename, NativeArchive.Tar::new, "-111", "-103", null);
    }

    @Implementation
    protected static String getTarVersion() {
        return "commons-compress tar";
    }

    @Implementation
    protected void closeNativeFile(long instance) {
        NativeArchives.close(instance);
    }

    @Implementation
    protected long unpackAndAllocateNative(long instance, String name) throws IOException {
        return NativeArchives.unpack(instance, NativeArchives.read(instance, name));
    }

    @Implementation
    protected byte[] getNativeEntry(long instance, String name) throws IOException {
        return NativeArchives.read(instance, name);
    }

    @Implementation
    protected CBTEntry[] getNativeEntries(long instance) {
        return NativeArchives.entries(instance, CBTEntry::new, CBTEntry[]::new);
    }

    @Implementation
    protected Bitmap resizeAndCropFromMemory(long buffer, long sourceSize, int width, int height, boolean thumbnail, int flags) {
        return NativeArchives.thumbnail(buffer, width, height);
    }
}
