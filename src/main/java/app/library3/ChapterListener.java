/*
 * Callback contract for switching loading and selected states and asking for a refresh.
 */
package app.library3;

public interface ChapterListener {

   void setLoading(boolean loading);

   void setSelected(boolean selected);

   void refresh();
}
