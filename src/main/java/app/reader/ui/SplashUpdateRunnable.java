/*
 * Takes down the loading splash of a ReaderFragment reached through an ArchiveReader's
 * ComicOpenTask. Mode 0 resets the splash progress bar to 0 and indeterminate, then hides it along
 * with the status text when that view exists. Any other mode hides the whole comic_splash view and
 * enters fullscreen if the fragment has pendingFullscreen set.
 */
package app.reader.ui;

import android.view.View;
import android.widget.ProgressBar;

import app.prefs.ArchiveReader;
import app.reader2.ReaderBaseFragment;

import br.com.telbetix.kuro_reader_pro.open.R;

public final class SplashUpdateRunnable
implements Runnable {
    public final int mode;
    public final ArchiveReader task;

    public SplashUpdateRunnable(ArchiveReader archiveReader, int n) {
        this.mode = n;
        this.task = archiveReader;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ArchiveReader archiveReader = this.task;
                ComicOpenTask comicOpenTask = (ComicOpenTask)archiveReader.opener;
                ProgressBar progressBar = (ProgressBar)((ReaderFragment)comicOpenTask.owner).readerActivity.findViewById(R.id.splash_task_progress);
                // The bar is stored on the ArchiveReader before it is reset, so that field and the
                // splash view refer to the same bar.
                archiveReader.progressBar = progressBar;
                progressBar.setProgress(0);
                ((ProgressBar)archiveReader.progressBar).setIndeterminate(true);
                ((ProgressBar)archiveReader.progressBar).setVisibility(View.GONE);
                ReaderBaseFragment readerBaseFragment = (ReaderFragment)comicOpenTask.owner;
                if (readerBaseFragment.readerActivity.findViewById(R.id.splash_task_text) != null) {
                    readerBaseFragment.readerActivity.findViewById(R.id.splash_task_text).setVisibility(View.GONE);
                }
                return;
            }
            default: {
                ComicOpenTask comicOpenTask = (ComicOpenTask)this.task.opener;
                ((ReaderFragment)comicOpenTask.owner).readerActivity.findViewById(R.id.comic_splash).setVisibility(View.GONE);
                ReaderFragment readerFragment = (ReaderFragment)comicOpenTask.owner;
                boolean bl2 = readerFragment.pendingFullscreen;
                // setFullscreen is only ever called with true here; when pendingFullscreen is
                // false, the current mode is left alone.
                if (bl2) {
                    readerFragment.setFullscreen(bl2);
                }
                return;
            }
        }
    }
}
