package app.accessibility;

/**
 * The empty base of the app's seven app.accessibility Session*Base classes.
 */
public abstract class SessionBase {
}
