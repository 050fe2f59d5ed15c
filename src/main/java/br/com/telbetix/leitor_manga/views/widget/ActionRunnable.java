package br.com.telbetix.leitor_manga.views.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * The window of a FolderSelectorDialog. Back first steps the folder browser up one level; at the
 * top it closes the picker as a cancel.
 */
public final class ActionRunnable extends Dialog {
    public final FolderSelectorView.FolderSelectorDialog owner;

    public ActionRunnable(FolderSelectorView.FolderSelectorDialog owner, Context context, int themeId) {
        super(context, themeId);
        this.owner = owner;
    }

    @Override
    public void onBackPressed() {
        if (owner.browser != null && owner.browser.navigateUp()) {
            return;
        }
        owner.dismiss();
        if (owner.helper != null) {
            owner.helper.onCancel();
        }
    }
}
