/*
 * Cycles the reader's reading direction and shows an icon for the current one. The icon and the
 * click both map the reader's readingDirection to an index from 0 to 3 through
 * ConnectionType.ordinal, then pick an icon or the next direction from it. After a change the
 * reader reloads its pages and the icon is redrawn. States 1 and 3 and attaching also redraw the
 * icon.
 */
package app.reader.toolbar;

import android.content.Context;
import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.metadata.util.ConnectionType;
import app.toolbar.ButtonConfig;
import app.toolbar.ToolbarButtonController;
import app.reader.ui2.NewReaderFragment;

public class ReadDirectionAction extends ToolbarButtonController {

    public ReadDirectionAction(Context context, Boolean flag) {
        super(context, flag);
    }

    @Override
    public final ButtonConfig getConfig() {
        ButtonConfig config = new ButtonConfig();
        config.tag = 305;
        config.group = 3;
        config.tooltipRes = R.string.viewer_read_mode;
        config.iconRes = R.drawable.ic_mode_ltr;
        config.shortcut = "Ctrl + D";
        config.viewId = R.id.plg_btn_page_direction;
        return config;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void onAttached() {
        if (host != null)
            updateIcon();
    }

    public final void updateIcon() {
        if(host instanceof NewReaderFragment) {
            NewReaderFragment reader = (NewReaderFragment) host;
            int directionIndex = ConnectionType.ordinal(reader.readingDirection);
            // An index outside 0 to 3 leaves the previous icon in place.
            switch (directionIndex) {
                case 0:
                    this.getButton().setIcon(R.drawable.ic_mode_ltr);
                    break;
                case 1:
                    this.getButton().setIcon(R.drawable.ic_mode_rtl);
                    break;
                case 2:
                    this.getButton().setIcon(R.drawable.ic_mode_vertical);
                    break;
                case 3:
                    this.getButton().setIcon(R.drawable.ic_mode_webtoon);
                    break;
            }
        }
    }


    @Override
    public final void onButtonClick(View v) {

        if (host instanceof NewReaderFragment) {
            NewReaderFragment reader = (NewReaderFragment) host;
            int nextDirection;
            int directionIndex = ConnectionType.ordinal(reader.readingDirection);
            // cycle through the reading directions 1 -> 2 -> 3 -> 4 -> 1
            switch (directionIndex) {
                case 0:
                    nextDirection = 2;
                    reader.setReadingDirection(nextDirection);
                    break;
                case 1:
                    nextDirection = 3;
                    reader.setReadingDirection(nextDirection);
                    break;
                // Only moving into direction 4, or from there back to 1, also calls onArchiveReady
                // on the reader before the refresh below.
                case 2:
                    nextDirection = 4;
                    reader.setReadingDirection(nextDirection);
                    reader.onArchiveReady();
                    break;
                case 3:
                    nextDirection = 1;
                    reader.setReadingDirection(nextDirection);
                    reader.onArchiveReady();
                    break;
            }
            // Runs after every click, even when the index matched no case and the direction stayed
            // the same.
            reader.refreshPages();
            reader.pageAdapter.refresh();
            updateIcon();
        }
    }

    @Override
    public final void onStateChanged(int state) {
        // States 1 and 3 are handled alike; any other state leaves the icon as it is.
        if (state == 1) {
            updateIcon();
        } else if (state == 3) {
            updateIcon();
        }
    }

}
