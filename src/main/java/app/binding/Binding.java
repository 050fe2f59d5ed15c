package app.binding;

/**
 * A value that can put itself into a bound view.
 */
public interface Binding {
    void apply(BindingContext context);
}
