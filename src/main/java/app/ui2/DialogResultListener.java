package app.ui2;

/**
 * Told when a dialog that reports back (BaseDialogFragment.overlayController and similar) is done.
 */
public interface DialogResultListener {
   void onResult();
}
