/*
 * Callback with no arguments, run for a single action.
 */
package app.reader.ui3;

public interface ActionListener {
    void onAction();
}
