/*
 * Runs one deferred UI step chosen by mode. Mode 0 shows or fades out a ComicFolderFragment's
 * loading view, mode 1 sets a view's visibility, and any other mode loads a PoolThumbnailRequest's
 * bitmap. target is cast according to mode, so a mismatched type makes run throw
 * ClassCastException.
 */
package app.reader.ui2;

import android.view.View;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;

public final class DeferredViewTask implements Runnable
{
    public final Object target;
    /**
     * Not final, so callers can change it before run. It means "show" in modes 0 and 1, and it
     * skips the load in mode 2 when true.
     */
    public boolean flag;
    public final int mode;

    public DeferredViewTask(Object target, boolean flag, int mode)
    {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
    }

    /**
     * Always mode 2 with flag false, so run loads the bitmap whenever the request's state is below
     * 4.
     */
    public DeferredViewTask(PoolThumbnailRequest r)
    {
        this.mode = 2;
        this.target = r;
        this.flag = false;
    }

    @Override
    public final void run() {
        switch(mode)
        {
            case 0:
                toggleLoadingView();
                break;
            case 1:
                applyVisibility();
                break;
            default:
                loadThumbnailIfPending();
                break;
        }
    }

    private void toggleLoadingView()
    {
        ComicFolderFragment owner = (ComicFolderFragment) target;
        View container = owner.rootView;
        // If rootView is null, run does nothing.
        if (container != null)
        {
            View view = container.findViewById(R.id.loading_view);
            if (flag)
            {
                view.setVisibility(View.VISIBLE);
                // Alpha is reset because an earlier fade leaves it at 0, which would keep the view
                // invisible.
                view.setAlpha(1F);
            } else
            {
                // Fades over 140 ms, then HideViewOnAnimationEnd sets the view to GONE.
                view.animate().alpha(0F).setDuration(140L).setListener(new HideViewOnAnimationEnd(view)).start();
            }
        }
    }

    private void applyVisibility()
    {
        ((View) target).setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void loadThumbnailIfPending() {
        PoolThumbnailRequest r = (PoolThumbnailRequest) target;
        if (!flag && r.state < 4)
            r.loadBitmap();
    }
}
