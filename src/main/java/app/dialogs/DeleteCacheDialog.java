/*
 * Shows the delete-cache layout, with the confirm button disabled at first. mode comes from the
 * "action" int in the saved state or the arguments, with the arguments applied last. When mode is
 * 1, onViewCreated starts a WorkerThread with code 9 on this dialog. listFilesRecursively collects
 * every plain file below a directory, and progressBar is exposed as a field for progress updates.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui2.BaseDialogFragment;
import app.ui4.WorkerThread;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;

public class DeleteCacheDialog extends BaseDialogFragment {

    /**
     * 0 unless a bundle supplies another "action" value.
     */
    public int mode = 0;
    public View rootView;
    public MaterialButton confirmButton;
    public LinearProgressIndicator progressBar;

    @Override
    public final void onCreateContent(LayoutInflater inflater, ViewGroup root) {
        inflater.inflate(R.layout.delete_cache_dialog, root, true);
    }

    @Override
    public final boolean isFixedSize() {
        return false;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;

        TextInputLayout nameLayout = view.findViewById(R.id.file_rename_edit);
        view.findViewById(R.id.btn_cancel_dialog).setOnClickListener(new DeleteCacheClickListener(this,0));
        view.findViewById(R.id.btn_done).setOnClickListener(new DeleteCacheClickListener(this,1));
        confirmButton = view.findViewById(R.id.btn_accept_dialog);
        progressBar = rootView.findViewById(R.id.deletion_progress);
        // Confirm starts disabled, and nothing in this class enables it again.
        confirmButton.setEnabled(false);

        // The worker is started from onViewCreated, so it runs each time a view is created while
        // mode is 1.
        if(mode == 1) {
            new WorkerThread(9, this).start();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The -1 test skips that bundle only when it explicitly stores -1. A missing key reads as
        // 0 and sets mode to 0.
        if (savedInstanceState != null) {
            if (savedInstanceState.getInt("action") != -1) {
                mode = savedInstanceState.getInt("action");
            }
        }
        if (this.getArguments() != null) {
            if (this.getArguments().getInt("action") != -1) {
                mode = this.getArguments().getInt("action");
            }
        }
    }

    /**
     * Collects files depth-first and descends into subfolders. listFiles returns null for a
     * non-directory or an I/O error, and the resulting exception is caught. The scan at that level
     * stops, but files gathered so far are kept. Example: a folder holding a.txt and sub/b.txt
     * yields both files, in the order listFiles returns them.
     */
    public final ArrayList listFilesRecursively(File directory) {
        ArrayList resultList = new ArrayList<>();
        try {
            File[] list = directory.listFiles();
            for (File file : list) {
                if (file.isFile()) {
                    resultList.add(file);
                } else if (file.isDirectory()) {
                    ArrayList deepFiles = listFilesRecursively(file);
                    resultList.addAll(deepFiles);
                }
            }
        } catch (Exception ignored) {
        }
        return resultList;
    }

}
