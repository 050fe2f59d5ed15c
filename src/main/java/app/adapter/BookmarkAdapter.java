package app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.accessibility.HostDelegate;
import app.archive.BaseArchive;
import app.cover.ImageTarget;
import app.library3.ReadingProgress;
import app.reader.ActionClickListener2;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.ComicGridViewHolder;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * The bookmarks of one comic, each row with the page's thumbnail, page number, date and notes.
 * As in the bookmarks table, a ReadingProgress holds _id in chapterNumber, the page in totalPages,
 * the date in updatedAt and the notes in sourceUrl. sortMode 0 sorts by page and 1 by date.
 */
public final class BookmarkAdapter extends PageView {
    public final Activity activity;
    public final ComicBookData comic;
    public final ArrayList items;
    public final ThumbnailLoader thumbnails;
    public int sortMode;
    public boolean sortReverse;
    /**
     * Its target is the BookmarksDialog that shows this list.
     */
    public HostDelegate listener;

    public BookmarkAdapter(Activity activity, BaseArchive archive, ComicBookData comic, int sortMode, boolean sortReverse) {
        this.activity = activity;
        this.comic = comic;
        this.sortMode = sortMode;
        this.sortReverse = sortReverse;
        this.items = KuroReaderApp.getInstance().database.getBookmarks(comic.id);
        Collections.sort(this.items, new BookmarkComparator(0, this));
        if (archive != null) {
            // Page previews are 80dp wide at a 2:3 ratio.
            int width = Utils.dpToPixelsFor(activity, 80);
            ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.withSource(archive);
            builder.maxRequests = 4;
            builder.width = width;
            builder.height = (int) (width * 1.5);
            builder.config = Bitmap.Config.RGB_565;
            this.thumbnails = builder.build();
        } else {
            this.thumbnails = null;
        }
    }

    public final void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_list_item, parent, false);
        ComicGridViewHolder holder = new ComicGridViewHolder(view);
        holder.container = (FrameLayout) view;
        holder.cover = (ImageView) view.findViewById(R.id.bookmark_page_cover);
        holder.title = (TextView) view.findViewById(R.id.bookmark_page_tv);
        holder.subtitle = (TextView) view.findViewById(R.id.bookmark_date_tv);
        holder.infoText = (TextView) view.findViewById(R.id.bookmark_notes_tv);
        return holder;
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        ComicGridViewHolder holder = (ComicGridViewHolder) baseViewHolder;
        ReadingProgress bookmark = (ReadingProgress) items.get(position);
        holder.title.setText(String.valueOf(bookmark.totalPages));
        holder.subtitle.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(bookmark.updatedAt)));
        holder.infoText.setText(bookmark.sourceUrl != null ? bookmark.sourceUrl : "");
        holder.infoText.setVisibility(bookmark.sourceUrl != null && !bookmark.sourceUrl.isEmpty() ? View.VISIBLE : View.GONE);
        holder.cover.setImageBitmap(null);
        if (thumbnails != null) {
            ThumbnailTask task = PoolThumbnailRequest.createParams(thumbnails);
            // Pages are stored 1-based; the archive counts from 0.
            task.pageCount = bookmark.totalPages - 1;
            task.state = 3;
            task.pageSource = new ImageTarget(holder.cover, 2);
            holder.thumbnailRequest = task.createRequest();
            holder.thumbnailRequest.enqueue();
        }
        holder.container.setOnClickListener(new ActionClickListener2(this, 16, bookmark));
    }

    @Override
    public final void onViewRecycled(BaseViewHolder baseViewHolder) {
        ComicGridViewHolder holder = (ComicGridViewHolder) baseViewHolder;
        if (holder.thumbnailRequest != null) {
            holder.thumbnailRequest.releaseView(holder.cover);
            holder.thumbnailRequest = null;
        }
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (thumbnails != null) {
            thumbnails.recycleRequests();
        }
    }
}
