package br.com.telbetix.leitor_manga.views.viewpager2.adapter;

import androidx.viewpager2.widget.ViewPager2;

import app.comic.editor.EditComicFragment;

/**
 * Page-change callback of the metadata editor's pager. Kind 1 (EditComicFragment): the tab of the
 * page the pager settles on is checked.
 */
public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final int kind;
    public final Object owner;

    public PageChangeCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onPageSelected(int position) {
        if (this.kind != 1) return;
        ((EditComicFragment) this.owner).updateTabs();
    }
}
