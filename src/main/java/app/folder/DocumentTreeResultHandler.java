/*
 * Receives the result of the system folder-tree picker and handles the browser's pull-to-refresh.
 * A refresh stops the spinner and reloads the navigator's current folder. A picker result with a
 * usable URI gets persistent read and write access. It is then described as a FileHeader filled
 * from the tree document's metadata and passed to the browser's fileSystem listener as the
 * selected folder. A URI whose tree path can't be resolved produces a write-permission error
 * dialog instead.
 */
package app.folder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import app.dialogs.MessageDialog;

import androidx.documentfile.provider.DocumentFile;
import app.reader.ReaderUtils;
import app.reader.ResultCallback;
import app.util.PrivateKeyInfoUtil;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePickerBrowser;

import java.util.Locale;

public final class DocumentTreeResultHandler implements OnRefreshListener, ResultCallback {
    public final AdvancedFilePickerBrowser browser;

    public DocumentTreeResultHandler(AdvancedFilePickerBrowser advancedFilePickerBrowser) {
        this.browser = advancedFilePickerBrowser;
    }

    @Override
    public void onRefresh() {
        AdvancedFilePickerBrowser advancedFilePickerBrowser = this.browser;
        advancedFilePickerBrowser.swipeRefresh.setRefreshing(false);
        advancedFilePickerBrowser.setCurrentFolder((FileHeader)advancedFilePickerBrowser.navigator.path);
    }

    @Override
    public void onResult(Object rawResult) {
        ActivityResult result = (ActivityResult) rawResult;
        // The result is used only when the code is RESULT_OK and both the intent and its URI
        // are non-null; otherwise nothing happens.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            if (intent != null) {
                Uri data = intent.getData();
                AdvancedFilePickerBrowser advancedFilePickerBrowser = this.browser;
                if (data != null) {
                    // Resolving the tree path is the gate: a null path stops here, before any
                    // permission is taken or any header is built.
                    if (ReaderUtils.getTreePathFromUri(advancedFilePickerBrowser.getContext(), data) == null) {
                        MessageDialog.show(advancedFilePickerBrowser.getContext(), R.drawable.ic_warning, advancedFilePickerBrowser.getString(R.string.permission_write_error), null);
                        return;
                    }
                    // Flag value 3 is read plus write (1 + 2); taking it as persistable keeps
                    // access to the tree across app and device restarts.
                    KuroReaderApp.getInstance().getApplicationContext().grantUriPermission(KuroReaderApp.getInstance().getApplicationContext().getPackageName(), data, 3);
                    KuroReaderApp.getInstance().getApplicationContext().getContentResolver().takePersistableUriPermission(data, 3);
                    FileHeader fileHeader = new FileHeader();
                    fileHeader.provider = 5;
                    String treePathFromUri = ReaderUtils.getTreePathFromUri(KuroReaderApp.getInstance().getApplicationContext(), data);
                    DocumentFile treeDocument = DocumentFile.fromTreeUri(KuroReaderApp.getInstance().getApplicationContext(), data);
                    Context context = KuroReaderApp.getInstance().getApplicationContext();
                    Uri uri = treeDocument.getUri();
                    fileHeader.filename = treeDocument.getName();
                    // 0 is passed as the default value for both the size and the last-modified
                    // date.
                    fileHeader.size = PrivateKeyInfoUtil.queryLong(context, uri, "_size", 0L);
                    fileHeader.folder = "vnd.android.document/directory".equals(PrivateKeyInfoUtil.queryString(context, uri, "mime_type"));
                    String fileName = fileHeader.filename;
                    // A null name counts as hidden, as does any name that starts with a dot, such
                    // as ".cache".
                    fileHeader.hidden = fileName == null || fileName.startsWith(".");
                    // Visible only when the read grant is held (0 is PERMISSION_GRANTED and mode 1
                    // is read) and the document reports a non-empty MIME type.
                    fileHeader.visible = context.checkCallingOrSelfUriPermission(uri, 1) == 0 && !TextUtils.isEmpty(PrivateKeyInfoUtil.queryString(context, uri, "mime_type"));
                    fileHeader.marked = treeDocument.canWrite();
                    fileHeader.dateInt = PrivateKeyInfoUtil.queryLong(context, uri, "last_modified", 0L);
                    fileHeader.path = treePathFromUri;
                    fileHeader.uri = data;
                    if (fileHeader.filename != null) {
                        // The extension is the text after the last dot, lowercased: "Vol.1.CBZ"
                        // gives "cbz", and a name with no dot gives null.
                        fileHeader.extension = fileHeader.filename.lastIndexOf(".") != -1 ? fileHeader.filename.substring(fileHeader.filename.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT) : null;
                    }
                    // Without a listener the header is discarded, though the persistable grant
                    // taken above stays in place.
                    FolderSelectListener folderSelectListener = advancedFilePickerBrowser.fileSystem;
                    if (folderSelectListener != null) {
                        folderSelectListener.onFolderSelected(fileHeader);
                    }
                }
            }
        }
    }
}
