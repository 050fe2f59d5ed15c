package app.webtoon;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.utils.Utils;

/**
 * The app's webtoon page spacing: while the "webtoon_spacing" setting is on, NewReaderFragment adds
 * it to the webtoon list, and every page but the last is followed by a gap of 16 dp.
 */
public final class WebtoonSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int gap = Utils.dpToPixels(16);

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int position = recyclerView.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1) {
            rect.bottom = gap;
        }
    }
}
