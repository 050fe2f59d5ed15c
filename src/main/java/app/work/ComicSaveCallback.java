/*
 * Receives save-task callbacks for the comic editor and turns them into file operations and UI
 * updates on the EditComicActivity held in activity. mode selects the storage form for most
 * callbacks: 1 treats source as a java.io.File, and any other value treats it as a document Uri
 * handled through AccountUtil. onSuccess always works on a File source and onComplete on a Uri
 * source. Both move the original aside as .bak, move the new archive into its place and may resync
 * the ComicBookData, while onBytes and onProgress drive the ProgressBar in target. onError and
 * onCancel remove partial output, and every result reaches the UI as a runnable posted with
 * runOnUiThread.
 */
package app.work;

import android.animation.Animator;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ProgressBar;

import app.cover.UiRunnable;
import app.codec.AccountUtil;
import app.comicinfo2.ComicInfo;
import app.folder.FileHeader;
import app.library3.FileNameParser;
import app.reader.VisibilityAnimListener;
import app.ui4.SaveProgressTask;
import app.ui4.SaveProgressUpdater;
import app.ui4.SaveScreenUpdater;
import app.ui4.SaveStatusUpdater;
import app.ui4.TaskCallback;
import app.ui4.ZipProgressListener;
import app.util.Checks;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

public final class ComicSaveCallback implements TaskCallback, ZipProgressListener {

    /**
     * Set by onBytes to the total byte count reported for the save, despite its name.
     */
    public long delayMillis;

    /**
     * 1 means source is a File; any other value means a document Uri. onError, onProgress, onBytes
     * and onCancel branch on it.
     */
    public final int mode;
    /**
     * ComicBookData record to resync after a save; it may be null, which skips the resync step.
     */
    public final Object comicData;
    public final Object activity;
    /**
     * Temporary output written by the save, cast to File or Uri by the callbacks.
     */
    public final Object source;
    public final Object target;


    /**
     * comparable must be a File when mode is 1 and a Uri otherwise, because the callbacks cast it
     * without checking; delayMillis stays 0 until onBytes runs.
     */
    public ComicSaveCallback(EditComicActivity editComicActivity, ProgressBar progressBar, Comparable comparable, ComicBookData comicBookData, int mode) {
        this.mode=mode;
        this.activity = editComicActivity;
        this.target = progressBar;
        this.source = comparable;
        this.comicData = comicBookData;
    }

    /* Left out: WorkManager's TimeLimiter (a per-token 90-minute timeout on a RunnableScheduler), merged in by the
     * shrinker with the constructor and the two timeout methods below; nothing of the app builds it and WorkManager
     * runs its own.
    public ComicSaveCallback(ActionCallback runnableScheduler, WorkLauncher launcher) {
        this.mode = 0;
        Checks.requireNotNull("runnableScheduler", runnableScheduler);
        // 90 minutes, i.e. 5,400,000 ms, used as the postDelayed delay in scheduleTimeout.
        long timeoutMillis = TimeUnit.MINUTES.toMillis(90L);
        this.target = runnableScheduler;
        this.source = launcher;
        this.delayMillis = timeoutMillis;
        // comicData becomes the lock and activity the token-to-runnable map; the map is only
        // touched while holding that lock.
        this.comicData = new Object();
        this.activity = new LinkedHashMap<>();
    }
    */

    @Override
    public void onSuccess(String string) {
        ComicBookData comicBookData = (ComicBookData) this.comicData;
        EditComicActivity editComicActivity = (EditComicActivity) this.activity;
        try {
            // The original is moved aside to path + ".bak", so /comics/a.cbr becomes
            // /comics/a.cbr.bak and the new archive can take its name without overwriting it.
            File file = new File(editComicActivity.fileHeader.path + ".bak");
            File file2 = new File(editComicActivity.fileHeader.path);
            // If this first rename fails, no file is touched and status 4 is posted.
            if (file2.renameTo(file)) {
                if (!editComicActivity.fileHeader.path.endsWith(".cbz")) {
                    FileHeader fileHeader = editComicActivity.fileHeader;
                    String oldPath = editComicActivity.fileHeader.path;
                    // 46 is the character '.', so /comics/a.cbr becomes /comics/a.cbz. A path with
                    // no '.' makes substring(0, -1) throw, which ends in status 5. fileHeader.path
                    // changes here, before the next rename is known to succeed.
                    fileHeader.path = oldPath.substring(0, oldPath.lastIndexOf(46)) + ".cbz";
                }
                // Moves the temporary archive onto the possibly renamed path. If this fails,
                // status 3 is posted while the original still sits under its .bak name.
                if (((File) this.source).renameTo(new File(editComicActivity.fileHeader.path))) {
                    // The backup survives only when the backup checkbox is ticked.
                    if (!editComicActivity.backupCheckBox.isChecked()) {
                        file.delete();
                    }
                    // The resync runs only when requested and a record exists. It takes the page
                    // count from comicSaver and reads ComicInfo.xml from the app's files
                    // directory.
                    if (editComicActivity.resyncFileCheckBox.isChecked() && comicBookData != null) {
                        comicBookData.numPages = editComicActivity.comicSaver.getPageCount();
                        comicBookData.xml = Utils.getStringFromStream(new FileInputStream(new File(editComicActivity.getFilesDir().getAbsolutePath(), "ComicInfo.xml")));
                        // A zero page count skips the record update but still reports status 2.
                        if (comicBookData.numPages != 0) {
                            File comicFile = new File(editComicActivity.fileHeader.path);
                            String name = comicFile.getName();
                            FileNameParser parse = FileNameParser.parse(name);
                            comicBookData.COMPILED_NAME = parse.title;
                            // When the parser yields an empty title, the parent folder name is
                            // used instead; for example, 001.cbz inside /comics/Bleach is named
                            // Bleach.
                            if (parse.title.length() == 0 && comicFile.getParentFile() != null) {
                                comicBookData.COMPILED_NAME = comicFile.getParentFile().getName();
                            }
                            comicBookData.author = parse.tag;
                            comicBookData.filepath = comicFile.getParent();
                            comicBookData.FILENAME = comicFile.getName();
                            comicBookData.type = "cbz";
                            comicBookData.fileSize = comicFile.length();
                            comicBookData.year = parse.year;
                            comicBookData.CHAPTER = parse.chapter;
                            if (parse.volume != null) {
                                // A one-character volume is zero-padded, so "3" becomes "03",
                                // while "12" stays as it is.
                                comicBookData.VOLUME = parse.volume.length() == 1 ? "0" + parse.volume : parse.volume;
                            }
                            // Metadata is replaced only for non-empty XML; otherwise the record
                            // keeps whatever metadata it already had.
                            if (comicBookData.xml != null && !comicBookData.xml.isEmpty()) {
                                comicBookData.metadata = ComicInfo.parseOrEmpty(comicBookData.xml);
                            }
                            // The series id is resolved from the metadata series if present, else
                            // from the parsed title, together with the cover.
                            comicBookData.serieId = EditComicActivity.resolveEntryId(editComicActivity, comicBookData.metadata.getSeries() != null ? comicBookData.metadata.getSeries() : parse.title, comicBookData.cover);
                            // The database row is written first, then the app's in-memory copy is
                            // replaced.
                            KuroReaderApp.getInstance().database.updateComic(comicBookData);
                            KuroReaderApp.getInstance().replaceComicBook(comicBookData);
                        }
                    }
                    // Status 2 signals a completed save; statuses 3, 4 and 5 below are the failure
                    // outcomes.
                    editComicActivity.runOnUiThread(new SaveStatusUpdater(this, 2));
                    return;
                }
                editComicActivity.runOnUiThread(new SaveStatusUpdater(this, 3));
                return;
            }
            editComicActivity.runOnUiThread(new SaveStatusUpdater(this, 4));
        } catch (Exception unused) {
            // Any exception, including a failed read of ComicInfo.xml, posts status 5; renames
            // already done before the throw are not undone.
            editComicActivity.runOnUiThread(new SaveStatusUpdater(this, 5));
        }
    }

    @Override
    public void onError(String string) {
        // Both branches remove the partial output, a File in mode 1 and a document Uri otherwise,
        // then post the message with code 14 or 15 respectively.
        switch( this.mode ){
        case 1:
                File file = (File) this.source;
                if (file.exists()) {
                    file.delete();
                }
                EditComicActivity editComicActivity = (EditComicActivity) this.activity;
                editComicActivity.runOnUiThread(new UiRunnable(this, 14,string));
        break;
        default:
                Uri uri = (Uri) this.source;
                if (AccountUtil.exists(uri)) {
                    AccountUtil.deleteDocument(uri);
                }
                EditComicActivity editComicActivity2 = (EditComicActivity) this.activity;
                editComicActivity2.runOnUiThread(new UiRunnable(this, 15,string));
        break;
        }
    }

    @Override
    public void onProgress(int i) {
        // Both branches are identical. Progress is set directly on the bar, whose maximum onBytes
        // fixes at 100, so i is a percentage.
        switch( this.mode ){
        case 1:
            EditComicActivity editComicActivity = (EditComicActivity) this.activity;
            ((ProgressBar) this.target).setProgress(i);
            // The progress text is posted only for 2 through 100, so 0 and 1 update the bar alone.
            // At exactly 100, status 0 is posted as well, after the progress task.
            if (i <= 100 && i > 1) {
                editComicActivity.runOnUiThread(new SaveProgressTask(this, i, 0));
            }
            if (i == 100) {
                editComicActivity.runOnUiThread(new SaveStatusUpdater(this, 0));
            }
        break;
        default:
            EditComicActivity editComicActivity2 = (EditComicActivity) this.activity;
            ((ProgressBar) this.target).setProgress(i);
            if (i <= 100 && i > 1) {
                editComicActivity2.runOnUiThread(new SaveProgressTask(this, i, 0));
            }
            if (i == 100) {
                editComicActivity2.runOnUiThread(new SaveStatusUpdater(this, 0));
            }
        break;
        }
    }

    @Override
    public void onComplete() {
        ComicBookData comicBookData = (ComicBookData) this.comicData;
        EditComicActivity editComicActivity = (EditComicActivity) this.activity;
        // A cancelled save task leaves every document as it is.
        if (editComicActivity.saveTask.isCancelled()) {
            return;
        }
        try {
            // The .bak Uri is built from the original path before that path may change to .cbz, so
            // a later delete targets the real backup.
            Uri safUri = AccountUtil.toUri(editComicActivity.fileHeader.path + ".bak");
            // The document is renamed by display name, filename + ".bak", not by full path.
            if (AccountUtil.renameDocument(AccountUtil.toUri(editComicActivity.fileHeader.path), editComicActivity.fileHeader.filename + ".bak")) {
                if (!editComicActivity.fileHeader.path.endsWith(".cbz")) {
                    FileHeader fileHeader = editComicActivity.fileHeader;
                    String oldPath = editComicActivity.fileHeader.path;
                    fileHeader.path = oldPath.substring(0, oldPath.lastIndexOf(46)) + ".cbz";
                }
                // The temporary document takes the last segment of the possibly updated path, e.g.
                // a.cbz.
                if (AccountUtil.renameDocument((Uri) this.source, Utils.getFileName(editComicActivity.fileHeader.path))) {
                    if (!editComicActivity.backupCheckBox.isChecked()) {
                        AccountUtil.deleteDocument(safUri);
                    }
                    if (editComicActivity.resyncFileCheckBox.isChecked() && comicBookData != null) {
                        comicBookData.numPages = editComicActivity.comicSaver.getPageCount();
                        comicBookData.xml = Utils.getStringFromStream(new FileInputStream(new File(editComicActivity.getFilesDir().getAbsolutePath(), "ComicInfo.xml")));
                        if (comicBookData.numPages != 0) {
                            File file = new File(editComicActivity.fileHeader.path);
                            FileNameParser parse = FileNameParser.parse(file.getName());
                            comicBookData.COMPILED_NAME = parse.title;
                            if (parse.title.length() == 0 && file.getParentFile() != null) {
                                comicBookData.COMPILED_NAME = file.getParentFile().getName();
                            }
                            comicBookData.author = parse.tag;
                            comicBookData.filepath = file.getParent();
                            comicBookData.FILENAME = file.getName();
                            comicBookData.type = "cbz";
                            comicBookData.fileSize = file.length();
                            comicBookData.year = parse.year;
                            comicBookData.CHAPTER = parse.chapter;
                            if (parse.volume != null) {
                                comicBookData.VOLUME = parse.volume.length() == 1 ? "0" + parse.volume : parse.volume;
                            }
                            // Unlike onSuccess, an empty XML string is still parsed here; only
                            // null skips it.
                            if (comicBookData.xml != null) {
                                comicBookData.metadata = ComicInfo.parseOrEmpty(comicBookData.xml);
                            }
                            comicBookData.serieId = EditComicActivity.resolveEntryId(editComicActivity, comicBookData.metadata.getSeries() != null ? comicBookData.metadata.getSeries() : parse.title, comicBookData.cover);
                            KuroReaderApp.getInstance().database.updateComic(comicBookData);
                            KuroReaderApp.getInstance().replaceComicBook(comicBookData);
                        }
                    }
                    // Status codes match onSuccess: 2 for success, 3 when the new document cannot
                    // be renamed, 4 when the original cannot, and 5 on any exception.
                    editComicActivity.runOnUiThread(new SaveStatusUpdater(this, 2));
                    return;
                }
                editComicActivity.runOnUiThread(new SaveStatusUpdater(this, 3));
                return;
            }
            editComicActivity.runOnUiThread(new SaveStatusUpdater(this, 4));
        } catch (Exception unused) {
            editComicActivity.runOnUiThread(new SaveStatusUpdater(this, 5));
        }
    }

    /* Left out: used only with the TimeLimiter constructor above.
    public void cancelTimeout(Token token) {
        Checks.requireNotNull("token", token);
        Object runnables = activity;
        Object lock = comicData;
        Runnable runnable2;
        synchronized (lock) {
            LinkedHashMap linkedHashMap = (LinkedHashMap) runnables;
            runnable2 = (Runnable) linkedHashMap.remove(token);
        }
        if (runnable2 != null) {
            ((Handler) ((ActionCallback) this.target).handler).removeCallbacks(runnable2);
        }
    }
    */

    @Override
    public void onBytes(long totalBytes) {
        // Both branches are identical. The maximum is fixed at 100 whatever totalBytes is, so
        // later progress values are percentages; then status 1 is posted.
        switch( this.mode ) {
        case 1:
            delayMillis = totalBytes;
            ((ProgressBar) this.target).setMax(100);
            ((EditComicActivity) activity).runOnUiThread(new SaveStatusUpdater(this, 1));
        break;
        default:
            delayMillis = totalBytes;
            ((ProgressBar) this.target).setMax(100);
            ((EditComicActivity) activity).runOnUiThread(new SaveStatusUpdater(this, 1));
        break;
        }
    }

    @Override
    public void onCancel() {
        // Mode 1 leaves the File output in place and only animates. Other modes first delete the
        // partial document if it exists.
        switch( this.mode ) {
        case 1:
            EditComicActivity editComicActivity = (EditComicActivity) activity;
            View findViewById = editComicActivity.findViewById(R.id.finish_saving);
            int width = findViewById.getWidth();
            int height = findViewById.getHeight();
            // The start radius is the view's diagonal, e.g. 300 by 400 gives 500, so the circle
            // covers the whole view before shrinking to 0.
            float sqrt = (float) Math.sqrt((height * height) + (width * width));
            // The centre is taken in parent coordinates as left plus half the width and top plus
            // half the height.
            Animator createCircularReveal = ViewAnimationUtils.createCircularReveal(findViewById, findViewById.getLeft() + (findViewById.getWidth() / 2), findViewById.getTop() + (findViewById.getHeight() / 2), sqrt, 0.0f);
            // The listener receives 11 here and 12 in the Uri branch.
            createCircularReveal.addListener(new VisibilityAnimListener(findViewById, 11));
            createCircularReveal.start();
        break;
        default:
            Uri uri = (Uri) this.source;
            if (AccountUtil.exists(uri)) {
                AccountUtil.deleteDocument(uri);
            }
            EditComicActivity editComicActivity2 = (EditComicActivity) activity;
            View findViewById2 = editComicActivity2.findViewById(R.id.finish_saving);
            int width2 = findViewById2.getWidth();
            int height2 = findViewById2.getHeight();
            float sqrt2 = (float) Math.sqrt((height2 * height2) + (width2 * width2));
            Animator createCircularReveal2 = ViewAnimationUtils.createCircularReveal(findViewById2, findViewById2.getLeft() + (findViewById2.getWidth() / 2), findViewById2.getTop() + (findViewById2.getHeight() / 2), sqrt2, 0.0f);
            createCircularReveal2.addListener(new VisibilityAnimListener(findViewById2, 12));
            createCircularReveal2.start();
        break;
        }
    }

    @Override
    public void onError(int i) {
        // Cleanup matches onError(String), but the numeric code goes to SaveProgressTask with flag
        // 1, where onProgress uses flag 0.
        switch( this.mode ){
        case 1:
                File file = (File) this.source;
                if (file.exists()) {
                    file.delete();
                }
                EditComicActivity editComicActivity = (EditComicActivity) this.activity;
                editComicActivity.runOnUiThread(new SaveProgressTask(this, i, 1));
        break;
        default:
                Uri uri = (Uri) this.source;
                if (AccountUtil.exists(uri)) {
                    AccountUtil.deleteDocument(uri);
                }
                EditComicActivity editComicActivity2 = (EditComicActivity) this.activity;
                editComicActivity2.runOnUiThread(new SaveProgressTask(this, i, 1));
        break;
        }
    }

    /* Left out: used only with the TimeLimiter constructor above.
    public void scheduleTimeout(Token token) {
        Checks.requireNotNull("token", token);
        // The task is recorded before it is posted, so a cancelTimeout call right after scheduling
        // still finds it.
        UiRunnable task=new UiRunnable(this,5,token);
        Object lock = this.comicData;
        synchronized (lock) {
            Object runnables = this.activity;
            LinkedHashMap linkedHashMap = (LinkedHashMap) runnables;
            Runnable runnable = (Runnable) linkedHashMap.put(token, task);
        }
        ((Handler) ((ActionCallback) this.target).handler).postDelayed(task, this.delayMillis);
    }
    */
}
