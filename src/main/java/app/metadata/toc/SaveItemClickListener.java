/*
 * Save-button handler of the TOC item dialog. It validates the page number and name, builds a
 * ReaderPrefs entry and writes it into the host's TocEditFragment. Validation stops at the first
 * failure and shows the error on the matching field. A new entry is inserted unless containsEntry
 * reports a duplicate. When editing, an unchanged page replaces the entry in place. A changed page
 * is first checked for duplicates, then the old entry is removed and the new one inserted. Each
 * successful path dismisses the host.
 */
package app.metadata.toc;

import android.view.View;
import android.widget.Spinner;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.comicinfo2.ReaderPrefs;
import app.comic.editor.TocEditFragment;
import app.metadata.util.ConnectionType;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public final class SaveItemClickListener implements View.OnClickListener {
    public final TocItemEditFragment host;
    public final TextInputLayout layout;
    public final int maxPage;
    public final Spinner typeSpinner;
    public final boolean editing;

    public SaveItemClickListener(TocItemEditFragment host, TextInputLayout layout, int maxPage, Spinner typeSpinner, boolean editing) {
        this.host = host;
        this.layout = layout;
        this.maxPage = maxPage;
        this.typeSpinner = typeSpinner;
        this.editing = editing;
    }

    @Override
    public final void onClick(View view) {
        int maxPage = this.maxPage;
        TocItemEditFragment host = this.host;
        TocEditFragment tocEditFragment = host.tocEditor;
        String pageStr = host.pageNumberLayout.getEditText().getText().toString();
        // An empty page field is checked before the name, so the page error is the one shown when
        // both fields are blank.
        if (pageStr.isEmpty()) {
            TextInputLayout pageNumberLayout = host.pageNumberLayout;
            pageNumberLayout.setError(pageNumberLayout.getContext().getString(R.string.cloud_login_field_not_empty));
            host.coverView.setImageResource(R.drawable.ic_broken_image);
            return;
        }
        String nameStr = layout.getEditText().getText().toString();
        if (nameStr.isEmpty()) {
            layout.setError(layout.getContext().getString(R.string.cloud_login_field_not_empty));
            return;
        }
        // quality starts at 1 and keeps that value when no type's ordinal matches the spinner
        // position.
        int quality = 1;
        try {
            // The valid range is 1 to maxPage inclusive. Text that is not an integer lands in the
            // catch, which shows the same message but leaves the cover image unchanged.
            if (Integer.parseInt(pageStr) > maxPage || Integer.parseInt(pageStr) <= 0) {
                TextInputLayout pageNumberLayout3 = host.pageNumberLayout;
                pageNumberLayout3.setError(String.format(pageNumberLayout3.getContext().getString(R.string.metadata_editor_toc_page_count_max), new Object[]{maxPage}));
                host.coverView.setImageResource(R.drawable.ic_broken_image);
                return;
            }
        } catch (Exception ex) {
            TextInputLayout pageNumberLayout4 = host.pageNumberLayout;
            pageNumberLayout4.setError(String.format(pageNumberLayout4.getContext().getString(R.string.metadata_editor_toc_page_count_max), new Object[]{maxPage}));
            return;
        }
        ReaderPrefs tocEntry = new ReaderPrefs();
        // The entry stores the page zero-based in mode, so a typed page 5 is saved as 4; author
        // holds the item's name.
        tocEntry.mode = Integer.parseInt(pageStr) - 1;
        tocEntry.author = nameStr;
        Spinner spinner = typeSpinner;
        int selection = spinner.getSelectedItemPosition();
        // Maps the spinner position back to a type value by comparing each type's
        // ConnectionType.ordinal with it.
        for (int type : ConnectionType.values(12)) {
            if (ConnectionType.ordinal(type) == selection) {
                quality = type;
                break;
            }
        }
        tocEntry.quality = quality;
        if (this.editing) {
            int page = tocEntry.mode;
            // Both pages are compared zero-based. If the page did not change, the old entry's slot
            // is reused and the duplicate check is skipped.
            if (page == host.existingItem.mode) {
                // same page: replace the entry in place
                ArrayList<ReaderPrefs> list = tocEditFragment.tocEntries;
                int i = TocEditFragment.indexOfPage(list, page);
                list.set(i, tocEntry);
                // Only the changed row is refreshed before syncToActivity is called and the dialog
                // closes.
                tocEditFragment.tocAdapter.notifyItemChanged(i);
                tocEditFragment.syncToActivity();
                host.dismiss();
                return;
            }
            if (tocEditFragment.containsEntry(tocEntry)) {
                TextInputLayout pageNumberLayout = host.pageNumberLayout;
                pageNumberLayout.setError(pageNumberLayout.getContext().getString(R.string.metadata_editor_toc_error_already_exists));
                return;
            }
            // Removal happens before insertion, so the list never holds both the old and the new
            // entry.
            tocEditFragment.removeEntry(host.existingItem);
            tocEditFragment.insertEntry(tocEntry);
            host.dismiss();
            return;
        }
        if (tocEditFragment.containsEntry(tocEntry)) {
            TextInputLayout pageNumberLayout2 = host.pageNumberLayout;
            pageNumberLayout2.setError(pageNumberLayout2.getContext().getString(R.string.metadata_editor_toc_error_already_exists));
            return;
        } else {
            tocEditFragment.insertEntry(tocEntry);
            host.dismiss();
            return;
        }
    }
}
