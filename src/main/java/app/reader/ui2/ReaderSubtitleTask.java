/*
 * Runs for the NewReaderFragment held as the DismissHandler's target. In mode 0 it clears
 * mappingInProgress and shows the finish message. It then schedules a mode 1 copy of itself 1500
 * ms later, which puts fileName back into the top bar subtitle. Finally it re-enables double-page
 * mode when the page-mode preference asks for it.
 */
package app.reader.ui2;

import android.widget.TextView;

import app.decode.DismissHandler;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

/**
 * Tarefa de UI que avisa o fim do mapeamento de páginas duplas e depois restaura o subtítulo da barra superior.
 */
public final class ReaderSubtitleTask implements Runnable {

    public final int mode;
    public final DismissHandler handler;

    public ReaderSubtitleTask(DismissHandler handler, int i) {
        this.mode = i;
        this.handler = handler;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> {
                DismissHandler handler = this.handler;
                // The handler's target must be a NewReaderFragment, because it is cast without a
                // check.
                NewReaderFragment readerFragment = (NewReaderFragment) handler.target;
                readerFragment.mappingInProgress = false;
                ((TextView) readerFragment.viewerActivity.findViewById(R.id.subtitle)).setText(R.string.viewer_page_mode_double_map_finish);
                // The delay is posted on the top bar's subtitle view, so the restore task runs on
                // the UI thread after 1500 ms.
                readerFragment.topBar.findViewById(R.id.subtitle).postDelayed(
                        new ReaderSubtitleTask(handler, 1), 1500);
                boolean canRestoreState = false;
                int pageMode = KuroReaderApp.getInstance().prefs.getPageDisplayMode();
                // Page display modes 3 and 4 both count as double-page. Mode 4 also passes true as
                // the second argument of setDoublePageMode.
                boolean isDoublePageMode = pageMode == 4 || pageMode == 3;
                if (Utils.getScreenOrientation(readerFragment.viewerActivity) == 2) {
                    canRestoreState = true;
                }
                boolean isDoublePageLandscape = KuroReaderApp.getInstance().prefs.isDoublePageLandscape();
                // Example: with mode 3 and the landscape-only preference on, double-page mode
                // comes back only when the orientation value is 2. With the preference off, it
                // always comes back.
                if (isDoublePageMode && (!isDoublePageLandscape || canRestoreState)) {
                    readerFragment.setDoublePageMode(true, pageMode == 4);
                }
            }
            default -> {
                // Update subtitle in top bar
                NewReaderFragment readerFragment = (NewReaderFragment) this.handler.target;
                ((TextView) readerFragment.topBar.findViewById(R.id.subtitle)).setText(readerFragment.fileName);
            }
        }
    }
}
