/*
 * Lists the paths that the database reports as excluded comics, using a BlacklistAdapter. The
 * dialog exposes its comics list, adapter and root view as fields, and the adapter updates all
 * three when a row is removed. The empty-state view is hidden only when the initial list has
 * entries.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import app.ui2.BaseDialogFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.util.ArrayList;

public class BlacklistDialog extends BaseDialogFragment {

    /**
     * Holds the database result, while the adapter keeps its own copy after addAll; that is why a
     * removal has to update both.
     */
    public ArrayList comics;
    public BlacklistAdapter adapter;
    public View rootView;


    @Override
    public final void onCreateContent(LayoutInflater inflater, ViewGroup root) {
        inflater.inflate(R.layout.fragment_manage_blacklist, root, true);

    }

    @Override
    public final boolean isFixedSize() {
        return true;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.rootView = view;
        rootView.setClipToOutline(true);
        rootView.findViewById(R.id.dialog_content).setClipToOutline(true);


        ListView blacklist = rootView.findViewById(R.id.blacklist);
        adapter = new BlacklistAdapter(this, this.getContext());

        blacklist.setAdapter(adapter);
        blacklist.setOnItemClickListener(null);
        // The adapter is attached before it has data; addAll then fills it and notifies the
        // ListView.
        comics = KuroReaderApp.getInstance().database.getExcludedComics();

        if (!comics.isEmpty()) {
            adapter.addAll(comics);
            rootView.findViewById(R.id.no_comics).setVisibility(View.GONE);
        }

        blacklist.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    }

}
