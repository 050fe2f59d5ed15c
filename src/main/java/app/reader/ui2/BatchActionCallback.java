/*
 * Receives the result of a batch dialog opened from the action bar and schedules a BookListUpdater
 * on the owner activity's UI thread. Result codes 0, 1 and 2 map to updater actions 4, 1 and 2,
 * and any other code maps to 3; each of these leaves action mode. onRefreshRequested instead posts
 * updater 0 to the RecyclerView, which only refreshes the counter and the menu state.
 */
package app.reader.ui2;

import app.ui2.DialogResultListener;

public final class BatchActionCallback implements DialogResultListener {
    public final ComicCategoryExpandedFragment owner;
    public final int action;

    public BatchActionCallback(ComicCategoryExpandedFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    public void onRefreshRequested() {
        owner.recyclerView.post(new BookListUpdater(owner, 0));
    }

    @Override
    public void onResult() {
        switch (action){
            case 0:
                owner.activity.runOnUiThread(new BookListUpdater(owner, 4));
                break;
            case 1:
                owner.activity.runOnUiThread(new BookListUpdater(owner, 1));
                break;
            case 2:
                owner.activity.runOnUiThread(new BookListUpdater(owner, 2));
                break;
            default:
                owner.activity.runOnUiThread(new BookListUpdater(owner, 3));
                break;
        }
    }
}
