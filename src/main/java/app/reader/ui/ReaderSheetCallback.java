/*
 * Reacts to bottom-sheet state changes for three owners chosen by mode, casting target to match.
 * Mode 0 and the default handle the thumbnail sheet of a ReaderFragment or a NewReaderFragment.
 * When the sheet is collapsed, the expand arrow points up and thumbnail loading pauses; in any
 * other state it points down and loading resumes. Mode 1 cancels a BottomSheetDialog once its
 * sheet is hidden, and slide offsets are ignored.
 */
package app.reader.ui;

import android.view.View;
import android.widget.ImageView;

import app.adapter.RollAdapter;
import app.reader.ui2.NewReaderFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import br.com.telbetix.kuro_reader_pro.open.R;

public final class ReaderSheetCallback
extends BottomSheetBehavior.BottomSheetCallback {
    public final int mode;
    /**
     * Holds a ReaderFragment for mode 0, a BottomSheetDialog for mode 1 and a NewReaderFragment
     * otherwise; a target of another type throws ClassCastException in onStateChanged.
     */
    public final Object target;

    public ReaderSheetCallback(int n, Object object) {
        this.mode = n;
        this.target = object;
    }

    @Override
    public final void onSlide(View view, float slideOffset) {
        int n = this.mode;
    }

    @Override
    public final void onStateChanged(View view, int n) {
        switch (this.mode) {
            case 0: {
                ReaderFragment readerFragment = (ReaderFragment)this.target;
                ImageView imageView = (ImageView)readerFragment.readerActivity.findViewById(R.id.clickable_expand);
                // State 4 is BottomSheetBehavior.STATE_COLLAPSED, and every other state, including
                // dragging and settling, is treated as open. A missing arrow view or adapter is
                // just skipped.
                if (n == 4) {
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.ic_flat_arrow_up);
                    }
                    RollAdapter rollAdapter = readerFragment.thumbnailAdapter;
                    if (rollAdapter != null) {
                        rollAdapter.pauseRequests();
                    }
                } else {
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.ic_flat_arrow_down);
                    }
                    RollAdapter rollAdapter = readerFragment.thumbnailAdapter;
                    if (rollAdapter != null) {
                        rollAdapter.resumeRequests();
                    }
                }
                return;
            }
            case 1: {
                // State 5 is BottomSheetBehavior.STATE_HIDDEN, so a hidden sheet cancels its
                // dialog.
                if (n == 5) {
                    ((BottomSheetDialog)this.target).cancel();
                }
                return;
            }
            default: {
                NewReaderFragment newReaderFragment = (NewReaderFragment)this.target;
                ImageView imageView = (ImageView)newReaderFragment.viewerActivity.findViewById(R.id.clickable_expand);
                if (n == 4) {
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.ic_flat_arrow_up);
                    }
                    RollAdapter rollAdapter = newReaderFragment.rollAdapter;
                    if (rollAdapter != null) {
                        rollAdapter.pauseRequests();
                    }
                } else {
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.ic_flat_arrow_down);
                    }
                    RollAdapter rollAdapter = newReaderFragment.rollAdapter;
                    if (rollAdapter != null) {
                        rollAdapter.resumeRequests();
                    }
                }
                return;
            }
        }
    }
}
