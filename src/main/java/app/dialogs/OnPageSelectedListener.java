/*
 * Callback that receives a page number. TableOfContentsDialog holds one in its listener field.
 */
package app.dialogs;

public interface OnPageSelectedListener {
    void onPageSelected(int page);
}
