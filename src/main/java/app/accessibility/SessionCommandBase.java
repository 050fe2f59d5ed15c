package app.accessibility;

/**
 * Has no fields or methods beyond those of SessionBase.
 */
public abstract class SessionCommandBase extends SessionBase {
}
