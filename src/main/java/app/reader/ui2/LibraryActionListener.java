/*
 * Serves LibraryFlexFragment both as a swipe-to-refresh callback and as the result callback of its
 * dialogs. It turns the action code given at construction into an ActionModeRefreshTask code that
 * runs on the UI thread.
 */
package app.reader.ui2;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import app.ui2.DialogResultListener;

public final class LibraryActionListener implements OnRefreshListener, DialogResultListener {

    public final int action;
    public final LibraryFlexFragment fragment;

    public LibraryActionListener(LibraryFlexFragment flexLibraryFragment, int i) {
        action = i;
        fragment = flexLibraryFragment;
    }

    @Override // app.ui.callbacks.RefreshCallback
    public final void onRefresh() {
        fragment.onSwipeRefresh();
    }

    @Override // app.ui2.DialogResultListener
    public void onResult() {
        LibraryFlexFragment libraryFlexFragment = fragment;
        // Listener codes map to task codes as 1 to 2, 2 to 5 and 3 to 3. Any other code goes to
        // task 4, including codes 4, 5 and 6, which the library's folder and favourite dialogs
        // use.
        switch (this.action) {
            case 1:
                libraryFlexFragment.activity.runOnUiThread(new ActionModeRefreshTask(libraryFlexFragment, 2));
                return;
            case 2:
                libraryFlexFragment.activity.runOnUiThread(new ActionModeRefreshTask(libraryFlexFragment, 5));
                return;
            case 3:
                libraryFlexFragment.activity.runOnUiThread(new ActionModeRefreshTask(libraryFlexFragment, 3));
                return;
            default:
                libraryFlexFragment.activity.runOnUiThread(new ActionModeRefreshTask(libraryFlexFragment, 4));
                return;
        }
    }

    public void refreshComicList() {
        LibraryFlexFragment libraryFlexFragment = fragment;
        // Posted to the comic list's message queue rather than run at once, with task code 1,
        // which no onResult branch produces.
        libraryFlexFragment.comicList.post(new ActionModeRefreshTask(libraryFlexFragment, 1));
    }
}
