/*
 * Click listener that runs a ReaderUtils height routine on one target view, chosen by mode.
 * BookmarksDialog uses mode 0 on its options button and mode 1 on its collapse view, both for the
 * same panel.
 */
package app.dialogs;

import android.view.View;

import app.reader.ReaderUtils;

public final class VisibilityToggleListener implements View.OnClickListener {
    public final int mode;
    public final View target;
    public VisibilityToggleListener(View target, int mode) {
        this.mode = mode;
        this.target = target;
    }
    @Override
    public final void onClick(View clickedView) {
        View view = this.target;
        switch (mode){
            case 0:
                // Mode 0 calls expandHeight when the target is shown and
                // expandView otherwise. Other modes always call expandHeight.
                if (view.getVisibility() == View.VISIBLE) {
                    ReaderUtils.expandHeight(view);
                } else {
                    ReaderUtils.expandView(view);
                }
                break;
            default:
                ReaderUtils.expandHeight(view);
                break;
        }
    }

}
