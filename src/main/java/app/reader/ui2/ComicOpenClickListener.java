/*
 * Opens a comic in ViewerActivity with a shared-element transition of its cover. Both branches
 * build the same intent and differ only in the mode given to CoverTransitCallback, which is set as
 * the activity's exit shared-element callback before launch. Before starting the viewer the
 * listener stores a comic list on the application object, and after starting it asks the fragment
 * to refresh that comic.
 */
package app.reader.ui2;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

import app.adapter.ComicLibraryAdapter;
import app.library2.LibraryMode;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;
import app.ui2.BaseActivity;

public final class ComicOpenClickListener implements View.OnClickListener {
    public final LibraryFlexFragment owner;
    public final ComicBookData comic;
    public final int mode;

    public ComicOpenClickListener(LibraryFlexFragment owner, ComicBookData comic, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.comic = comic;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (mode){
            case 0:
                try {
                    final LibraryFlexFragment fragment = owner;
                    final ComicBookData bookData = comic;

                    // The callback is set before startActivity so that it is in place when the
                    // exit transition maps its shared elements.
                    CoverTransitCallback cb = new CoverTransitCallback(fragment, 0);
                    ((BaseActivity) fragment.activity).setExitSharedElementCallback(cb);
                    Intent intent = new Intent(fragment.activity, ViewerActivity.class);
                    // The intent carries the reader mode, the comic itself, its cover and a title
                    // built from the comic's data.
                    intent.putExtra("reader_mode", LibraryMode.MODE_LIBRARY);
                    intent.putExtra("comic_data", bookData);
                    intent.putExtra("cover", bookData.cover);
                    intent.putExtra("title", Utils.buildComicTitle(bookData));
                    
                    // In library mode 1 the list stored is the adapter's current comics; in any
                    // other mode it is the full comic list from the application.
                    if (fragment.libraryMode == 1) {
                        KuroReaderApp instance = KuroReaderApp.getInstance();
                        instance.setFilteredList(((ComicLibraryAdapter) fragment.adapter).comics);
                    } else {
                        KuroReaderApp instance2 = KuroReaderApp.getInstance();
                        instance2.setFilteredList(KuroReaderApp.getInstance().getComicBooks());
                    }
                    View coverView = fragment.rootView.findViewById(R.id.coverImageView);

                    // The cover view is paired with the transition name cover_transit, the same
                    // key SharedElementMapper puts into its map.
                    ActivityOptionsCompat opt = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.activity, new Pair(coverView, "cover_transit"));
                    fragment.startActivity(intent, opt.toBundle());
                    // The comic is refreshed only after the launch call has returned without an
                    // exception.
                    fragment.refreshComic(bookData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                try {
                    final LibraryFlexFragment fragment = owner;
                    final ComicBookData bookData = comic;

                    // Same steps as mode 0, but the callback is created with mode 1.
                    CoverTransitCallback cb = new CoverTransitCallback(fragment, 1);
                    ((BaseActivity) fragment.activity).setExitSharedElementCallback(cb);
                    Intent intent = new Intent(fragment.activity, ViewerActivity.class);
                    intent.putExtra("reader_mode", LibraryMode.MODE_LIBRARY);
                    intent.putExtra("comic_data", bookData);
                    intent.putExtra("cover", bookData.cover);
                    intent.putExtra("title", Utils.buildComicTitle(bookData));
                    
                    if (fragment.libraryMode == 1) {
                        KuroReaderApp instance = KuroReaderApp.getInstance();
                        instance.setFilteredList(((ComicLibraryAdapter) fragment.adapter).comics);
                    } else {
                        KuroReaderApp instance2 = KuroReaderApp.getInstance();
                        instance2.setFilteredList(KuroReaderApp.getInstance().getComicBooks());
                    }
                    View coverView = fragment.rootView.findViewById(R.id.coverImageView);

                    ActivityOptionsCompat opt = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.activity, new Pair(coverView, "cover_transit"));
                    fragment.startActivity(intent, opt.toBundle());
                    fragment.refreshComic(bookData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
