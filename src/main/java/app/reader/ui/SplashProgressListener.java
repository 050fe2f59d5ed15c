package app.reader.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ViewerActivity;

import app.folder.FileHeader;
import app.offline.CacheListener;
import app.offline.OfflineCache;
import app.reader.ui2.NewReaderFragment;
import app.library2.LibraryMode;

/**
 * Follows the offline copy of a remote file that NewReaderFragment.openFile fetches before it
 * opens the file (kind 5 is the only one built). The download progress goes to the splash views;
 * once the copy is ready a new reader for fileHeader is shown, which reads the cached file.
 */
public final class SplashProgressListener implements CacheListener {
    public final NewReaderFragment owner;
    /** The splash detail line (splash_task_text_sub): percent, messages and errors. */
    public final TextView taskText;
    /** The splash status line (splash_task_text). */
    public final View painelText;
    public final ProgressBar progressBar;
    public final FileHeader fileHeader;
    public final int kind;

    public SplashProgressListener(NewReaderFragment owner, TextView taskText, View painelText, ProgressBar progressBar, FileHeader fileHeader, int kind) {
        this.owner = owner;
        this.taskText = taskText;
        this.painelText = painelText;
        this.progressBar = progressBar;
        this.fileHeader = fileHeader;
        this.kind = kind;
    }

    /**
     * OfflineCache calls this both when a download starts and when it reuses a stored copy
     * (entry state 3 or 4, no download): the stored copy opens at once.
     */
    @Override
    public void onStart() {
        OfflineCache cache = this.owner.offlineCache;
        if (cache != null && cache.task == null && cache.enabled && cache.entry != null
                && (cache.entry.state == 3 || cache.entry.state == 4)) {
            onDone();
            return;
        }
        runOnUi(() -> {
            this.progressBar.setVisibility(View.VISIBLE);
            this.taskText.setVisibility(View.VISIBLE);
            this.taskText.setText("");
            if (this.painelText instanceof TextView) {
                ((TextView) this.painelText).setText(R.string.downloading_file);
            }
        });
    }

    @Override
    public void onProgress(int progress) {
        runOnUi(() -> {
            this.progressBar.setProgress(progress);
            this.taskText.setText(progress + "%");
        });
    }

    @Override
    public void onMessage(String msg) {
        runOnUi(() -> this.taskText.setText(msg));
    }

    @Override
    public void onError(int err) {
        runOnUi(() -> this.taskText.setText(err));
    }

    /** A stored copy whose size differs from the server's is opened as it is. */
    @Override
    public void onCacheReady(OfflineCache cache) {
        onDone();
    }

    @Override
    public void onDone() {
        runOnUi(() -> {
            ViewerActivity activity = this.owner.viewerActivity;
            if (activity == null || activity.isFinishing()) {
                return;
            }
            this.progressBar.setVisibility(View.GONE);
            NewReaderFragment reader = NewReaderFragment.newInstance(this.fileHeader, LibraryMode.MODE_FILE);
            reader.markReady();
            activity.showFragment(reader);
        });
    }

    private void runOnUi(Runnable action) {
        ViewerActivity activity = this.owner.viewerActivity;
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }
}
