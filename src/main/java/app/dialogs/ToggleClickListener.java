/*
 * Click listener for a ComicSelectViewHolder that toggles its checkableLayout. Both switch
 * branches do the same toggle, so the mode value does not change the behavior.
 */
package app.dialogs;

import android.view.View;

import app.ui.holder.ComicSelectViewHolder;

public final class ToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final ComicSelectViewHolder owner;

    public ToggleClickListener(ComicSelectViewHolder input, int mode) {
        this.mode = mode;
        this.owner = input;
    }

    @Override
    public void onClick(View v) {
        switch (mode){
            case 0:
                this.owner.checkableLayout.toggle();
                break;
            default:
                this.owner.checkableLayout.toggle();
        }
    }
}
