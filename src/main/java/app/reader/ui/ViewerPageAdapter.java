/*
 * Supplies the pages of the comic reader to a RecyclerView-backed pager, one ReaderPageViewHolder
 * per page. The host is a ReaderFragment for kind 0 and a NewReaderFragment for any other kind.
 * Binding creates a DecodeRequest for the position, attaches a listener object to it and stores it
 * on the holder as loadState. For region decoding, TaskRunner kinds 0 and 6 cast such a listener's
 * adapter back to this class to reach its host. The attach, detach and recycle callbacks requeue
 * that request, cancel its pending messages and free the page image, so binding must have set
 * loadState before any of them runs.
 */
package app.reader.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

import app.accessibility.HostDelegate;
import app.library.AppStateHolder;
import app.prefs.AppSettings;
import app.prefs.ArchiveReader;
import app.prefs.ProgressHolder;
import app.prefs.ViewerListener;
import app.decode.DecodeRequest;
import app.reader.ActionClickListener2;
import app.reader.region.TiledDrawable;
import app.reader.ui2.NewReaderFragment;
import app.tasks.BaseViewHolder;
import app.tasks.PageView;
import app.ui.holder.ReaderPageViewHolder;

import app.util.ErrorMapper;
import app.decode.ImageHandler;

public final class ViewerPageAdapter extends PageView {
    /**
     * 0 selects the ReaderFragment path in every override below; any other value selects the
     * NewReaderFragment path.
     */
    public final int kind;

    public int cachedCount;

    /**
     * Cast to ReaderFragment or NewReaderFragment according to kind, so a host of the wrong type
     * fails with ClassCastException on first use.
     */
    public final androidx.fragment.app.Fragment host;

    /**
     * While true, getItemCount reports zero, so the pager lays out no pages.
     */
    public boolean detached = false;

    // Position of the page last shown by NewReaderFragment's pager (its zoom is reset on a page change).
    public int currentPosition;

    public ViewerPageAdapter(int kind, androidx.fragment.app.Fragment host) {
        super();
        this.kind = kind;
        this.host = host;
    }

    /**
     * Rebinds every page, so a change of fit mode or read direction is drawn again.
     */
    public final void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        switch (kind) {
            case 0: {
                // In double-page mode a position is a spread, so the count is spreads; otherwise
                // it is single pages. Both are read from the host on every call, so a mode switch
                // followed by refresh() is picked up.
                if (detached) return 0;
                ReaderFragment host = (ReaderFragment) this.host;
                return host.doublePage ? host.pageSource.getSpreadCount() : host.pageSource.getPageCount();
            }
            default: {
                if (detached) return 0;
                NewReaderFragment host = (NewReaderFragment) this.host;
                return host.doublePageMode ? host.archive.getSpreadCount() : host.archive.getPageCount();
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (kind) {
            case 0:
                // Ids equal positions in both kinds, so the page behind an id changes when the
                // page count or double-page mode changes.
                return position;
            default:
                return position;
        }
    }

    @Override
    public final void onBindViewHolder(final BaseViewHolder holder, final int position) {
        switch (kind) {
            case 0: {
                final ReaderPageViewHolder pageViewHolder = (ReaderPageViewHolder) holder;
                // The frame is tagged with its position, so code that holds only the view can tell
                // which page it shows.
                pageViewHolder.frameLayout.setTag(position);
                final View reloadButton = pageViewHolder.reloadButton;
                reloadButton.setVisibility(View.GONE);

                final ReaderFragment host = (ReaderFragment) this.host;
                // The classic reader decodes whole bitmaps through bitmapListener and queues the
                // request here only when pre-rendering is on. Otherwise onViewAttachedToWindow
                // queues it at the front. The region path always queues at bind time.
                if (AppSettings.isClassicReader()) {
                    DecodeRequest requestBuilder = DecodeRequest.create(position, host.pageSource);
                    // cancelled is set from the right-to-left setting and loaded from the 32-bit
                    // setting.
                    requestBuilder.cancelled = host.isRightToLeft();
                    requestBuilder.loaded = host.settings.is32BitsEnabled();
                    requestBuilder.bitmapListener = new AppStateHolder(this, pageViewHolder);
                    if (host.settings.isPagePreRenderEnabled()) {
                        requestBuilder.enqueue(host.decodeThread);
                    }
                    // The request is kept on the holder so that attach, detach and recycle can
                    // requeue or cancel this exact request.
                    pageViewHolder.loadState = requestBuilder;
                } else {
                    DecodeRequest requestBuilder = DecodeRequest.create(position, host.pageSource);
                    requestBuilder.cancelled = host.isRightToLeft();
                    requestBuilder.loaded = host.settings.is32BitsEnabled();
                    requestBuilder.regionListener = new ViewerListener(this, 5, pageViewHolder);
                    requestBuilder.enqueue(host.decodeThread);
                    pageViewHolder.loadState = requestBuilder;
                }

                // Every bind shows progress and clears loadFailed, because onViewRecycled and
                // onViewDetachedFromWindow leave loadFailed set to true.
                pageViewHolder.progressBar.setVisibility(View.VISIBLE);
                pageViewHolder.loadFailed = false;
                // The reload button gets code 5 here and code 25 in the NewReaderFragment branch.
                reloadButton.setOnClickListener(new ActionClickListener2(this, 5, pageViewHolder));
                break;
            }
            default: {
                final ReaderPageViewHolder pageViewHolder = (ReaderPageViewHolder) holder;
                pageViewHolder.frameLayout.setTag(position);
                final View reloadButton = pageViewHolder.reloadButton;
                reloadButton.setVisibility(View.GONE);
                final PinchImageView pinchImageView = pageViewHolder.imageView;
                // The double-page divider follows the double_page_split preference, true by
                // default, and is read on every bind, so a changed preference applies to the next
                // page bound.
                pinchImageView.doublePageDivider = KuroReaderApp.getInstance().prefs.getBooleanPreference("double_page_split", true);
                reloadButton.setVisibility(View.GONE);
                pageViewHolder.progressBar.setVisibility(View.VISIBLE);
                pageViewHolder.loadFailed = false;

                final NewReaderFragment host = (NewReaderFragment) this.host;
                if (AppSettings.isClassicReader()) {
                    DecodeRequest requestBuilder = DecodeRequest.create(position, host.archive);
                    requestBuilder.cancelled = host.isRtl();
                    requestBuilder.loaded = host.settings.is32BitsEnabled();
                    requestBuilder.bitmapListener = new ProgressHolder(15, this, pageViewHolder, false);
                    if (host.settings.isPagePreRenderEnabled()) {
                        requestBuilder.enqueue(host.thumbnailThread);
                    }
                    pageViewHolder.loadState = requestBuilder;
                } else {
                    DecodeRequest requestBuilder = DecodeRequest.create(position, host.archive);
                    requestBuilder.cancelled = host.isRtl();
                    requestBuilder.loaded = host.settings.is32BitsEnabled();
                    requestBuilder.regionListener = new ArchiveReader(15, this, pageViewHolder, false);
                    requestBuilder.enqueue(host.thumbnailThread);
                    pageViewHolder.loadState = requestBuilder;
                }
                // Touches on the page go to a HostDelegate for this adapter, cast to the pinch
                // listener type.
                pinchImageView.setOnTouchListener((app.reader.scale.OnPinchListener) new HostDelegate(this));
                reloadButton.setOnClickListener(new ActionClickListener2(this, 25, pageViewHolder));
                break;
            }
        }
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (kind) {
            case 0: {
                // Both kinds inflate the same viewer_image layout without attaching it to the
                // parent, because RecyclerView adds the item view itself.
                return new ReaderPageViewHolder(ErrorMapper.inflate(parent, R.layout.viewer_image, parent, false));
            }
            default: {
                return new ReaderPageViewHolder(ErrorMapper.inflate(parent, R.layout.viewer_image, parent, false));
            }
        }
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recycler) {
        switch (kind) {
            case 0: {
                // The current pool is emptied and replaced with a new one, so holders recycled
                // before this adapter was attached are not reused for its pages.
                recycler.getRecycledViewPool().clear();
                recycler.setRecycledViewPool(new RecyclerView.RecycledViewPool());
                break;
            }
            default: {
                recycler.getRecycledViewPool().clear();
                recycler.setRecycledViewPool(new RecyclerView.RecycledViewPool());
                break;
            }
        }
    }

    @Override
    public final void onViewAttachedToWindow(BaseViewHolder holder) {
        switch (kind) {
            case 0: {
                final ReaderPageViewHolder pageViewHolder = (ReaderPageViewHolder) holder;
                final View progressBar = pageViewHolder.progressBar;
                final ReaderFragment host = (ReaderFragment) this.host;
                // Only the classic reader reacts to attach; the region path is queued at bind.
                if (AppSettings.isClassicReader()) {
                    // Without pre-rendering, each attach restarts the page: progress shows,
                    // loadFailed clears, and the request goes to the front of the decode queue so
                    // the visible page decodes first. With pre-rendering, the request is requeued
                    // only while progress is still visible and its state is 1.
                    if (!host.settings.isPagePreRenderEnabled()) {
                        progressBar.setVisibility(View.VISIBLE);
                        pageViewHolder.loadFailed = false;
                        pageViewHolder.loadState.enqueueAtFront(host.decodeThread);
                    } else if (progressBar.getVisibility() == View.VISIBLE) {
                        DecodeRequest state = pageViewHolder.loadState;
                        if (state.state == 1) {
                            pageViewHolder.loadFailed = false;
                            state.enqueueAtFront(host.decodeThread);
                        }
                    }
                }
                break;
            }
            // Same logic as kind 0, using the NewReaderFragment's thumbnailThread as the decode
            // queue.
            default: {
                final ReaderPageViewHolder pageViewHolder = (ReaderPageViewHolder) holder;
                final View progressBar = pageViewHolder.progressBar;
                final NewReaderFragment host = (NewReaderFragment) this.host;
                if (AppSettings.isClassicReader()) {
                    if (!host.settings.isPagePreRenderEnabled()) {
                        progressBar.setVisibility(View.VISIBLE);
                        pageViewHolder.loadFailed = false;
                        pageViewHolder.loadState.enqueueAtFront(host.thumbnailThread);
                    } else if (progressBar.getVisibility() == View.VISIBLE) {
                        DecodeRequest state = pageViewHolder.loadState;
                        if (state.state == 1) {
                            pageViewHolder.loadFailed = false;
                            state.enqueueAtFront(host.thumbnailThread);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(BaseViewHolder holder) {
        switch (kind) {
            case 0: {
                final ReaderPageViewHolder pageViewHolder = (ReaderPageViewHolder) holder;
                final ReaderFragment host = (ReaderFragment) this.host;
                // Only the classic reader without pre-rendering frees a page on detach, and
                // onViewAttachedToWindow queues that page again when it comes back.
                if (AppSettings.isClassicReader() && !host.settings.isPagePreRenderEnabled()) {
                    pageViewHolder.loadFailed = true;
                    final PinchImageView pinchImageView = pageViewHolder.imageView;
                    DecodeRequest state = pageViewHolder.loadState;
                    // State is set to 6 and the what-2 messages carrying this request are removed
                    // from the decode handler, so a decode still queued for this page is not
                    // handled after it leaves the window.
                    state.state = 6;
                    ((ImageHandler) host.decodeThread.handler).removeMessages(2, state);
                    Drawable drawable = pinchImageView.getDrawable();
                    // Only a BitmapDrawable's bitmap is recycled. The view is then cleared so it
                    // stops drawing the recycled bitmap.
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                    pinchImageView.setImageBitmap(null);
                }
                break;
            }
            default: {
                // Same logic as kind 0, using the NewReaderFragment's thumbnailThread handler.
                final ReaderPageViewHolder pageViewHolder = (ReaderPageViewHolder) holder;
                final NewReaderFragment host = (NewReaderFragment) this.host;
                if (AppSettings.isClassicReader() && !host.settings.isPagePreRenderEnabled()) {
                    pageViewHolder.loadFailed = true;
                    final PinchImageView pinchImageView = pageViewHolder.imageView;
                    DecodeRequest state = pageViewHolder.loadState;
                    state.state = 6;
                    ((ImageHandler) host.thumbnailThread.handler).removeMessages(2, state);
                    Drawable drawable = pinchImageView.getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                    pinchImageView.setImageBitmap(null);
                }
                break;
            }
        }
    }

    @Override
    public final void onViewRecycled(BaseViewHolder holder) {
        switch (kind) {
            case 0: {
                final ReaderPageViewHolder pageViewHolder = (ReaderPageViewHolder) holder;
                // Unlike detach, recycling always cancels: it sets loadFailed, sets state 6 and
                // removes the pending what-2 messages for this request.
                pageViewHolder.loadFailed = true;
                DecodeRequest state = pageViewHolder.loadState;
                final ReaderFragment host = (ReaderFragment) this.host;
                state.state = 6;
                ((ImageHandler) host.decodeThread.handler).removeMessages(2, state);
                final PinchImageView pinchImageView = pageViewHolder.imageView;
                Drawable drawable = pinchImageView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                // A TiledDrawable from the region path is destroyed too; it is not a
                // BitmapDrawable, so the bitmap check above skips it.
                if (drawable instanceof TiledDrawable) {
                    ((TiledDrawable) drawable).destroy();
                }
                pinchImageView.setImageBitmap(null);
                // Outside view mode 4 (webtoon), the pager's first child is cast to RecyclerView
                // and its pool is cleared, so recycled page holders are not kept. Any exception
                // here is swallowed, such as a missing child or one that is not a RecyclerView.
                if (host.viewMode != 4) {
                    try {
                        ((RecyclerView) host.comicPager.getChildAt(0)).getRecycledViewPool().clear();
                    } catch (Exception exception) {
                        // ignored
                    }
                }
                break;
            }
            default: {
                // Same logic as kind 0, for NewReaderFragment: it uses the thumbnailThread
                // handler, and readingDirection 4 is the webtoon check.
                final ReaderPageViewHolder pageViewHolder = (ReaderPageViewHolder) holder;
                pageViewHolder.loadFailed = true;
                DecodeRequest state = pageViewHolder.loadState;
                final NewReaderFragment host = (NewReaderFragment) this.host;
                state.state = 6;
                ((ImageHandler) host.thumbnailThread.handler).removeMessages(2, state);
                final PinchImageView pinchImageView = pageViewHolder.imageView;
                Drawable drawable = pinchImageView.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                if (drawable instanceof TiledDrawable) {
                    ((TiledDrawable) drawable).destroy();
                }
                pinchImageView.setImageBitmap(null);
                if (host.readingDirection != 4) {
                    try {
                        ((RecyclerView) host.comicPager.getChildAt(0)).getRecycledViewPool().clear();
                    } catch (Exception exception) {
                        // ignored
                    }
                }
                break;
            }
        }
    }
}
