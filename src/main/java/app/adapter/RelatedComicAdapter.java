/*
 * Adapter that shows a row of related comics, each a ComicBookData item drawn as a cover thumbnail
 * with a chapter or volume label. Covers are loaded through a pooled ThumbnailLoader that the
 * constructor builds with four requests and four threads, since useThumbnailRequests is a final
 * true. A tap opens the comic in ViewerActivity with a shared-element cover transition. A long
 * press replaces the current ComicInfoFragment with a new one for the pressed comic. Both handlers
 * reach that fragment through the DismissHandler host, which must be set before any item is
 * tapped, and read the item's index from the container tag set at bind time.
 */
package app.adapter;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.cover.ImageTarget;
import app.cover2.CoverRequest;
import app.cover2.CoverTarget;
import com.bumptech.glide.manager.RequestManagerRetriever;
import app.decode.DismissHandler;
import app.library2.LibraryMode;
import androidx.appcompat.widget.TooltipCompat;
import app.reader.ui2.ComicInfoFragment;
import app.reader.ui2.PreferenceMapHandler;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import androidx.core.app.ActivityOptionsCompat;
import app.ui.holder.ThumbnailViewHolder;
import androidx.core.util.Pair;
import app.util.ErrorMapper;
import app.ui2.BaseActivity;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import java.io.File;
import java.util.ArrayList;

public final class RelatedComicAdapter extends PageView implements View.OnClickListener, View.OnLongClickListener {

    public final Context context;
    /**
     * Raw list whose entries are cast to ComicBookData; adapter positions index straight into it.
     */
    public final ArrayList items;
    /**
     * Shared by every bound holder. On detach it is only asked to recycle its requests and stays
     * assigned.
     */
    public volatile ThumbnailLoader thumbnailQueue;
    /**
     * Final true, so every item gets the long-click handler and the tooltip branch in
     * onBindViewHolder is not taken.
     */
    public final boolean longClickEnabled = true;
    /**
     * Its target must be a ComicInfoFragment, because both click handlers cast it without
     * checking.
     */
    public DismissHandler host;
    public final boolean useThumbnailRequests = true;

    public RelatedComicAdapter(ArrayList data, FragmentActivity Activity) {
        this.items = data;
        this.context = Activity;

        int width = Utils.dpToPixelsFor(Activity, 80);
        // Starts from defaults instead of an archive source, since each request names its own
        // comic through setComic.
        final ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.defaults();
        builder.maxRequests = 4;
        builder.maxThreads = 4;
        builder.width = width;
        // The height is 1.5 times the width, truncated, e.g. 211px wide gives 316px high.
        builder.height = (int) (width * 1.5);
        builder.config = Bitmap.Config.RGB_565;

        thumbnailQueue = builder.build();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holderBase, int position) {
        final ThumbnailViewHolder holder = (ThumbnailViewHolder) holderBase;
        final ComicBookData comicItem = (ComicBookData) items.get(position);
        // The title only feeds the tooltip used when long clicks are disabled.
        final String title = Utils.buildComicTitle(comicItem);

        holder.container.setClipToOutline(true);

        final boolean isChapterDefined = comicItem.CHAPTER != null;
        final boolean isVolumeDefined = comicItem.VOLUME != null;

        // The title view stays hidden; only the chapter or volume label is shown under the cover.
        holder.titleView.setVisibility(View.GONE);
        // The chapter wins over the volume, and an empty label is used when neither is set, so a
        // comic with both shows only its chapter.
        holder.volumeView.setText(isChapterDefined ? Utils.formatChapterName(comicItem.CHAPTER)
                : isVolumeDefined ? Utils.formatVolumeName(comicItem.VOLUME) : "");

        if (useThumbnailRequests) {
            //Request thumbnail pool
            ThumbnailTask params = PoolThumbnailRequest.createParams(thumbnailQueue);
            // The comic itself, not a page index, tells the queue which cover to render.
            params.setComic(comicItem);
            params.pageSource = new ImageTarget(holder.coverView, 1);
            // The handle is kept on the holder so onViewRecycled can release the cover view from
            // it.
            holder.thumbnailRequest = params.createRequest();
            holder.thumbnailRequest.enqueue();
        } else {
            final BitmapTypeRequest<CoverRequest> glideLoader = RequestManagerRetriever.get().get(context)
                    .load(new CoverRequest(this.context, comicItem, comicItem.coverPage, new File(comicItem.cover)))
                    .asBitmap();

            glideLoader.dontAnimate();
            // RESULT caches the resized and cropped bitmap instead of the source, so later binds
            // of the same cover skip decoding.
            glideLoader.diskCacheStrategy(DiskCacheStrategy.RESULT);
            glideLoader.centerCrop();
            glideLoader.priority(Priority.HIGH);
            glideLoader.into(new CoverTarget(1, holder.coverView));
        }

        // The tag stores the list index that onClick and onLongClick read back.
        holder.container.setTag(position);
        holder.container.setOnClickListener(this);

        //Long click event
        if (longClickEnabled) {
            holder.container.setOnLongClickListener(this);
        } else {
            TooltipCompat.setTooltipText(holder.container, title);
        }
    }

    @Override
    public final void onClick(View view) {
        DismissHandler Parent = this.host;
        int position = (Integer) view.getTag();
        ComicBookData item = (ComicBookData) items.get(position);

        // Installed as the hosting activity's exit shared-element callback before the viewer is
        // started.
        PreferenceMapHandler action = new PreferenceMapHandler(3);
        ComicInfoFragment Activity = (ComicInfoFragment) Parent.target;
        ((BaseActivity) Activity.fragmentManager).setExitSharedElementCallback(action);

        final Intent intent = new Intent(Activity.getContext(), ViewerActivity.class);
        intent.putExtra("reader_mode", LibraryMode.MODE_LIBRARY);
        intent.putExtra("comic_data", item);
        intent.putExtra("cover", item.cover);
        // The metadata title is used only when metadata and its title exist and the
        // "use_metadata_title" preference, which defaults to true, allows it. Otherwise a title is
        // built from the comic's fields.
        if (item.metadata != null && item.metadata.getTitle() != null && KuroReaderApp.getInstance().prefs.getBooleanPreference("use_metadata_title", true)) {
            intent.putExtra("title", item.metadata.getTitle());
        } else {
            intent.putExtra("title", Utils.buildComicTitle(item));
        }
        // Hands the fragment's tagList to the app singleton before the viewer starts.
        KuroReaderApp.getInstance().setFilteredList(Activity.tagList);

        // Animated opening
        View cover = view.findViewById(R.id.comic_cover);
        // The name "cover_transit" pairs this cover view with the view of the same transition name
        // in the viewer, so the scene transition can animate between them.
        final Pair shareElements = new Pair(cover, "cover_transit");
        final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(Activity.fragmentManager, shareElements);
        // Starts from the fragment, passing the transition options as the launch bundle.
        Activity.startActivity(intent, options.toBundle());
    }

    @Override
    public final boolean onLongClick(View v) {
        DismissHandler Parent = this.host;
        int position = (Integer) v.getTag();
        ComicBookData item = (ComicBookData) items.get(position);

        ComicInfoFragment Activity = (ComicInfoFragment) Parent.target;

        // The old info fragment is removed first, and that removal is forced to run before the new
        // fragment is added.
        try {
            final FragmentManager fragmentManager = Activity.fragmentManager.getSupportFragmentManager();
            final FragmentTransaction animRemove = fragmentManager.beginTransaction();
            animRemove.remove(Activity);
            animRemove.commit();
            // Runs the removal synchronously, so the add transaction below starts on a manager
            // that no longer holds the old fragment.
            fragmentManager.executePendingTransactions();

            final ComicInfoFragment frg = ComicInfoFragment.newReaderInstance(item);
            final FragmentTransaction animAdd = fragmentManager.beginTransaction();
            // Enter and pop-enter share one animation, and exit and pop-exit share the other, so
            // going back plays the same popup pair.
            animAdd.setCustomAnimations(R.anim.info_popup_animation, R.anim.info_popup_close_anim, R.anim.info_popup_animation, R.anim.info_popup_close_anim);
            animAdd.setReorderingAllowed(true);
            // Added over the whole window content and pushed onto the back stack under the same
            // name, so back pops it.
            animAdd.add(android.R.id.content, frg, "ComicInfoPredictiveFragment");
            animAdd.addToBackStack("ComicInfoPredictiveFragment");
            animAdd.commit();

        } catch (Exception error) {
            // Failures are only printed; the long press is still reported as handled below.
            error.printStackTrace();
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup adapter, int position) {
        final View rootView = ErrorMapper.inflate(adapter, R.layout.comic_item_related, adapter, false);
        // The holder's views are assigned here because onBindViewHolder reads the container,
        // cover, title and volume fields.
        final ThumbnailViewHolder holder = new ThumbnailViewHolder(rootView);
        holder.container = (FrameLayout) rootView;
        holder.coverView = (ImageView) rootView.findViewById(R.id.comic_cover);
        holder.titleView = rootView.findViewById(R.id.related_title);
        holder.volumeView = rootView.findViewById(R.id.related_volume);
        return holder;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView view) {
        if (thumbnailQueue != null) {
            // Only recycles the queue's requests here, and the field stays set, unlike the page
            // adapters, which destroy their queue on detach.
            thumbnailQueue.recycleRequests();
        }
        view.getRecycledViewPool().clear();
    }

    //Abort all glide image requests
    @Override
    public final void onViewRecycled(BaseViewHolder holderBase) {
        // Holders with a pool request release their cover view from it; the others are cleared
        // through Glide.
        final ThumbnailViewHolder holder = (ThumbnailViewHolder) holderBase;
        if (holder.thumbnailRequest != null) {
            holder.thumbnailRequest.releaseView(holder.coverView);
        } else {
            Glide.clear(holder.coverView);
        }
    }

    // Unused callbacks
    @Override public final int getItemViewType(int position) { return 0; }
    @Override public final long getItemId(int position) { return position; }
    @Override public final void onAttachedToRecyclerView(RecyclerView view) {}
}
