/*
 * Builds the page source for a comic on a background thread and then starts loading its pages, for
 * one of three owners chosen by kind: a ReaderFragment (0), an EditComicActivity (1), or a
 * NewReaderFragment (any other value). The reader cases try a file on disk first, then a file
 * header, then a comic record, and tag the result with a cache key. A parse failure is turned into
 * a user-facing message and shown in a non-cancelable error dialog whose callback carries this
 * task. Every path returns true.
 */
package app.reader.ui;

import android.os.AsyncTask;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.history.DeleteLoginAction;
import app.archive.BaseArchive;
import app.archive.MinizipException;
import app.archive.RarException;
import app.archive.SevenZipException;
import app.callbacks.ActionCallback;
import app.reader.ui3.DialogCallback;
import app.multimode.DispatchingCallbacks;
import app.parser.ComicParserFactory;
import app.prefs.ActivityLauncher;
import app.prefs.ArchiveReader;
import app.reader.ui2.NewReaderFragment;
import app.reader.ui3.AlertDialogFragment;
import app.ui4.ActionDispatcher;
import app.ui4.BookSelection;
import app.util.PathUtils;

public final class ComicOpenTask extends AsyncTask {
    /**
     * Selects the owner type in doInBackground; the value must match the runtime class of owner or
     * the cast throws.
     */
    public final int kind;
    /**
     * Host whose fields are read and written directly; its class depends on kind.
     */
    public final Object owner;

    public ComicOpenTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object doInBackground(Object[] boolArr) {
        // The task arguments are never read; all input comes from the owner's fields.
        switch (this.kind) {
            case 0: {
                ReaderFragment reader = (ReaderFragment) this.owner;
                try {
                    // A plain existing file wins; a directory or missing file falls through to the
                    // header, then the comic record, and if all three are absent pageSource keeps
                    // whatever it held before.
                    if (reader.currentFile != null && reader.currentFile.exists() && !reader.currentFile.isDirectory()) {
                        reader.pageSource = ComicParserFactory.createFromFile(reader.context, reader.currentFile, false);
                    } else if (reader.fileHeader != null) {
                        reader.pageSource = ComicParserFactory.createFromFileHeader(reader.context, reader.fileHeader);
                    } else if (reader.currentComic != null) {
                        reader.pageSource = ComicParserFactory.createFromComicBook(reader.context, reader.currentComic);
                    }
                    // The cache key is assigned only after a source exists, so a failed parse
                    // skips it.
                    if (reader.pageSource != null) {
                        reader.pageSource.cacheKey = reader.computeCacheKey();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final AlertDialogFragment newInstance = AlertDialogFragment.newInstance();
                    KuroReaderApp.getInstance().broadcastLog("NewReaderFragment -> onCreate() -> AsyncTask::startTask(): " + e.getMessage());
                    String errorMessage = null;
                    // A result of -1 means no localized string maps to this exception, so the text
                    // comes from the archive type; any exception outside the three archive types
                    // leaves the message null.
                    if (new ActionDispatcher(18, e).errorMessageToResId() == -1) {
                        if (e instanceof MinizipException) {
                            errorMessage = "Zip Error: ".concat(((MinizipException) e).getMessage());
                        } else if (e instanceof SevenZipException) {
                            errorMessage = "7z Error: ".concat(((SevenZipException) e).getMessage());
                        } else if (e instanceof RarException) {
                            errorMessage = "Rar Error: ".concat(((RarException) e).getMessage());
                        }
                    } else {
                        errorMessage = reader.getErrorMessage(new ActionDispatcher(18, e).errorMessageToResId());
                    }
                    // Because the dialog is not cancelable and shows no cancel button, this
                    // callback is the only way out of it.
                    DialogCallback callback = new DispatchingCallbacks(9, this);
                    newInstance.titleRes = R.string.error_opening_file;
                    newInstance.message = errorMessage;
                    newInstance.cancelable = false;
                    newInstance.showCancel = false;
                    newInstance.callback = callback;
                    newInstance.show(reader.fragmentManager, "dialog_error");
                } finally {
                    // Being in finally, loading starts whenever a source exists, including when
                    // the parser was built but computing the cache key threw.
                    if (reader.pageSource != null) {
                        reader.pageHistory = new DeleteLoginAction(11);
                        reader.pageHistory.target = new ActionCallback(10, this);
                        reader.pageSource.startLoading(new ArchiveReader(this));
                    }
                }
                return Boolean.TRUE;
            }
            // Opens the archive only to read its ComicInfo stream for editing; no progress
            // receiver is passed to startLoading.
            case 1: {
                EditComicActivity editComicActivity = (EditComicActivity) this.owner;
                try {
                    BaseArchive pageSource3 = ComicParserFactory.createFromFileHeader(editComicActivity, editComicActivity.fileHeader);
                    pageSource3.startLoading(null);
                    String readStreamToString = null;

                    // When there is no info stream the string stays null and is still handed over,
                    // so the UI callback must accept a null string.
                    if (pageSource3.readComicInfoStream() != null) {
                        readStreamToString = Utils.getStringFromStream(pageSource3.readComicInfoStream());
                    }

                    // The archive and text are delivered on the UI thread through a callback
                    // carrying this task.
                    editComicActivity.runOnUiThread(new DispatchingCallbacks(this, pageSource3, readStreamToString, 10));
                } catch (Exception exception) {
                    // Unlike the reader cases, the raw exception message is shown with no mapping
                    // or archive prefix.
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance();
                    dialog.iconRes = R.drawable.ic_error_outline;
                    String message = exception.getMessage();
                    DialogCallback callback = new DispatchingCallbacks(28, this);
                    dialog.titleRes = R.string.error_opening_file;
                    dialog.message = message;
                    dialog.cancelable = false;
                    dialog.showCancel = false;
                    dialog.callback = callback;
                    dialog.show(editComicActivity.getSupportFragmentManager(), "errorDialog");
                }
                return true;
            }
            default: {
                NewReaderFragment fragment = (NewReaderFragment) this.owner;
                try {
                    // Same precedence as case 0, written inverted: a header or comic data is used
                    // only when the file is missing, null or a directory.
                    if (fragment.comicFile == null || !fragment.comicFile.exists() || fragment.comicFile.isDirectory()) {
                        if (fragment.fileHeader != null) {
                            fragment.archive = ComicParserFactory.createFromFileHeader(fragment.viewerActivity, fragment.fileHeader);
                        } else if (fragment.comicData != null) {
                            fragment.archive = ComicParserFactory.createFromComicBook(fragment.viewerActivity, fragment.comicData);
                        }
                    } else {
                        fragment.archive = ComicParserFactory.createFromFile(fragment.viewerActivity, fragment.comicFile, false);
                    }
                    if (fragment.archive != null) {
                        // The cache key here comes from the fragment's file hash.
                        fragment.archive.cacheKey = fragment.getFileHash();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    AlertDialogFragment newInstance2 = AlertDialogFragment.newInstance();
                    KuroReaderApp.getInstance().broadcastLog("NewReaderFragment -> onCreate() -> AsyncTask::startTask(): " + e2.getMessage());
                    String errorMessage = null;
                    if (new ActionDispatcher(18, e2).errorMessageToResId() == -1) {
                        if (e2 instanceof MinizipException) {
                            errorMessage = "Zip Error: ".concat(((MinizipException) e2).getMessage());
                        } else if (e2 instanceof SevenZipException) {
                            errorMessage = "7z Error: ".concat(((SevenZipException) e2).getMessage());
                        } else if (e2 instanceof RarException) {
                            errorMessage = "Rar Error: ".concat(((RarException) e2).getMessage());
                        }
                    } else {
                        // The resource id is resolved through the fragment's own getString rather
                        // than a reader helper.
                        errorMessage = fragment.getString(new ActionDispatcher(18, e2).errorMessageToResId());
                    }
                    BookSelection bookSelection = new BookSelection(11, this);
                    newInstance2.titleRes = R.string.error_opening_file;
                    newInstance2.message = errorMessage;
                    newInstance2.cancelable = false;
                    newInstance2.showCancel = false;
                    newInstance2.callback = bookSelection;
                    newInstance2.show(fragment.fragmentManager, "dialog_error");
                } finally {
                    // As in case 0, this runs after a failure too, so an archive built before the
                    // exception still starts loading.
                    if (fragment.archive != null) {
                        fragment.pageHistory = new DeleteLoginAction(11);
                        fragment.pageHistory.target = new ActionDispatcher(9, this);
                        fragment.archive.startLoading(new ActivityLauncher(15, this));
                    }
                }
                return Boolean.TRUE;
            }
        }
    }
}
