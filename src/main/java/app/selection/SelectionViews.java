package app.selection;

import android.view.View;

import app.adapter.PagePreviewAdapter;
import app.dialogs.ComicSaveDialog;

import br.com.telbetix.leitor_manga.fragment.ComicContentFragment;

import gdrive.sync.SyncListener;

import java.util.HashSet;

/**
 * The views of a ComicSaveDialog that follow page selection. Selection mode hides the icon and the
 * title and shows the action bar and the save-as-CBZ button (hidden until then); the save buttons
 * work only while a page is selected. A tap on a page outside selection mode starts it with that
 * page.
 */
public final class SelectionViews implements SyncListener {
    public final int kind;
    public ComicSaveDialog host;
    public View icon;
    public View title;
    public View bottomNavigation;
    public View actionView;
    public View saveSelectedButton;
    public View saveAsCbzButton;
    public View rootView;

    public SelectionViews(int kind) {
        this.kind = kind;
    }

    /**
     * Selection mode has started.
     */
    @Override
    public final void onSignOut() {
        if (icon != null) icon.setVisibility(View.GONE);
        if (title != null) title.setVisibility(View.GONE);
        if (bottomNavigation != null) bottomNavigation.setVisibility(View.VISIBLE);
        if (actionView != null) actionView.setVisibility(View.VISIBLE);
        if (saveAsCbzButton != null) saveAsCbzButton.setVisibility(View.VISIBLE);
        onScopesChanged(host.selectedPages != null ? host.selectedPages : new HashSet());
    }

    /**
     * The set of selected page indexes has changed.
     */
    @Override
    public final void onScopesChanged(HashSet selected) {
        host.selectedPages = selected;
        boolean any = selected != null && !selected.isEmpty();
        if (saveSelectedButton != null) saveSelectedButton.setEnabled(any);
        if (saveAsCbzButton != null) saveAsCbzButton.setEnabled(any);
    }

    /**
     * The page at this position was tapped.
     */
    @Override
    public final void onStatusChanged(int position) {
        ComicContentFragment fragment = host.comicFragment;
        PagePreviewAdapter adapter = fragment != null ? fragment.adapter : null;
        if (adapter == null) return;
        if (!adapter.selectionMode) {
            adapter.selectionMode = true;
            adapter.clearSelection();
            onSignOut();
            adapter.notifyDataSetChanged();
        }
        if (!adapter.selectedPages.remove(position)) {
            adapter.selectedPages.add(position);
        }
        adapter.lastSelectedPosition = position;
        adapter.notifyItemChanged(position);
        onScopesChanged(adapter.selectedPages);
    }
}
