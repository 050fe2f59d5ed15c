/*
 * Static helper that marks a platform notification action as not requiring device authentication.
 */
package app.notification;

import android.app.Notification;

public abstract class ActionBuilderApi
{
    public static void clearAuthenticationRequired(Notification.Action.Builder builder)
    {
        builder.setAuthenticationRequired(false);
    }
}
