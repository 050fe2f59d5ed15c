package app.reader.ui3;

/**
 * Told when a checkable item changes its checked state (the type AdvancedActionButton accepts in
 * setOnCheckItemChangeListener).
 */
public interface CheckItemChangeListener {
    void onCheckItemChanged(boolean checked);
}
