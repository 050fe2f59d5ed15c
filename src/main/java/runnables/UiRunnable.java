package runnables;

import app.reader.ui.ReaderFragment;
import app.reader.ui.ReaderTask;

/**
 * UI-thread steps posted by worker threads of the old reader. Kind 12: a ReaderTask (kind 0) has
 * listed the file list again (KuroReaderApp.pendingItems) after the app was killed, so the reader
 * looks up its file in it and takes the neighbouring files for the previous/next buttons.
 */
public final class UiRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public UiRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (this.kind == 12) {
            ReaderFragment reader = (ReaderFragment) ((ReaderTask) this.target).target;
            reader.resolveFileNeighbours();
        }
    }
}
