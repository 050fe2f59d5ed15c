package android.support.v4.media.session;

import androidx.core.util.Preconditions;

/**
 * Where the shrinker put the empty base of the app's seven app.accessibility Session*Base classes,
 * together with two argument checks (androidx.core.util.Preconditions).
 */
public abstract class a_2 {
    /** Throws IllegalArgumentException with message unless condition holds. */
    public static void f(String message, boolean condition) {
        Preconditions.checkArgument(condition, message);
    }

    /** Throws IllegalArgumentException for a negative value. */
    public static int g(int value) {
        return Preconditions.checkArgumentNonnegative(value);
    }
}
