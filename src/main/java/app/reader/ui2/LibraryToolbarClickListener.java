/*
 * Handles clicks on several LibraryFlexFragment toolbar buttons, with action choosing the
 * behaviour. Action 0 toggles favourite filtering. Actions 1, 2 and the default toggle the search
 * box and keyboard. Action 3 flips the "tree_navigation" preference and rebuilds the folder tree.
 * State lives in the owner's fields and in the button's checked flag.
 */
package app.reader.ui2;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

public final class LibraryToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final LibraryFlexFragment owner;
    public final CircleButton button;

    public LibraryToolbarClickListener(LibraryFlexFragment owner, CircleButton button, int action) {
        this.action = action;
        this.owner = owner;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        LibraryFlexFragment s = this.owner;
        InputMethodManager inputMethodManager;
        switch (this.action) {
            case 0: {
                // Flips favoriteMode between 1 and 0, turning any value other than 1 into 1.
                // Example: 1 gives i = 1, so the mode becomes 0 with the outline icon; 0 gives i =
                // 0, so it becomes 1 with the filled icon.
                int i = s.favoriteMode == 1 ? 1 : 0;
                s.favoriteMode = i ^ 1;
                this.button.setIcon(i == 0 ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
                s.reloadFilter();
                return;
            }
            case 1: {
                final CircleButton button = this.button;
                // Closing the search clears typed text, but only when there is some.
                button.setChecked(!button.checked);
                if (!button.checked && !s.filterText.getText().toString().isEmpty()) {
                    s.filterText.setText("");
                }
                // 0 is View.VISIBLE and 8 is View.GONE. The custom filter appears only in library
                // mode 2 while the search box is closed, so the two swap places.
                s.filterText.setVisibility(button.checked ? 0 : 8);
                s.activity.findViewById(R.id.custom_filter).setVisibility(s.libraryMode == 2 && !button.checked ? 0 : 8);
                if (button.checked) {
                    // The keyboard is requested only if the box actually took focus. The
                    // "input_method" string is the input method service name.
                    if (s.filterText.requestFocus()) {
                        inputMethodManager = (InputMethodManager) s.requireContext()
                                .getSystemService("input_method");
                        if (inputMethodManager != null) {
                            EditText filterTextView = s.filterText;
                            if (filterTextView != null) {
                                inputMethodManager.showSoftInput(filterTextView, 0);
                            }
                        }
                    }
                } else {
                    s.hideKeyboard();
                }
                return;
            }
            case 2: {
                final CircleButton button = this.button;
                button.setChecked(!button.checked);
                if (!button.checked && !s.filterText.getText().toString().isEmpty()) {
                    s.filterText.setText("");
                }
                s.filterText.setVisibility(button.checked ? 0 : 8);
                // Same as action 1, except the search box swaps with the grid mode control inside
                // filterView.
                s.filterView.findViewById(R.id.grid_mode).setVisibility(!button.checked ? 0 : 8);
                if (button.checked) {
                    if (s.filterText.requestFocus()) {
                        inputMethodManager = (InputMethodManager) s.requireContext()
                                .getSystemService("input_method");
                        if (inputMethodManager != null) {
                            EditText filterTextView = s.filterText;
                            if (filterTextView != null) {
                                inputMethodManager.showSoftInput(filterTextView, 0);
                            }
                        }
                    }
                } else {
                    s.hideKeyboard();
                }
                return;
            }
            case 3: {
                final CircleButton button = this.button;
                // The preference defaults to true when never saved, so the first click turns tree
                // navigation off.
                boolean secondaryTreeView = KuroReaderApp.getInstance().prefs.getBooleanPreference("tree_navigation", true);
                if (secondaryTreeView) {
                    button.setIcon(R.drawable.ic_folder_outline_off);
                    KuroReaderApp.getInstance().prefs.saveBoolean("tree_navigation", false);
                    app.dialogs.MessageDialog.show(s.activity, R.drawable.ic_folder_outline_off, s.getString(R.string.library_list_folder_navigation), s.getString(R.string.disabled));
                    s.initSeriesFolderTree();
                } else {
                    button.setIcon(R.drawable.ic_folder_outline);
                    KuroReaderApp.getInstance().prefs.saveBoolean("tree_navigation", true);
                    app.dialogs.MessageDialog.show(s.activity, R.drawable.ic_folder_outline, s.getString(R.string.library_list_folder_navigation), s.getString(R.string.enabled));
                    s.initFolderTree();
                }
                return;
            }
            default: {
                final CircleButton button = this.button;
                button.setChecked(!button.checked);
                if (!button.checked && !s.filterText.getText().toString().isEmpty()) {
                    s.filterText.setText("");
                }
                if (button.checked) {
                    if (s.filterText.requestFocus()) {
                        inputMethodManager = (InputMethodManager) s.requireContext()
                                .getSystemService("input_method");
                        if (inputMethodManager != null) {
                            EditText filterTextView = s.filterText;
                            if (filterTextView != null) {
                                inputMethodManager.showSoftInput(filterTextView, 0);
                            }
                        }
                    }
                } else {
                    // Only toggles the search state without changing visibility; focus is dropped
                    // before the keyboard is hidden.
                    s.filterText.clearFocus();
                    s.hideKeyboard();
                }
                return;
            }
        }
    }
}
