/*
 * Tracks one file download and routes its events to one of three targets chosen by the
 * constructor: mode 0 a ModularReaderActivity, mode 1 an OfflineCache, and mode 2 a
 * ViewerActivity. Each constructor calls showStart, directly or through startDownload, and then
 * hands this task to a FileDownloadTask run on a new thread. reportProgress, updateProgress,
 * publishStatus, reportError and complete route the download's events by mode. Activity targets
 * receive them through runOnUiThread, while the cache's CacheListener is called directly on the
 * calling thread. Every branch casts target by mode, so the two must agree.
 */
package app.reader2;

import app.reader.FileDownloadTask;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;

import app.cover.ViewTaskRunnable;
import app.folder.FileHeader;

import app.offline.CacheListener;
import app.offline.OfflineCache;
import app.offline.OfflineFile;
import app.database.LibraryDatabase;

import app.ui4.ViewerRunnable;
import app.ui4.ViewerRunnable2;

public final class DownloadTask {
    public final int mode;
    public final Object target;
    public boolean finished;
    public File file;
    /**
     * Running average: each sample in updateProgress becomes the mean of the previous average and
     * the new speed.
     */
    public double smoothedSpeed;
    /**
     * 0 means no status has been published yet; otherwise it holds the time in milliseconds of the
     * last publish.
     */
    public long lastUpdate;

    public DownloadTask(ViewerActivity viewer, ViewerActivity ctx, Uri uri, String url, String mimeType) {
        this.mode = 2;

        this.target = viewer;
        this.finished = false;
        this.lastUpdate = 0;
        this.smoothedSpeed = 0;

        this.startDownload(ctx, uri, url, mimeType);
    }

    public DownloadTask(ModularReaderActivity activity, ModularReaderActivity ctx, Uri uri, String url, String mimeType) {
        this.mode = 0;
        this.target = activity;
        this.finished = false;
        this.lastUpdate = 0;
        this.smoothedSpeed = 0;

        this.startDownload(ctx, uri, url, mimeType);

    }

    public DownloadTask(OfflineCache list, Context context, FileHeader fileHeader, String mimeType, String url) {
        // mode and target are set before showStart and the thread start, because those dispatch on
        // them.
        this.mode = 1;
        this.target = list;
        this.finished = false;
        this.lastUpdate = 0;
        this.smoothedSpeed = 0;

        // provider picks the source. 3 and 4 target the thumbnail file for the header's locator
        // and use two different FileDownloadTask constructors, while 5 and any other value
        // download from fileHeader.uri.
        switch (fileHeader.provider) {
            case 3:
                file = Utils.getThumbFile(fileHeader.toLocator());
                showStart();
                new Thread(new FileDownloadTask(this, mimeType, fileHeader, url, context, 0)).start();
                break;
            case 4:
                file = Utils.getThumbFile(fileHeader.toLocator());
                showStart();
                new Thread(new FileDownloadTask(this, fileHeader, mimeType, context, url)).start();
                break;
            case 5:
                startDownload(context, fileHeader.uri, mimeType, url);
                break;
            default:
                startDownload(context, fileHeader.uri, mimeType, url);
                break;
        }
    }

    public void complete() {
        switch (this.mode) {
            case 0:
                ModularReaderActivity reader = (ModularReaderActivity) this.target;
                // Once the download finishes, the reader fragment is created on the UI thread.
                reader.runOnUiThread(new ActivityRunnable(reader, 0));
                break;
            case 1:
                // Persist the finished download in the offline files table, then notify the listener.
                OfflineCache list = (OfflineCache) this.target;
                OfflineFile entry = list.entry;
                // The database is written only while the cache is enabled; trimCache and the
                // listener run either way.
                if (list.enabled) {
                    // State 0 means no row exists yet, so a new row is inserted. Any other state
                    // updates the row found by rowId, and a rowId of -1 skips the write even
                    // though state still becomes 3. Dates are stored in whole seconds, so 5999 ms
                    // becomes 5.
                    if (entry.state == 0) {
                        entry.state = 3;
                        LibraryDatabase db = KuroReaderApp.getInstance().database;
                        ContentValues values = new ContentValues();
                        values.put("cache_status", entry.state);
                        values.put("filename", entry.name);
                        values.put("unique_filename", entry.fileName);
                        values.put("size", entry.size);
                        values.put("server_date", entry.updated / 1000);
                        values.put("dl_date", System.currentTimeMillis() / 1000);
                        values.put("uri", entry.url);
                        values.put("server_path", entry.extra);
                        values.put("path", entry.path);
                        ((SQLiteDatabase) db.recentsWriteDb).insert("offline_files", "null", values);
                    } else {
                        entry.state = 3;
                        LibraryDatabase db = KuroReaderApp.getInstance().database;
                        if (entry.rowId != -1) {
                            ContentValues values = new ContentValues();
                            values.put("cache_status", entry.state);
                            values.put("filename", entry.name);
                            values.put("unique_filename", entry.fileName);
                            values.put("size", entry.size);
                            values.put("server_date", entry.updated / 1000);
                            values.put("dl_date", System.currentTimeMillis() / 1000);
                            values.put("uri", entry.url);
                            values.put("server_path", entry.extra);
                            values.put("path", entry.path);
                            String query = "_id=" + entry.rowId;
                            ((SQLiteDatabase) db.recentsWriteDb).update("offline_files", values, query, null);
                        }
                    }
                }
                // Trimming runs after the new file is recorded, so the cache limit accounts for
                // it.
                list.trimCache();

                var listener = list.listener;
                if (listener != null) {
                    listener.onDone();
                }

                break;
            default:
                ViewerActivity viewer = (ViewerActivity) this.target;
                ViewerActivity va = (ViewerActivity) this.target;
                // The viewer is told on its UI thread that the download finished.
                viewer.runOnUiThread(new ViewerRunnable(va, 0));
                break;
        }

    }

    public final void onCancelled() {
    }

    public void reportProgress(int progress) {
        // progress passes unchanged. The reader gets ReaderUiRunnable kind 1, which sets its
        // progress bar, the cache listener gets onProgress, and the viewer gets ViewerRunnable2
        // kind 0.
        switch (this.mode) {
            case 0:
                ModularReaderActivity sra = (ModularReaderActivity) this.target;
                ModularReaderActivity vv = (ModularReaderActivity) this.target;
                sra.runOnUiThread(new ReaderUiRunnable(vv, progress, 1));
                break;
            case 1:
                OfflineCache list = (OfflineCache) this.target;
                CacheListener listener = list.listener;
                if (listener != null) {
                    listener.onProgress(progress);
                }
                break;
            default:
                ViewerActivity sva = (ViewerActivity) this.target;
                ViewerActivity vs = (ViewerActivity) this.target;
                sva.runOnUiThread(new ViewerRunnable2(vs, progress, 0));

        }

    }

    public void reportError(int errorId) {
        // For the reader, ReaderUiRunnable kind 0 uses errorId as the message resource of an error
        // dialog; the cache listener and the viewer receive the same id.
        switch (this.mode) {
            case 0:
                ModularReaderActivity sra = (ModularReaderActivity) this.target;
                ModularReaderActivity vv = (ModularReaderActivity) this.target;
                sra.runOnUiThread(new ReaderUiRunnable(vv, errorId, 0));
                break;
            case 1:
                OfflineCache list = (OfflineCache) this.target;
                CacheListener listener = list.listener;
                if (listener != null) {
                    listener.onError(errorId);
                }
                break;
            default:
                ViewerActivity sva = (ViewerActivity) this.target;
                ViewerActivity vs = (ViewerActivity) this.target;
                sva.runOnUiThread(new ViewerRunnable2(vs, errorId, 1));
        }

    }

    /**
     * Status is published at most about once per second. The first call only stores the time and
     * publishes the raw speed, without touching the average. Later calls fold each sample into
     * smoothedSpeed, and after more than 1000 ms they publish the speed together with the
     * remaining time, total/1024/smoothedSpeed. Example: samples 100 then 300 take the average
     * from 0 to 50 to 175, and total 358400 gives 350/175 = 2.
     */
    public void updateProgress(double speed, int total) {
        try {
            if (lastUpdate == 0) {
                lastUpdate = System.currentTimeMillis();
                publishStatus(Utils.formatSpeed(speed));
            } else if (System.currentTimeMillis() - lastUpdate > 1000) {
                this.smoothedSpeed = (this.smoothedSpeed + speed) / 2.0;
                lastUpdate = System.currentTimeMillis();
                publishStatus(String.format(KuroReaderApp.getInstance().getApplicationContext().getString(R.string.downloading_file_remaining), Utils.formatSpeed(this.smoothedSpeed), "" + Math.round(total / 1024.0 / this.smoothedSpeed)));
            } else {
                this.smoothedSpeed = (this.smoothedSpeed + speed) / 2.0;
            }

        } catch (Exception e) {
            // Failures while formatting the status are only printed, so the download itself is not
            // interrupted.
            e.printStackTrace();
        }
    }

    public void publishStatus(String message) {
        // Only the cache target receives status text; other modes drop the message.
        switch (this.mode) {
            case 0:
                break;
            case 1:
                OfflineCache list = (OfflineCache) this.target;
                CacheListener listener = list.listener;
                if (listener != null) {
                    listener.onMessage(message);
                }
                break;
            default:
                break;
        }

    }

    public final void logStatus(String message) {
    }

    public final void showStart() {
        // Runs on the thread that calls it, which for the constructors is the creating thread.
        // Mode 0 sets the progress bar visible directly before posting ViewTaskRunnable 11; other
        // activity modes post ViewTaskRunnable 26.
        switch (this.mode) {
            case 0:
                ModularReaderActivity sv = (ModularReaderActivity) this.target;
                sv.progressBar.setVisibility(View.VISIBLE);
                sv.runOnUiThread(new ViewTaskRunnable(11, this));
                break;
            case 1:
                OfflineCache list = (OfflineCache) this.target;
                CacheListener listener = list.listener;
                if (listener != null) {
                    listener.onStart();
                }
                break;
            default:
                ViewerActivity va = (ViewerActivity) this.target;
                va.runOnUiThread(new ViewTaskRunnable(26, this));
        }

    }

    public final void startDownload(Context context, Uri uri, String mimeType, String filename) {
        // The start state is shown before the worker thread exists, so it comes before any
        // progress report.
        showStart();
        new Thread(new FileDownloadTask(this, mimeType, uri, filename, context, 2)).start();
    }
}
