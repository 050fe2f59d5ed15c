/*
 * Holds one comic's sync fields (id and file hash, type, page positions, last-read time, favorite
 * flag, bookmarks and tags) and formats them all into one readable string.
 */
package app.sync;

import java.util.ArrayList;

public final class SyncComicItem {
    public String comicId;
    /**
     * Tags and bookmarks are raw lists; toString prints them through the lists' own toString and
     * prints null when a list is unset.
     */
    public ArrayList tags;
    public long lastRead;
    public int currentPage;
    public int maxPage;
    public int comicType;
    public int coverPage;
    public ArrayList bookmarks;
    public String fileHash;
    public boolean favorite;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SyncComicItem{id='");
        sb.append(this.comicId);
        sb.append("', fileHash='");
        sb.append(this.fileHash);
        sb.append("', type=");
        sb.append(this.comicType);
        sb.append(", currentPage=");
        sb.append(this.currentPage);
        sb.append(", maxPage=");
        sb.append(this.maxPage);
        sb.append(", coverPage=");
        sb.append(this.coverPage);
        sb.append(", lastRead=");
        sb.append(this.lastRead);
        sb.append(", favorite=");
        sb.append(this.favorite);
        sb.append(", bookmarks=");
        sb.append(this.bookmarks);
        sb.append(", tags=");
        sb.append(this.tags);
        sb.append('}');
        return sb.toString();
    }
}
