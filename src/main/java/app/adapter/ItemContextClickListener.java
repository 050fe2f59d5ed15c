package app.adapter;

import android.view.View;

import app.model2.ComicItem;
import app.model2.ListItem;
import app.reader.ui2.ComicFolderFragment;
import app.ui.holder.ComicItemViewHolder2;
import app.ui4.BookSelection;

public final class ItemContextClickListener
    implements android.view.View.OnContextClickListener
{

    public final ComicListAdapter2 adapter;
    public final ListItem item;
    public final ComicItemViewHolder2 holder;

    /**
     * Does nothing in selection mode. onItemLongClick runs for any item, but a popup opens only for
     * comic items. It always returns true, so the context click is consumed either way.
     */
    public final boolean onContextClick(View view)
    {
        BookSelection callback = adapter.library;
        if (!((ComicFolderFragment) callback.host).selectionMode)
        {
            holder.onItemLongClick();
            ListItem listitem = item;
            if (listitem instanceof ComicItem)
            {
                ComicFolderFragment fragment = (ComicFolderFragment) callback.host;
                (new ComicPopupMenu2(fragment, fragment.mainActivity, listitem)).showAsDropDown(view);
            }
        }
        return true;
    }

    public ItemContextClickListener(ComicListAdapter2 comiclistadapter2, ListItem listitem, ComicItemViewHolder2 comicitemviewholder2)
    {
        adapter = comiclistadapter2;
        item = listitem;
        holder = comicitemviewholder2;
    }
}
