/*
 * Lists an archive's chapters as table-of-contents rows. Each row shows the chapter name, a
 * one-based page label and a small thumbnail requested from the archive for the chapter's page
 * number. The row whose page number equals currentChapter's is drawn checked. Tapping a row sends
 * an ActionClickListener2 with code 18 and that chapter. All thumbnails share one loader limited
 * to a single request and thread; each row releases its request when recycled, and the loader is
 * recycled on detach.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.archive.BaseArchive;
import app.cover.ImageTarget;
import app.library3.ChapterKey;
import app.library3.ChapterList;
import app.reader.ActionClickListener2;
import app.reader.TaggedCallback;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.CheckableItemViewHolder;
import app.util.ErrorMapper;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.CheckableConstraintLayout;

public final class TableOfContentsAdapter extends PageView {
    public final BaseArchive archive;
    public final ChapterList chapters;
    public final ChapterKey currentChapter;
    public final ThumbnailLoader thumbnailOptions;
    public final String pageLabelFormat;
    public TaggedCallback listener;

    public TableOfContentsAdapter(FragmentActivity context, BaseArchive archive, ChapterKey activeChapter, ChapterList chapterSet) {
        this.currentChapter = activeChapter;
        this.chapters = chapterSet;
        this.archive = archive;
        
        for (int i = 0; i < chapterSet.size(); i++) {
            ChapterKey current = (ChapterKey) chapterSet.get(i);
            ChapterKey next = (i + 1 < chapterSet.size()) ? (ChapterKey) chapterSet.get(i + 1) : null;
            
            // Se o capítulo atual contém a página que está sendo lida (archive.currentPage)
            if (current.number == archive.currentPage || 
                (archive.currentPage >= current.number && next != null && archive.currentPage < next.number)) {
                break;
            }
        }
        
        // Thumbnails are 80dp wide and 1.5 times as tall, for example 240×360 px at density 3.
        // With one request and one thread they load one after another.
        int width = Utils.dpToPixelsFor(context, 80);
        ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.withSource(archive);
        builder.maxRequests = 1;
        builder.maxThreads = 1;
        builder.width = width;
        builder.height = (int) (width * 1.5);
        builder.config = Bitmap.Config.RGB_565;
        this.thumbnailOptions = builder.build();
        
        // A format string filled with the one-based page number in each bind.
        this.pageLabelFormat = context.getString(R.string.toc_page);
    }

    @Override
    public int getItemCount() {
        return this.chapters.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from ChapterKey.hashCode.
        return ((ChapterKey) this.chapters.get(position)).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        final CheckableItemViewHolder viewHolder = (CheckableItemViewHolder) holder;
        CheckableConstraintLayout root = viewHolder.checkableLayout;
        final ChapterKey chapter = (ChapterKey) this.chapters.get(position);
        
        // The check compares page numbers only. When currentChapter is null, setChecked is not
        // called at all.
        if (this.currentChapter != null) {
            root.setChecked(this.currentChapter.number == chapter.number);
        }
        
        String title = chapter.name;
        int pageNumber = chapter.number;
        
        viewHolder.firstTextView.setText(title);
        // chapter.number is passed plus one, so page index 0 shows as page 1 in the formatted
        // label.
        viewHolder.secondTextView.setText(String.format(this.pageLabelFormat, pageNumber + 1));
        
        ThumbnailTask task = PoolThumbnailRequest.createParams(this.thumbnailOptions);
        task.pageCount = pageNumber;
        task.state = 3;
        task.pageSource = new ImageTarget(viewHolder.iconView, 1);
        viewHolder.thumbRequest = task.createRequest();
        viewHolder.thumbRequest.enqueue();
        
        // A new listener is made on every bind and carries the chapter from that bind.
        root.setOnClickListener(new ActionClickListener2(this, 18, chapter));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row's root view is cast to CheckableConstraintLayout, so the layout must have that
        // type at its root.
        View view = ErrorMapper.inflate(parent, R.layout.table_of_contents_row, parent, false);
        CheckableItemViewHolder vh = new CheckableItemViewHolder(view);
        vh.checkableLayout = (CheckableConstraintLayout) view;
        vh.iconView = view.findViewById(R.id.toc_image);
        vh.firstTextView = view.findViewById(R.id.toc_chap_title);
        vh.secondTextView = view.findViewById(R.id.toc_chap_page);
        return vh;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (this.thumbnailOptions != null) {
            this.thumbnailOptions.recycleRequests();
        }
        // Emptying the pool means no cached holder with an old request is reused after the
        // loader's requests are recycled.
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        CheckableItemViewHolder viewHolder = (CheckableItemViewHolder) holder;
        if (viewHolder.thumbRequest != null) {
            // Detaches the icon from its pending request before clearing it, so a late thumbnail
            // cannot land in a reused row.
            viewHolder.thumbRequest.releaseView(viewHolder.iconView);
        }
        viewHolder.iconView.setImageBitmap(null);
    }
}
