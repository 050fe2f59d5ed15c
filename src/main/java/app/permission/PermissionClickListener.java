/*
 * Handles clicks from two buttons of SafPermissionFragment, chosen by mode. Mode 0 hides the
 * fragment and finishes its activity. Any other mode opens the system folder picker
 * (OPEN_DOCUMENT_TREE) with read and write grant flags. From Android O on, the picker also gets an
 * initial URI derived from the fragment's folder. When no URI can be derived, a snackbar is shown
 * instead and the picker is not launched. The picker result goes to a TaggedCallback tagged 13
 * that holds the fragment, launched through the current BaseActivity's fragmentController.
 */
package app.permission;

import app.reader.ActivityResults;
import app.reader.TaggedCallback;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.codec.AccountUtil;

import app.ui2.BaseActivity;
import app.ui2.SnackbarClickListener;
import app.ui2.TipSnackbar;

import app.util.ErrorMapper;

import br.com.telbetix.kuro_reader_pro.open.R;

public final class PermissionClickListener implements View.OnClickListener {
    public final int mode;
    public final SafPermissionFragment fragment;

    public PermissionClickListener(SafPermissionFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // SafPermissionFragment uses mode 0 for the close button and 1 for the request button; any
        // value other than 0 takes the picker branch.
        switch (this.mode) {
            case 0:
                SafPermissionFragment safPermissionFragment = this.fragment;
                FragmentManager fragmentManager = safPermissionFragment.getParentFragmentManager();
                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(safPermissionFragment);
                // The hide is committed before the activity starts finishing after its transition.
                transaction.commit();
                safPermissionFragment.getActivity().finishAfterTransition();
                return;
            default:
                SafPermissionFragment fragment = this.fragment;
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                // The INITIAL_URI extra is supported only from API 26, so older versions open the
                // picker at its default location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String volumeRootPath = fragment.findMatchingStorageRoot();
                    // Uses the library root from findMatchingStorageRoot, falling back to
                    // folderPath only when that returns null.
                    String initialUri = AccountUtil.getInitialUri(volumeRootPath == null ? fragment.folderPath : volumeRootPath);
                    // With no initial URI the method returns early, so no intent is launched on
                    // this click.
                    if (initialUri == null) {
                        ViewGroup parent = fragment.rootContainer;
                        View content = ErrorMapper.inflate(parent, R.layout.simple_snackbar_confirmation, null, false);
                        TipSnackbar snackbar = new TipSnackbar(parent, content, TipSnackbar.DEFAULT_CALLBACK);
                        content.findViewById(R.id.snackbar_action).setOnClickListener(new SnackbarClickListener(snackbar, 0));
                        snackbar.setMessageRes(R.string.cloud_error_storage_device);
                        snackbar.show();
                        return;
                    }
                    intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(initialUri));
                }
                // The current activity must be a BaseActivity, otherwise this cast throws
                // ClassCastException.
                BaseActivity activity = (BaseActivity) ActivityResults.getInstance().getCurrentActivity();
                TaggedCallback callback = new TaggedCallback(13, fragment);
                activity.fragmentController.launch(intent, callback);
                return;
        }
    }
}
