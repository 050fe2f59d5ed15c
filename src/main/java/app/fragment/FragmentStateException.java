package app.fragment;

import androidx.fragment.app.t_2;

/**
 * Concrete FragmentException that adds nothing beyond the fragment and message.
 */
public final class FragmentStateException extends FragmentException {
    public FragmentStateException(t_2 fragment, String str) {
        super(fragment, str);
    }
}
