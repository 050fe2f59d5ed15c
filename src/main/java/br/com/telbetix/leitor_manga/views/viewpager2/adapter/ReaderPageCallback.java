package br.com.telbetix.leitor_manga.views.viewpager2.adapter;

import androidx.viewpager2.widget.ViewPager2;

import app.reader.ui2.NewReaderFragment;

/**
 * Page-change callbacks of the reader's pager, keyed by kind. Kind 3 (NewReaderFragment): a page
 * that the pager settles on becomes the reader's page, as a scroll in the webtoon list does
 * (PageScrollListener.updatePage): the thumbnail roll follows it and the page, chapter name,
 * progress and counters are updated without moving the pager again.
 */
public final class ReaderPageCallback extends ViewPager2.OnPageChangeCallback {
    public final int kind;
    public final Object owner;

    public ReaderPageCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onPageSelected(int position) {
        NewReaderFragment reader = (NewReaderFragment) owner;
        // Pager positions are 0-based, reader pages 1-based.
        int page = position + 1;
        if (reader.archive == null || reader.currentPage == page) return;
        reader.scrollToPage(page, true);
        reader.showPage(page, false, true);
    }
}
