/*
 * Runs one of two actions, chosen by mode, in performAction. Mode 0 removes a table-of-contents
 * entry through the adapter's owning fragment. Any other mode resets the nine tap zones of a
 * reader-action screen to their default tap and long-tap actions, redraws their labels and saves
 * the result. Creators such as TocItemListener call show() on the ReaderController base.
 */
package app.comic.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import touch.TouchAction;
import app.comicinfo2.ReaderPrefs;
import app.metadata.toc.ReaderController;
import app.reader.action.TapZone;
import br.com.telbetix.leitor_manga.activities.CustomizeReaderActionsActivity;

public final class DeferredActionTask extends ReaderController {
    public final int mode;
    /**
     * Its type depends on mode: a TocAdapter for mode 0, and a CustomizeReaderActionsActivity
     * otherwise. A mismatch fails with ClassCastException in performAction.
     */
    public final Object target;
    /**
     * For mode 0 this is the ReaderPrefs entry to remove. For any other mode it is the ViewGroup
     * that holds the nine zone labels.
     */
    public final Object argument;

    public DeferredActionTask(Object target, Context context, View view, Object argument, int mode) {
        super(context, view);
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void performAction() {
        switch (mode) {
            case 0:
                ((TocAdapter) target).owner.removeEntry((ReaderPrefs) argument);
                break;
            default:
                // Rebuild the actions of all nine zones and refresh their labels and listeners
                CustomizeReaderActionsActivity activity = (CustomizeReaderActionsActivity) target;
                // The activity's own array is filled in place, so the new holders replace the ones
                // it already keeps. This array and the default arrays need at least nine slots.
                TouchAction[] actionHolders = activity.sectionActions;
                for (int i = 0; i < 9; i++) {
                    TouchAction holder = TouchAction.create(TapZone.fromCode(i), activity.defaultTapActions[i], true, activity.defaultLongTapActions[i], true);
                    actionHolders[i] = holder;
                }
                // This loop runs after all nine holders exist, because each label is rendered from
                // its holder. Saving comes last, so saveActions sees the rebuilt array.
                for (int i = 0; i < 9; i++) {
                    TextView label = ((ViewGroup) argument).findViewById(activity.sectionIds[i]);
                    activity.updateSectionLabel(label, actionHolders[i]);
                    label.setOnClickListener(activity.tapClickListener);
                    label.setOnLongClickListener(activity.longPressListener);
                }
                CustomizeReaderActionsActivity.saveActions(activity);
                break;
        }
    }
}
