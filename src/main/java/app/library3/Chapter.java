/*
 * Holds one chapter's number, title, sub-number, volume and download flag; equality and hashing
 * use number, volume, title and sub-number but never the download flag, while the natural order
 * uses the number alone.
 */
package app.library3;

import java.util.Objects;

public final class Chapter implements Comparable {

   public int number;
   public String title;
   public String subNumber = "0";
   public int volume;
   public boolean downloaded = false;

   /**
    * Only the number is compared, so two chapters numbered 3 in different volumes sort as equal.
    */
   public int compareTo(Object other) {
      return Integer.compare(this.number, ((Chapter)other).number);
   }

   public boolean equals(Object obj) {
      if(this == obj) {
         return true;
      } else if(obj != null && this.getClass() == obj.getClass()) {
         Chapter other = (Chapter)obj;
         return this.number == other.number && this.volume == other.volume && Objects.equals(this.title, other.title) && Objects.equals(this.subNumber, other.subNumber);
      } else {
         return false;
      }
   }

   public int hashCode() {
      return Objects.hash(new Object[]{Integer.valueOf(this.number), this.title, this.subNumber, Integer.valueOf(this.volume)});
   }
}
