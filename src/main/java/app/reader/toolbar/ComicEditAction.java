/*
 * Opens the comic editor screen for the book open in the reader when its toolbar button is
 * pressed, and hands over the reader's file header.
 */
package app.reader.toolbar;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;

import app.toolbar.ButtonConfig;
import app.toolbar.ToolbarButtonController;
import app.reader.ui2.NewReaderFragment;

public class ComicEditAction extends ToolbarButtonController {

    public ComicEditAction(Context context, Boolean flag) {
        super(context, flag);
    }

    @Override
    public final ButtonConfig getConfig() {
        ButtonConfig config = new ButtonConfig();
        config.tag = 310;
        config.group = 1;
        config.tooltipRes = R.string.comic_info_edit;
        config.iconRes = R.drawable.ic_pencil_outline;
        config.shortcut = "Ctrl + Shift + E";
        config.viewId = R.id.plg_btn_edit;
        return config;
    }

     @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void onButtonClick(View v) {
        // Any other host is ignored, so the button does nothing outside the reader fragment.
        if (host instanceof NewReaderFragment) {
            NewReaderFragment reader = (NewReaderFragment) host;
            Intent intent = new Intent(resolveContext(), ComicEditorNewActivity.class);
            // The header is the only extra sent, under the key "file_header", with the intent
            // built from the resolved context.
            intent.putExtra("file_header", reader.fileHeader);
            host.startActivity(intent);
        }
    }

}
