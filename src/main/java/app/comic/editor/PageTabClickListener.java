/*
 * Click handler bound to one page index. It moves the fragment's view pager to that page and then
 * calls updateTabs on the same fragment.
 */
package app.comic.editor;

import android.view.View;

public final class PageTabClickListener implements View.OnClickListener {
    public final EditComicFragment fragment;
    public final int page;
    public PageTabClickListener(EditComicFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }
    @Override
    public final void onClick(View view) {
        this.fragment.viewPager.setCurrentItem(this.page);
        this.fragment.updateTabs();
    }
}
