/*
 * Decides which file headers a listing shows. fromProvider fills the flags from app preferences
 * and the provider's capabilities, and accepts tests one header against those flags.
 */
package app.folder;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

public final class FileFilter {

    public boolean showArchives = false;
    public boolean showBooks = false;
    public boolean showImages = false;
    public boolean showFolders = false;
    public boolean showPdf = false;
    public boolean showHidden = true;

    /**
     * Folders are always shown. Images stay off unless a provider is given, its listRecent result
     * is non-null and holds SUPPORT_IMAGE_READ, and the files_show_images preference is on.
     */
    public static FileFilter fromProvider(@Nullable StorageProvider provider) {
        final FileFilter f = new FileFilter();
        f.showArchives = KuroReaderApp.getInstance().prefs.getBooleanPreference("files_show_archive", true);
        f.showBooks = KuroReaderApp.getInstance().prefs.getBooleanPreference("files_show_book", true);
        f.showFolders = true;
        f.showPdf = KuroReaderApp.getInstance().prefs.getBooleanPreference("files_show_book", true);
        f.showHidden = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences)
                .getBoolean("hidden_files", true);

        if(provider != null) {
            if(provider.listRecent() != null) {
                f.showImages = KuroReaderApp.getInstance().prefs.getBooleanPreference("files_show_images", true) &&
                        provider.listRecent().contains(ProviderCapability.SUPPORT_IMAGE_READ);
            }
        }

        return f;
    }

    /**
     * Checks run in order. A hidden header is rejected first when showHidden is off. Folders then
     * depend only on showFolders. A file without an extension is rejected before any type test.
     */
    public boolean accepts(FileHeader h) {
        if(!showHidden && h.hidden) return false;
        if(h.folder) return showFolders;
        if(h.extension == null) return false;
        if(showPdf && h.extension.equalsIgnoreCase("pdf")) return true;
        if(showBooks) {
            // Only the first four entries of each extension array are compared.
            for (int i = 0; i < 4; i++) {
                if (h.extension.equalsIgnoreCase(Utils.comicArchiveExtensions[i])) return true;
            }
        }
        if(showArchives) {
            for (int i = 0; i < 4; i++) {
                if (h.extension.equalsIgnoreCase(Utils.compressedArchiveExtensions[i])) return true;
            }
        }
        if(showImages) {
            // Image support
            for (String e : Utils.getSupportedImageExtensions()) {
                if (h.extension.equalsIgnoreCase(e)) {
                    // An image match also sets matched on the header, which the pdf, book and
                    // archive paths do not do.
                    h.matched = true;
                    return true;
                }
            }
        }
        return false;
    }

}
