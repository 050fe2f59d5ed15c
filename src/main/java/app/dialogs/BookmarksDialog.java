/*
 * Shows one comic's bookmarks in a dialog. onViewCreated restores the last sort choice from
 * preferences and wires the sort radio group and reverse checkbox to listeners that re-sort the
 * adapter. It also attaches a swipe helper to the list and builds a BookmarkAdapter from
 * bookmarkRepo and comicData. Both fields must be set before the view is created, and with no
 * comicData the dialog dismisses itself at once. When the dialog is dismissed, the dismissHelper's
 * target, a BookmarkMenuItem, is asked to refresh its bookmark state.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

import app.accessibility.HostDelegate;
import app.adapter.BookmarkAdapter;
import app.archive.BaseArchive;
import app.background.ActionHandler;
import app.listeners.ToggleChangeListener;
import app.reader.TaggedCallback;
import app.reader.toolbar.BookmarkMenuItem;
import app.reader.ui2.HistorySwipeCallback;
import androidx.recyclerview.widget.ItemTouchHelper;
import app.ui2.BaseDialogFragment;

public class BookmarksDialog extends BaseDialogFragment {
    public View rootView;
    public BookmarkAdapter adapter;
    /**
     * Comic whose bookmarks are listed; it is written under "comic" in the instance state and is
     * required by onViewCreated.
     */
    public ComicBookData comicData;
    public BaseArchive bookmarkRepo;
    /**
     * Optional; when set, its target is cast to BookmarkMenuItem in onDismiss, so it must hold
     * one.
     */
    public TaggedCallback dismissHelper;
    public ActionHandler optionsHelper;
    public RecyclerView bookmarkList;
    public LinearLayout noBookmarksView;

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("comic", this.comicData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no comic there is nothing to list, so the dialog closes before any view is wired;
        // the early return keeps a null comicData from reaching BookmarkAdapter.
        if (this.comicData == null) {
            dismiss();
            return;
        }
        rootView = view;
        noBookmarksView = rootView.findViewById(R.id.bookmarks_none);
        View dlgLayout = rootView.findViewById(R.id.dialog_content);
        dlgLayout.setClipToOutline(true);
        View viewOptions = rootView.findViewById(R.id.options_view);
        View viewOptionsBtn = rootView.findViewById(R.id.bookmark_options);
        // The options button uses mode 0 and the collapse view uses mode 1 of
        // VisibilityToggleListener, both acting on the same options panel.
        viewOptionsBtn.setOnClickListener(new VisibilityToggleListener(viewOptions,0));
        rootView.findViewById(R.id.collapse).setOnClickListener(new VisibilityToggleListener(viewOptions,1));

        RadioGroup sortGroup = (RadioGroup) rootView.findViewById(R.id.sorter_radio_group);
        CheckBox reverseSorting = (CheckBox) rootView.findViewById(R.id.reverse_sorting);

        // Stored sort: 0 checks page order and 1 checks date order, the same values
        // CheckedChangeListener saves; any other value leaves the group unchecked but is still
        // passed to the adapter.
        int lastUsedSort = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getInt("bookmark_sort", 0);
        switch (lastUsedSort) {
            case 0:
                sortGroup.check(R.id.sort_page);
                break;
            case 1:
                sortGroup.check(R.id.sort_date);
                break;
            default:
                break;
        }
        reverseSorting.setChecked(KuroReaderApp.getInstance().prefs.getBooleanPreference("bookmark_sort_reverse", false));

        // Listeners are attached only after the stored values are applied, so setting the initial
        // check states triggers no re-sort and no preference write.
        sortGroup.setOnCheckedChangeListener(new CheckedChangeListener(0, this));
        reverseSorting.setOnCheckedChangeListener(new ToggleChangeListener(4, this));

        this.bookmarkList = (RecyclerView) rootView.findViewById(R.id.bookmark_list);
        this.bookmarkList.setHasFixedSize(false);
        this.bookmarkList.setLayoutManager(new LinearLayoutManager(this.bookmarkList.getContext()));

        // Swipe gestures on rows go through HistorySwipeCallback in mode 1 with this dialog as
        // host.
        HistorySwipeCallback itemCallback = new HistorySwipeCallback(1, this);
        new ItemTouchHelper(itemCallback).attachToRecyclerView(this.bookmarkList);
        this.adapter = new BookmarkAdapter(getActivity(), this.bookmarkRepo, this.comicData, lastUsedSort, KuroReaderApp.getInstance().prefs.getBooleanPreference("bookmark_sort_reverse", false));
        // Depends on the adapter already holding its initial items: zero items shows
        // bookmarks_none, while three items hides it.
        this.noBookmarksView.setVisibility(this.adapter.items.size() != 0 ? View.GONE : View.VISIBLE);
        this.bookmarkList.setAdapter(this.adapter);
        this.adapter.listener = new HostDelegate(this);
    }
    @Override
    public final boolean isFixedSize() {
        return true;
    }
    @Override
    public final void onCreateContent(LayoutInflater inflater, ViewGroup rootContainer) {
        inflater.inflate(R.layout.fragment_bookmarks, rootContainer, true);
    }
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the dialog width after a configuration change such as rotation, using the
        // current root view.
        adjustDialogWidth(this.getView());
    }
    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Read into a local so the reference that passes the null check is the one used.
        TaggedCallback helper = this.dismissHelper;
        if (helper != null) {
            ((BookmarkMenuItem) helper.target).refreshBookmarkState();
        }
        super.onDismiss(dialog);
    }
}
