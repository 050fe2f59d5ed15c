/*
 * Shows a bottom sheet listing ComicInfoTables.languages in a RecyclerView, with a text field
 * whose edits go to a MultiTextWatcher in mode 3 that holds this fragment. The adapter is built in
 * onViewCreated with languageFilter, so that field must be set before the view is created for the
 * adapter to get it. onStart opens the sheet fully expanded and sets its width, and status bar
 * visibility is reapplied on every start and configuration change.
 */
package app.dialogs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.comic.editor.MultiTextWatcher;
import app.comicinfo.ComicInfoTables;

public class LanguageSelectorFragment extends com.google.android.material.bottomsheet.BottomSheetDialogFragment {
	
	/**
	 * Assigned in onViewCreated and null until then.
	 */
	public LanguageListAdapter languageAdapter;
	public LanguageSelectionListener languageFilter;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_editor_language_selector, container, false);
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		RecyclerView mListView = view.findViewById(R.id.language_list);
		mListView.setHasFixedSize(false);
		mListView.setLayoutManager(new LinearLayoutManager(mListView.getContext()));
		languageAdapter = new LanguageListAdapter(this, ComicInfoTables.languages, languageFilter);
		mListView.setAdapter(languageAdapter);
		TextView filter = view.findViewById(R.id.filter_text_view);
		filter.addTextChangedListener(new MultiTextWatcher(3, this));
	}
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		KuroReaderApp.getInstance().prefs.applyFragmentStatusBarVisibility(this);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		com.google.android.material.bottomsheet.BottomSheetDialog dialog = (com.google.android.material.bottomsheet.BottomSheetDialog) getDialog();
		View som_layout = dialog != null ? (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet) : null;
		if(som_layout != null) {
			// The sheet starts expanded, its peek height equals its current height, and
			// skipCollapsed makes hiding skip the collapsed state.
			BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(som_layout);
			behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			behavior.setPeekHeight(som_layout.getHeight());
			behavior.setSkipCollapsed(true);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) som_layout.getLayoutParams();
			final DisplayMetrics dm = Utils.getDisplayMetricsSafe(requireContext());
			if(dm != null) {
				// In landscape the width is the display height, the shorter side, so the sheet
				// keeps about its portrait width. For example, on a 2400 by 1080 screen the width
				// is 1080 in both orientations.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					params.width = dm.heightPixels;
				} else {
					params.width = dm.widthPixels;
				}
				som_layout.setLayoutParams(params);
			}
		}
		KuroReaderApp.getInstance().prefs.applyFragmentStatusBarVisibility(this);
	}
	
}
