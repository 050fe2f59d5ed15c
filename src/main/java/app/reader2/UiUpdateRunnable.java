/*
 * Runs an action on the ModularReaderActivity stored as the target of a DispatchingCallbacks. Kind
 * 0 posts an ActivityRunnable that creates the reader fragment on the UI thread. Any other kind
 * shows the progress bar and the sub-status text, clears that text, and sets the main status to
 * the downloading message.
 */
package app.reader2;

import android.view.View;

import app.multimode.DispatchingCallbacks;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity;

public final class UiUpdateRunnable implements Runnable {
    public final int kind;
    public final DispatchingCallbacks owner;

    public UiUpdateRunnable(DispatchingCallbacks host, int FlagIndex) {
        this.kind = FlagIndex;
        this.owner = host;
    }

    public void run() {
         ModularReaderActivity ra;
        switch(this.kind) {
            case 0:
                ra = (ModularReaderActivity)this.owner.target;
                ModularReaderActivity reader = (ModularReaderActivity)this.owner.target;
                // runOnUiThread runs the action at once when already on the UI thread and queues
                // it otherwise.
                ra.runOnUiThread(new ActivityRunnable(reader, 1));
                break;
            default:
                // This branch touches views directly, so the runnable itself must run on the UI
                // thread.
                ra = (ModularReaderActivity)this.owner.target;
                ra.progressBar.setVisibility(View.VISIBLE);
                ra.taskSubTextView.setVisibility(View.VISIBLE);
                ra.taskSubTextView.setText("");
                ra.taskTextView.setText(R.string.downloading_file);
        }

    }
}
