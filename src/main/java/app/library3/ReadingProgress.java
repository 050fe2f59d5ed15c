/*
 * Mutable progress record whose numeric fields start at -1 and whose source URL starts at null.
 */
package app.library3;

public final class ReadingProgress {

   public int chapterNumber = -1;
   public int pageNumber = -1;
   public long updatedAt = -1L;
   public int totalPages = -1;
   public String sourceUrl = null;
}
