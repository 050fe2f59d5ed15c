/*
 * Runs one small UI update chosen by kind, casting payload to the type that kind expects and using
 * value as its number. Kinds 1 and 5 set a reader subtitle, kinds 2 and 6 show an error dialog,
 * kind 3 reports a failed font request, kind 4 advances a progress indicator, kind 7 writes a
 * number into an error text, and any other kind updates a sync-status button. Only the last branch
 * catches exceptions, so a payload of the wrong type in the other branches throws out of run.
 */
package app.drawer;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.sidesheet.SideSheetBehavior;

import app.accessibility.HostDelegate;
import app.comic.content.ActivityHolder;
import app.decode.DismissHandler;
import app.imagesave.SaveImagePlugin;
import app.metadata.util.ConnectionType;
import app.reader.ui.FragmentHolder;
import app.reader.ui.ReaderFragment;
import app.reader.ui2.NewReaderFragment;
import app.reader.ui3.AlertDialogFragment;
import app.reader.util.TaggedDispatcher;

import androidx.core.provider.FontsContractCompat;

import sync.CloudSyncReceiver;

/**
 * Runnable that performs one of several small actions, selected by {@code kind}.
 */
public final class UiUpdateTask implements Runnable {

    /**
     * Decides both the branch taken and the type that payload must have.
     */
    public final int kind;
    public final Object payload;
    public final int value;

    /**
     * The arguments arrive in the order value, kind, payload, which differs from the field order,
     * so callers must not swap value and kind.
     */
    public UiUpdateTask(int value, int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            /* Left out: kind 0 is material's side sheet "settle after layout" runnable, merged in by the shrinker; it
               reads the behavior's private state, and no kind 0 task is built (the library uses its own).
            case 0:
                SideSheetBehavior<?> behavior = (SideSheetBehavior<?>)payload;
                View view = behavior.p.get();
                // Does nothing when get() returns null.
                if (view != null)
                    behavior.y(view, value, false);
                return;
            */
            case 1:
                // The payload must be a TaggedDispatcher whose target is a ReaderFragment; the
                // cast fails otherwise.
                TaggedDispatcher dispatcher = (TaggedDispatcher)payload;
                ReaderFragment fragment1 = (ReaderFragment)dispatcher.target;
                // The subtitle is updated only when getActivity() is non-null; value fills the format
                // string.
                if (fragment1.getActivity() != null) {
                    ((TextView)fragment1.topBar.findViewById(R.id.subtitle)).setText(String.format(fragment1.getString(R.string.viewer_page_mode_double_mapping),
                            value));
                }
                // When the fragment has no activity, nothing happens.
                return;
            case 2:
                FragmentHolder fragment2 = (FragmentHolder)payload;
                // The dialog gets the error_temporary_file string, value, two false flags and an
                // ActivityHolder built with 10 and the holder. It is shown under the tag "dialog".
                AlertDialogFragment readerDialog = AlertDialogFragment.newInstance();
                readerDialog.setContent(R.string.error_temporary_file, value, false, false, new ActivityHolder(10, fragment2));
                readerDialog.show(((ReaderFragment)fragment2.fragment).readerActivity.getSupportFragmentManager(), "dialog");
                return;
            case 3:
                ((FontsContractCompat.FontRequestCallback)payload).onTypefaceRequestFailed(value);
                return;
            case 4:
                ((LinearProgressIndicator)payload).setProgressCompat(value + 1, true);
                return;
            case 5:
                DismissHandler handler = (DismissHandler)payload;
                // This case matches case 1, except that the target here is a NewReaderFragment.
                NewReaderFragment fragment = (NewReaderFragment)handler.target;
                if (fragment.getActivity() != null) {
                    ((TextView)fragment.topBar.findViewById(R.id.subtitle)).setText(String.format(fragment.getString(R.string.viewer_page_mode_double_mapping),
                            value));
                }
                return;
            case 6:
                FragmentHolder holder = (FragmentHolder)payload;
                AlertDialogFragment viewerDialog = AlertDialogFragment.newInstance();
                // This case differs from case 2 only in passing a HostDelegate and in showing the
                // dialog through viewerActivity.
                viewerDialog.setContent(R.string.error_temporary_file, value, false, false, new HostDelegate(holder));
                viewerDialog.show(((NewReaderFragment)holder.fragment).viewerActivity.getSupportFragmentManager(), "dialog");
                return;
            case 7:
                View view = ((SaveImagePlugin.SaveImageDialog)payload).errorText;
                // Writes only when errorText is set; value 7 shows the text "7".
                if (view != null) {
                    ((TextView)view).setText(Integer.toString(value));
                }
                return;
            default:
                // Kind 0, negative kinds and all values above 7 land here, so their payload must
                // be a CloudSyncReceiver.
                Activity activity = ((CloudSyncReceiver)payload).activity;
                try {
                    // The code from typeCode picks the icon: 0 is check, 1 is off, 3, 4 and 6 are
                    // download, 5 is upload, and 7 hides the button. Code 2 and any other value
                    // leave the button as it is.
                    switch (ConnectionType.typeCode(value)) {
                        case 0:
                            ((CircleButton)activity.findViewById(R.id.sync_status)).setIcon(R.drawable.ic_cloud_check_outline);
                            return;
                        case 1:
                            ((CircleButton)activity.findViewById(R.id.sync_status)).setIcon(R.drawable.ic_cloud_off_outline);
                            return;
                        case 2:
                        default:
                            return;
                        case 3:
                        case 4:
                            ((CircleButton)activity.findViewById(R.id.sync_status)).setIcon(R.drawable.ic_cloud_download);
                            return;
                        case 5:
                            ((CircleButton)activity.findViewById(R.id.sync_status)).setIcon(R.drawable.ic_cloud_upload);
                            return;
                        case 6:
                            ((CircleButton)activity.findViewById(R.id.sync_status)).setIcon(R.drawable.ic_cloud_download);
                            return;
                        case 7:
                            ((CircleButton)activity.findViewById(R.id.sync_status)).setVisibility(View.GONE);
                            return;
                    }
                }
                catch (Exception ignored) {
                    // Any exception from typeCode, from the lookup or from a cast, including a
                    // null from findViewById, is swallowed, and the button keeps its old state.
                    return;
                }
        }
    }

}
