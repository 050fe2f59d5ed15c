/*
 * Holds one process-wide ThreadDispatcher, created with argument 2 when the class is first
 * initialized.
 */
package app.util;

import app.files.ThreadDispatcher;

public abstract class ConstantsHolder {
    public static final ThreadDispatcher SHARED_DISPATCHER =
            new ThreadDispatcher(2);
}
