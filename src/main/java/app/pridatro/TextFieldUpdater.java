/*
 * Binding that, when applied, writes its text field into the context's target through setText.
 */
package app.pridatro;

import app.binding.Binding;
import app.binding.BindingContext;

public final class TextFieldUpdater implements Binding {
    public String text;

    @Override
    public final void apply(BindingContext context) {
        context.target.setText(text);
    }
}
