/*
 * Looks up the system NotificationManager once, from the activity given to the constructor, and
 * keeps it in a final field for callers.
 */
package app.notification;

import android.app.NotificationManager;

import androidx.fragment.app.FragmentActivity;

import java.util.HashSet;

public final class NotificationManagerHolder {
    static {
        new HashSet();
    }

    public final NotificationManager notificationManager;

    public NotificationManagerHolder(FragmentActivity activity) {
        this.notificationManager = (NotificationManager) activity.getSystemService("notification");
    }
}
