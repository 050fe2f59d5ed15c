package app.dialogs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import br.com.telbetix.kuro_reader_pro.open.R;

/**
 * The app's message dialog: an icon, a title, an optional message and an OK button. Fill the
 * fields and call show(), or use the static show shortcuts. A null context shows nothing.
 */
public final class MessageDialog {
    public final Context context;
    /** Icon resource (0 for none). */
    public int iconRes;
    /** Title resource, used when title is null. */
    public int titleRes;
    /** Message resource (0 for none), used when message is null. */
    public int messageRes;
    /** Message text. */
    public String message;
    /** Title text. */
    public String title;

    public MessageDialog(Context context) {
        this.context = context;
    }

    /** Shows the dialog, on the main thread (workers such as the cover generator report through it too). */
    public void show() {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::show);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(iconRes)
                .setPositiveButton(R.string.dialog_ok, null);
        if (title != null) {
            builder.setTitle(title);
        } else if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        if (message != null) {
            builder.setMessage(message);
        } else if (messageRes != 0) {
            builder.setMessage(messageRes);
        }
        builder.show();
    }

    /** Title from a resource, message as text (null for none). */
    public static void show(int iconRes, int titleRes, Context context, String message) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.iconRes = iconRes;
        dialog.titleRes = titleRes;
        dialog.message = message;
        dialog.show();
    }

    /** Title and message from resources; a message resource of 0 means no message. */
    public static void show(Context context, int iconRes, int titleRes, int messageRes) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.iconRes = iconRes;
        dialog.titleRes = titleRes;
        dialog.messageRes = messageRes;
        dialog.show();
    }

    /** Title and message as text; a null message shows the title alone. */
    public static void show(Context context, int iconRes, String title, String message) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.iconRes = iconRes;
        dialog.title = title;
        dialog.message = message;
        dialog.show();
    }
}
