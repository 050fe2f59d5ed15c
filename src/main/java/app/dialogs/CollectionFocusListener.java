/*
 * Clears an input error whenever focus changes on the input, whether it is gained or lost. Code 0
 * targets the name field and any other code targets the tags field.
 */
package app.dialogs;

import android.view.View;

public final class CollectionFocusListener implements View.OnFocusChangeListener {
    public final int action;
    public final CollectionInfoFragment fragment;

    public CollectionFocusListener(CollectionInfoFragment fragment, int collectionMenuOption) {
        this.action = collectionMenuOption;
        this.fragment = fragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.action) {
            case 0:
                this.fragment.nameLayout.setError(null);
                return;
            default:
                this.fragment.tagsLayout.setError(null);
        }
    }
}
