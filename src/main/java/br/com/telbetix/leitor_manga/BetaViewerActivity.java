/*
 * Hosts one ReaderFragment in a full-screen FrameLayout built in code, passing the launching
 * intent's extras on as the fragment's arguments, and defines what back does. Back first pops
 * fragment back-stack entries. With nothing left to pop, a reader whose presenter is in library
 * mode triggers a local broadcast about its book; each reader fragment is then flagged as closing,
 * the splash view is shown, and the activity finishes after its transition. With no fragments at
 * all, the activity is recreated.
 */
package br.com.telbetix.leitor_manga;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui2.BaseActivity;
import app.reader3.ReaderFragment;
import app.library2.LibraryMode;
import app.library2.LibraryUpdate;
import app.broadcast.LocalBroadcaster;

import br.com.telbetix.kuro_reader_pro.open.R;

import java.util.ArrayList;
import java.util.List;

public class BetaViewerActivity extends BaseActivity
{
    @Override
    public final void onBackPressed()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int fragmentStack = fragmentManager.getBackStackEntryCount();
        // While the back stack is non-empty, back is handed to the fragment manager and the activity
        // stays open.
        if(fragmentStack > 0)
        {
            fragmentManager.popBackStack();
        }
        else
        {
            // Reached only when the back stack is empty; each ReaderFragment found in this list
            // runs the broadcast, flagging and finishing steps below.
            List<Fragment> fragmentList = fragmentManager.getFragments();
            if(fragmentList.size() == 0)
            {
                recreate();
            }
            else
            {
                for(Fragment fragment : fragmentList)
                {
                    if(fragment instanceof ReaderFragment)
                    {
                        ReaderFragment readerFragment = (ReaderFragment) fragment;
                        try
                        {
                            // Reading the presenter sits in its own try, so any exception there
                            // skips only the broadcast, not the closing and finishing that follow.
                            LibraryMode mode = readerFragment.presenter.mode;
                            if(mode == LibraryMode.MODE_LIBRARY)
                            {
                                // The action string and the extras "LibraryManagerService" and
                                // "book" are what a receiver must match; sending through
                                // LocalBroadcaster keeps the message inside this process.
                                Intent intent = new Intent("br.com.example.leitor_manga.ACTION_LIBRARY");
                                intent.putExtra("LibraryManagerService", LibraryUpdate.UPDATE_RECENT_BOOK);
                                intent.putExtra("book",readerFragment.presenter.book);
                                LocalBroadcaster.getInstance(readerFragment.activity).sendBroadcast(intent);
                            }
                        }
                        catch(Exception ignored)
                        {
                        }
                        try
                        {
                            // Mark every reader fragment as closing before the activity finishes.
                            for(Fragment f : fragmentList)
                            {
                                if(f instanceof ReaderFragment)
                                {
                                    ReaderFragment r = (ReaderFragment) f;
                                    r.closing = true;
                                }
                            }
                        }
                        catch(Exception ignored)
                        {
                        }
                        finally
                        {
                            // Being in finally, the splash view is shown and the activity finishes
                            // even if flagging throws; comic_splash is looked up across the whole
                            // window, as the FrameLayout built here has no children of its own.
                            findViewById(R.id.comic_splash).setVisibility(View.VISIBLE);
                            finishAfterTransition();
                        }
                    }
                }
            }
            if(fragmentList.size() == 0)
            {
                super.onBackPressed();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        // The transaction below adds the fragment into R.id.reader_activity, so this container
        // must carry that id.
        frameLayout.setId(R.id.reader_activity);
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(frameLayout, layoutParams);
        // After a configuration change the fragment manager restores the existing ReaderFragment,
        // so a second one is added only on first creation.
        if (savedInstanceState == null)
        {
            ReaderFragment fragment = new ReaderFragment();
            // When the intent has no extras, args is null and the fragment starts with no
            // arguments.
            Bundle args = getIntent().getExtras();
            fragment.setArguments(args);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.reader_activity, fragment, null);
            transaction.commit();
        }
    }
}
