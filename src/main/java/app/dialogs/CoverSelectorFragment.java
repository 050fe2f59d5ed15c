/*
 * Dialog for choosing a comic's cover. It keeps the comic across recreation, binds its buttons to
 * ReaderActionListener actions and switches between error, loading and crop panels. showCropper
 * reveals the crop panel, decodes image bytes into a pinch view on a BackgroundTask and binds
 * cancel and confirm to ActionClickListener kinds 8 and 9. Error and loading updates are posted to
 * their views instead of being applied in place, and dismiss also closes any archive held in
 * loadTask.
 */
package app.dialogs;

import androidx.fragment.app.DialogFragment;
import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.BackgroundTask;
import app.adapter.PageThumbAdapter;
import app.reader.VisibilityAnimListener;
import app.archive.BaseArchive;
import app.decode.DismissHandler;
import app.ui2.BaseDialogFragment;
import app.background.ActionHandler;
import app.reader.region.TiledDrawable;
import app.reader.scale.ReaderMode;
import app.reader.ui2.DeferredViewTask;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.views.reader.PinchImageView;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public class CoverSelectorFragment extends BaseDialogFragment {
    public View rootView;
    public TiledDrawable cropController;
    public View errorView, imageCropView, pageSelectorView, solidUnpackView;
    public LinearProgressIndicator progressIndicator;
    public TextView loadingText;
    /**
     * Registered in a field initializer, since registerForActivityResult must be called before the
     * fragment is started; results go to a DismissHandler of kind 14.
     */
    public final androidx.activity.result.ActivityResultLauncher pickImageLauncher = (androidx.activity.result.ActivityResultLauncher) registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new DismissHandler(14, this));
    /**
     * Archive being read, if any; dismiss closes it.
     */
    public BaseArchive loadTask = null;
    public PageThumbAdapter previewLoader;
    public ComicBookData comicData;
    /**
     * Mirrors the preview-resolution preference; ActionClickListener kind 10 flips and saves it.
     */
    public boolean highResolution = true;

    public static void revealView(View revealView, View originView) {
        // A GONE view expands from radius 0 and any other view collapses to 0; the
        // VisibilityAnimListener attached to each animation handles the visibility change.
        if(revealView.getVisibility() == View.GONE) {
            // A gone view has no layout size yet, so it is measured first to size the reveal
            // radius.
            try {
                //[INFO] Try measure view
                revealView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            }
            catch (Exception ignored) {}
            final int measuredWidth = revealView.getMeasuredWidth();
            final int measuredHeight = revealView.getMeasuredHeight();
            // The circle is centred on the origin view's centre in its parent's coordinates, or on
            // the reveal view's own centre when no origin is given.
            final int centerX = originView != null ? (originView.getWidth() / 2) + originView.getLeft() : (revealView.getWidth() / 2) + revealView.getLeft();
            final int centerY = originView != null ? (originView.getHeight() / 2) + originView.getTop() : (revealView.getHeight() / 2) + revealView.getTop();
            // The end radius is the diagonal, so a 300 by 400 view gives 500, enough to cover the
            // view from any centre inside it.
            Animator anim = ViewAnimationUtils.createCircularReveal(revealView, centerX, centerY, 0, (float) Math.sqrt(measuredHeight * measuredHeight + measuredWidth * measuredWidth));
            anim.addListener(new VisibilityAnimListener(revealView, 15));
            anim.start();
        }
        else {
            // A visible view already has its laid-out size and shrinks from its diagonal to 0.
            final int width = revealView.getWidth();
            final int height = revealView.getHeight();
            final int centerX = originView != null ? (originView.getWidth() / 2) + originView.getLeft() : (revealView.getWidth() / 2) + revealView.getLeft();
            final int centerY = originView != null ? (originView.getHeight() / 2) + originView.getTop() : (revealView.getHeight() / 2) + revealView.getTop();
            Animator anim = ViewAnimationUtils.createCircularReveal(revealView, centerX, centerY, (float) Math.sqrt(height * height + width * width), 0);
            anim.addListener(new VisibilityAnimListener(revealView, 16));
            anim.start();
        }
    }

    /**
     * The comic goes into the arguments so a recreated fragment still has it; the dialog style is
     * set before the dialog is shown.
     */
    public static CoverSelectorFragment newInstance(ComicBookData comic) {
        CoverSelectorFragment frag = new CoverSelectorFragment();
        frag.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
        Bundle args = new Bundle();
        args.putParcelable("comic", comic);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved comic is read first, and one in the arguments replaces it when present.
        if(savedInstanceState != null) {
            if(savedInstanceState.getParcelable("comic") != null) {
                comicData = savedInstanceState.getParcelable("comic");
            }
        }
        if (getArguments() != null) {
            if(getArguments().getParcelable("comic") != null) {
                comicData = getArguments().getParcelable("comic");
            }
        }
    }

    @Override
    public final boolean isFixedSize() {
        return true;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if(comicData != null) {
            outState.putParcelable("comic", comicData);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onCreateContent(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(R.layout.fragment_cover_selector, container, true);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;

        // Clips children to the root's outline, for example rounded corners from its background.
        this.rootView.setClipToOutline(true);

        errorView = view.findViewById(R.id.error_fragment);
        imageCropView = view.findViewById(R.id.image_crop_view);
        pageSelectorView = view.findViewById(R.id.page_selector_fragment);
        solidUnpackView = view.findViewById(R.id.solid_unpack_view);
        progressIndicator = view.findViewById(R.id.solid_unpack_progress);
        loadingText = view.findViewById(R.id.loading_text);

        // The four buttons map to ReaderActionListener kinds 0 to 3.
        view.findViewById(R.id.open_page_selector_btn).setOnClickListener(new ReaderActionListener(this, 0));
        view.findViewById(R.id.solid_unpack_cancel).setOnClickListener(new ReaderActionListener(this, 1));
        view.findViewById(R.id.open_external_image).setOnClickListener(new ReaderActionListener(this, 2));
        rootView.<CircleButton>findViewById(R.id.close_btn).setOnClickListener(new ReaderActionListener(this, 3));
    }

    /**
     * Hides loading first, then posts the text and button binding to the error view so it runs on
     * the UI thread.
     */
    public final void showError(int titleRes, int descRes, View.OnClickListener confirm) {
        setLoading(false);
        TextView titleView = errorView.findViewById(R.id.error_title);
        TextView descView = errorView.findViewById(R.id.error_message);
        MaterialButton actionBtn = errorView.findViewById(R.id.error_dismiss);
        errorView.post(new ButtonBinder(this, titleView, titleRes, descView, descRes, actionBtn, confirm));
    }
    
    /**
     * Same as showError but with a literal description string and a dismiss listener.
     */
    public final void showErrorMessage(int titleRes, String desc, ReaderDismissListener confirm) {
        setLoading(false);
        TextView titleView = errorView.findViewById(R.id.error_title);
        TextView descView = errorView.findViewById(R.id.error_message);
        MaterialButton actionBtn = errorView.findViewById(R.id.error_dismiss);
        errorView.post(new DialogTextUpdater(this, titleView, titleRes, descView, desc, actionBtn, confirm));
    }

    public final void setLoading(boolean state) {
        View loadingView = rootView.findViewById(R.id.loading_fragment);
        // Posted to the loading view, so callers on any thread can toggle it.
        loadingView.post(new DeferredViewTask(loadingView, state, 1));
    }

    @Override
    public final void dismiss() {
        // The archive is closed after the dialog is dismissed; a failure to close is only logged.
        super.dismiss();
        if(loadTask != null) {
            try {
                loadTask.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reveals the crop panel from originView and decodes the image into the pinch view on a
     * BackgroundTask; cancel gets kind 8 with the confirm button, and confirm gets kind 9 with the
     * same bytes.
     */
    public final void showCropper(View originView, byte[] imgData) {
        revealView(imageCropView, originView);
        PinchImageView imgCtr = rootView.findViewById(R.id.center_view);
        imgCtr.setInReader(false);
        // Resets the matrix so zoom and pan left from an earlier image do not carry over.
        imgCtr.resetMatrix();
        imgCtr.setImageFitMode(ReaderMode.FIT_AUTO);
        cropController = new TiledDrawable();
        cropController.callback = new ActionHandler(this, 17, imgCtr);
        new BackgroundTask(this, imgData, imgCtr, 1).start();
        MaterialButton cancelBtn = rootView.findViewById(R.id.cancel_crop_btn);
        MaterialButton confirmCrop = rootView.findViewById(R.id.crop_btn);
        cancelBtn.setOnClickListener(new ActionClickListener(this, 8, confirmCrop));
        confirmCrop.setOnClickListener(new ActionClickListener(this, 9, imgData));
    }
}
