/*
 * Dialog fragment for adding or editing one table-of-contents entry of the comic open in the
 * editor activity. onViewCreated needs tocEditor and activity to be set beforehand, and dismisses
 * the dialog otherwise. A non-null existingItem switches the dialog into edit mode with its fields
 * prefilled. The page field, name field, type spinner, cover and save button are wired to this
 * package's listener classes, which call back into loadBookmarkCover, hidePagePreview and
 * hidePageSelector. Pages are shown one-based and stored zero-based in the entry's mode field.
 */
package app.metadata.toc;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.fragment.ComicContentFragment;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

import app.adapter.PagePreviewAdapter;
import app.comic.content.ActivityHolder;
import app.comic.editor.StatusSpinnerAdapter;
import app.comic.editor.TocEditFragment;
import app.comicinfo2.ReaderPrefs;
import app.cover.ImageTarget;
import app.reader.region.TiledDrawable;
import app.thumbnail.ThumbnailTask;
import app.ui2.BaseDialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;
import java.util.List;

public class TocItemEditFragment extends BaseDialogFragment {

    /**
     * Must be set by the caller before the view is created; it supplies the comic archive and the
     * image loader.
     */
    public ComicEditorNewActivity activity;
    public ComicContentFragment contentFragment;
    /**
     * Page preview overlay, closed through hidePagePreview by its hide button or by the key
     * listener.
     */
    public View previewView;
    public ConstraintLayout selectorView;
    public TextInputLayout pageNumberLayout;
    public TocEditFragment tocEditor;
    /**
     * Non-null only when editing; its mode holds the zero-based page and its quality holds the
     * page type.
     */
    public ReaderPrefs existingItem;

    public TocItemEditFragment() {}

    public TocItemEditFragment(int i) {}

    @Override
    public final boolean isFixedSize() { return true; }

    @Override
    public final void onCreateContent(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(R.layout.fragment_edit_metadata_toc_item_edit, container, true);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        // Mode 0 makes the key listener close the open overlays before closing the dialog.
        dlg.setOnKeyListener(new DialogBackKeyListener(this, 0));
        return dlg;
    }
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        ComicEditorNewActivity activity = this.activity;
        super.onViewCreated(view, savedInstanceState);

        // Checks the local copy of activity that was captured before super.onViewCreated ran.
        if (tocEditor == null || activity == null) {
            this.dismiss();
            return;
        }

        Spinner pageTypeSpinner = view.findViewById(R.id.page_type);
        final List<String> pageTypes;
        (pageTypes = Arrays.asList(this.getResources().getStringArray(R.array.page_types_names))).set(0, this.getString(R.string.not_set));
        final boolean editing = (existingItem != null);
        pageTypeSpinner.setAdapter(new StatusSpinnerAdapter(view.getContext(), pageTypes, 1));
        if (editing) {
            ((TextView)view.findViewById(R.id.edit_title)).setText(R.string.metadata_editor_toc_item_edit_title);
            // Spinner position i stands for type value i + 1, so a quality of 5 selects position
            // 4; a quality outside 1 to 12 leaves the spinner at its default selection.
            int[] pageTypeValues = {1,2,3,4,5,6,7,8,9,10,11,12};
            for (int i = 0; i < 12; i++) {
                if (pageTypeValues[i] == existingItem.quality) {
                    pageTypeSpinner.setSelection(i);
                    break;
                }
            }
        }
        final int pageCount = activity.comicArchive.getPageCount();

        (coverView = view.findViewById(R.id.bookmark_cover)).setImageResource(R.drawable.ic_broken_image);
        // Tapping the cover opens a preview limited to the archive's page count, with the root
        // view passed as payload for lookups.
        coverView.setOnClickListener(new TocItemClickListener(this, pageCount, view, 0));

        (previewView = view.findViewById(R.id.page_preview_view)).findViewById(R.id.page_preview_hide_btn).setOnClickListener(new PreviewSelectorClickListener(this, 0));
        ((selectorView = view.findViewById(R.id.page_selector_view))).setClipToOutline(true);
        selectorView.findViewById(R.id.cancel_selection).setOnClickListener(new PreviewSelectorClickListener(this, 1));

        // The child ComicContentFragment fills the page selector's container; hidePageSelector
        // later detaches its adapter.
        contentFragment = new ComicContentFragment();
        contentFragment.standaloneMode = false;
        contentFragment.sharedState = new ActivityHolder(12, this);
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.page_preview_fragment, contentFragment, null);
        transaction.commit();

        TextInputLayout pageNumberLayout;
        this.pageNumberLayout = pageNumberLayout = view.findViewById(R.id.page_number);
        if (editing) {
            // Prefilled one-based, so a stored mode of 0 shows page 1. The text is set before
            // PageNumberWatcher is added, so prefilling triggers no validation or cover load.
            pageNumberLayout.getEditText().setText(String.valueOf(existingItem.mode + 1));
        }
        this.pageNumberLayout.getEditText().addTextChangedListener(new PageNumberWatcher(this, pageCount));
        TextInputLayout pageNameLayout;
        pageNameLayout = view.findViewById(R.id.page_name);
        if (editing) {
            pageNameLayout.getEditText().setText(String.valueOf(existingItem.author));
        }
        pageNameLayout.getEditText().addTextChangedListener(new ErrorClearWatcher(pageNameLayout, 0));
        view.findViewById(R.id.select_image).setOnClickListener(new listeners.TargetClickListener(2, this));
        MaterialButton saveButton = view.findViewById(R.id.save_item);
        saveButton.setOnClickListener(new SaveItemClickListener(this, pageNameLayout, pageCount, pageTypeSpinner, editing));
        if (editing) {
            saveButton.setText(R.string.edit_comic_win_save);
            // Loads the existing entry's cover directly, because the prefilled page text never
            // went through the watcher.
            loadBookmarkCover(existingItem.mode + 1);
        }
    }

    public ImageView coverView;

    /**
     * Queues a thumbnail request for the one-based pageNumber, converted to zero-based in
     * pageCount, and draws the result into coverView. Nothing is queued when activity is null.
     */
    public final void loadBookmarkCover(int pageNumber) {
        ComicEditorNewActivity activity = this.activity;
        if (activity != null) {
            ImageTarget target = new ImageTarget(coverView, 3);
            ThumbnailTask params = PoolThumbnailRequest.createParams(activity.imageLoader);
            params.pageCount = pageNumber - 1;
            params.state = 3;
            params.pageSource = target;
            params.createRequest().enqueue();
        }
    }

    public final void hidePageSelector() {
        if (selectorView != null) {
            selectorView.setVisibility(View.GONE);
            if (contentFragment != null) {
                PagePreviewAdapter adapter = contentFragment.adapter;
                if (adapter != null && contentFragment.recyclerView != null) {
                    // Every item is reported as removed before the adapter is detached from the
                    // list view and from the content fragment.
                    adapter.notifyItemRangeRemoved(0, adapter.getItemCount());
                    contentFragment.recyclerView.setAdapter(null);
                    contentFragment.adapter = null;
                }
            }
        }
    }

    /**
     * Hides the preview and frees its image: a BitmapDrawable's bitmap is recycled and a
     * TiledDrawable is destroyed. After this, the view must not draw that drawable again until a
     * new one is set.
     */
    public final void hidePagePreview() {
        if (previewView != null) {
            previewView.setVisibility(View.GONE);
            PinchImageView previewImageView = previewView.findViewById(R.id.page_preview_image);
            if (previewImageView != null) {
                Drawable localDrawable = previewImageView.getDrawable();
                if (localDrawable instanceof BitmapDrawable) {
                    Bitmap localBitmap = ((BitmapDrawable) localDrawable).getBitmap();
                    if (localBitmap != null) {
                        localBitmap.recycle();
                    }
                }
                if (localDrawable instanceof TiledDrawable) {
                    ((TiledDrawable)localDrawable).destroy();
                }
            }
        }
    }
}
