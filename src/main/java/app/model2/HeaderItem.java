/*
 * Section header row of type 1 with a label, path and progress; index starts at -1 and progress at
 * 0 until set.
 */
package app.model2;

public final class HeaderItem extends ListItem {
    public int index;
    public String label;
    public String path;
    public int progress;

    public HeaderItem() {
        this.index = -1;
        this.progress = 0;
    }

    @Override
    public final int getIndex() {
        return this.index;
    }

    @Override
    public final int getType() {
        return 1;
    }
}
