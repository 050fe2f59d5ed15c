/*
 * Dialog built by BaseDialogFragment that offers each key event to its owning fragment first; when
 * handleKeyEvent returns true the event is consumed and the normal dispatch is skipped.
 */
package app.ui2;

import android.content.Context;
import android.view.KeyEvent;

import androidx.activity.ComponentDialog;

public final class KeyEventDialog extends ComponentDialog {
   public final BaseDialogFragment fragment;

   public KeyEventDialog(BaseDialogFragment fragment, Context context, int theme) {
      super(context, theme);
      this.fragment = fragment;
   }

   @Override
   public final boolean dispatchKeyEvent(KeyEvent event) {
      return this.fragment.handleKeyEvent(event) ? true : super.dispatchKeyEvent(event);
   }
}
