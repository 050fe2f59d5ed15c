/*
 * Serves pager pages from two parallel lists filled only through addFragment, which keeps a
 * fragment and its title at the same index. The page count comes from the fragment list, and
 * titles are looked up by the same position.
 */
package app.ui4;

import java.util.ArrayList;

import androidx.preference.PreferenceFragmentCompat;

public final class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
{
    public final ArrayList fragments = new ArrayList();
    public final ArrayList titles = new ArrayList();

    public TabPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager)
    {
        // A behavior flag of 0 selects the FragmentPagerAdapter mode that uses user-visible hints.
        super(fragmentManager, 0);
    }

    @Override
    public final CharSequence getPageTitle(int position)
    {
        return (CharSequence) titles.get(position);
    }

    @Override
    public final int getCount()
    {
        return fragments.size();
    }

    @Override
    public final androidx.fragment.app.Fragment getItem(int position)
    {
        return (androidx.fragment.app.Fragment) fragments.get(position);
    }

    /**
     * Appends to both lists together; position n then maps to the nth added fragment and title.
     */
    public final void addFragment(PreferenceFragmentCompat fragment, String title)
    {
        fragments.add(fragment);
        titles.add(title);
    }
}
