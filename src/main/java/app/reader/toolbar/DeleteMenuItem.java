/*
 * Toolbar button that deletes the comic open in the reader. It picks the dialog by whether the
 * reader has library data: library comics go through DeleteComicsDialog, plain files through
 * FileActionDialog, each given a ReaderProgressListener that points back at the reader.
 */
package app.reader.toolbar;

import android.content.Context;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

import java.util.ArrayList;
import java.util.Collections;

import app.reader.ui2.NewReaderFragment;
import app.reader.ui2.ReaderProgressListener;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.FileActionDialog;
import app.folder.FileHeader;
import app.ui2.BaseDialogFragment;

import app.toolbar.ButtonConfig;
import app.toolbar.ToolbarButtonController;

public class DeleteMenuItem extends ToolbarButtonController {
	public DeleteMenuItem(Context a, Boolean b) {
		super(a, b);
	}

	@Override
	public ButtonConfig getConfig() {
		ButtonConfig cfg = new ButtonConfig();
		cfg.tag = 312;
		cfg.group = 1;
		cfg.tooltipRes=R.string.misc_remove;
		cfg.iconRes=R.drawable.ic_delete_outline;
		cfg.shortcut = "Shift + Del";
		cfg.viewId = R.id.plg_btn_delete; 
		cfg.inactive = true;
		return cfg;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

    @Override
    public void onButtonClick(View v) {
        if (!(this.host instanceof NewReaderFragment)) return;
        NewReaderFragment handle = (NewReaderFragment) this.host;

        if (handle.hasLibraryData) {
            // A one-item ArrayList copy, since the dialog factory takes an ArrayList rather than
            // the immutable singleton list.
            ArrayList<ComicBookData> comics = new ArrayList<>(Collections.singletonList(handle.comicData));
            DeleteComicsDialog dialog = DeleteComicsDialog.newInstance(comics);
            // Code 3 here and 4 in the file branch are the only difference between the two
            // listeners.
            dialog.progressTracker = new ReaderProgressListener(handle, 3);
            dialog.show(handle.getParentFragmentManager(), "batch_delete");
        } else {
            ArrayList<FileHeader> files = new ArrayList<>(Collections.singletonList(FileHeader.fromComicBook(handle.comicData)));
            BaseDialogFragment dialog = FileActionDialog.newInstance(files, 1);
            dialog.overlayController = new ReaderProgressListener(handle, 4);
            // Both branches use the tag batch_delete on the reader's parent fragment manager.
            dialog.show(handle.getParentFragmentManager(), "batch_delete");
        }
    }
}
