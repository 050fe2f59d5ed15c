/*
 * Offers a set of status radio options for the comics passed to newInstance. The list is restored
 * in onCreate, with the arguments applied after the saved state, and written back in
 * onSaveInstanceState. The save button is handed to an ActionClickListener with code 27 and this
 * dialog. The radio group and the list are exposed as fields for it.
 */
package app.dialogs;

import androidx.fragment.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import app.reader.ActionClickListener;
import app.ui2.BaseDialogFragment;

import br.com.telbetix.kuro_reader_pro.open.R;

import java.util.ArrayList;

public class SetStatusDialog extends BaseDialogFragment {

    public RadioGroup statusOptions;
    public View rootView;
    /**
     * Starts as an empty list, so it stays non-null when neither bundle holds "comics".
     */
    public ArrayList comics = new ArrayList();

    public static SetStatusDialog newInstance(ArrayList selectedComics)
    {
        SetStatusDialog dialogFragment = new SetStatusDialog();
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);

        Bundle args = new Bundle();
        args.putParcelableArrayList("comics", selectedComics);

        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    @Override
    public final void onCreateContent(LayoutInflater inflater, ViewGroup root) {
        inflater.inflate(R.layout.dialog_set_status, root, true);
    }

    @Override
    public final boolean isFixedSize() {
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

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
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        // Kept in a field so the save listener can read the checked option.
        statusOptions = view.findViewById(R.id.status_options);

        // Listener
        view.findViewById(R.id.save_button).setOnClickListener(new ActionClickListener(27, this));
    }
}
