/*
 * Holds an activity, a view id and a name, and looks the view up by id in that activity on each
 * findView call.
 */
package app.ui4;

import android.view.View;

import br.com.telbetix.leitor_manga.EditComicActivity;

public final class ViewLookup {
    public final EditComicActivity activity;
    public final int viewId;
    public final String name;

    public ViewLookup(EditComicActivity activity, int viewId, String name) {
        this.activity = activity;
        this.viewId = viewId;
        this.name = name;
    }

    public final View findView() {
        // The result is not cached: each call searches the view hierarchy again and returns null
        // when no view has that id.
        return activity.findViewById(viewId);
    }
}
