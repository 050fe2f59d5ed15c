package app.reader.util;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.View;

/* Left out: imports used only by the library copies left out below.
import androidx.biometric.w_2;

import app.back.Api33BackDelegate;
import app.back.Api34BackDelegate;
import app.back.BackHandler;
*/
import app.comic.editor.TocEditFragment;
import app.comicinfo2.ReaderPrefs;
import app.database.LibraryDatabase;
/* Left out: imports used only by the library copies left out below.
import app.encode.ResourceWriter;
import app.engine.MemoryCache;
import app.engine.ResourceHandle;
*/
import app.files.FileManager;
import app.folder.ServerLogin;
import app.folder.StorageProvider;
/* Left out: imports used only by the library copies left out below.
import app.image.ImageResourcePair;
*/
import app.library3.ChapterKey;
import app.library3.ChapterList;
import app.reader.ui3.AlertDialogFragment;
import app.reader.ui3.DialogCallback;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.io.BufferedOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public final class TaggedWorker implements DialogCallback {

    /**
     * Chooses the onConfirm and onCancel2 branches and what extra, primary and secondary must
     * hold.
     */
    public final int kind;

    public Object extra;

    public Object primary;

    public Object secondary;

    public TaggedWorker(int kind) {
        this.kind = kind;
        // Kind 6 leaves all three fields null. Every other kind starts with three 16-int arrays,
        // which other constructors may overwrite.
        switch (kind) {
            case 6:
                break;
            default:
                this.extra = new int[16];
                this.primary = new int[16];
                this.secondary = new int[16];
                break;
        }
    }

    public TaggedWorker(Object extra, Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.extra = extra;
        this.primary = primary;
        this.secondary = secondary;
    }

    /* Left out: kinds 7 (Glide's GifBitmapWrapper resource encoder), 8 (activity's predictive-back callback), 1 (biometric dialog) and 3 (Glide engine executors): library copies nothing in the app builds.
    public TaggedWorker(ResourceWriter primary, ResourceWriter secondary) {
        this.kind = 7;
        this.primary = primary;
        this.secondary = secondary;
    }

    public TaggedWorker(BackHandler handler, View view) {
        this.kind = 8;
        int sdk = Build.VERSION.SDK_INT;
        // Predictive back support depends on the platform version.
        this.primary = sdk >= 34 ? new Api34BackDelegate() : sdk >= 33 ? new Api33BackDelegate() : null;
        this.secondary = handler;
        this.extra = view;
    }

    public TaggedWorker(w_2 alertDialogFragment) {
        this.kind = 1;
        this.extra = alertDialogFragment;
    }

    public TaggedWorker(ExecutorService executorService, ExecutorService executorService2,
            MemoryCache lruMemoryCache) {
        this(3);
        this.primary = executorService;
        this.secondary = executorService2;
        this.extra = lruMemoryCache;
    }
    */

    /* Left out: kind 7's Glide ResourceEncoder members (library copy; the app can use com.bumptech.glide's GifBitmapWrapperResourceEncoder).
    @Override
    public String getId() {
        // Built once as primary's id followed by secondary's, then cached in extra. The kind 7
        // constructor leaves extra null, so the first call builds it.
        if (this.extra == null) {
            this.extra = ((ResourceWriter) this.primary).getId() + ((ResourceWriter) this.secondary).getId();
        }

        return (String) this.extra;
    }

    @Override
    public boolean write(Object resourceRef, BufferedOutputStream os) {
        ImageResourcePair imgResPair = (ImageResourcePair) ((ResourceHandle) resourceRef).get();

        // The bitmap goes to primary whenever present; the gif resource goes to secondary only
        // when the bitmap is null.
        if (imgResPair.bitmapResource != null) {
            return ((ResourceWriter) this.primary).write(imgResPair.bitmapResource, os);
        } else {
            return ((ResourceWriter) this.secondary).write(imgResPair.gifResource, os);
        }
    }
    */

    @Override
    public void onDismiss() {
        switch (this.kind) {
            default:
                break;
        }
    }

    @Override
    public void onConfirm() {
        switch (this.kind) {
            case 2: {
                TocEditFragment tocEditFragment = (TocEditFragment) this.extra;
                // Auto generation is switched off before inserting. Each chapter's number becomes
                // mode and its name becomes author, with quality fixed at 1.
                tocEditFragment.autoGenerate = false;

                ArrayList entr = (ChapterList) this.primary;
                for (Object item : entr) {
                    ChapterKey ent = (ChapterKey) item;
                    ReaderPrefs parserFactory = new ReaderPrefs();
                    parserFactory.mode = ent.number;
                    parserFactory.author = ent.name;
                    parserFactory.quality = 1;
                    tocEditFragment.insertEntry(parserFactory);
                }
                break;
            }
            default: {
                LibraryDatabase db = KuroReaderApp.getInstance().database;
                ServerLogin login = (ServerLogin) this.primary;
                // An id of -1 skips the delete. The provider login is added back only when exactly
                // one row was deleted.
                if (login.id != -1) {
                    String selection = "_id=" + login.id;
                    if (((SQLiteDatabase) db.connectionsDb).delete("connections", selection, null) == 1) {
                        FileManager fileManager = (FileManager) this.extra;
                        fileManager.addProviderLogin((StorageProvider) this.secondary);
                    }
                }
            }
        }
    }

    @Override
    public void onCancel2() {
        switch (this.kind) {
            // Cancelling also turns auto generation off, as confirming does.
            case 2:
                ((TocEditFragment) this.extra).autoGenerate = false;
                ((AlertDialogFragment) this.secondary).dismiss();
                break;
            default:
                break;
        }
    }
}
