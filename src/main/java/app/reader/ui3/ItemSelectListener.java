/*
 * Callback that receives the index of a chosen item.
 */
package app.reader.ui3;

public interface ItemSelectListener {
    void onItemSelected(int index);
}
