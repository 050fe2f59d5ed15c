/*
 * Shows the application's recently read comics as list rows, taking the list from the application
 * singleton after ensureLoaded. Each bind fills in year, type, size, title, last-read time, file
 * name, series icon and progress. It then enqueues a cover request into the thumbnail pool built
 * in the constructor and sets a click listener that carries the comic. On detach the pool is
 * destroyed and the recycled view pool is cleared; attaching does nothing.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.accessibility.HostDelegate;
import app.cover.ImageTarget;
import app.folder.FileHeader;
import app.reader.ActionClickListener2;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.ComicListViewHolder;
import app.util.ErrorMapper;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class ComicListAdapter extends PageView {
    /**
     * This is the application's own list, not a copy; each row casts its element to ComicBookData.
     */
    public final ArrayList comics;
    public final ThumbnailLoader thumbnailPool;
    /**
     * Set to true by the only constructor, so binds take the thumbnail path and recycling releases
     * the request rather than clearing through Glide.
     */
    public final boolean showCovers;
    public HostDelegate settings;

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        ThumbnailLoader pool = this.thumbnailPool;
        if (pool != null) {
            pool.destroy();
        }
        recyclerView.getRecycledViewPool().clear();
    }

    public ComicListAdapter(Context context) {
        KuroReaderApp app = KuroReaderApp.getInstance();
        app.ensureLoaded();
        this.comics = app.recentBooks;

        this.showCovers = true;
        // Covers are 150 dp wide at a 2:3 ratio, so a width of 300 px gives 300 by 450; up to 8
        // requests run on 4 threads.
        int width = Utils.dpToPixelsFor(context, 150);
        ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.defaults();
        builder.maxRequests = 8;
        builder.maxThreads = 4;
        builder.width = width;
        builder.height = (int) (width * 1.5);
        builder.config = Bitmap.Config.RGB_565;
        thumbnailPool = builder.build();
    }

    @Override
    public int getItemCount() {
        return comics.size();
    }

    @Override
    public int getItemViewType(int i) { return 0; }

    @Override
    public long getItemId(int i) {
        return ((ComicBookData) comics.get(i)).id;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Child views are looked up once here and kept on the holder, so binds make no
        // findViewById calls.
        View view = ErrorMapper.inflate(viewGroup, R.layout.comic_item_list, viewGroup, false);
        ComicListViewHolder holder = new ComicListViewHolder(view);
        holder.frameLayout = (FrameLayout) view;
        holder.firstTextView = view.findViewById(R.id.comic_title);
        holder.iconView = view.findViewById(R.id.comic_cover);
        holder.coverView = view.findViewById(R.id.library_ic);
        holder.progressBar = view.findViewById(R.id.comic_progress);
        holder.secondTextView = view.findViewById(R.id.comic_file);
        holder.titleView = view.findViewById(R.id.comic_date);
        holder.thirdTextView = view.findViewById(R.id.comic_year);
        holder.badgeView = view.findViewById(R.id.comic_size);
        holder.extensionView = view.findViewById(R.id.comic_type);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
        ComicListViewHolder holder = (ComicListViewHolder) baseViewHolder;
        ComicBookData comic = (ComicBookData) comics.get(i);
        FrameLayout frameLayout = holder.frameLayout;
        // Clips the row's content to the frame's outline, so the content follows the background
        // shape.
        frameLayout.setClipToOutline(true);
        int year = comic.year;
        // A year of 0 means unknown, and setText(null) leaves the field empty.
        String yearText = year != 0 ? String.valueOf(year) : null;
        holder.thirdTextView.setText(yearText);
        holder.extensionView.setText(comic.type.toUpperCase());
        holder.badgeView.setText(Utils.formatFileSize(comic.fileSize));
        holder.firstTextView.setText(Utils.buildComicTitle(comic));
        // lastRead holds seconds and Date expects milliseconds, so 1000 s becomes 1,000,000 ms;
        // the round trip through String and parseLong keeps the value unchanged.
        String dateText = DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(String.valueOf(comic.lastRead * 1000L))));
        holder.titleView.setText(dateText);
        holder.secondTextView.setText(comic.FILENAME);
        holder.coverView.setVisibility(comic.serieId == 0 ? View.GONE : View.VISIBLE);
        ProgressBar progressBar = holder.progressBar;
        // Max is the page count and progress is the saved page, so page 30 of 120 fills a quarter
        // of the bar.
        progressBar.setMax(comic.numPages);
        progressBar.setProgress(comic.savedPage);
        ImageView iconView = holder.iconView;
        // Blanked first so a reused row never shows another comic's cover while loading.
        iconView.setImageBitmap(null);
        if (showCovers) {
            ThumbnailTask request;
            // A serieId of 0 selects a cover read from the file's parsed header, with state 1 and
            // a target built from the view alone. Any other value builds the request from the
            // comic, with a target that also holds the row.
            if (comic.serieId == 0) {
                request = PoolThumbnailRequest.createParams(thumbnailPool);
                request.loader = FileHeader.parse(comic.filepath);
                request.state = 1;
                ImageTarget target = new ImageTarget(iconView, 1);
                request.pageSource = target;
            } else {
                request = PoolThumbnailRequest.createParams(thumbnailPool);
                request.setComic(comic);
                ImageTarget target = new ImageTarget(holder, iconView, 0);
                request.pageSource = target;
            }
            // Kept on the holder so onViewRecycled can release it from the view.
            holder.thumbRequest = request.createRequest();
            holder.thumbRequest.enqueue();
        }
        else {
            String type = comic.type;
            if (type.equalsIgnoreCase("7z") || type.equalsIgnoreCase("cb7")) {
                iconView.setImageResource(R.drawable.ic_broken_image);
            } else {
                new File(comic.cover);
                throw null;
            }
        }
        // Rebuilt on each bind, so a click carries the comic shown now and not one from an earlier
        // use of the row.
        frameLayout.setOnClickListener(new ActionClickListener2(this, 17, comic));
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder baseViewHolder) {
        ComicListViewHolder holder = (ComicListViewHolder) baseViewHolder;
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        ComicListViewHolder comicListViewHolder = (ComicListViewHolder) holder;
        ImageView imageView = comicListViewHolder.iconView;
        // With covers on, only a pending request is detached from the view; with covers off,
        // Glide's clear is used instead.
        if (showCovers) {
            if (comicListViewHolder.thumbRequest != null) {
                comicListViewHolder.thumbRequest.releaseView(imageView);
                return;
            }
            return;
        }
        Glide.clear(imageView);
    }
}
