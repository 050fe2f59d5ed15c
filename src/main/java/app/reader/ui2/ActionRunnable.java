/*
 * Defers work on a NewReaderFragment so it can be posted and run later. Most actions call straight
 * into the fragment; 3 and 5 also change fields on it. Case 5 builds the roll: it finds the roll
 * view, pads and orients it, and binds a new RollAdapter over the archive at the current page. It
 * then scrolls to that page and wires up the progress listener and the bottom sheet callback.
 */
package app.reader.ui2;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.adapter.RollAdapter;
import app.reader.ui.ReaderSheetCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

/**
 * Runs one deferred step on the reader fragment, chosen by action. 6 and any value outside 0 to 6
 * (ReaderProgressListener after the comic was deleted) drop the comic and open the next one.
 */
public final class ActionRunnable implements Runnable {
    public final int action;
    public final NewReaderFragment target;

    public ActionRunnable(NewReaderFragment target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.target.updateChapterName();
                return;
            case 1:
                this.target.comicPager.requestTransform();
                return;
            case 2:
                this.target.showControls();
                return;
            case 3:
                NewReaderFragment readerFragment = this.target;
                // The request is recorded before readyToShow is checked, so a fade asked for too
                // early stays marked in pendingSplashFade rather than being lost.
                readerFragment.pendingSplashFade = true;
                if (readerFragment.readyToShow) {
                    readerFragment.fadeOutSplash();
                    return;
                }
                return;
            case 4:
                this.target.refreshPages();
                // Unlike the other cases this one breaks instead of returning, which ends run()
                // the same way.
                break;
            case 5:
                this.target.rollView = (RecyclerView)this.target.viewerActivity.findViewById(R.id.content_roll_recycler);
                this.target.rollView.setClipToOutline(true);
                this.target.rollView.setHasFixedSize(false);
                // Each side padding is half the view width less 50 dp. For a 1080 px view at
                // density 3 that is 540 − 150 = 390 px per side.
                int pad = this.target.rollView.getWidth() / 2 - Utils.dpToPixelsFor(this.target.viewerActivity, 50);
                this.target.rollView.setPadding(pad, 0, pad, 0);
                // Mirrors the horizontal roll when isRtl() is true (1 is right-to-left, 0
                // left-to-right).
                this.target.rollView.setLayoutDirection(this.target.isRtl() ? 1 : 0);
                this.target.rollView.setLayoutManager(new LinearLayoutManager(this.target.viewerActivity, LinearLayoutManager.HORIZONTAL, false));
                this.target.rollAdapter = new RollAdapter(this.target.archive, this.target.viewerActivity, this.target.getCurrentPageNumber());
                this.target.rollAdapter.setHasStableIds(true);
                this.target.rollView.setAdapter(this.target.rollAdapter);
                this.target.scrollToPage(this.target.getCurrentPageNumber(), false);
                // The progress listener is attached only after the initial scroll to the current
                // page.
                this.target.rollAdapter.listener = new ReaderProgressListener(this.target, 2);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(this.target.contentRollView);
                // The sheet starts collapsed with adapter requests paused before
                // ReaderSheetCallback is registered.
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                this.target.rollAdapter.pauseRequests();
                ReaderSheetCallback callback = new ReaderSheetCallback(2, this.target);
                behavior.addBottomSheetCallback(callback);
                return;
            case 6:
                this.target.removeCurrentAndOpenNext();
                return;
            default:
                this.target.removeCurrentAndOpenNext();
                break;
        }
    }
}
