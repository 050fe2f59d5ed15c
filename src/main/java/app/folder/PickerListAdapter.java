/*
 * An ArrayAdapter whose mode chooses the row layout and behavior for three lists. Mode 0 shows
 * subfolders in the folder picker dialog, with taps and long presses wired only for visible
 * folders. Mode 1 backs a status spinner on the comic edit screen: row 0 is a header with a
 * rotated arrow, and every row is enabled. Any other mode shows library folder entries as
 * ComicRecord items with visibility and remove buttons, with a ManageLibraryFoldersFragment as the
 * host.
 */
package app.folder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialogs.ActionClickListener;
import app.dialogs.ManageLibraryFoldersFragment;
import app.metadata.toc.TocItemClickListener;
import app.metadata.util.ConnectionType;
import app.library4.ComicRecord;
import app.ui2.BaseDialogFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.EditComicActivity;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.util.List;

public final class PickerListAdapter extends ArrayAdapter {
    public final int mode;
    /**
     * Cast in each mode to the dialog, activity or fragment that owns the list; the cast throws if
     * the mode and the host don't match.
     */
    public final Object host;

    public PickerListAdapter(BaseDialogFragment baseDialogFragment, Context context, int mode) {
        // Layout resource 0, so rows for this constructor come only from getView's own inflation.
        super(context, 0);
        this.mode = mode;
        this.host = baseDialogFragment;
    }

    public PickerListAdapter(EditComicActivity editComicActivity, List list) {
        super(editComicActivity, android.R.layout.simple_spinner_dropdown_item, list);
        this.mode = 1;
        this.host = editComicActivity;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        switch (this.mode) {
            case 1:
                EditComicActivity editComicActivity = (EditComicActivity) this.host;
                View dropDownView;
                // Position 0 is the spinner header, drawn with its arrow turned to 180 degrees
                // over 200 ms. convertView is not reused here, so every drop-down row is freshly
                // inflated.
                if (position == 0) {
                    dropDownView = LayoutInflater.from(editComicActivity).inflate(R.layout.status_spinner_header, parent, false);
                    ((TextView) dropDownView.findViewById(R.id.status_text)).setText((CharSequence) getItem(position));
                    ((ImageView) dropDownView.findViewById(R.id.arrow_flat)).setImageResource(R.drawable.ic_flat_arrow_down);
                    ((ImageView) dropDownView.findViewById(R.id.arrow_flat)).animate().rotation(180.0f).setDuration(200L).start();
                } else {
                    dropDownView = LayoutInflater.from(editComicActivity).inflate(R.layout.status_setter_spinner_item, parent, false);
                    if (getItem(position) != null) {
                        String statusText = (String) getItem(position);
                        ((TextView) dropDownView.findViewById(R.id.status_text)).setText(statusText);
                    }
                }
                return dropDownView;
            default:
                // Other modes keep ArrayAdapter's drop-down, which uses the resource given at
                // construction.
                return super.getDropDownView(position, convertView, parent);
        }
    }

    @Override
    public long getItemId(int position) {
        switch (this.mode) {
            case 1:
                // In mode 1 the id is the position itself; for example, row 3 has id 3.
                return position;
            default:
                return super.getItemId(position);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (this.mode) {
            case 0:
                // Rows are recycled and only a null convertView is inflated, so every field below
                // must be set again on each call.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_file_picker_list_item, parent, false);
                }
                FileHeader fileHeader = (FileHeader) getItem(position);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.folder_icon);
                // A null item, or a folder not marked visible, gets the lock icon.
                if (fileHeader != null && fileHeader.visible) {
                    imageView.setImageResource(R.drawable.ic_folder_outline);
                } else {
                    imageView.setImageResource(R.drawable.ic_folder_lock_outline);
                }
                ((TextView) convertView.findViewById(R.id.comic_name)).setText(fileHeader.filename);
                // Only visible folders respond to taps and long presses. For hidden ones the click
                // and long-press listeners are cleared, so a recycled row does not keep the previous
                // item's listeners.
                if (fileHeader.visible) {
                    // Each bind attaches new listeners that hold this row's item and position, so
                    // a recycled view never acts on an older item.
                    convertView.setOnClickListener(new TocItemClickListener(this, fileHeader, position, 1));
                    convertView.setOnLongClickListener(new FolderLongClickListener(this, position, fileHeader));
                } else {
                    convertView.setOnClickListener(null);
                    convertView.setOnLongClickListener(null);
                }
                return convertView;
            case 1:
                if (convertView == null) {
                    convertView = LayoutInflater.from((EditComicActivity) this.host).inflate(R.layout.status_setter_spinner_item, parent, false);
                }
                // A null item leaves a recycled row's text and icon as they were.
                if (getItem(position) != null) {
                    String statusText = (String) getItem(position);
                    ((TextView) convertView.findViewById(R.id.status_text)).setText(statusText);
                    ((ImageView) convertView.findViewById(R.id.arrow_flat)).setImageResource(R.drawable.ic_flat_arrow_down);
                }
                return convertView;
            default:
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.library_folder_preference_item, null);
                }
                ComicRecord comicRecord = (ComicRecord) getItem(position);
                if (comicRecord != null) {
                    ImageView imageView2 = (ImageView) convertView.findViewById(R.id.folder_visibility);
                    imageView2.setImageResource(comicRecord.enabled ? R.drawable.ic_visibility : R.drawable.ic_visibility_off);
                    TextView textView = (TextView) convertView.findViewById(R.id.file_location);
                    // Cleared first so that a recycled row keeps no location text from another
                    // record.
                    textView.setText("");
                    // Location 0 shows the local label, 5 shows it followed by " (SAF)", and any
                    // other value leaves the text empty.
                    int locationType = ConnectionType.ordinal(ConnectionType.parse(comicRecord.index));
                    if (locationType != 0) {
                        if (locationType == 5) {
                            textView.setText(((ManageLibraryFoldersFragment) this.host).getString(R.string.my_files_local) + " (SAF)");
                        }
                    } else {
                        textView.setText(R.string.my_files_local);
                    }
                    // The visibility icon and the remove button get separate action codes with the
                    // same record.
                    imageView2.setOnClickListener(new ActionClickListener(imageView2, 6, comicRecord));
                    ((ImageView) convertView.findViewById(R.id.btn_remove)).setOnClickListener(new ActionClickListener(this, 7, comicRecord));
                    ((TextView) convertView.findViewById(R.id.comic_name)).setText(Utils.getFileName(comicRecord.folder));
                    ((TextView) convertView.findViewById(R.id.full_path)).setText(Utils.getParentPath(comicRecord.folder));
                }
                return convertView;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        switch (this.mode) {
            case 1:
                // Every spinner row is enabled, including the header at position 0.
                return true;
            default:
                return super.isEnabled(position);
        }
    }
}
