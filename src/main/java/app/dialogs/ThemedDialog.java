/*
 * Plain Dialog that passes an explicit theme resource to its superclass.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;

public final class ThemedDialog extends Dialog {
    public ThemedDialog(Context context, int theme) {
        super(context, theme);
    }
}
