/*
 * Runnable that always enables the given MaterialButton; with kind 0 it also resets the label to
 * the save-key string.
 */
package app.pridatro;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.button.MaterialButton;

public final class EnableButtonRunnable implements Runnable {
    public final int kind;
    public final MaterialButton button;

    public EnableButtonRunnable(MaterialButton materialButton, int kind) {
        this.kind = kind;
        this.button = materialButton;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only kind 0 changes the text; for example kind 1 enables the button and leaves whatever
        // label it had.
        switch (this.kind) {
            case 0:
                MaterialButton materialButton = this.button;
                materialButton.setEnabled(true);
                materialButton.setText(R.string.metadata_vine_key_save);
                return;
            default:
                this.button.setEnabled(true);
                return;
        }
    }
}
