package androidx.emoji2.text;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import br.com.telbetix.kuro_reader_pro.open.R;

/**
 * The app's message dialog (the shrinker moved it into this package): an icon, a title, an
 * optional message and an OK button. Fill the fields and call f(), or use the static a/b/c
 * shortcuts. A null context shows nothing.
 */
public final class s_2 {
    public final Context context;
    /** Icon resource (0 for none). */
    public int a;
    /** Title resource, used when e is null. */
    public int b;
    /** Message resource (0 for none), used when d is null. */
    public int c;
    /** Message text. */
    public String d;
    /** Title text. */
    public String e;

    public s_2(Context context) {
        this.context = context;
    }

    /** Shows the dialog, on the main thread (workers such as the cover generator report through it too). */
    public void f() {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::f);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIcon(a)
                .setPositiveButton(R.string.dialog_ok, null);
        if (e != null) {
            builder.setTitle(e);
        } else if (b != 0) {
            builder.setTitle(b);
        }
        if (d != null) {
            builder.setMessage(d);
        } else if (c != 0) {
            builder.setMessage(c);
        }
        builder.show();
    }

    /** Title from a resource, message as text (null for none). */
    public static void a(int iconRes, int titleRes, Context context, String message) {
        s_2 dialog = new s_2(context);
        dialog.a = iconRes;
        dialog.b = titleRes;
        dialog.d = message;
        dialog.f();
    }

    /** Title and message from resources; a message resource of 0 means no message. */
    public static void b(Context context, int iconRes, int titleRes, int messageRes) {
        s_2 dialog = new s_2(context);
        dialog.a = iconRes;
        dialog.b = titleRes;
        dialog.c = messageRes;
        dialog.f();
    }

    /** Title and message as text; a null message shows the title alone. */
    public static void c(Context context, int iconRes, String title, String message) {
        s_2 dialog = new s_2(context);
        dialog.a = iconRes;
        dialog.e = title;
        dialog.d = message;
        dialog.f();
    }
}
