package app.ui2;

/**
 * The swipe listener type that ExtendedViewPager.setOnSwipeListener takes. The pager keeps no
 * listener (its setter is empty and nothing in the app sets one), so the type declares no method.
 */
public interface AsyncResult {
}
