/*
 * Outcome callbacks for AlertDialogFragment: confirm, cancel and any dismissal.
 */
package app.reader.ui3;

public interface DialogCallback {
    void onDismiss();

    void onCancel2();

    void onConfirm();
}
