/*
 * Mutable settings read by ToolbarButtonController; by default long press is off, the button is
 * active, there is no shortcut, and viewId 0 sets no id.
 */
package app.toolbar;

/**
 * Configuration for toolbar buttons.
 */
public final class ButtonConfig {
    public int tag;
    public int labelRes;
    public int group;
    public int tooltipRes;
    public int iconRes;
    public boolean longPressEnabled = false;
    public boolean inactive = false;
    public String shortcut = null;
    public int viewId = 0;
}
