package app.decode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.dialogs.CoverSelectorFragment;
import app.drawer.UiUpdateTask;
import app.reader.ui2.ComicCategoryExpandedFragment;
import app.reader.ui2.ComicFolderFragment;
import app.reader.ui2.NewReaderFragment;
import app.reader.ui2.ReaderSubtitleTask;
import app.reader.ui3.ActionListener;

/**
 * Small callbacks bound to one screen, selected by kind; target is that screen:
 * 4 and 5 close the expanded category (ComicCategoryExpandedFragment) or the comic folder
 * (ComicFolderFragment) when their swipe-to-dismiss frame is dismissed; 7 reports the page-size
 * mapping of a NewReaderFragment in its subtitle; 14 takes the image picked for CoverSelectorFragment
 * into the cropper. Kinds 6 and 16 only carry their screen (a ComicInfoFragment for the related
 * comics, a ReaderMenuOverlay for its comic list).
 */
public final class DismissHandler implements ActionListener, ProgressListener, ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final Object target;

    public DismissHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAction() {
        switch (kind) {
            case 4:
                ((ComicCategoryExpandedFragment) target).startEnterAnimation();
                break;
            case 5:
                ((ComicFolderFragment) target).animateExit();
                break;
            default:
                break;
        }
    }

    /** Page mapping progress (kind 7), shown as "mapping n%" in the reader's subtitle. */
    @Override
    public void onProgress(int progress) {
        Activity activity = ((NewReaderFragment) target).getActivity();
        if (activity != null) {
            activity.runOnUiThread(new UiUpdateTask(progress, 5, this));
        }
    }

    /** Page mapping finished (kind 7): the finish message, then the reader's own subtitle again. */
    @Override
    public void onComplete() {
        Activity activity = ((NewReaderFragment) target).getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ReaderSubtitleTask(this, 0));
        }
    }

    /** The picked image (kind 14): its bytes go to the cropper; a cancelled pick does nothing. */
    @Override
    public void onActivityResult(ActivityResult result) {
        CoverSelectorFragment fragment = (CoverSelectorFragment) target;
        Intent data = result.getData();
        if (result.getResultCode() != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try (InputStream stream = fragment.requireContext().getContentResolver().openInputStream(uri)) {
            if (stream == null) {
                throw new IOException("No stream for " + uri);
            }
            fragment.showCropper(fragment.pageSelectorView, Utils.readAllBytes(stream));
        } catch (IOException e) {
            e.printStackTrace();
            fragment.showError(R.string.error_image, R.string.error_image_not_loaded, null);
        }
    }
}
