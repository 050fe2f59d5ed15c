/*
 * Handles the buttons of the collection info dialog, using an action code fixed at construction.
 * Codes 0 and 1 show the edit and delete panels, 2 and 4 hide them, 3 checks and saves the edited
 * name, description and tag filter, and any other code deletes the collection. It reads the
 * dialog's public view and collection fields directly, so the dialog must bind them before any
 * click arrives. A successful save, or any delete, writes through the application database's main
 * writable handle and then sends a local library broadcast so lists reload.
 */
package app.dialogs;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;


import app.broadcast.LocalBroadcaster;
import app.comicinfo.Collection2;
import app.database.LibraryDatabase;
import app.library2.LibraryUpdate;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

public final class CollectionButtonListener implements View.OnClickListener {

    /**
     * The dialog assigns 0 to edit, 1 to delete, 2 to edit cancel, 3 to edit save, 4 to delete
     * cancel and 5 to delete accept.
     */
    public final int action;
    public final CollectionInfoFragment fragment;

    public CollectionButtonListener(CollectionInfoFragment fragment, int collectionDeleteOption) {
        this.action = collectionDeleteOption;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.fragment.editFragment.setVisibility(View.VISIBLE);
                return;
            case 1:
                this.fragment.deleteFragment.setVisibility(View.VISIBLE);
                return;
            case 2:
                this.fragment.editFragment.setVisibility(View.GONE);
                 return;
             case 3:
                CollectionInfoFragment collectionInfoFragment = this.fragment;

                // Keeps the edit panel visible so a validation error set below stays on screen.
                this.fragment.editFragment.setVisibility(View.VISIBLE);

                // Validate the collection data
                if (TextUtils.isEmpty(this.fragment.nameLayout.getEditText().getText().toString().trim())) {
                    this.fragment.nameLayout.setError(this.fragment.getString(R.string.library_collection_name_not_empty));
                } else {
                    String tagsValue = this.fragment.tagsLayout.getEditText().getText().toString().trim();
                    if (tagsValue != null && tagsValue.length() != 0) {// If tags were given
                        // Splits on single spaces. For "#a  #b" the double space gives an empty
                        // token, which fails the '#' check and rejects the input.
                        String[] tags = tagsValue.split(" ");
                        for (String tag : tags) {
                            if (!tag.startsWith("#")) {
                                collectionInfoFragment.tagsLayout.setError(collectionInfoFragment.getString(R.string.library_collection_tags_invalid));
                                return;// Every tag must start with #
                            }
                        }
                    }
                    // Close the dialog
                    collectionInfoFragment.dismiss();

                    // Set to collection
                    this.fragment.collection.name = (this.fragment.nameLayout.getEditText().getText().toString().trim());
                    this.fragment.collection.description = (this.fragment.descriptionLayout.getEditText().getText().toString().trim());
                    this.fragment.collection.tagFilter = (this.fragment.tagsLayout.getEditText().getText().toString().trim());

                    // Save in database
                    LibraryDatabase database = KuroReaderApp.getInstance().database;
                    Collection2 collection = this.fragment.collection;
                    try {
                        ContentValues values = new ContentValues();
                        values.put("name", collection.name);
                        String description = collection.description;
                        if (description != null) {
                            values.put("description", description);
                        }
                        String tags = collection.tagFilter;
                        if (tags != null) {
                            values.put("tag_filter", tags);
                        }
                        // Only the row with this collection's id is updated.
                        String where = "_id=" + collection.id;
                        ((SQLiteDatabase) database.mainWriteDb).update("collection", values, where, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        MessageDialog.show(this.fragment.getContext(), R.drawable.ic_error_outline, this.fragment.getString(R.string.library_collection_create_error), null);
                        // Returning here skips the success message and the broadcast, so lists do
                        // not reload after a failed save.
                        return;
                    }

                    MessageDialog.show(this.fragment.getContext(), R.drawable.ic_done, this.fragment.getString(R.string.library_collection_save_success), null);

                    // Update the app UI
                    Intent intent = new Intent("br.com.example.leitor_manga.ACTION_LIBRARY");
                    intent.putExtra("LibraryManagerService", LibraryUpdate.UPDATE_BOOK_LIST);
                    LocalBroadcaster.getInstance(this.fragment.getContext()).sendBroadcast(intent);
                }
                return;
             case 4:
                this.fragment.deleteFragment.setVisibility(View.GONE);
                return;
             default:
                // Reached for code 5 and for any unlisted code.
                String success;

                // Delete the collection and its book links
                LibraryDatabase database = KuroReaderApp.getInstance().database;
                Collection2 collection = this.fragment.collection;
                String where = "_id=" + collection.id;
                // delete returns the number of rows removed. That count alone decides which
                // message is shown.
                int delete = ((SQLiteDatabase) database.mainWriteDb).delete("collection", where, null);
                // Link rows are removed whatever the first delete returned.
                String booksWhere = "collection_id=" + collection.id;
                ((SQLiteDatabase) database.mainWriteDb).delete("collection_books", booksWhere, null);

                // Update the app UI
                if (delete == 1) {
                    success = this.fragment.getString(R.string.library_collection_delete_success);
                    MessageDialog.show(this.fragment.getContext(), R.drawable.ic_done, success, null);
                } else {
                    success = this.fragment.getString(R.string.library_collection_delete_error);
                    MessageDialog.show(this.fragment.getContext(), R.drawable.ic_error_outline, success, null);
                }
                this.fragment.dismiss();

                // Send local broadcast to update the collection list
                Intent intent = new Intent("br.com.example.leitor_manga.ACTION_LIBRARY");
                intent.putExtra("LibraryManagerService", LibraryUpdate.UPDATE_BOOK_LIST);
                LocalBroadcaster.getInstance(this.fragment.getContext()).sendBroadcast(intent);
        }
    }
}
