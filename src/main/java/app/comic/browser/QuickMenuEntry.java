package app.comic.browser;

import androidx.dynamicanimation.animation.DynamicAnimation;

import br.com.telbetix.leitor_manga.reader.menu_overlay.QuickMenuLayout;

/**
 * Holds a QuickMenuLayout and an int position, both fixed at construction.
 */
public final class QuickMenuEntry implements DynamicAnimation.OnAnimationEndListener {
    public final int position;
    public final QuickMenuLayout layout;

    public QuickMenuEntry(QuickMenuLayout layout, int position) {
        this.position = position;
        this.layout = layout;
    }

    /**
     * End listener of QuickMenuLayout's settle springs (position 0: translation Y, 1: X): a fling
     * leaves the layout SETTLING, and the end of the spring returns it to idle (0).
     */
    @Override
    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        layout.setScrollState(0);
    }
}
