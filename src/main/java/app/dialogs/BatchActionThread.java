/*
 * Performs the bulk collection edits for a BatchCollectionDialog on a separate thread, so database
 * calls stay off the main thread. Mode 0 adds every comic in owner.comics to each collection in
 * owner.unusedList, skipping memberships that already exist. Any other mode removes every comic
 * from owner.collectionId. After each comic, a progress value is posted to the UI thread through
 * an IntRunnable. When the loop ends, the thread dismisses the dialog if it is still added.
 * BatchCollectionClickListener starts the thread after switching the dialog to its progress
 * layout.
 */
package app.dialogs;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

import app.comicinfo.Collection2;

import java.util.ArrayList;

public final class BatchActionThread extends Thread {
    public final int mode;
    public final BatchCollectionDialog owner;

    public BatchActionThread(BatchCollectionDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                    // The target collections are read once. Changes to unusedList while the thread
                    // runs are not seen by this loop.
                    ArrayList collections = owner.unusedList;
                    int index = 0;
                    int size = owner.comics.size();

                    while (index != size) {
                        ComicBookData comic = (ComicBookData) owner.comics.get(index);
                        // The returned list is later checked with contains(collection.id), so it
                        // holds the ids of the collections this comic already belongs to.
                        ArrayList list = KuroReaderApp.getInstance().database.getCollectionComicIds(comic.id);

                        // An empty membership list lets every target be added without lookups.
                        // Otherwise, each target is added only if the comic is not already in it,
                        // so no membership is inserted twice.
                        if (list.isEmpty()) {
                            int count = collections.size();

                            for (int i = 0; i < count; ++i) {
                                Collection2 current = (Collection2) collections.get(i);
                                KuroReaderApp.getInstance().database.addComicToCollection(current.id, comic.id);
                            }
                        } else {
                            int count = collections.size();

                            for (int i = 0; i < count; ++i) {
                                Collection2 collection = (Collection2) collections.get(i);

                                if (!list.contains(collection.id)) {
                                    KuroReaderApp.getInstance().database.addComicToCollection(collection.id, comic.id);
                                }
                            }
                        }

                        int next = index + 1;
                        // The posted value runs one ahead of the count of finished comics. With 3
                        // comics, the posts are 2, 3 and 4.
                        int progress = index + 2;

                        // Progress is posted only while getActivity() is non-null. Otherwise the database
                        // work continues silently.
                        if (owner.getActivity() != null) {
                            owner.requireActivity().runOnUiThread(new app.runnables.IntRunnable(progress, 9, owner));
                        }
                        index = next;
                    }

                    // With no comics the loop is skipped and this runs at once. A dialog that left
                    // its activity meanwhile (rotation, finish) has nothing to dismiss.
                    if (owner.isAdded()) {
                        owner.dismiss();
                    }
                    break;
            }
            // Every mode other than 0 falls here, including 1, which the click listener uses for
            // removal.
            default: {
                    int index = 0;
                    int size = owner.comics.size();

                    while (index != size) {
                        ComicBookData comic = (ComicBookData) owner.comics.get(index);

                        // Each comic is removed from the single collection the dialog was opened
                        // for. The comic's other collections are untouched.
                        KuroReaderApp.getInstance().database.removeComicFromCollection(owner.collectionId, comic.id);

                        int next = index + 1;
                        int progress = index + 2;

                        if (owner.getActivity() != null) {
                            owner.requireActivity().runOnUiThread(new app.runnables.IntRunnable(progress, 9, owner));
                        }
                        index = next;
                    }

                    // Same guard as the add branch. An empty comics list reaches this check
                    // immediately.
                    if (owner.isAdded()) {
                        owner.dismiss();
                    }
            }
        }
    }
}
