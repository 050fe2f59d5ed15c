package app.accessibility;

/**
 * Empty abstract type; everything it offers comes from SessionBase.
 */
public abstract class SessionRatingBase extends SessionBase {
}
