package app.selectors;

import android.view.View;
import android.widget.TextView;

import app.reader.action.ReaderAction;
import app.reader.action.TapZone;
import app.ui4.ReaderActionLongClickListener;

import br.com.telbetix.leitor_manga.activities.CustomizeReaderActionsActivity;

import touch.TouchAction;

/**
 * Takes the action picked in a TouchActionSelectorFragment for section index of
 * CustomizeReaderActionsActivity. Kind 0 sets the section's tap action (owner is the activity),
 * kind 1 its long-tap action (owner is the ReaderActionLongClickListener). The section label is
 * redrawn and the nine actions are saved.
 */
public final class ActionHost {
    public final Object owner;
    public final int index;
    public final View view;
    public final int kind;

    public ActionHost(Object owner, int index, View view, int kind) {
        this.owner = owner;
        this.index = index;
        this.view = view;
        this.kind = kind;
    }

    public void onActionSelected(ReaderAction action, boolean enabled) {
        CustomizeReaderActionsActivity activity = kind == 1
                ? (CustomizeReaderActionsActivity) ((ReaderActionLongClickListener) owner).host
                : (CustomizeReaderActionsActivity) owner;
        TouchAction old = activity.sectionActions[index];
        TouchAction updated;
        if (kind == 1) {
            updated = TouchAction.create(old.zone, old.tapAction, old.tapEnabled, action, enabled);
        } else {
            updated = TouchAction.create(old.zone, action, enabled, old.longTapAction, old.longTapEnabled);
        }
        activity.sectionActions[index] = updated;
        activity.updateSectionLabel((TextView) view, updated);
        CustomizeReaderActionsActivity.saveActions(activity);
    }
}
