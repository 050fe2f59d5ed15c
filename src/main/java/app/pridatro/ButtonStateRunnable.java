/*
 * Runnable that, when run, enables the MaterialButton stored in a TransferListener's button field
 * and sets its label to the save-key string resource.
 */
package app.pridatro;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.reader.TransferListener;

import com.google.android.material.button.MaterialButton;

public final class ButtonStateRunnable implements Runnable {
    /**
     * Selects a branch in run, but every branch behaves the same way.
     */
    public final int kind;
    public final TransferListener holder;

    public ButtonStateRunnable(TransferListener transferListener, int kind) {
        this.kind = kind;
        this.holder = transferListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Cases 0, 1, 2 and the default all enable the button and set the same label, so any kind
        // value gives the same result. The button field is cast to MaterialButton, so a different
        // view type stored there throws ClassCastException.
        switch (this.kind) {
            case 0:
                TransferListener transferListener = this.holder;
                ((MaterialButton) transferListener.button).setEnabled(true);
                ((MaterialButton) transferListener.button).setText(R.string.metadata_vine_key_save);
                return;
            case 1:
                TransferListener transferListener2 = this.holder;
                ((MaterialButton) transferListener2.button).setEnabled(true);
                ((MaterialButton) transferListener2.button).setText(R.string.metadata_vine_key_save);
                return;
            case 2:
                TransferListener transferListener3 = this.holder;
                ((MaterialButton) transferListener3.button).setEnabled(true);
                ((MaterialButton) transferListener3.button).setText(R.string.metadata_vine_key_save);
                return;
            default:
                TransferListener transferListener4 = this.holder;
                ((MaterialButton) transferListener4.button).setEnabled(true);
                ((MaterialButton) transferListener4.button).setText(R.string.metadata_vine_key_save);
                return;
        }
    }
}
