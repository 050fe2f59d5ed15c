package app.accessibility;

/**
 * Carries no state or methods of its own beyond SessionBase.
 */
public abstract class SessionQueueBase extends SessionBase {
}
