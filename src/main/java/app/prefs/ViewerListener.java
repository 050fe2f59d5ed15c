package app.prefs;

import android.app.Activity;
import android.graphics.BitmapRegionDecoder;
import android.view.View;

import app.decode.RegionDecodeListener;
import app.reader.ui.ReaderFragment;
import app.ui.holder.ReaderPageViewHolder;
import app.reader.ui.TaskRunner;
import app.reader.ui.ViewerPageAdapter;

/**
 * The region-decoder listener of one page of a ReaderFragment (kind 5): the decoder is shown by
 * TaskRunner kind 0, and once decoding is over the page's progress view makes way for the page.
 */
public final class ViewerListener implements RegionDecodeListener {
    public final int kind;
    public final Object adapter;
    public final Object holder;

    public ViewerListener(Object adapter, int kind, Object holder) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }

    private Activity activity() {
        return ((ReaderFragment) ((ViewerPageAdapter) adapter).host).getActivity();
    }

    @Override
    public void onRegionDecoderReady(BitmapRegionDecoder decoder) {
        Activity activity = activity();
        if (activity != null) {
            activity.runOnUiThread(new TaskRunner(this, holder, decoder, 0));
        }
    }

    @Override
    public void onComplete() {
        Activity activity = activity();
        if (activity != null) {
            ReaderPageViewHolder pageHolder = (ReaderPageViewHolder) holder;
            activity.runOnUiThread(() -> {
                pageHolder.progressBar.setVisibility(View.GONE);
                pageHolder.imageView.setVisibility(View.VISIBLE);
            });
        }
    }
}
