/*
 * Feeds a RecyclerView with one card per table-of-contents entry. Each card shows the entry's
 * text, page number, page type and a small page thumbnail from the archive. Thumbnails come from
 * one ThumbnailLoader built in the constructor and limited to one request and one thread. Each
 * bind starts a request for the entry's page, and recycling hands the cover view back. The card
 * buttons and the card itself get TocItemListener instances, which reach the owning fragment and
 * activity through this adapter.
 */
package app.comic.editor;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.archive.BaseArchive;
import app.comicinfo2.ReaderPrefs;
import app.cover.ImageTarget;
import app.metadata.util.ConnectionType;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.ui.holder.ActionCardViewHolder;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import app.util.ErrorMapper;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public final class TocAdapter extends PageView {
    public final boolean usePoolThumbnails = true;
    public final TocEditFragment owner;
    /**
     * Stored by reference, so getItemCount and onBindViewHolder always read the list's current
     * contents.
     */
    public final ArrayList<ReaderPrefs> entries;
    public final ComicEditorNewActivity activity;
    public final BaseArchive thumbnailSource;
    public final ThumbnailLoader imageLoader;
    public final String[] pageTypeNames;

    public TocAdapter(ComicEditorNewActivity comicEditorNewActivity, TocEditFragment tocEditFragment, BaseArchive baseArchive, ArrayList<ReaderPrefs> arrayList) {
        this.owner = tocEditFragment;
        this.entries = arrayList;
        this.activity = comicEditorNewActivity;
        this.thumbnailSource = baseArchive;
        // 80 dp, converted to pixels, sets the thumbnail width. The height is 1.5 times that,
        // truncated, so a width of 160 px gives 240 px.
        int dpToPixelsFor = Utils.dpToPixelsFor(comicEditorNewActivity, 80);
        ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.withSource(baseArchive);
        builder.maxRequests = 1;
        builder.maxThreads = 1;
        builder.width = dpToPixelsFor;
        builder.height = (int) (dpToPixelsFor * 1.5d);
        // RGB_565 uses two bytes per pixel with no alpha, half the memory of ARGB_8888.
        builder.config = Bitmap.Config.RGB_565;
        this.imageLoader = builder.build();
        this.pageTypeNames = comicEditorNewActivity.getResources().getStringArray(R.array.page_types_names);
        // Index 0 of the page-type names is replaced by the not-set label, so a page type that
        // maps to index 0 shows that label.
        this.pageTypeNames[0] = comicEditorNewActivity.getString(R.string.not_set);
    }

    @Override
    public final int getItemCount() {
        return entries.size();
    }

    @Override
    public final long getItemId(int i) {
        // Ids are positions, so an entry's id shifts when entries before it are added or removed.
        return i;
    }

    @Override
    public final int getItemViewType(int i) {
        // Every row uses the same card layout.
        return 0;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
        ActionCardViewHolder actionCardViewHolder = (ActionCardViewHolder) baseViewHolder;
        ReaderPrefs readerPrefs = this.entries.get(i);
        actionCardViewHolder.authorView.setText(readerPrefs.author);
        // The entry's mode value is shown plus one through the toc_page format, so mode 4 appears
        // as page 5. The same raw value is the page requested for the thumbnail below.
        actionCardViewHolder.pageNumberView.setText(String.format(this.activity.getString(R.string.toc_page), readerPrefs.mode + 1));
        TextView textView = actionCardViewHolder.pageTypeView;
        int pageTypeIndex = ConnectionType.getPageTypeIndex(readerPrefs.quality);
        textView.setText(this.pageTypeNames[pageTypeIndex]);
        // Each bind starts a new request on the shared loader and replaces the holder's request
        // reference. The ImageTarget points the request at this card's cover view.
        ThumbnailTask createParams = PoolThumbnailRequest.createParams(this.imageLoader);
        createParams.pageCount = readerPrefs.mode;
        createParams.state = 3;
        createParams.pageSource = new ImageTarget(actionCardViewHolder.coverView, 1);
        actionCardViewHolder.thumbnailRequest = createParams.createRequest();
        actionCardViewHolder.thumbnailRequest.enqueue();
        // Codes 0 and 2 both open the entry editor, from the edit button and from the whole card.
        // Code 1 asks to delete the entry.
        actionCardViewHolder.editButton.setOnClickListener(new TocItemListener(this, readerPrefs, 0));
        actionCardViewHolder.deleteButton.setOnClickListener(new TocItemListener(this, readerPrefs, 1));
        actionCardViewHolder.itemView.setOnClickListener(new TocItemListener(this, readerPrefs, 2));
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Views are looked up once here and kept on the holder, so binding needs no findViewById.
        View view = ErrorMapper.inflate(viewGroup, R.layout.fragment_edit_metadata_toc_item, viewGroup, false);
        ActionCardViewHolder actionCardViewHolder = new ActionCardViewHolder(view);
        actionCardViewHolder.coverView = (ImageView) view.findViewById(R.id.bookmark_cover);
        actionCardViewHolder.authorView = (TextView) view.findViewById(R.id.edit_comic_story_title);
        actionCardViewHolder.pageNumberView = (TextView) view.findViewById(R.id.page_value);
        actionCardViewHolder.pageTypeView = (TextView) view.findViewById(R.id.page_type_value);
        actionCardViewHolder.editButton = (MaterialButton) view.findViewById(R.id.edit_btn);
        actionCardViewHolder.deleteButton = (MaterialButton) view.findViewById(R.id.delete_btn);
        return actionCardViewHolder;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // On detach, the loader's requests are recycled and pooled views are cleared, so these
        // cards are not reused afterwards.
        if (this.imageLoader != null) {
            this.imageLoader.recycleRequests();
        }
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public final void onViewRecycled(BaseViewHolder baseViewHolder) {
        ActionCardViewHolder actionCardViewHolder = (ActionCardViewHolder) baseViewHolder;
        if (this.usePoolThumbnails) {
            // Releases the cover view from the row's request and then blanks it, so a reused row
            // shows no old cover while its next thumbnail loads.
            PoolThumbnailRequest poolThumbnailRequest = actionCardViewHolder.thumbnailRequest;
            if (poolThumbnailRequest != null) {
                poolThumbnailRequest.releaseView(actionCardViewHolder.coverView);
            }
        } else {
            Glide.clear(actionCardViewHolder.coverView);
        }
        actionCardViewHolder.coverView.setImageBitmap(null);
    }
}
