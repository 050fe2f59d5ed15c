package app.accessibility;

/**
 * Only a named abstract subtype of SessionBase, adding nothing.
 */
public abstract class SessionPlaybackBase extends SessionBase {
}
