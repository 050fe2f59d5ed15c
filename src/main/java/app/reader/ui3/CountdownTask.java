/*
 * Counts down the OK button of an AlertDialogFragment. Mode 0 runs on a background thread,
 * sleeping one second per tick and lowering the dialog's countdownMs by 1000. After each tick it
 * posts a copy of itself in another mode to the button, which redraws the label with the seconds
 * left on the UI thread. At zero it posts a UiRunnable with the plain label.
 */
package app.reader.ui3;

import android.widget.Button;

import app.cover.UiRunnable;

import java.util.Locale;

public final class CountdownTask
        implements Runnable {
    public final AlertDialogFragment dialog;
    public final Button button;
    public final String label;
    public final int mode;
    public CountdownTask(final AlertDialogFragment dialog, final Button button, final String label, final int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.button = button;
        this.label = label;
    }
    public void run() {
        final int mode = this.mode;
        final String label = this.label;
        final Button button = this.button;
        final AlertDialogFragment dialog = this.dialog;
        switch (mode) {
            default:
                // Reads countdownMs when the posted task runs, not when it was queued.
                button.setText((CharSequence) String.format(Locale.getDefault(), "%s (%d)", label, dialog.countdownMs / 1000));
                break;
            case 0:
                // Ticks once per second until the countdown reaches zero
                do {
                    try {
                        Thread.sleep(1000L);
                    }
                    catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    // The loop stops only when countdownMs reaches exactly 0, so it must start as
                    // a positive multiple of 1000. An interrupted sleep is printed and still
                    // counts as a tick.
                    dialog.countdownMs -= 1000;
                    button.post((Runnable) new CountdownTask(dialog, button, label, 1));
                } while (dialog.countdownMs != 0);
                button.post(new UiRunnable(button, 18, label));
                break;
        }
    }
}
