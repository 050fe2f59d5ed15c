package app.notification;

import android.app.Notification;

public abstract class NotificationBuilderApi
{
    public static void clearShortCriticalText(Notification.Builder builder)
    {
        // Null removes any short critical text set earlier on this builder.
        /* Left out: Notification.Builder.setShortCriticalText is API 36, above the API this app builds against:
        builder.setShortCriticalText(null);
        */
    }
}
