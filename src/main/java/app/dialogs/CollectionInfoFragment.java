package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.comicinfo.Collection2;
import app.ui2.BaseDialogFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Dialog showing one collection, with panels to edit or delete it.
 */
public class CollectionInfoFragment extends BaseDialogFragment {

    // The collection shown in this dialog
    public Collection2 collection;
    // Holds the name, description and tags inputs of the selected collection
    public TextInputLayout nameLayout;
    public TextInputLayout descriptionLayout;
    public TextInputLayout tagsLayout;
    // Holds the edit and delete views
    public View deleteFragment;
    public View editFragment;
    // Holds the text of the card
    public TextView cardTitle;
    // Holds the buttons for collection edit/delete
    public CircleButton editButton;
    public CircleButton deleteButton;
    public TextView descriptionView;
    // Holds the tags of the selected collection
    public TextView tagsView;
    // Holds the accept and cancel delete buttons
    public MaterialButton acceptDeleteButton;
    public MaterialButton cancelDeleteButton;
    // Holds the cancel and save edit buttons
    public MaterialButton editCancelButton;
    public MaterialButton editSaveButton;

    public CollectionInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the current collection
        if (savedInstanceState != null && savedInstanceState.getParcelable("comicCollection") != null)
            collection = (Collection2) savedInstanceState.getParcelable("comicCollection");

        // Get the extra data to set the collection edit/delete views
        Bundle args = this.getArguments();
        if (args != null && args.getParcelable("comicCollection") != null)
            collection = (Collection2) this.getArguments().getParcelable("comicCollection");
    }

    @Override
    public void onSaveInstanceState(Bundle outSate) {
        // Save the current collection
        if (collection != null)
            outSate.putParcelable("comicCollection", collection);

        super.onSaveInstanceState(outSate);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set props to hide only what's inside the dialog
        View dialogContent = view.findViewById(R.id.dialog_content);
        dialogContent.setClipToOutline(true);

        // If the collection is not passed, then close the dialog
        if (collection == null) {
            dismiss();
            return;
        }

        // Get the edit and delete views of the dialog
        deleteFragment = view.findViewById(R.id.delete_fragment);
        editFragment = view.findViewById(R.id.edit_fragment);

        // Get the card texts
        cardTitle = (TextView) view.findViewById(R.id.card_title);
        descriptionView = (TextView) view.findViewById(R.id.collection_description);
        tagsView = (TextView) view.findViewById(R.id.collection_tags);

        // Set the card texts
        cardTitle.setText(collection.name);
        descriptionView.setText(collection.description);

        // Set the tag label
        String tagsValue = collection.tagFilter;
        // Null tags leave the label's layout text unchanged.
        if (tagsValue != null)
            tagsView.setText(tagsValue);

        // Get the card buttons
        editButton = (CircleButton) view.findViewById(R.id.edit_button);
        deleteButton = (CircleButton) view.findViewById(R.id.delete_button);

        // Get the delete buttons
        acceptDeleteButton = (MaterialButton) view.findViewById(R.id.btn_accept_delete);
        cancelDeleteButton = (MaterialButton) view.findViewById(R.id.btn_cancel_delete);

        // Get the buttons listener
        editButton.setOnClickListener(new CollectionButtonListener(this, 0));
        deleteButton.setOnClickListener(new CollectionButtonListener(this, 1));

        // Get the name, description and tags layout
        nameLayout = (TextInputLayout) view.findViewById(R.id.edit_name);
        descriptionLayout = (TextInputLayout) view.findViewById(R.id.edit_description);
        tagsLayout = (TextInputLayout) view.findViewById(R.id.edit_tags);

        // Get the edit and cancel buttons
        editCancelButton = (MaterialButton) view.findViewById(R.id.edit_cancel_button);
        editSaveButton = (MaterialButton) view.findViewById(R.id.edit_save_button);

        // Get the buttons listener
        editCancelButton.setOnClickListener(new CollectionButtonListener(this, 2));
        editSaveButton.setOnClickListener(new CollectionButtonListener(this, 3));

        // Set the name, description and tags fragment data
        nameLayout.getEditText().setText(collection.name);
        descriptionLayout.getEditText().setText(collection.description);
        tagsLayout.getEditText().setText(collection.tagFilter);

        // Add the delete buttons listeners
        cancelDeleteButton.setOnClickListener(new CollectionButtonListener(this, 4));
        acceptDeleteButton.setOnClickListener(new CollectionButtonListener(this, 5));

        // Add the focus and text listener to the inputs
        nameLayout.setOnFocusChangeListener(new CollectionFocusListener(this, 0));
        nameLayout.getEditText().addTextChangedListener(new CollectionTextWatcher(this, 0));
        tagsLayout.setOnFocusChangeListener(new CollectionFocusListener(this, 1));
        tagsLayout.getEditText().addTextChangedListener(new CollectionTextWatcher(this, 1));
    }

    @Override
    public void onCreateContent(LayoutInflater inflater, ViewGroup content) {
        inflater.inflate(R.layout.alert_dialog_collection_info, content, true);
    }
}
