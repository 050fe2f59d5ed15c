package saf;

import android.net.Uri;

import app.reader.ReaderUtils;
import app.reader.StorageInfo;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.util.ArrayList;

/**
 * Storage Access Framework paths: turns a file path into the document URI that the system tree
 * picker takes as its initial location (EXTRA_INITIAL_URI).
 */
public final class SafPaths {
    private SafPaths() {
    }

    /**
     * "/storage/emulated/0/Manga" on the primary volume gives
     * content://com.android.externalstorage.documents/document/primary%3AManga; a removable volume
     * uses its UUID instead of "primary". A path on no known volume gives null.
     */
    public static String toInitialUri(String path) {
        if (path == null) return null;
        ArrayList<StorageInfo> volumes = ReaderUtils.getStorageVolumes(KuroReaderApp.getInstance().getApplicationContext());
        for (StorageInfo volume : volumes) {
            if (volume.path == null || !(path.equals(volume.path) || path.startsWith(volume.path + "/"))) continue;
            String volumeId;
            if (volume.volume != null && volume.volume.isPrimary()) volumeId = "primary";
            else if (volume.volume != null && volume.volume.getUuid() != null) volumeId = volume.volume.getUuid();
            else continue;
            String relative = path.substring(volume.path.length());
            if (relative.startsWith("/")) relative = relative.substring(1);
            return "content://com.android.externalstorage.documents/document/" + Uri.encode(volumeId + ":" + relative);
        }
        return null;
    }
}
