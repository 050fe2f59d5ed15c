/*
 * Menu entry that opens the info panel for one comic. It keeps the book data and its file, and on
 * click adds a ComicInfoFragment over the activity's content view in a fragment transaction.
 */
package app.comic.browser;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;

import app.folder.FileHeader;
import app.reader.ActivityResults;
import app.reader.ui2.ComicInfoFragment;
import app.ui4.ActionDispatcher;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.comic.ComicBookData;

public final class ComicInfoItem extends MenuItemView {
    public final ComicBookData comicData;
    public final FileHeader comicFile;

    public ComicInfoItem(ViewGroup parent, ComicBookData comicBook, FileHeader comicFile, ActionDispatcher listener) {
        super(parent.getContext());
        this.comicData = comicBook;
        this.comicFile = comicFile;
        this.menuListener = listener;
        this.iconRes = R.drawable.ic_info;
        this.titleRes = R.string.book_info;
    }

    @Override
    public final void onClick(View view) {
        super.onClick(view);
        // The current activity must be a FragmentActivity, or this cast throws.
        FragmentManager fragmentManager = ((FragmentActivity) ActivityResults.getInstance().getCurrentActivity()).getSupportFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // These are the enter, exit, pop-enter and pop-exit animations; the last two play when the
        // back stack entry is popped.
        beginTransaction.setCustomAnimations(R.anim.info_popup_animation, R.anim.info_popup_close_anim, R.anim.info_popup_animation, R.anim.info_popup_close_anim);
        beginTransaction.setReorderingAllowed(true);
        beginTransaction.add(android.R.id.content, ComicInfoFragment.newInfoInstance(this.comicData, this.comicFile), "ComicInfoPredictiveFragment");
        // Putting the transaction on the back stack lets Back remove the panel instead of leaving
        // the activity; the same string serves as the fragment tag and the back stack name.
        beginTransaction.addToBackStack("ComicInfoPredictiveFragment");
        beginTransaction.commit();
    }
}
