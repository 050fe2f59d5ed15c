/*
 * Raw list whose items are read back as ChapterKey, with two linear searches: the closest chapter
 * number before a target, and a name match. Any other element type fails with ClassCastException
 * when a search reaches it.
 */
package app.library3;

import java.util.ArrayList;

public final class ChapterList extends ArrayList {

   public static final int EMPTY_INDEX;
   public boolean needsSort = true;

   static {
      EMPTY_INDEX = 0;
   }

   // Returns the chapter numbered target - 1, otherwise the highest-numbered chapter below it.
   public final ChapterKey findNearest(int target) {
      if(this.isEmpty()) {
         return null;
      } else {
         ChapterKey nearest = null;
         int size = this.size();
         int i = 0;

         while(i < size) {
            Object item = this.get(i);
            ++i;
            ChapterKey chapter = (ChapterKey)item;
            int chapterNumber = chapter.number;
            if(chapterNumber == target - 1) {
               return chapter;
            }

            // Keeps the largest number strictly below target - 1: with numbers 2, 5 and 7 and
            // target 7, there is no 6, so 5 is returned.
            if(chapterNumber < target - 1 && (nearest == null || chapterNumber > nearest.number)) {
               nearest = chapter;
            }
         }

         return nearest;
      }
   }

   public final boolean containsName(ChapterKey chapterKey) {
      // A null name never matches, even if the list holds keys whose names are null.
      if(chapterKey.name != null) {
         int size = this.size();
         int i = 0;

         while(i < size) {
            Object item = this.get(i);
            ++i;
            String name = ((ChapterKey)item).name;
            if(name != null && name.equals(chapterKey.name)) {
               return true;
            }
         }
      }

      return false;
   }
}
