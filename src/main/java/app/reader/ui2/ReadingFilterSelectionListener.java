/*
 * Applies the reading-status filter chosen in the library spinner: it saves the choice, refilters
 * the adapter and refreshes the list. favoriteMode on the fragment decides whether a selection is
 * handled.
 */
package app.reader.ui2;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.adapter.ComicLibraryAdapter;
import br.com.telbetix.leitor_manga.KuroReaderApp;

public final class ReadingFilterSelectionListener implements AdapterView.OnItemSelectedListener {
	public final LibraryFlexFragment fragment;
	public final Spinner spinner;

	public ReadingFilterSelectionListener(LibraryFlexFragment fragment, Spinner spinner) {
		this.fragment = fragment;
		this.spinner = spinner;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		int newFilter = 0;
		ComicLibraryAdapter adapter = null;
		int count = 0;
		KuroReaderApp main = null;
		boolean empty = false;

		// While favoriteMode is 1 selections are ignored, so the filter neither changes nor is
		// saved.
		if (fragment.favoriteMode == 1) {
			return;
		}

		// Position 0 is never saved; the spinner is moved back to the saved filter (default 1),
		// which fires this listener again with that position. For example, a saved 3 selects 3,
		// and the next call saves 3 again and refilters.
		if (position == 0) {
			fragment.favoriteMode = 0;
			newFilter = ((SharedPreferences)fragment.app.prefs.preferences).getInt("lib_reading_filter", 1);
			spinner.setSelection(newFilter);
			return;
		}

		fragment.favoriteMode = 2;
		SharedPreferences.Editor editor = (SharedPreferences.Editor)fragment.app.prefs.editor;
		editor.putInt("lib_reading_filter", position);
		editor.apply();
		editor.commit();

		adapter = (ComicLibraryAdapter) fragment.adapter;
		adapter.comics = adapter.filterComics();

		count = adapter.comics.size();
		main = KuroReaderApp.getInstance();
		main.ensureLoaded();
		empty = main.comicBooks.isEmpty();
		// The "no match" view shows only when the filter leaves nothing while the library itself
		// has comics.
		fragment.filterStatusNone.setVisibility(count == 0 && !empty ? View.VISIBLE : View.GONE);
		fragment.comicList.scrollToPosition(0);
		fragment.adapter.notifyDataSetChanged();
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}
