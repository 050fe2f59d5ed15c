/*
 * Plain mutable record of four strings and three integers, with no behaviour.
 */
package app.folder;

public final class StorageRecord {
    public String title;
    public String subtitle;
    public String label;
    public String url;
    public int flags;
    public int index;
    public int count;
}
