/*
 * Stand-in for the zip part of the native library KTSShared (not available here): the native methods of
 * the app's CBZFile as a Robolectric shadow, reading the archive with commons-compress. Errors are
 * minizip's codes: -111 open error, -103 format error, -106 encrypted (the app treats it as protected).
 */
package stubs.ktsshared;

import android.graphics.Bitmap;

import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBZEntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(className = "br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBZFile", isInAndroidSdk = false)
public class ShadowCBZFile {

    @Implementation
    protected long openNativeFile(String filename) throws IOException {
        return NativeArchives.open(filename, NativeArchive.Zip::new, "-111", "-103", "-106");
    }

    @Implementation
    protected static String getZipVersion() {
        return "commons-compress zip";
    }

    @Implementation
    protected void closeNativeFile(long instance) {
        NativeArchives.close(instance);
    }

    @Implementation
    protected long unpackAndAllocateNative(long instance, byte[] name) throws IOException {
        return NativeArchives.unpack(instance, NativeArchives.readRaw(instance, name));
    }

    @Implementation
    protected CBZEntry[] getNativeEntries(long instance) {
        return NativeArchives.entries(instance, CBZEntry::new, CBZEntry[]::new);
    }

    @Implementation
    protected byte[] getNativeEntryEncoded(long instance, byte[] utf8EncodedFilename) throws IOException {
        return NativeArchives.readRaw(instance, utf8EncodedFilename);
    }

    @Implementation
    protected Bitmap resizeAndCropFromMemory(long buffer, long sourceSize, int width, int height, boolean thumbnail, int flags) {
        return NativeArchives.thumbnail(buffer, width, height);
    }
}
