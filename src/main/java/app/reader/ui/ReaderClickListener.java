/*
 * Dispatches clicks on reader controls by mode. 0 goes back, 1 opens the save/preview dialog, 2
 * and 3 open the next and previous comic, 4 turns one page back, and every other value turns one
 * page forward.
 */
package app.reader.ui;

import androidx.fragment.app.DialogFragment;
import android.view.View;

import app.archive.BaseArchive;
import app.background.ActionHandler;
import app.dialogs.ComicSaveDialog;
import app.prefs.AppSettings;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.fragment.ComicContentFragment;
import br.com.telbetix.leitor_manga.modular_reader2.ModularReaderActivity;

public final class ReaderClickListener
implements View.OnClickListener {
    public final int mode;
    public final ReaderFragment reader;

    public ReaderClickListener(ReaderFragment readerFragment, int n) {
        this.mode = n;
        this.reader = readerFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                this.reader.readerActivity.onBackPressed();
                return;
            }
            case 1: {
                // Builds a ComicSaveDialog styled as a bottom sheet for the current archive. It
                // starts at the comic's saved page and is shown under the tag
                // "dialog_page_preview".
                ComicSaveDialog comicSaveDialog = new ComicSaveDialog();
                comicSaveDialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomSheetDialogTheme);
                ReaderFragment readerFragment = this.reader;
                BaseArchive baseArchive = readerFragment.pageSource;
                AppSettings appSettings = readerFragment.settings;
                ModularReaderActivity activity = readerFragment.readerActivity;
                int startPage = comicSaveDialog.startPage = readerFragment.currentComic.savedPage;
                comicSaveDialog.entry = baseArchive;
                ComicContentFragment comicContentFragment = comicSaveDialog.comicFragment;
                // If the dialog's content fragment already exists, its adapter is set up right
                // away; otherwise only entry, startPage and settings are filled before the dialog
                // is shown.
                if (comicContentFragment != null) {
                    comicContentFragment.setUpAdapter(baseArchive, appSettings, activity, startPage);
                }
                // The ActionHandler with code 2 wraps both this reader and the dialog.
                comicSaveDialog.settings = new ActionHandler(readerFragment, 2, comicSaveDialog);
                comicSaveDialog.show(readerFragment.fragmentManager, "dialog_page_preview");
                return;
            }
            case 2: {
                this.reader.openNextComic();
                return;
            }
            case 3: {
                this.reader.openPreviousComic();
                return;
            }
            case 4: {
                this.reader.turnPage(-1);
                return;
            }
            default: {
                this.reader.turnPage(1);
                return;
            }
        }
    }
}
