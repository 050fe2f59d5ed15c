package app.accessibility;

/**
 * Abstract with an empty body; all members come from SessionBase.
 */
public abstract class SessionInfoBase extends SessionBase {
}
