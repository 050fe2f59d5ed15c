/*
 * Failure result that keeps its throwable and prints as FAILURE followed by the throwable's
 * message in parentheses.
 */
package app.background;

import androidx.annotation.NonNull;

public final class FailureState extends com.google.android.gms.internal.auth.p_2 {
    public final Throwable cause;

    public FailureState(
            @NonNull Throwable cause) {
        this.cause = cause;
    }

    @Override
    @NonNull
    public String toString() {
        return "FAILURE (" + cause.getMessage() + ")";
    }
}
