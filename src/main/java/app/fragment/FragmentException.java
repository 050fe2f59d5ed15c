package app.fragment;

import androidx.fragment.app.t_2;

import app.util.Checks;

/**
 * Base for runtime errors tied to one fragment, kept in the final fragment field.
 */
public abstract class FragmentException extends RuntimeException {
    public final t_2 fragment;

    public FragmentException(t_2 fragment, String str) {
        super(str);
        Checks.requireNotNull("fragment", fragment);
        this.fragment = fragment;
    }
}
