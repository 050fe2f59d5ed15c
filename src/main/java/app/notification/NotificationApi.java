/*
 * Static one-line wrappers over platform notification calls: one reads whether the app may post
 * notifications, one clears a builder's remote-input history by passing null, and one sets whether
 * an action allows generated replies.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;

public abstract class NotificationApi
{
    public static boolean areNotificationsEnabled(NotificationManager notificationManager)
    {
        return notificationManager.areNotificationsEnabled();
    }

    public static void clearRemoteInputHistory(Notification.Builder builder)
    {
        builder.setRemoteInputHistory((CharSequence[]) null);
    }

    public static void setAllowGeneratedReplies(Notification.Action.Builder builder, boolean allowGeneratedReplies)
    {
        builder.setAllowGeneratedReplies(allowGeneratedReplies);
    }
}
