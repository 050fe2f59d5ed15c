/*
 * Callback that RollAdapter uses to report the adapter position of a tapped page.
 */
package app.adapter;

public interface OnPageSelectedListener {
    void onPageSelected2(int position);
}
