/*
 * Shows excluded comic paths as rows inside BlacklistDialog. Each row displays the file name and
 * its parent folder, and its remove button carries the row position as a tag. Clicking remove
 * drops that entry from the dialog's comics list, deletes it from the "excluded_comics" table and
 * removes it from this adapter. When nothing remains, the dialog's empty-state view is shown.
 */
package app.dialogs;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.LibraryDatabase;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.io.File;

public final class BlacklistAdapter extends ArrayAdapter implements View.OnClickListener
{
    public final BlacklistDialog dialog;

    /**
     * The resource id is 0 because getView inflates its own row layout instead of using
     * ArrayAdapter's default.
     */
    public BlacklistAdapter(BlacklistDialog dialog, Context context)
    {
        super(context, 0);
        this.dialog = dialog;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // Rows are recycled, so the listener and position tag are set again on every bind; this
        // keeps a reused view pointing at its current row.
        if (convertView == null)
        {
            convertView = View.inflate(this.getContext(), R.layout.fragment_manage_blacklist_item, null);
        }

        // Example: the path "/sd/Comics/a.cbz" shows "a.cbz" as the name and "/sd/Comics" as the
        // folder.
        String name = (String) this.getItem(position);
        ImageView removeButton = convertView.findViewById(R.id.btn_remove);
        removeButton.setOnClickListener(this);
        removeButton.setTag(position);

        // Nome
        if (name != null)
        {
            ((TextView) convertView.findViewById(R.id.comic_name)).setText(new File(name).getName());
            ((TextView) convertView.findViewById(R.id.full_path)).setText(new File(name).getParent());
        }
        return convertView;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_remove) {
            // The item is read through this adapter before it removes the entry itself.
            // dialog.adapter is this same instance, so removing from it first would shift
            // positions and fetch the wrong name.
            dialog.comics.remove(this.getItem((Integer) v.getTag()));
            LibraryDatabase database = KuroReaderApp.getInstance().database;
            String item = (String) this.getItem((Integer) v.getTag());
            // sqlEscapeString wraps the path in quotes and doubles any apostrophes, so a name like
            // "Bob's.cbz" stays a single string literal.
            String where = "name= " + DatabaseUtils.sqlEscapeString(item);
            ((SQLiteDatabase) database.mainWriteDb).delete("excluded_comics", where, null);
            dialog.adapter.remove(dialog.adapter.getItem((Integer) v.getTag()));
            dialog.adapter.notifyDataSetChanged();
            if (dialog.comics.size() == 0)
                dialog.rootView.findViewById(R.id.no_comics).setVisibility(View.VISIBLE);

        }
    }
}
