package app.history;

import java.util.ArrayList;

import app.library3.ChapterListener;
import app.library3.IdTimestamp;

/**
 * The reader's page-jump history (the name is the one its callers use). Each jump pushes the page
 * it went to; undo steps back to the jump before and redo forward again. A push after an undo drops
 * the entries that could still be redone.
 *
 * target hears about changes so the reader can enable its undo and redo buttons: refresh() after a
 * push, setSelected(canUndoMore) after an undo and setLoading(canRedoMore) after a redo.
 */
public final class DeleteLoginAction {

    /** The tag the callers pass (11, the page history); it does not change the behaviour. */
    public final int kind;
    public ChapterListener target;
    public final ArrayList<IdTimestamp> entries = new ArrayList<>();
    /** Index of the current entry in entries, -1 while the history is empty. */
    public int position = -1;

    public DeleteLoginAction(int kind) {
        this.kind = kind;
    }

    public final synchronized void push(IdTimestamp entry) {
        while (entries.size() > position + 1) {
            entries.remove(entries.size() - 1);
        }
        entries.add(entry);
        position = entries.size() - 1;
        if (target != null) {
            target.refresh();
        }
    }

    /** The entry before the current one, or null when there is nothing to undo. */
    public final synchronized IdTimestamp undo() {
        if (position <= 0) {
            return null;
        }
        position--;
        if (target != null) {
            target.setSelected(position > 0);
        }
        return entries.get(position);
    }

    /** The entry after the current one, or null when there is nothing to redo. */
    public final synchronized IdTimestamp redo() {
        if (position >= entries.size() - 1) {
            return null;
        }
        position++;
        if (target != null) {
            target.setLoading(position < entries.size() - 1);
        }
        return entries.get(position);
    }
}
