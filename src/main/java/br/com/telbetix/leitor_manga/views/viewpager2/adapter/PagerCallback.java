package br.com.telbetix.leitor_manga.views.viewpager2.adapter;

import androidx.viewpager2.widget.ViewPager2;

import app.reader.ui.ReaderFragment;

/**
 * Page-change callback of the old reader's pager. Kind 2 (app.reader.ui.ReaderFragment): the page
 * the pager settles on after a swipe becomes the reader's page (counter, seek bar, progress) and
 * the thumbnail roll follows it, without moving the pager again.
 */
public final class PagerCallback extends ViewPager2.OnPageChangeCallback {
    public final int kind;
    public final Object owner;

    public PagerCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onPageSelected(int position) {
        if (this.kind != 2) return;
        ReaderFragment reader = (ReaderFragment) this.owner;
        // Pager positions are 0-based, reader pages 1-based.
        int page = position + 1;
        if (reader.pageSource == null || reader.currentPage == page) return;
        reader.setPage(page, false, true);
        reader.updatePageIndicator(page, true);
    }
}
