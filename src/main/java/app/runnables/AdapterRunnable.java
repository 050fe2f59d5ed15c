package app.runnables;

import android.view.View;
import android.widget.ImageView;

import app.adapter.ComicListAdapter2;
import app.cover.ImageTarget;
import app.model2.HeaderItem;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.ComicItemViewHolder2;

import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;

import java.util.ArrayList;

/**
 * Kind 2 runs on the UI thread after BackgroundTask gathered up to three books of a folder row: it
 * loads their covers into the row's three cover slots, hiding the slots left over. Nothing is done
 * when the holder shows another row by then.
 */
public final class AdapterRunnable implements Runnable {
    public final ComicListAdapter2 adapter;
    public final HeaderItem header;
    public final ComicItemViewHolder2 holder;
    public final ArrayList books;
    public final int kind;

    public AdapterRunnable(ComicListAdapter2 adapter, HeaderItem header, ComicItemViewHolder2 holder, ArrayList books, int kind) {
        this.adapter = adapter;
        this.header = header;
        this.holder = holder;
        this.books = books;
        this.kind = kind;
    }

    @Override
    public final void run() {
        int position = holder.getBindingAdapterPosition();
        if (position < 0 || position >= adapter.items.size() || adapter.items.get(position) != header) {
            return;
        }
        CoverImageView[] slots = {holder.coverViewOne, holder.coverViewTwo, holder.coverViewThree};
        for (int i = 0; i < slots.length; i++) {
            ImageView slot = slots[i];
            if (slot == null) continue;
            if (i >= books.size()) {
                slot.setVisibility(View.INVISIBLE);
                continue;
            }
            slot.setVisibility(View.VISIBLE);
            slot.setImageBitmap(null);
            ThumbnailTask params = PoolThumbnailRequest.createParams(adapter.imageCache);
            params.setComic((ComicBookData) books.get(i));
            params.pageSource = new ImageTarget(slot, 1);
            PoolThumbnailRequest request = params.createRequest();
            if (i == 0) holder.thumbRequestTwo = request;
            else if (i == 1) holder.thumbRequestThree = request;
            else holder.thumbRequestFour = request;
            request.enqueue();
        }
    }
}
