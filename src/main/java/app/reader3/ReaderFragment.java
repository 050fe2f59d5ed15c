/*
 * Builds the reader screen for one comic. onCreate reads the reader mode and the comic from the
 * fragment arguments, creates a ReaderPresenter and sets its book to the matching entry of the
 * app's loaded comic list. onViewCreated then fills the splash layout with that book's title and
 * cover, and posts a DeferredUiTask to run on the fragment 1.3 seconds later. onViewCreated reads
 * presenter.book, so it relies on onCreate having passed the null-arguments check.
 */
package app.reader3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.prefs.AppSettings;
import app.library2.LibraryMode;
import app.reader.ui2.DeferredUiTask;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.ArrayList;

public class ReaderFragment extends Fragment{

    public FragmentActivity activity;
    public ReaderPresenter presenter;
    /** Set by BetaViewerActivity on every reader fragment just before it finishes. */
    public boolean closing = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        Bundle args = getArguments();
        // Without arguments there is no comic to show, so the user is told and the host activity
        // is finished, leaving presenter null.
        if(args == null){
            Toast.makeText(activity,"Internal APP Error: no data received. Please try again",Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        }

        LibraryMode mode = (LibraryMode)args.getSerializable("reader_mode");
        ArrayList<ComicBookData> list =  args.getParcelableArrayList("list");
        ComicBookData data = args.getParcelable("comic");

        presenter = new ReaderPresenter(this, mode);
        KuroReaderApp app = KuroReaderApp.getInstance();
        // ensureLoaded runs before comicBooks is read so that the shared list is filled when the
        // comic is looked up.
        app.ensureLoaded();
        ArrayList comicBooks = app.comicBooks;
        KuroReaderApp current = KuroReaderApp.getInstance();
        current.ensureLoaded();

        // indexOf matches by equals, so the parceled comic must equal an entry of comicBooks for
        // this lookup to find it; the book used is the entry from the shared list, not the
        // parceled copy.
        presenter.book = (ComicBookData) comicBooks.get(current.comicBooks.indexOf(data));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reader_layout,container,false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        int cId = ((View)view.getParent()).getId();

        ReaderFragment fragment = (ReaderFragment) this.presenter.fragment;
        String title = Utils.buildComicTitle(presenter.book);
        String cover = presenter.book.cover;

        //use the XML splash view, but fill with the received data
        View reader = fragment.getView();
        // The splash views are found inside the fragment's view, so nothing can be filled once
        // that view is gone.
        if(reader == null) return;

        ConstraintLayout container = (ConstraintLayout) reader.findViewById(R.id.comic_splash);
        container.setVisibility(View.VISIBLE);
        TextView text = (TextView) container.findViewById(R.id.splash_title);
        text.setText(title);

        ImageView iv = (ImageView)container.findViewById(R.id.splash_cover);
        if(iv != null){
            // The old cover bitmap is recycled to free its memory before a new one is decoded, and
            // the view is then cleared so it no longer draws the recycled bitmap.
            Drawable prev = iv.getDrawable();

            //recycle the previously shown bitmap
            if (prev instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) prev).getBitmap();
                if(bm != null){
                    bm.recycle();
                }
            }

            iv.setImageBitmap(null);
        }

        // decodeFile reads the cover from the path stored in the book and yields null if it can't
        // decode it, which leaves the image empty.
        if(iv != null) iv.setImageBitmap(BitmapFactory.decodeFile(cover));

        // The Handler is created on the main thread, so the task runs there 1300 ms after the
        // splash is shown.
        new Handler().postDelayed(new DeferredUiTask(6,fragment),1300);
    }

    @Override
    public final void onDestroy(){
        super.onDestroy();
    }
}
