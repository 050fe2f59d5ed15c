/*
 * Builds a dialog for a batch of comics passed in the arguments. In delete mode it only asks to
 * confirm removal; otherwise it lists the stored collections so one can be picked. newInstance
 * packs the comics, the mode flag and, when given, the current collection id into the arguments.
 * onCreate restores those values, and onViewCreated then builds one of the two layouts depending
 * on deleteMode. Each button is handled by a BatchCollectionClickListener: code 0 for cancel, 1
 * for accept in delete mode and 2 for accept otherwise.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.comicinfo.Collection2;
import app.ui.PageAdapter;
import app.ui2.BaseDialogFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class BatchCollectionDialog extends BaseDialogFragment {

    public View rootView;
    /**
     * Filled from the database in onViewCreated, but only in the non-delete branch; in delete mode
     * it stays null.
     */
    public ArrayList collections;
    /**
     * Stays 0 when neither bundle holds "collection_id", because Bundle.getInt defaults to 0.
     */
    public int collectionId;
    public MaterialButton acceptButton;
    /**
     * Starts as an empty list, so it is non-null even when neither bundle carries "comics".
     */
    public ArrayList comics = new ArrayList();
    public final ArrayList unusedList = new ArrayList();
    public boolean deleteMode = false;

    /**
     * The comics list, the delete flag and the optional collection id all travel through the
     * arguments Bundle, so they are restored when the system recreates the fragment.
     */
    public static BatchCollectionDialog newInstance(ArrayList mangas, boolean deleteMode, Collection2 currentCollection){
        BatchCollectionDialog dialogFragment = new BatchCollectionDialog();
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);

        Bundle args = new Bundle();
        args.putParcelableArrayList("comics", mangas);
        args.putBoolean("action", deleteMode);
        // With a null currentCollection the key is simply absent, and onCreate then reads
        // collectionId as 0.
        if(currentCollection != null)
            args.putInt("collection_id", currentCollection.id);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    /**
     * Passing true attaches the inflated layout directly to the root supplied by the base dialog.
     */
    @Override
    public final void onCreateContent(LayoutInflater inflater, ViewGroup root) {
        inflater.inflate(R.layout.batch_collection_dialog, root, true);
    }

    @Override
    public final boolean isFixedSize() {
        return true;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        // Clipping to the outline keeps child views inside the shape of the root's background.
        view.setClipToOutline(true);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new BatchCollectionClickListener(this, 0));
        acceptButton = view.findViewById(R.id.btn_accept);

        // Delete mode needs no target collection, so the list and its empty-state view are hidden
        // and accept is enabled right away. The early return also skips the database query below.
        if(deleteMode) {
            acceptButton.setOnClickListener(new BatchCollectionClickListener(this, 1));
            view.findViewById(R.id.collection_list).setVisibility(View.GONE);
            view.findViewById(R.id.no_collections).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.title_text)).setText(R.string.library_collection_delete_batch_dialog);
            acceptButton.setText(R.string.misc_remove);
            acceptButton.setIconResource(R.drawable.ic_delete_outline);
            acceptButton.setEnabled(true);

            return;
        }

        acceptButton.setOnClickListener(new BatchCollectionClickListener(this, 2));
        View noResults = view.findViewById(R.id.no_collections);
        RecyclerView collectionList = view.findViewById(R.id.collection_list);
        collectionList.setHasFixedSize(true);
        collectionList.setLayoutManager(new LinearLayoutManager(collectionList.getContext()));

        // The collections are read again each time the view is created, so the list reflects the
        // database at that moment.
        collections = KuroReaderApp.getInstance().database.getCollections();
        // With no collections, the whole collections view is hidden and accept is disabled, since
        // there is nothing to choose.
        if(collections.isEmpty()) {
            view.findViewById(R.id.collectionsView).setVisibility(View.GONE);
            noResults.setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_accept).setEnabled(false);
        } else {
            collectionList.setVisibility(View.VISIBLE);
            noResults.setVisibility(View.GONE);
        }

        // The adapter is attached even when the list is empty. setHasStableIds must come before
        // setAdapter, because RecyclerView throws if the flag changes after observers are
        // registered.
        PageAdapter collectionView = new PageAdapter(this, collections, 3);
        collectionView.setHasStableIds(true);
        collectionList.setAdapter(collectionView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The arguments are read after the saved state. Whenever they are non-null, they override what
        // savedInstanceState restored.
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            if (savedInstanceState.getParcelableArrayList("comics") != null)
                comics = savedInstanceState.getParcelableArrayList("comics");
            deleteMode = savedInstanceState.getBoolean("action");
            collectionId = savedInstanceState.getInt("collection_id");
        }
        if(this.getArguments() != null) {
            if (this.getArguments().getParcelableArrayList("comics") != null)
                comics = this.getArguments().getParcelableArrayList("comics");
            deleteMode = this.getArguments().getBoolean("action");
            collectionId = this.getArguments().getInt("collection_id");
        }
    }

    /**
     * The list is written only when non-null, while the mode flag is always written, before the
     * base class adds its own state.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (comics != null)
            outState.putParcelableArrayList("comics", comics);
        outState.putBoolean("action", deleteMode);
        super.onSaveInstanceState(outState);
    }

}
