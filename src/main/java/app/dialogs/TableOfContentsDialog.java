/*
 * Bottom sheet listing the table of contents of comicEntry. onViewCreated prepares a vertical
 * RecyclerView and starts a WorkerThread in mode 11 with this dialog. loadContents may be called
 * from any thread. Off the main thread it posts a DeferredUiTask to the main looper and returns.
 * On the main thread it builds a TableOfContentsAdapter from comicEntry, tocItems and tocData and
 * updates the status views. It then attaches the adapter with a TaggedCallback as its listener.
 * onStart opens the sheet fully expanded.
 */
package app.dialogs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.adapter.TableOfContentsAdapter;
import app.archive.BaseArchive;
import app.library3.ChapterKey;
import app.library3.ChapterList;
import app.reader.TaggedCallback;
import app.reader.ui2.DeferredUiTask;
import app.tasks.TaskRunnable;
import app.ui4.WorkerThread;

public class TableOfContentsDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
    public BaseArchive comicEntry;
    public OnPageSelectedListener listener;
    public ChapterKey tocItems;
    public RecyclerView recyclerView;
    /**
     * Read for isEmpty and needsSort in loadContents, so it must be non-null before that method
     * runs on the main thread.
     */
    public ChapterList tocData;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.table_of_contents, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;

        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The list's size may change with its content, so it is not marked as fixed.
        recyclerView.setHasFixedSize(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        // The worker starts only after the RecyclerView and its layout manager exist.
        Thread th = new WorkerThread(11, this);
        th.start();
    }

    @Override
    public void onConfigurationChanged(Configuration c) {
        super.onConfigurationChanged(c);

        KuroReaderApp.getInstance().prefs.applyFragmentStatusBarVisibility(this);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Same sheet expansion as ComicSaveDialog. Status-bar visibility is applied even when the
        // dialog is null.
        androidx.appcompat.app.AppCompatDialog dialog = (com.google.android.material.bottomsheet.BottomSheetDialog) getDialog();

        if (dialog != null) {
            View bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);

            if (bottomSheet != null) {
                BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
                behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

                int height = bottomSheet.getHeight();
                behaviour.setPeekHeight(height);
                behaviour.setSkipCollapsed(true);
            }
        }
        KuroReaderApp.getInstance().prefs.applyStatusBarVisibility(dialog);
    }

    public final void loadContents() {
        // Views may only be touched on the main thread
        if (Looper.getMainLooper() != Looper.myLooper()) {
            new Handler(Looper.getMainLooper()).post(new DeferredUiTask(5, this));
            return;
        }

        FragmentActivity activity = getActivity();

        // If there is no activity, the adapter is never built.
        if (activity == null) return;

        // The adapter is built only after the activity check, on the main thread.
        TableOfContentsAdapter adapter = new TableOfContentsAdapter(activity, this.comicEntry, this.tocItems, this.tocData);

        // Posted to the RecyclerView's queue, so the task runs on the main thread after this
        // method returns.
        recyclerView.post(new TaskRunnable(25, this));

        View tocStatus = rootView.findViewById(R.id.toc_status);
        View titleFileTV = rootView.findViewById(R.id.title_tv);
        ImageView tocIcon = (ImageView) rootView.findViewById(R.id.toc_icon);
        View tocProgress = (SpinKitView) rootView.findViewById(R.id.toc_progress);
        TextView tocStatusText = (TextView) rootView.findViewById(R.id.toc_status_text);
        View tocParseHelp = (TextView) rootView.findViewById(R.id.toc_parse_help);


        // Empty contents show the "not available" text and icon and stop the spinner, leaving the
        // title as it was. Non-empty contents show the title and hide the status. The parse-help
        // line is visible only when tocData.needsSort is true.
        if (tocData.isEmpty()) {
            tocStatusText.setText(R.string.toc_not_available);
            tocStatus.setVisibility(View.VISIBLE);
            tocIcon.setVisibility(View.VISIBLE);
            tocProgress.setVisibility(View.GONE);
        } else {
            titleFileTV.setVisibility(View.VISIBLE);
            tocStatus.setVisibility(View.GONE);
            tocParseHelp.setVisibility(View.GONE);
            tocParseHelp.setVisibility(tocData.needsSort ? View.VISIBLE : View.GONE);
        }

        // The adapter is attached before its listener is set. Both steps run in one main-thread
        // call, so no item click can arrive between them.
        recyclerView.setAdapter(adapter);
        adapter.listener = new TaggedCallback(18, this);
    }


}
