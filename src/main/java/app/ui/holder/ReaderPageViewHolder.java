/*
 * Holds one reader page: a FrameLayout root that the constructor casts, the pinch-zoom image, a
 * reload button, a progress bar and two pieces of mutable load state.
 */
package app.ui.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

import com.google.android.material.button.MaterialButton;

import app.decode.DecodeRequest;
import app.tasks.BaseViewHolder;

public final class ReaderPageViewHolder extends BaseViewHolder {

    public final FrameLayout frameLayout;
    public final PinchImageView imageView;
    public final MaterialButton reloadButton;
    public final ProgressBar progressBar;

    /**
     * Starts null; the holder itself never creates a DecodeRequest.
     */
    public DecodeRequest loadState;

    /**
     * Starts false, and nothing in this class changes it, so page loading code owns this flag.
     */
    public boolean loadFailed = false;

    public ReaderPageViewHolder(View view) {
        super(view);
        frameLayout = (FrameLayout) view;
        imageView = view.findViewById(R.id.img_layout);
        reloadButton = view.findViewById(R.id.reload_button);
        progressBar = view.findViewById(R.id.progress_bar);
    }
}
