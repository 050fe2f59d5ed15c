/*
 * Provides two containers for a file's detail rows, an inline fragment and a bottom-sheet dialog,
 * and both fill a comic_detail_itens layout with title/value rows through addDetailRow. The inline
 * fragment starts with the item details hidden and the loading indicator off, and wires its close
 * button. The sheet, on start, opens fully expanded at a capped width. When an item is set, it
 * then shows its loading indicator and starts a FileInfoLoadTask, given the sheet itself, on a new
 * thread.
 */
package br.com.telbetix.leitor_manga.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.folder.FileHeader;

import app.archive.BaseArchive;

import app.reader.ActionClickListener2;

public class FileInfoFragment extends Fragment {

    public BaseArchive archive;
    public Context context;
    /**
     * noSelectedView and itemSelectedView are the two states of the panel; only itemSelectedView
     * is changed in this class, and it is hidden when the view is created.
     */
    public View noSelectedView,
            itemSelectedView;
    public FileHeader fileItem;
    public boolean loadFailed = false;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_file_info, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        context = view.getContext();
        KuroReaderApp.getInstance();

        noSelectedView = view.findViewById(R.id.no_selected);
        itemSelectedView = view.findViewById(R.id.item_selected);

        view.findViewById(R.id.btn_close_info).setOnClickListener(new ActionClickListener2(this, 27, view));

        itemSelectedView.setVisibility(View.GONE);

        // The loading indicator is looked up through getView(), not through the view passed in;
        // nothing happens while it is null.
        View view2 = getView();
        if (view2 != null) {
            view2.findViewById(R.id.loading_display).setVisibility(View.GONE);
        }
    }

    /**
     * title is a string resource id. A null value adds no row, so optional fields can be passed
     * directly. Rows are appended in call order and are dropped when getView() is null.
     */
    public final void addDetailRow(int title, String values) {
        if (values != null) {
            LinearLayout row = (LinearLayout) View.inflate(getContext(), R.layout.fragment_file_info_row, null);
            TextView rowTitle = row.findViewById(R.id.item_title);
            TextView rowValues = row.findViewById(R.id.item_value);

            rowTitle.setText(getResources().getString(title));
            rowValues.setText(values);

            View view = getView();
            if (view != null) {
                LinearLayout dv = view.findViewById(R.id.comic_detail_itens);
                dv.addView(row);
            }
        }

    }

    /**
     * Bottom-sheet form of the same panel; item must be set before onStart for a load to start.
     */
    public static class FileInfoSheet extends BottomSheetDialogFragment {

        public boolean loadFailed = false;
        public BaseArchive archive;
        public FileHeader item;
        public Context context;
        public View selectedView;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
            return inflater.inflate(R.layout.fragment_file_info_bottomsheet, container, true);
        }

        @Override
        public final void onViewCreated(View view, Bundle bundle) {
            context = view.getContext();
            KuroReaderApp.getInstance();

            selectedView = view.findViewById(R.id.item_selected);

        }

        /**
         * Same row builder as the fragment's: null values add nothing, and rows are appended only
         * while getView() is non-null.
         */
        public final void addDetailRow(int title, String values) {
            if (values != null) {
                LinearLayout row = (LinearLayout) View.inflate(getContext(), R.layout.fragment_file_info_row, null);
                TextView rowTitle = row.findViewById(R.id.item_title);
                TextView rowValues = row.findViewById(R.id.item_value);

                rowTitle.setText(getResources().getString(title));
                rowValues.setText(values);

                View view = getView();
                if (view != null) {
                    LinearLayout dv = view.findViewById(R.id.comic_detail_itens);
                    dv.addView(row);
                }
            }

        }

        @Override
        public final void onStart() {
            super.onStart();
            // When there is no dialog, sizing is skipped but the item load below still runs.
            BottomSheetDialog fragment = (BottomSheetDialog) getDialog();
            if (fragment != null) {
                FrameLayout bottomSheet = (FrameLayout) fragment.findViewById(R.id.design_bottom_sheet);
                // Without the design_bottom_sheet frame the method returns here, so no load is
                // started either.
                if (bottomSheet == null) {
                    return;
                }
                // Peek height is set to the sheet's current height and the collapsed state is
                // skipped, so dragging down goes from expanded straight to hidden.
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
                bottomSheetBehavior.setSkipCollapsed(true);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomSheet.getLayoutParams();
                DisplayMetrics displayMetrics = Utils.getDisplayMetricsSafe(requireContext());
                // Limit the sheet width to 500dp
                if (displayMetrics != null) {
                    // Width is the smaller of the screen dimension and 500 dp, and landscape uses
                    // heightPixels. For example, 1080 px wide at density 3 gives min(1080, 1500) =
                    // 1080, while 1600 px wide at density 2 gives min(1600, 1000) = 1000.
                    layoutParams.width = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(displayMetrics.heightPixels, Utils.dpToPixelsFor(context, 500)) : Math.min(displayMetrics.widthPixels, Utils.dpToPixelsFor(context, 500));
                } else {
                    // With no display metrics the width is 500 dp regardless of screen size.
                    layoutParams.width = Utils.dpToPixelsFor(context, 500);
                }
                bottomSheet.setLayoutParams(layoutParams);
            }

            if (item != null) {
                // The selected-item view is hidden and the loading indicator is shown before the
                // background load begins.
                selectedView.setVisibility(View.GONE);

                View view = getView();
                if (view != null) {
                    view.findViewById(R.id.loading_display).setVisibility(View.VISIBLE);
                }

                FileInfoLoadTask task = new FileInfoLoadTask(this);
                // Each onStart with an item set starts another load on a new plain thread, so
                // returning to the started state repeats the load.
                new Thread(task).start();
            }

        }
    }
}
