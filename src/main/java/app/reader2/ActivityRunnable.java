/*
 * A Runnable meant to be posted to the UI thread that asks a ModularReaderActivity to create its
 * reader fragment; kind 0 and any other kind take that same action.
 */
package app.reader2;

import br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity;

public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final ModularReaderActivity activity;

    public ActivityRunnable(ModularReaderActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public void run() {
        var ra = this.activity;
        switch(this.kind) {
            case 0:
                ra.createReaderFragment();
                break;
            default:
                ra.createReaderFragment();
        }

    }
}
