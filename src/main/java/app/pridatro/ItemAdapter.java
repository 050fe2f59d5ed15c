/*
 * One RecyclerView adapter serves four row kinds, chosen by viewType when it is constructed:
 * issues (0), volumes (1), Pair rows (2) and, for any other value, selectable collection rows.
 * Each kind has its own item class, holder and layout. For the two cover kinds, binding clears the
 * cover and queues a thumbnail request on the shared loader. Clicks on a row go to
 * ActionClickListener2 with this adapter, a per-kind code and the bound item. Selection rows read
 * their checked state from the list held in imageLoader and report toggles through ToggleHandler.
 */
package app.pridatro;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.net.UrlImageListener;

import app.tasks.BaseViewHolder;
import app.tasks.PageView;

import app.reader.ActionClickListener2;
import app.cover.ImageTarget;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailLoader;
import app.thumbnail.ThumbnailTask;
import app.comicinfo.Collection2;
import app.dialogs.ToggleClickListener;
import app.background.ToggleHandler;
import app.ui.holder.ComicSelectViewHolder;
import app.ui.holder.PreferenceRowViewHolder;
import app.util.ErrorMapper;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.CheckableConstraintLayout;

import java.util.ArrayList;

public final class ItemAdapter extends PageView {

    /**
     * Fixed at construction; it picks the item class, the holder type and the binding branch for
     * every row, so one adapter never mixes row kinds.
     */
    public final int viewType;
    /**
     * Raw list whose element class must match viewType: Issue for 0, Volume for 1, Pair for 2 and
     * Collection2 otherwise. Binding casts each element without checking it.
     */
    public ArrayList items;

    public Object imageLoader; // Thumbnail loader, host activity or list of selected ids, depending on the view type
    public Object tag;

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    }

    private void prepareRecycler(RecyclerView recyclerView) {
    }

    /**
     * Leaves items and imageLoader null, so a caller must set both before the list is shown.
     * getItemCount reads items.size(), and selection rows read imageLoader as the list of checked
     * ids.
     */
    public ItemAdapter() {
        this.viewType = 3;
    }

    public ItemAdapter(Context context, ArrayList items, int viewType) {
        this.viewType = viewType;

        // Every viewType takes this branch, so the thumbnail loader is always built here; types 0
        // and 1 later cast it to ThumbnailLoader.
        switch (viewType) {
            default: {
                this.items = items;

                // The thumbnail target is 150dp wide and 1.5 times as tall, so a side of 300px
                // gives a height of 450px. RGB_565 uses 2 bytes per pixel instead of the 4 used by
                // ARGB_8888.
                int side = Utils.dpToPixelsFor(context, 150);
                ThumbnailConfigBuilder builder = ThumbnailConfigBuilder.defaults();
                builder.maxRequests = 16;
                builder.maxThreads = 16;
                builder.width = side;
                builder.height = (int) (side * 1.5f);
                builder.config = Bitmap.Config.RGB_565;
                this.imageLoader = builder.build();
                break;
            }
        }
    }

    /**
     * Type 2 rows start with an empty list. Here imageLoader holds the activity, and the type 2
     * binding branch never reads it.
     */
    public ItemAdapter(androidx.fragment.app.FragmentActivity java) {
        this.viewType = 2;
        this.items = new ArrayList();
        this.imageLoader = java;
    }

    @Override
    public int getItemCount() {
        switch (viewType) {
            default:
                return this.items.size();
        }
    }

    /**
     * Type 2 returns -1 for every row, which equals RecyclerView.NO_ID. The other types return the
     * position, so their ids follow list order, not item identity.
     */
    @Override
    public long getItemId(int position) {
        switch (viewType) {
            case 0:
            case 1: {
                return position;
            }
            case 2: {
                return -1L;
            }
            default: {
                return position;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        switch (viewType) {
            case 0: {
                final ComicViewHolder holder = (ComicViewHolder) viewHolder;

                Issue comic = (Issue) items.get(position);

                // Cleared before the new request so a recycled row does not show the previous
                // item's cover while the thumbnail loads. Rows without a small image URL stay
                // blank.
                holder.coverImage.setImageBitmap(null);
                ImageTarget pageSource = new ImageTarget(holder, holder.container, 4);
                if (comic.image != null && comic.image.smallUrl != null) {
                    // The request is built from the shared loader, given the URL and the
                    // holder-bound ImageTarget, and queued; binding returns at once without
                    // waiting for it.
                    ThumbnailTask request = PoolThumbnailRequest.createParams((ThumbnailLoader) this.imageLoader);
                    request.listener = new UrlImageListener(comic.image.smallUrl, 1);
                    request.state = 4;
                    request.pageSource = pageSource;
                    request.createRequest().enqueue();
                }

                holder.title.setText(comic.name);

                if (comic.volume != null) {
                    String volumeName = comic.volume.name;
                    boolean hasIssueName = comic.issueNumber != null && !comic.issueNumber.equals("null");
                    if (!hasIssueName) {
                        holder.subtitle.setText(volumeName);
                    } else {
                        holder.subtitle.setText(volumeName);
                    }
                }

                holder.secondTitle.setText(comic.coverDate);

                holder.thirdTitle.setText(comic.description);
                // The handler receives this adapter, a code and the bound issue; the volume and
                // Pair branches pass their own codes and items.
                holder.container.setOnClickListener(new ActionClickListener2(this, 7, comic));

                break;
            }
            case 1: {
                final ComicViewHolder holder = (ComicViewHolder) viewHolder;

                Volume comic = (Volume) items.get(position);

                holder.coverImage.setImageBitmap(null);
                ImageTarget pageSource = new ImageTarget(holder, holder.container, 5);
                ThumbnailTask request = PoolThumbnailRequest.createParams((ThumbnailLoader) this.imageLoader);
                request.listener = new UrlImageListener(comic.image.smallUrl, 1);
                request.state = 4;
                request.pageSource = pageSource;
                request.createRequest().enqueue();

                holder.title.setText(comic.name);

                if (comic.publisher != null && comic.publisher.text != null) {
                    holder.subtitle.setText(comic.publisher.text);
                }

                // The second line is the start year followed by a bracketed issue count. With
                // start year 1963 and 12 issues it is 1963 plus the formatted plural in brackets.
                // A zero count adds nothing, and if the plural lookup or format throws, the empty
                // brackets remain, as in 1963 ().
                StringBuilder builder = new StringBuilder();
                if (comic.startYear != null)
                    builder.append(comic.startYear);
                if (comic.countOfIssues > 0) {
                    builder.append(" (");
                    try {
                        // The count picks the plural form and is also passed as a string argument
                        // to fill the chosen pattern.
                        String issues = holder.title.getResources().getQuantityString(R.plurals.book_count, comic.countOfIssues);
                        builder.append(String.format(issues, String.valueOf(comic.countOfIssues)));
                    } catch (Exception ignored) {

                    }
                    builder.append(")");
                }

                holder.secondTitle.setText(builder.toString());

                holder.thirdTitle.setText(comic.description);
                holder.container.setOnClickListener(new ActionClickListener2(this, 8, comic));
                break;
            }
            case 2: {
                final PreferenceRowViewHolder holder = (PreferenceRowViewHolder) viewHolder;
                Pair item = (Pair) items.get(position);
                holder.iconView.setImageResource(R.drawable.ic_network_outline);
                // The first value is always the summary. The title uses the second value and falls
                // back to the first when the second is null.
                holder.summaryView.setText((CharSequence) item.first);
                if (item.second != null)
                    holder.titleView.setText((CharSequence) item.second);
                else
                    holder.titleView.setText((CharSequence) item.first);
                holder.itemView.setOnClickListener(new ActionClickListener2(this, 9, item));
                break;
            }
            default: {
                ComicSelectViewHolder holder = (ComicSelectViewHolder) viewHolder;
                Collection2 comic = (Collection2) items.get(position);
                CheckableConstraintLayout checkableLayout = holder.checkableLayout;
                TextView label = holder.descriptionView;
                checkableLayout.setClipToOutline(true);

                holder.nameView.setText(comic.name);

                if (comic.description != null && comic.description.length() != 0) {
                    label.setText(comic.description);
                    label.setVisibility(View.VISIBLE);
                } else
                    label.setVisibility(View.GONE);

                // Tags are reset to an empty string, not left as they were, so a recycled row does
                // not keep another item's tags.
                if (comic.tagFilter != null && comic.tagFilter.length() != 0)
                    holder.tagsView.setText(comic.tagFilter);
                else
                    holder.tagsView.setText("");

                // For selection rows imageLoader is the list of checked ids, and a row is checked
                // when its Collection2 id is in that list.
                ArrayList comics = (ArrayList) imageLoader;
                // The old change listener is removed first so that restoring the checked state of
                // a recycled row does not fire the handler bound to its previous item.
                checkableLayout.setOnCheckItemChangeListener(null);
                checkableLayout.setChecked(comics.contains(comic.id));
                holder.checkbox.setImageResource(checkableLayout.checked
                        ? R.drawable.ic_check_circle
                        : R.drawable.ic_checkbox_circle);

                checkableLayout.setOnClickListener(new ToggleClickListener(holder, 1));
                checkableLayout.setOnCheckItemChangeListener(new ToggleHandler(this, comic, holder, 4));
                break;
            }
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Branches on the adapter's own viewType and ignores the parameter, since each adapter
        // shows only one row kind. Types 0 and 1 share one layout and holder class.
        switch (this.viewType) {
            case 0:
                return new ComicViewHolder(ErrorMapper.inflate(viewGroup, R.layout.vine_api_search_item, viewGroup, false));
            case 1:
                return new ComicViewHolder(ErrorMapper.inflate(viewGroup, R.layout.vine_api_search_item, viewGroup, false));
            case 2: {
                View view = ErrorMapper.inflate(viewGroup, R.layout.custom_preference_item, viewGroup, false);
                return new PreferenceRowViewHolder(view);
            }
            default: {
                View view = ErrorMapper.inflate(viewGroup, R.layout.fragment_comic_collection_item, viewGroup, false);
                return new ComicSelectViewHolder(view);
            }
        }
    }
}
