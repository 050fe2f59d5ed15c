/*
 * Handles long presses for two screens, and the mode picks which one. Mode 0 starts dragging a
 * CircleButton, using its icon as the drag shadow, and reports any failure in a toast on the host
 * cast to SplitViewerSetupActivity. Any other mode casts the host to
 * CustomizeReaderActionsActivity, finds the pressed section by view id and opens a
 * TouchActionSelectorFragment for that section's long-tap action.
 */
package app.ui4;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import app.reader.action.ReaderAction;
import app.files.StorageHelper;
import app.dialogs.TouchActionSelectorFragment;
import touch.TouchAction;
import app.selectors.ActionHost;

import br.com.telbetix.leitor_manga.SplitViewerSetupActivity;
import br.com.telbetix.leitor_manga.activities.CustomizeReaderActionsActivity;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

public final class ReaderActionLongClickListener implements View.OnLongClickListener {
    public final int mode;
    public final app.ui2.BaseActivity host;
    public ReaderActionLongClickListener(app.ui2.BaseActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final boolean onLongClick(View view) {
        int mode = this.mode;
        app.ui2.BaseActivity host = this.host;
        switch (mode) {
            case 0:
                try {
                    DrawableDragShadowBuilder dragShadowBuilder = new DrawableDragShadowBuilder(view);
                    Resources resources = view.getResources();
                    int icon = ((CircleButton) view).getIcon();
                    // The drag shadow gets the button's icon drawable, resolved with the view's
                    // theme.
                    dragShadowBuilder.shadow = resources.getDrawable(icon, view.getContext().getTheme());
                    // On Android N and later the drag goes through StorageHelper.startDrag; older
                    // versions call View.startDrag with no clip data and the view itself as local
                    // state.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        StorageHelper.startDrag(view, dragShadowBuilder, view);
                    } else {
                        view.startDrag(null, dragShadowBuilder, view, 0);
                    }
                    // The button is hidden only after the drag call returns without throwing.
                    view.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    Toast.makeText((SplitViewerSetupActivity) host, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // False is returned even when the drag started, so the long click is not consumed.
                return false;
            default:
                CustomizeReaderActionsActivity customizeReaderActionsActivity = (CustomizeReaderActionsActivity) host;
                int i = 0;
                while (true) {
                    // sectionIds and sectionActions are read by the same index, so the two arrays
                    // must list sections in the same order. When no id matches, no picker opens.
                    if (i >= customizeReaderActionsActivity.sectionIds.length) {
                        break;
                    }
                    if (view.getId() == customizeReaderActionsActivity.sectionIds[i]) {
                        TouchAction slot = customizeReaderActionsActivity.sectionActions[i];
                        // The picker starts from the slot's current long-tap action and enabled
                        // state.
                        TouchActionSelectorFragment selector = TouchActionSelectorFragment.newInstance(slot.longTapAction, slot.longTapEnabled, true);
                        selector.selectorHost = new ActionHost(this, i, view, 1);
                        selector.setCancelable(true);
                        selector.show(customizeReaderActionsActivity.getSupportFragmentManager(), "actionsSelectorFragmentDialog");
                        break;
                    }
                    i++;
                }
                // True is returned whether or not a section matched, so the long click is
                // consumed.
                return true;
        }
    }
}
