/*
 * Shows a warning MessageDialog with the delete-error text, formatted with failedCount. It uses
 * the context and strings of the dialog held by the given FileActionThread. Both the mode 0 branch
 * and the default branch show the same message.
 */
package app.dialogs;

import br.com.telbetix.kuro_reader_pro.open.R;

public final class DeleteErrorRunnable implements Runnable {
    public final int mode;
    public final FileActionThread dialog;
    public final int failedCount;

    public DeleteErrorRunnable(FileActionThread dialog, int failedCount, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.failedCount = failedCount;
    }

    @Override
    public final void run() {
        FileActionThread dialog;
        switch (this.mode)
        {
            case 0:
                FileActionThread dialog2 = this.dialog;
                // String.format fills the string's placeholder with failedCount; for example, 2
                // failures put 2 into the text.
                app.dialogs.MessageDialog.show(dialog2.dialog.getContext(), R.drawable.ic_save_warning, String.format(dialog2.dialog.getString(R.string.file_popup_delete_error), this.failedCount), null);
                break;
            default:
                dialog = this.dialog;
                app.dialogs.MessageDialog.show(dialog.dialog.getContext(), R.drawable.ic_save_warning, String.format(dialog.dialog.getString(R.string.file_popup_delete_error), this.failedCount), null);
                break;
        }

    }
}
