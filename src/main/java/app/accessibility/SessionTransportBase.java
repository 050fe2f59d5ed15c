package app.accessibility;

/**
 * Abstract and empty; subclasses take every member from SessionBase.
 */
public abstract class SessionTransportBase extends SessionBase {
}
