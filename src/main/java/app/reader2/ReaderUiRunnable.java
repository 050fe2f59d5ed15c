/*
 * Applies a download event to a ModularReaderActivity and is meant to run on the UI thread. Kind 0
 * shows an error dialog titled error_temporary_file whose message resource is value, wired to a
 * TaggedDispatcher; any other kind sets the progress bar to value. DownloadTask posts kind 0 from
 * reportError and kind 1 from reportProgress.
 */
package app.reader2;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity;

import app.reader.ui3.AlertDialogFragment;
import app.reader.util.TaggedDispatcher;

public final class ReaderUiRunnable implements Runnable {
    public final ModularReaderActivity readerActivity;
    public final int value;
    public final int kind;

    public ReaderUiRunnable(ModularReaderActivity readerActivity, int value, int FlagIndex) {
        this.kind = FlagIndex;
        this.readerActivity = readerActivity;
        this.value = value;
    }

    public void run() {
        var ra = this.readerActivity;
        switch(this.kind) {
            case 0:
                var ad = AlertDialogFragment.newInstance();
                ad.setContent(R.string.error_temporary_file, this.value, false, false, new TaggedDispatcher(7, ra));
                ad.show(ra.getSupportFragmentManager(), "dialog");
                break;
            default:
                ra.progressBar.setProgress(this.value);
        }
    }
}
