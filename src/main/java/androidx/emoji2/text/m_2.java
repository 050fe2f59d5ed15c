package androidx.emoji2.text;

import app.imagesave.SaveImagePlugin;

import br.com.telbetix.kuro_reader_pro.open.R;

/**
 * The app's group of small Runnable bodies posted to the main thread (the shrinker moved it into
 * this package). kind picks the body; a, b and c hold what that body needs.
 * 14: a save-image run ended with some pages not written: a is the SaveImageDialog, b the list of
 * failed (page, error) pairs and c the text listing them; the list is shown and the dialog closes.
 */
public final class m_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public m_2(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 14: {
                SaveImagePlugin.SaveImageDialog dialog = (SaveImagePlugin.SaveImageDialog) a;
                s_2.c(dialog.getContext(), R.drawable.ic_save_warning, dialog.getString(R.string.plugin_save_image_error), c.toString());
                dialog.dismiss();
                return;
            }
            default:
                throw new IllegalStateException("No body for kind " + kind);
        }
    }
}
