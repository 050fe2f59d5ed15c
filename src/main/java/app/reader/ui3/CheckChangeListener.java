package app.reader.ui3;

/**
 * Marks the listener a CheckboxRoundView holds (setOnCheckChangeListener). The view does not call
 * a method on it: notifyCheckChanged reads the ActionHandler (kind 18) that CheckableViewGroup set,
 * and selects the checked child in that group itself.
 */
public interface CheckChangeListener {
}
