/*
 * Temporarily replaces the reader's subtitle with the viewer_page_mode_double_map_finish string,
 * then restores it. Mode 0 writes that text, posts a mode 1 task 1.5 seconds later on the top
 * bar's subtitle view, and re-applies double-page mode. Mode 1 puts readerFragment.subtitle back.
 */
package app.reader.ui;

import android.content.res.Configuration;
import android.widget.TextView;

import app.reader.util.TaggedDispatcher;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

public final class ReaderHintTask
implements Runnable {
    public final int mode;
    public final TaggedDispatcher owner;

    public ReaderHintTask(TaggedDispatcher taggedDispatcher, int n) {
        this.mode = n;
        this.owner = taggedDispatcher;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                TaggedDispatcher taggedDispatcher = this.owner;
                ReaderFragment readerFragment = (ReaderFragment)taggedDispatcher.target;
                readerFragment.pendingSplashFade = false;
                ((TextView)readerFragment.readerActivity.findViewById(R.id.subtitle)).setText(R.string.viewer_page_mode_double_map_finish);
                readerFragment.topBar.findViewById(R.id.subtitle).postDelayed(new ReaderHintTask(taggedDispatcher, 1), 1500L);
                int n = KuroReaderApp.getInstance().prefs.getPageDisplayMode();
                // Double-page mode is switched on only for display modes 3 or 4, and with the
                // landscape-only setting on, only in landscape. For example, mode 4 in portrait
                // with that setting off calls setDoublePageMode(true, true), while mode 3 in
                // portrait with it on changes nothing.
                int doublePageDisplay = n != 4 && n != 3 ? 0 : 1;
                int landscape = readerFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
                boolean bl3 = KuroReaderApp.getInstance().prefs.isDoublePageLandscape();
                if (doublePageDisplay != 0 && (!bl3 || landscape != 0)) {
                    readerFragment.setDoublePageMode(true, n == 4);
                }
                return;
            }
            default: {
                ReaderFragment readerFragment = (ReaderFragment)this.owner.target;
                ((TextView)readerFragment.topBar.findViewById(R.id.subtitle)).setText(readerFragment.subtitle);
                return;
            }
        }
    }
}
