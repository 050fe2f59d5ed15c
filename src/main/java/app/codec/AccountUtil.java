package app.codec;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.views.widget.TagChipInputLayout;

import app.prefs.AppSettings;
import app.reader.ReaderUtils;
import app.util.TagChangeListener;

/**
 * Base of the editor's list fields: binds the TagChipInputLayout found under the given id, shows
 * the value ("a, b, c") and reports every later change of the tags to setListValue.
 *
 * Also the storage-access helpers for plain paths under a folder tree the user granted (saved by
 * AppSettings.saveGrantedUri as "path prefix?tree uri"): whether a path is covered, its document
 * uri, and document existence, removal, renaming and folder creation. A path that no granted tree
 * covers has no uri (null) and no access.
 */
public abstract class AccountUtil implements TagChangeListener {
    public final TagChipInputLayout layout;

    public AccountUtil(View root, boolean enabled, boolean advancedEdit, int id, String value) {
        this.layout = root.findViewById(id);
        layout.setText(value);
        layout.setEnabled(enabled);
        layout.setAdvancedTagEdit(advancedEdit);
        // Set after the text, so the initial value is not reported.
        layout.tagChangeListener = this;
    }

    public abstract void setListValue(String text);

    @Override
    public final void onTagsChanged(String tags) {
        setListValue(tags);
    }

    private static Context appContext() {
        return KuroReaderApp.getInstance().getApplicationContext();
    }

    /** Whether a granted folder tree still covers the path. */
    public static boolean hasPermission(String path) {
        return path != null && (KuroReaderApp.getInstance().prefs.findGrantedUri(appContext(), path) != null
                || persistedTree(path) != null);
    }

    /**
     * A tree the user granted through the folder picker without a saved prefix (the library folders
     * re-granted on the SAF migration screen): the persisted tree whose folder holds the path, as
     * {folder path, tree uri}; null when none does.
     */
    private static Object[] persistedTree(String path) {
        for (UriPermission granted : appContext().getContentResolver().getPersistedUriPermissions()) {
            Uri tree = granted.getUri();
            if (!DocumentsContract.isTreeUri(tree)) {
                continue;
            }
            String folder = ReaderUtils.getTreePathFromUri(appContext(), tree);
            if (folder != null && !folder.equals("/") && (path.equals(folder) || path.startsWith(folder + "/"))) {
                return new Object[] {folder, tree};
            }
        }
        return null;
    }

    public static boolean hasTreeAccess(String path) {
        return hasPermission(path);
    }

    public static boolean isSafUri(String path) {
        return hasPermission(path);
    }

    public static boolean isAccessiblePath(String path) {
        return hasPermission(path);
    }

    public static boolean isAccessible(String path) {
        return hasPermission(path);
    }

    public static boolean isContentPath(String path) {
        return hasPermission(path);
    }

    /**
     * The document uri of a path inside a granted tree: the tree's document id plus the path
     * below the granted prefix, e.g. tree "primary:Comics" and "/storage/emulated/0/Comics/a/b.cbz"
     * (prefix "/storage/emulated/0/Comics") give document "primary:Comics/a/b.cbz".
     */
    public static Uri toUri(String path) {
        if (path == null) {
            return null;
        }
        AppSettings prefs = KuroReaderApp.getInstance().prefs;
        Uri tree = prefs.findGrantedUri(appContext(), path);
        String prefix;
        if (tree != null) {
            prefix = prefs.findGrantedUriPrefix(path);
        } else {
            Object[] persisted = persistedTree(path);
            if (persisted == null) {
                return null;
            }
            prefix = (String) persisted[0];
            tree = (Uri) persisted[1];
        }
        String rest = prefix == null ? "" : path.substring(prefix.length());
        while (rest.startsWith("/")) {
            rest = rest.substring(1);
        }
        String rootId = DocumentsContract.getTreeDocumentId(tree);
        String documentId;
        if (rest.isEmpty()) {
            documentId = rootId;
        } else if (rootId.endsWith(":") || rootId.endsWith("/")) {
            documentId = rootId + rest;
        } else {
            documentId = rootId + "/" + rest;
        }
        return DocumentsContract.buildDocumentUriUsingTree(tree, documentId);
    }

    public static Uri getUri(String path) {
        return toUri(path);
    }

    public static Uri pathToUri(String path) {
        return toUri(path);
    }

    public static Uri parseUri(String path) {
        return toUri(path);
    }

    public static Uri getUriForPath(String path) {
        return toUri(path);
    }

    public static Uri getDocumentUri(String path) {
        return toUri(path);
    }

    public static Uri toDocumentUri(String path) {
        return toUri(path);
    }

    public static Uri toTreeUri(String path) {
        return toUri(path);
    }

    public static boolean exists(Uri uri) {
        if (uri == null) {
            return false;
        }
        DocumentFile file = DocumentFile.fromSingleUri(appContext(), uri);
        return file != null && file.exists();
    }

    public static boolean deleteDocument(Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            return DocumentsContract.deleteDocument(appContext().getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean delete(Uri uri) {
        return deleteDocument(uri);
    }

    public static boolean renameDocument(Uri uri, String name) {
        if (uri == null) {
            return false;
        }
        try {
            return DocumentsContract.renameDocument(appContext().getContentResolver(), uri, name) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Whether the document at the path can be written (false when no granted tree covers it). */
    public static boolean canWrite(String path) {
        Uri uri = toUri(path);
        if (uri == null) {
            return false;
        }
        DocumentFile file = DocumentFile.fromSingleUri(appContext(), uri);
        return file != null && file.canWrite();
    }

    /** Creates the missing folders of the path inside its granted tree; false when that fails. */
    public static boolean makeDirs(Context context, String path) {
        AppSettings prefs = KuroReaderApp.getInstance().prefs;
        Uri tree = prefs.findGrantedUri(context, path);
        String prefix;
        if (tree != null) {
            prefix = prefs.findGrantedUriPrefix(path);
        } else {
            Object[] persisted = path == null ? null : persistedTree(path);
            if (persisted == null) {
                return false;
            }
            prefix = (String) persisted[0];
            tree = (Uri) persisted[1];
        }
        DocumentFile current = DocumentFile.fromTreeUri(context, tree);
        String rest = prefix == null ? "" : path.substring(prefix.length());
        for (String name : rest.split("/")) {
            if (name.isEmpty() || current == null) {
                continue;
            }
            DocumentFile next = current.findFile(name);
            if (next == null) {
                next = current.createDirectory(name);
            }
            if (next == null || !next.isDirectory()) {
                return false;
            }
            current = next;
        }
        return current != null;
    }

    /**
     * The uri of the path in the system's external storage provider, given to the folder picker as
     * its initial location: "primary" for the device storage, the volume id for others; null for a
     * path outside /storage.
     */
    public static String getInitialUri(String path) {
        if (path == null) {
            return null;
        }
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        String volume;
        String rest;
        if (path.equals(primary) || path.startsWith(primary + "/")) {
            volume = "primary";
            rest = path.substring(primary.length());
        } else if (path.startsWith("/storage/")) {
            String tail = path.substring("/storage/".length());
            int slash = tail.indexOf('/');
            volume = slash == -1 ? tail : tail.substring(0, slash);
            rest = slash == -1 ? "" : tail.substring(slash);
            if (volume.isEmpty() || volume.equals("emulated") || volume.equals("self")) {
                return null;
            }
        } else {
            return null;
        }
        while (rest.startsWith("/")) {
            rest = rest.substring(1);
        }
        return DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", volume + ":" + rest).toString();
    }

    public static String buildInitialUri(String path) {
        return getInitialUri(path);
    }
}
