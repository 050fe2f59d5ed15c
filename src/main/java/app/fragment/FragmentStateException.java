/*
 * Concrete FragmentException that only passes the fragment and message up to its base.
 */
package app.fragment;

import androidx.fragment.app.Fragment;

public final class FragmentStateException extends FragmentException {
    public FragmentStateException(Fragment fragment, String message) {
        super(fragment, message);
    }
}
