package app.reader.ui;

import androidx.fragment.app.Fragment;

/**
 * Carries the reader fragment (a ReaderFragment or a NewReaderFragment) to the "temporary file"
 * error dialog (UiUpdateTask kinds 2 and 6), whose dismiss callback closes that reader.
 */
public final class FragmentHolder {
    public final Fragment fragment;

    public FragmentHolder(Fragment fragment) {
        this.fragment = fragment;
    }
}
