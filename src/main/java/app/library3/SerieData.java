/*
 * Series record with cover, names, last-read time, favorite flag and reading direction. Equality
 * and hash depend on the id alone, while the natural order is by name.
 */
package app.library3;

public final class SerieData implements Comparable {

   public String cover;
   public int id;
   public String name;
   public String nameFixed;
   public long lastRead;
   public boolean favorite = false;
   public int readingDirection = 0;

   public String toString() {
      return "SerieData{COVER=\'" + this.cover + '\'' + ", ID=" + this.id + ", NAME=\'" + this.name + '\'' + ", NAME_FIXED=\'" + this.nameFixed + '\'' + ", LAST_READ=" + this.lastRead + ", FAVORITE=" + this.favorite + ", READING_DIRECTION=" + this.readingDirection + '}';
   }

   public int compareTo(Object o) {
      SerieData other = (SerieData)o;
      // Throws NullPointerException when this series' name is null, because compareTo is called on
      // it.
      return this.name.compareTo(other.name);
   }

   public boolean equals(Object obj) {
      return obj instanceof SerieData && this.id == ((SerieData)obj).id;
   }

   public int hashCode() {
      return this.id;
   }
}
