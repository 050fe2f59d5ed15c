/*
 * Handles key presses on a dialog owned by a DialogFragment, and mode chooses the owner type. Mode
 * 0 treats the owner as a TocItemEditFragment and any other mode as a ComicSaveDialog. On the
 * release of key code 4, the TOC editor closes its innermost visible layer: the page selector
 * first, then the page preview, then the dialog itself. The save dialog instead fades out its CBZ
 * layout, leaves page selection mode, or dismisses. Other keys and press events are returned
 * unconsumed.
 */
package app.metadata.toc;

import app.reader.ReaderUtils;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.adapter.PagePreviewAdapter;

import app.dialogs.ComicSaveDialog;

public final class DialogBackKeyListener implements DialogInterface.OnKeyListener {
    public final int mode;
    public final DialogFragment owner;

    public DialogBackKeyListener(DialogFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (this.mode) {
            case 0:
                // Only the release is acted on, so each tap closes one layer while the matching
                // press returns false.
                if (keyCode == 4 && event.getAction() == KeyEvent.ACTION_UP) {
                    if (((TocItemEditFragment)owner).selectorView != null && ((TocItemEditFragment)owner).selectorView.getVisibility() == View.VISIBLE) {
                        ((TocItemEditFragment)owner).hidePageSelector();
                    } else {
                        if (((TocItemEditFragment)owner).previewView != null && ((TocItemEditFragment)owner).previewView.getVisibility() == View.VISIBLE) {
                            ((TocItemEditFragment)owner).hidePagePreview();
                        } else {
                            ((TocItemEditFragment)owner).dismiss();
                        }
                    }
                ret = true;
                }
                // ret stays false for other keys and for press events, which lets the dialog's
                // default key handling run.
                return ret;
            default:
                if (keyCode == 4 && event.getAction() == KeyEvent.ACTION_UP) {
                    // cbzLayout is read without a null check, so this mode needs the owner's view
                    // to be built already.
                    if (((ComicSaveDialog)owner).cbzLayout.getVisibility() == View.VISIBLE) {
                        ReaderUtils.fadeOut(((ComicSaveDialog)owner).cbzLayout);
                    } else {
                        PagePreviewAdapter adapter = ((ComicSaveDialog)owner).comicFragment.adapter;
                        if (adapter != null) {
                            // When the adapter was in selection mode, back leaves that mode and
                            // closes the action mode. Otherwise it closes the dialog.
                            ret = adapter.selectionMode;
                            adapter.selectionMode = false;
                            adapter.clearSelection();
                        }
                        // ret is true only when the adapter was in selection mode. In that case
                        // the dialog stays open and the owner view's close-action-mode button is
                        // clicked in code, if that button is found.
                        if (!ret) {
                            ((ComicSaveDialog)owner).dismiss();
                        } else if (((ComicSaveDialog)owner).getView() != null) {
                            View closeModeButton = ((ComicSaveDialog)owner).getView().findViewById(R.id.menu_close_action_mode);
                            if (closeModeButton != null) {
                                closeModeButton.performClick();
                            }
                        }
                    }
                // This branch consumes the release whether or not anything visible changed.
                return true;
                }
                return ret;
        }
    }
}
