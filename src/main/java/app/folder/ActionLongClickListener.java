/*
 * Long-press handler that casts its three untyped references according to the kind code. Any kind
 * other than 0 or 1 treats them as a comic list adapter, a list item and its view holder. Outside
 * selection mode it marks the holder and, for comic items, opens a popup menu under the pressed
 * view. Kinds 0 and 1 treat them as a file manager, a file header or server login, and a storage
 * provider, and show a confirmation dialog whose callback object carries out the removal.
 */
package app.folder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.action.DeleteLoginAction;
import app.adapter.ComicListAdapter2;
import app.adapter.ComicPopupMenu2;
import app.callbacks.ActionCallback;
import app.files.FileManager;
import app.model2.ComicItem;
import app.model2.ListItem;
import app.reader.ui2.ComicFolderFragment;
import app.reader.ui3.AlertDialogFragment;
import app.ui.holder.ComicItemViewHolder2;

import br.com.telbetix.kuro_reader_pro.open.R;

public final class ActionLongClickListener implements View.OnLongClickListener {
    /**
     * A ListItem in the default branch, a FileHeader for kind 0 and a ServerLogin for kind 1; a
     * pairing that does not match the kind throws ClassCastException on long press.
     */
    public final Object item;
    /**
     * A ComicListAdapter2 in the default branch, a FileManager for kinds 0 and 1.
     */
    public final Object owner;
    /**
     * A view holder in the default branch, a StorageProvider for kinds 0 and 1, whose context is
     * cast to FragmentActivity to show the dialog.
     */
    public final Object target;

    public final int kind;

    public ActionLongClickListener(@NonNull Object owner, @NonNull Object item, @NonNull Object target, int action){
        this.kind = action;
        this.owner = owner;
        this.item = item;
        this.target = target;
    }

    @Override
    public boolean onLongClick(View v) {

        switch(kind){
            default: {
                final var item = (ListItem) this.item;
                var holder = (ComicItemViewHolder2) this.target;
                var select = ((ComicListAdapter2)owner).library;
                var fragment = (ComicFolderFragment) select.host;
                // In selection mode nothing further happens, but the event is still consumed
                // because the method returns true.
                if (!fragment.selectionMode) {
                    holder.onItemLongClick();
                    if (item instanceof ComicItem) {
                        var menu = new ComicPopupMenu2(fragment, fragment.mainActivity, item);
                        menu.showAsDropDown(v);
                    }

                }
                break;
            }
            case 0:{
                final var listener = (FileManager) owner;
                final var file = (FileHeader) this.item;
                final var provider = (StorageProvider) this.target;

                final var dialog = AlertDialogFragment.newInstance();
                dialog.iconRes = R.drawable.ic_delete_outline;
                dialog.setContent(R.string.storage_fast_access_remove, 0, true, true,
                        new ActionCallback(listener, file, provider, 6));
                dialog.show(
                        ((FragmentActivity)provider.context).getSupportFragmentManager(),
                        "delete_login"
                );
                break;
            }
            case 1: {
                final var listener = (FileManager) owner;
                var login = (ServerLogin) this.item;
                var provider = (StorageProvider) target;

                var dialog = AlertDialogFragment.newInstance();
                dialog.iconRes = R.drawable.ic_delete_outline;
                // Unlike kind 0, this dialog passes a description string and hands the login to a
                // DeleteLoginAction with code 5.
                dialog.setContent(R.string.cloud_login_delete, R.string.cloud_login_delete_desc, true, true,
                        new DeleteLoginAction(listener, login, provider, 5));
                dialog.show(
                        ((FragmentActivity) provider.context).getSupportFragmentManager(),
                        "delete_login"
                );
                break;
            }
        }
        // Returning true in every branch consumes the event, so no ordinary click follows the long
        // press.
        return true;
    }
}
