package app.ui;

/**
 * Type of the view helpers that ProfileInstallerAdapter(View) sets up for a view. No member of it
 * is called through this type anywhere, so it declares none.
 */
public interface ViewHelper {
}
