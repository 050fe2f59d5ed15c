/*
 * Confirms an action on the comics passed to newInstance. deleteAction picks the remove wording,
 * or the add wording with a done icon. The flag and the list both travel in the arguments:
 * onCreate restores them, with the arguments applied after the saved state, and
 * onSaveInstanceState writes them back. onViewCreated stores the host activity and wires the
 * cancel and accept buttons to FavoriteSelectionClickListener.
 */
package app.dialogs;

import androidx.fragment.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.BaseDialogFragment;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class FavoriteSelectionDialog extends BaseDialogFragment {

    public View rootView;
    public boolean deleteAction;
    /**
     * This field has no default. It stays null unless a bundle holds "comics", yet the accepting
     * click reads its size.
     */
    public ArrayList comics;
    /**
     * Despite the field name, this holds the host FragmentActivity returned by getActivity, and it
     * is assigned again each time the view is created.
     */
    public androidx.fragment.app.FragmentActivity fragmentManager;

    public static FavoriteSelectionDialog newInstance(ArrayList comics, boolean mode)
    {
        FavoriteSelectionDialog dialogFragment = new FavoriteSelectionDialog();
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);

        Bundle args = new Bundle();
        args.putBoolean("delete_action", mode);
        args.putParcelableArrayList("comics", comics);

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public final void onCreateContent(LayoutInflater inflater, ViewGroup root) {
        inflater.inflate(R.layout.dialog_delete_favorite_comics_selection, root, true);
    }

    @Override
    public final boolean isFixedSize() {
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each value is read from the saved state first and then from the arguments. Whatever the
        // arguments hold therefore takes effect last.
        if(savedInstanceState != null)
        {
            deleteAction = savedInstanceState.getBoolean("delete_action", false);
        }
        if(this.getArguments() != null)
        {
            deleteAction = this.getArguments().getBoolean("delete_action", false);
        }
        if(savedInstanceState != null)
        {
            if(savedInstanceState.getParcelableArrayList("comics") != null)
                comics = savedInstanceState.getParcelableArrayList("comics");
        }
        if(this.getArguments() != null)
        {
            if(this.getArguments().getParcelableArrayList("comics") != null)
                comics = this.getArguments().getParcelableArrayList("comics");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if(comics != null)
            outState.putParcelableArrayList("comics", comics);
        // The flag is saved even when the list is null, so the mode survives a recreation without
        // arguments.
        outState.putBoolean("delete_action", deleteAction);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        this.fragmentManager = getActivity();
        MaterialButton acceptButton = view.findViewById(R.id.btn_accept);

        if(deleteAction) {
            ((TextView)view.findViewById(R.id.title_tv)).setText(R.string.favorite_selected_remove_desc);
            acceptButton.setText(R.string.misc_remove);
        }
        else {
            ((TextView)view.findViewById(R.id.title_tv)).setText(R.string.favorite_selected_add_desc);
            acceptButton.setText(R.string.dialog_add);
            acceptButton.setIconResource(R.drawable.ic_done);
        }

        // Cancel uses index 0, which only calls dismiss.
        view.findViewById(R.id.btn_cancel).setOnClickListener(new FavoriteSelectionClickListener(this, 0));
        // Index 0 calls dismiss, and any other index starts the worker with one progress step per
        // comic.
        view.findViewById(R.id.btn_accept).setOnClickListener(new FavoriteSelectionClickListener(this, 1));
    }

}
