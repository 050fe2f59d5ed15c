/*
 * Level-filtered wrapper around android.util.Log with a lazily created shared instance. Each
 * method logs only when the instance's level is at or below that method's priority. tagFor builds
 * short tags with a fixed prefix.
 */
package app.background;

import android.util.Log;

import androidx.annotation.NonNull;

public final class WorkLogger {
    public static volatile WorkLogger instance;

    /**
     * With the default Log.DEBUG, debug, info, warning and error messages all pass. A level of
     * Log.ERROR would let only error and errorWithCause through.
     */
    public final int level;
    public static final Object lock = new Object();

    public WorkLogger(int level) {
        this.level = level;
    }

    /**
     * For example, "Processor" becomes "WM-Processor". A 25-character tag keeps its first 20
     * characters, giving 23 in total, which matches the builder's initial capacity.
     */
    public static String tagFor(@NonNull final String tag) {
        // Prefixes the tag with "WM-" and keeps at most 20 characters of it
        final StringBuilder builder = new StringBuilder(23);
        builder.append("WM-");
        if (tag.length() >= 20) {
            builder.append(tag.substring(0, 20));
        } else {
            builder.append(tag);
        }

        return builder.toString();
    }

    public void debug(@NonNull String tag, @NonNull String message) {
        if (level <= Log.DEBUG)
            Log.d(tag, message);
    }

    public void info(@NonNull String tag, @NonNull String message) {
        if (level <= Log.INFO)
            Log.i(tag, message);
    }

    public void warning(@NonNull String tag, @NonNull String message) {
        if (level <= Log.WARN)
            Log.w(tag, message);
    }

    public void error(@NonNull String tag, @NonNull String message) {
        if (level <= Log.ERROR)
            Log.e(tag, message);
    }

    public void errorWithCause(@NonNull String tag, @NonNull String message, @NonNull Throwable throwable) {
        if (level <= Log.ERROR)
            Log.e(tag, message, throwable);
    }

    /**
     * The check and the creation both happen under lock, so concurrent first calls create just one
     * instance, at level Log.DEBUG. The volatile field makes the published instance visible to
     * other threads.
     */
    public static WorkLogger getInstance() {
        synchronized (lock) {
            if (WorkLogger.instance == null) {
                WorkLogger.instance = new WorkLogger(Log.DEBUG);
            }
            return WorkLogger.instance;
        }
    }
}
