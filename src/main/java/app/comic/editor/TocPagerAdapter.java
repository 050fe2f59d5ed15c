/*
 * Feeds a ViewPager2 from a list of fragments filled by its owner; the item count and each
 * position's page come straight from pages, so every element must be a Fragment.
 */
package app.comic.editor;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public final class TocPagerAdapter extends FragmentStateAdapter {
    public final ArrayList pages = new ArrayList<>();

    public TocPagerAdapter(androidx.fragment.app.FragmentActivity activity) {
        super(activity);
    }

    @Override
    public final int getItemCount() {
        return pages.size();
    }

    /** Page i is the i-th fragment of pages. */
    @Override
    public final Fragment createFragment(int position) {
        return (Fragment) pages.get(position);
    }
}
