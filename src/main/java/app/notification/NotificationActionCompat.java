package app.notification;

import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import androidx.core.app.NotificationCompat;

import br.com.telbetix.kuro_reader_pro.open.R;

import java.lang.reflect.InvocationTargetException;

/**
 * Notification action with a fixed open-on-phone icon and empty extras; showsUi and enabled are
 * always true after construction.
 */
public final class NotificationActionCompat {
    public int iconResId;
    public IconCompat icon;
    public final PendingIntent actionIntent;
    public final Bundle extras;
    public final CharSequence title;
    public final boolean showsUi;
    public boolean enabled = true;

    public NotificationActionCompat(String title, PendingIntent actionIntent) {
        IconCompat icon = IconCompat.createWithResource(null, "", R.drawable.common_full_open_on_phone);
        Bundle extras = new Bundle();
        this.icon = icon;
        int type = icon.getType();
        /* Left out: getType() above already reads an unknown type from the wrapped platform icon:
        // An unknown type is read from the wrapped platform icon
        if (type == -1) {
            int sdk = Build.VERSION.SDK_INT;
            Object iconObject = icon.b;
            // From API 28 the type comes from IconTypeHelper; older releases call getType by
            // reflection, and any failure leaves the type at -1.
            if (sdk >= 28) {
                type = IconTypeHelper.getIconType(iconObject);
            } else {
                try {
                    type = (Integer) iconObject.getClass().getMethod("getType", (Class<?>[]) null).invoke(iconObject, (Object[]) null);
                } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                    Log.e("IconCompat", "Unable to get icon type " + iconObject, e);
                    type = -1;
                }
            }
        }
        */
        // Only type 2 fills iconResId; every other type leaves it at 0.
        if (type == 2) {
            this.iconResId = icon.getResId();
        }

        this.title = title != null && title.length() > 5120 ? title.substring(0, 5120) : title;
        this.actionIntent = actionIntent;
        this.extras = extras;
        this.showsUi = true;
        this.enabled = true;
    }
}
