/*
 * Validates the page-number field of a TocItemEditFragment after each edit and refreshes the
 * host's cover preview. A number from 1 to maxPage loads that page's cover through
 * loadBookmarkCover. An empty field shows a not-empty error, and any other value shows the
 * max-page error. Both errors replace the cover with a broken-image icon.
 */
package app.metadata.toc;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.telbetix.kuro_reader_pro.open.R;

import com.google.android.material.textfield.TextInputLayout;

public final class PageNumberWatcher implements TextWatcher {
    public final TocItemEditFragment host;
    public final int maxPage;

    public PageNumberWatcher(TocItemEditFragment host, int maxPage) {
        this.host = host;
        this.maxPage = maxPage;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int before, int after, int count) {
    }
    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override
    public final void afterTextChanged(Editable s) {
        TocItemEditFragment host = this.host;
        String pageStr = host.pageNumberLayout.getEditText().getText().toString();
        if (!pageStr.isEmpty()) {
            // The error is cleared before parsing so a valid number leaves no stale message; an
            // out-of-range value sets it again below.
            host.pageNumberLayout.setError(null);
            try {
                // Example with maxPage 20: "20" loads page 20, while "0" or "21" shows the range
                // error.
                if (Integer.parseInt(pageStr) <= this.maxPage && Integer.parseInt(pageStr) > 0) {
                    host.loadBookmarkCover(Integer.parseInt(pageStr));
                } else {
                    TextInputLayout pageNumberLayout = host.pageNumberLayout;
                    pageNumberLayout.setError(String.format(pageNumberLayout.getContext().getString(R.string.metadata_editor_toc_page_count_max), new Object[]{this.maxPage}));
                    host.coverView.setImageResource(R.drawable.ic_broken_image);
                }
            } catch (Exception e) {
                TextInputLayout pageNumberLayout2 = host.pageNumberLayout;
                pageNumberLayout2.setError(String.format(pageNumberLayout2.getContext().getString(R.string.metadata_editor_toc_page_count_max), new Object[]{this.maxPage}));
                host.coverView.setImageResource(R.drawable.ic_broken_image);
            }
        } else {
            TextInputLayout pageNumberLayout3 = host.pageNumberLayout;
            pageNumberLayout3.setError(pageNumberLayout3.getContext().getString(R.string.cloud_login_field_not_empty));
            host.coverView.setImageResource(R.drawable.ic_broken_image);
        }
    }
}
