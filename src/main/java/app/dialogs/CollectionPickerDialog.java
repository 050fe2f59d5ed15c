/*
 * Shows a dialog that lists every collection in the app database for one comic, which the caller
 * passes through newInstance as a parcelable argument. onCreate reads the comic before
 * onViewCreated runs. onCreateContent inflates the layout into the base dialog's container.
 * onViewCreated binds the collections to a vertical RecyclerView through an ItemAdapter, which
 * gets the list, the comic as its tag, and the database's getCollectionComicIds result for that
 * comic's id.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pridatro.ItemAdapter;
import app.ui2.BaseDialogFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

import java.util.ArrayList;

public class CollectionPickerDialog extends BaseDialogFragment {
    public ComicBookData comic;
    public RecyclerView collectionList;
    public ArrayList collections;

    /**
     * Factory that sets the dialog theme and the "comic" argument; a fragment created another way
     * has no comic, so onViewCreated dismisses it.
     */
    public static CollectionPickerDialog newInstance(ComicBookData comic) {
        CollectionPickerDialog fragment = new CollectionPickerDialog();
        fragment.setStyle(STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
        Bundle args = new Bundle();
        args.putParcelable("comic", comic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        if (state != null && state.getParcelable("comic") != null) {
            this.comic = state.getParcelable("comic");
        }
        // Arguments are checked after saved state, so when both hold a comic the argument wins.
        if (this.getArguments() != null && this.getArguments().getParcelable("comic") != null) {
            this.comic = this.getArguments().getParcelable("comic");
        }
    }

    @Override
    public final void onCreateContent(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(R.layout.fragment_comic_collection, container, true);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (this.comic != null) {
            outState.putParcelable("comicCollection", comic);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final boolean isFixedSize() {
        return true;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View dialog = view.findViewById(R.id.dialog_content);
        dialog.setClipToOutline(true);
        // With no comic nothing below can be bound, so the method calls dismiss and stops before any
        // view lookups.
        if (comic == null) {
            dismiss();
            return;
        }

        TextView title = view.findViewById(R.id.title_tv);
        View emptyView = view.findViewById(R.id.no_collections);
        collectionList = view.findViewById(R.id.collection_list);
        KuroReaderApp app = KuroReaderApp.getInstance();

        collections = app.database.getCollections();
        // An empty result hides the title and shows the no-collections view, but the list below is
        // still set up, with the empty list.
        if (collections.size() == 0) {
            title.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        collectionList.setHasFixedSize(true);
        ItemAdapter adapter = new ItemAdapter();
        adapter.items = collections;
        adapter.tag = comic;
        if (comic != null) {
            adapter.imageLoader = app.database.getCollectionComicIds(comic.id);
        }
        // Stable ids let RecyclerView keep item views matched to items across data changes, which
        // depends on the adapter's getItemId returning distinct ids.
        adapter.setHasStableIds(true);
        collectionList.setLayoutManager(new LinearLayoutManager(collectionList.getContext()));

        collectionList.setAdapter(adapter);
    }
}
