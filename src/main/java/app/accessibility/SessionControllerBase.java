package app.accessibility;

/**
 * Declares no members; all behaviour is inherited from SessionBase.
 */
public abstract class SessionControllerBase extends SessionBase {
}
