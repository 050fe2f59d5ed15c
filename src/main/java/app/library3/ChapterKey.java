/*
 * Key pairing a chapter number with an optional name: keys are equal when the numbers match and
 * the names are both null or equal, and the hash is number times 31 plus the name's hash, so
 * number 2 with a null name hashes to 62.
 */
package app.library3;

public final class ChapterKey {

   public int number;
   public String name;

   public boolean equals(Object obj) {
      if(this == obj) {
         return true;
      } else if(!(obj instanceof ChapterKey)) {
         return false;
      } else {
         ChapterKey other = (ChapterKey)obj;
         if(this.number != other.number) {
            return false;
         } else {
            return this.name != null?this.name.equals(other.name):other.name == null;
         }
      }
   }

   public int hashCode() {
      int hash = this.number * 31;
      return hash + (this.name != null?this.name.hashCode():0);
   }
}
