package app.notification;

import android.app.SharedElementCallback;
import android.view.View;

import app.reader.DataHolder;

import java.util.List;
import java.util.Map;

/**
 * Hands an activity's shared elements to a DataHolder transition callback (CoverTransitionTask,
 * TransitionScrollCallback), which puts the current cover view under "cover_transit".
 */
public final class SharedElementAdapter extends SharedElementCallback {
    public final DataHolder callback;

    public SharedElementAdapter(DataHolder callback) {
        this.callback = callback;
    }

    @Override
    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
        callback.setParams(sharedElements);
    }
}
