/*
 * Pager adapter backed by a plain list that callers fill directly; the count and the items come
 * straight from that list.
 */
package app.ui4;

import java.util.ArrayList;

public final class FragmentList extends androidx.fragment.app.FragmentPagerAdapter {
    public final ArrayList fragments;

    public FragmentList(androidx.fragment.app.FragmentManager fragmentManager) {
        // Behavior 1 is FragmentPagerAdapter's resume-only-current-fragment mode, so only the
        // visible page reaches the resumed state.
        super(fragmentManager, 1);
        this.fragments = new ArrayList();
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final androidx.fragment.app.Fragment getItem(int position) {
        // Unchecked cast: every element added must be a Fragment, and the position must be in
        // range.
        return (androidx.fragment.app.Fragment) fragments.get(position);
    }
}
