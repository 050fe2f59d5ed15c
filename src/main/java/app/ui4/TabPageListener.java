/*
 * Page selection listener whose reaction depends on a mode fixed at construction; the target is
 * cast to the type that mode expects. Mode 0 refreshes the main activity's tab state. Mode 1 moves
 * the settings activity's view pager to the selected page without animation. Any other mode
 * selects the index on a VerticalTabLayout. The scroll and scroll-state callbacks do nothing.
 */
package app.ui4;

import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.SettingsActivity;
import br.com.telbetix.leitor_manga.views.widget.VerticalTabLayout;

public final class TabPageListener implements ViewPager.OnPageChangeListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public TabPageListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    private void onTabHidden(int number) {
    }

    private void onTabUnselected(int number) {
    }

    private void onTabReselected(int number) {
    }

    private void onTabScrolled(int indexFrom, float direction) {
    }

    private void onTabScrollDone(int indexFrom, float direction) {
    }

    private void onTabDragged(int indexFrom, float direction) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        KeyEvent.Callback t = target;

        // A mismatched mode and target throws ClassCastException at the first selection; for
        // example, mode 1 with a FlexMainActivity target.
        switch (mode) {
            case 0 -> {
                ((FlexMainActivity) t).refreshTabState();
            }

            case 1 -> {
                ViewPager vp = ((SettingsActivity) t).viewPager;
                // false skips the smooth scroll, so the pager jumps straight to the page.
                vp.setCurrentItem(position, false);
            }

            default -> {
                ((VerticalTabLayout) t).setSelectedIndex(position);
            }
        }
    }
}
