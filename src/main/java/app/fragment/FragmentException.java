/*
 * Unchecked exception base that carries the Fragment it concerns; the constructor checks the
 * fragment with Checks.requireNotNull before storing it.
 */
package app.fragment;

import androidx.fragment.app.Fragment;

import app.util.Checks;

public abstract class FragmentException extends RuntimeException {
    public final Fragment fragment;

    public FragmentException(Fragment fragment, String message) {
        super(message);
        Checks.requireNotNull("fragment", fragment);
        this.fragment = fragment;
    }
}
