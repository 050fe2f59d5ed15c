package app.binding;

import android.widget.TextView;

/**
 * The view a Binding writes into.
 */
public final class BindingContext {
    public TextView target;
}
