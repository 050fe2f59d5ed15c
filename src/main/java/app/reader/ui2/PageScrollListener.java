/*
 * Tracks the first visible page of the reader's RecyclerView and syncs the reader whenever it
 * changes. On a change it resets zoom on the old page's view, stores the new position in the page
 * adapter, and passes the 1-based page to the reader and the archive. currentPage holds the last
 * 0-based position and stays -1 until the first update.
 */
package app.reader.ui2;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

public final class PageScrollListener extends RecyclerView.OnScrollListener {

    public final NewReaderFragment reader;
    public int currentPage;

    public PageScrollListener(NewReaderFragment reader) {
        this.reader = reader;
        currentPage = -1; // Inicia com -1 para forçar a primeira atualização
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // This position is only a fallback. It is replaced by findFirstVisibleItemPosition() whenever the layout manager is
        // a LinearLayoutManager.
        androidx.recyclerview.widget.RecyclerView.ViewHolder topHolder = recyclerView.findChildViewUnder(dx, dy) == null ? null : recyclerView.getChildViewHolder(recyclerView.findChildViewUnder(dx, dy));
        int topPosition = (topHolder != null) ? topHolder.getBindingAdapterPosition() : RecyclerView.NO_POSITION;

        if (layoutManager instanceof LinearLayoutManager linearLayoutManager) {
            topPosition = linearLayoutManager.findFirstVisibleItemPosition();
        }

        // Only a change calls updatePage, so scrolling within one page does nothing. For positions
        // 0, 0, 1 in turn, the page is set to 1 and then 2.
        if (topPosition != RecyclerView.NO_POSITION && currentPage != -1) {
            if (currentPage != topPosition) {
                currentPage = topPosition;
                updatePage();  // Atualiza a UI com a nova página
            }
        } else if(topPosition != RecyclerView.NO_POSITION && currentPage == -1){
            currentPage = topPosition;
            updatePage();
        }
    }

    public final void updatePage(){
        final int _page = currentPage + 1; // Ajusta para índice de página humana

        if (reader.comicPager.findViewWithTag(reader.pageAdapter.currentPosition) != null) {
            ((PinchImageView) reader.comicPager.findViewWithTag(reader.pageAdapter.currentPosition).findViewById(R.id.img_layout)).resetMatrix();
        }
        reader.pageAdapter.currentPosition = currentPage;

        // Position 4 is passed as page 5 to all three calls.
        reader.scrollToPage(_page, true);
        reader.showPage(_page, false, true);
        reader.archive.setCurrentPage(_page);
    }
}
