/*
 * Carries the layout variant and parent group for attaching a menu item.
 */
package app.comic.browser;

import android.view.ViewGroup;

public final class MenuItemSpec {
    public int variant;
    public ViewGroup parent;
}
