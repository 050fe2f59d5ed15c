/*
 * Shows the table of contents for the open comic as a bottom sheet dialog. The dialog is given the
 * reader's archive, the chapter list for the current page and a ReaderProgressListener wrapping
 * the reader. It is then shown through the host's parent fragment manager.
 */
package app.reader.toolbar;

import androidx.fragment.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.dialogs.TableOfContentsDialog;
import app.toolbar.ButtonConfig;
import app.toolbar.ToolbarButtonController;
import app.reader.ui2.NewReaderFragment;
import app.reader.ui2.ReaderProgressListener;

public class TocAction extends ToolbarButtonController {

    public TocAction(Context context, Boolean flag) {
        super(context, flag);
    }

    @Override
    public final ButtonConfig getConfig() {
        ButtonConfig config = new ButtonConfig();
        config.tag = 306;
        config.group = 3;
        config.tooltipRes = R.string.viewer_toc;
        config.iconRes = R.drawable.ic_toc;
        config.shortcut = "Ctrl + T";
        config.viewId = R.id.plg_btn_toc;
        return config;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void onButtonClick(View v) {
        TableOfContentsDialog dialog = new TableOfContentsDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        // An empty argument bundle is attached; all data reaches the dialog through its fields
        // instead.
        dialog.setArguments(new Bundle());
        // The dialog is built before this check, so with any other host it is created and never
        // shown.
        if(host instanceof NewReaderFragment) {
            NewReaderFragment reader = (NewReaderFragment) host;
            dialog.comicEntry = reader.archive;
            dialog.tocItems = reader.getChapterForCurrentPage();
            dialog.listener = new ReaderProgressListener(reader, 5);
            dialog.show(host.getParentFragmentManager(), "toc_dialog");
        }
    }


}
