/*
 * Shows a screen asking the user to grant storage-framework access to folderPath. State arrives
 * through newInstance arguments or saved instance state and is written back in
 * onSaveInstanceState. onViewCreated builds an HTML label naming the storage volume and wires the
 * close and request buttons to PermissionClickListener modes 0 and 1. The listener reads
 * rootContainer and findMatchingStorageRoot from this fragment to anchor its snackbar and pick the
 * picker's starting folder.
 */
package app.permission;

import app.reader.ReaderUtils;
import app.reader.StorageInfo;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.library.AppStateHolder;
import app.library4.ComicRecord;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class SafPermissionFragment extends Fragment {
    public Context context;
    public CircleButton closeButton;
    public String folderPath;
    /**
     * newInstance always stores false, so this only changes if saved state or other arguments
     * carry true.
     */
    public boolean needsWrite = false;
    public TextView folderLabel;
    /**
     * When false, the close button, title and library description are hidden and a file-specific
     * description is shown.
     */
    public boolean fromLibrary = true;
    /**
     * Set in onViewCreated; PermissionClickListener uses it as the snackbar parent, so it is null
     * before the view exists.
     */
    public ViewGroup rootContainer;

    public static SafPermissionFragment newInstance(String folder, boolean fromLibrary) {
        SafPermissionFragment fragment = new SafPermissionFragment();
        Bundle args = new Bundle();
        args.putString("folder", folder);
        args.putBoolean("needsWrite", false);
        args.putBoolean("fromLibrary", fromLibrary);
        fragment.setArguments(args);
        return fragment;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Saved state wins over arguments. onSaveInstanceState writes nothing when folderPath is
        // null, so restoring from such a bundle leaves folderPath null and both flags false, the
        // getBoolean default.
        if (bundle != null) {
            this.folderPath = bundle.getString("folder");
            this.needsWrite = bundle.getBoolean("needsWrite");
            this.fromLibrary = bundle.getBoolean("fromLibrary");
        } else if (getArguments() != null) {
            this.folderPath = getArguments().getString("folder");
            this.needsWrite = getArguments().getBoolean("needsWrite");
            this.fromLibrary = getArguments().getBoolean("fromLibrary");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_permission_request_saf, parent, false);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onSaveInstanceState(Bundle outState) {
        // Keys are saved only together with a non-null folderPath.
        if (this.folderPath != null) {
            outState.putString("folder", this.folderPath);
            outState.putBoolean("needsWrite", this.needsWrite);
            outState.putBoolean("fromLibrary", this.fromLibrary);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        this.rootContainer = (ViewGroup) v;
        this.context = v.getContext();
        LinearLayout container = (LinearLayout)v.findViewById(R.id.folder_path);
        this.folderLabel = (TextView)v.findViewById(R.id.folder_textview);
        this.closeButton = (CircleButton)v.findViewById(R.id.close_button);
        this.closeButton.setOnClickListener(new PermissionClickListener(this, 0));

        // Starts from the matching library folder, or folderPath itself when no library folder
        // matches.
        String labelText = findMatchingStorageRoot();
        if (labelText != null) {
            ArrayList volumes = ReaderUtils.getStorageVolumes(this.context);
            int size = volumes.size();
            // Only the first volume containing the path is used for the label
            for (int i = 0; i < size; i++) {
                StorageInfo storageInfo = (StorageInfo) volumes.get(i);
                if (labelText.startsWith(storageInfo.path)) {
                    // replace removes every occurrence of the volume path, not only the leading
                    // one. For a volume path "/storage/emulated/0" and the label
                    // "/storage/emulated/0/Comics", this gives "<b>description</b>: /Comics".
                    labelText = labelText.replace(storageInfo.path, "");
                    labelText = "<b>" + storageInfo.description + "</b>: " + labelText;
                    break;
                }
            }
        }
        // A path under no listed volume is shown without the bold volume name.
        this.folderLabel.setText(Html.fromHtml(labelText));
        if (!this.fromLibrary) {
            this.closeButton.setVisibility(View.GONE);
            v.findViewById(R.id.title_tv).setVisibility(View.GONE);
            v.findViewById(R.id.storage_permission_description).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.storage_permission_description_library)).setText(R.string.permission_saf_folder_grant_access_file);
        }
        ((MaterialButton) v.findViewById(R.id.request_permission)).setOnClickListener(new PermissionClickListener(this, 1));
    }

    /**
     * Returns the last library folder in list order that prefixes folderPath, not the longest one.
     * For records "/a" then "/a/b" and folderPath "/a/b/c" it gives "/a/b"; in the reverse order
     * it gives "/a". It returns folderPath when no record matches.
     */
    public final String findMatchingStorageRoot() {
        String matchedPath = this.folderPath;
        ArrayList records = AppStateHolder.createFolderList();
        int size = records.size();
        for (int i = 0; i < size; i++) {
            ComicRecord record = (ComicRecord) records.get(i);
            if (this.folderPath.startsWith(record.folder)) {
                matchedPath = record.folder;
            }
        }
        return matchedPath;
    }
}
