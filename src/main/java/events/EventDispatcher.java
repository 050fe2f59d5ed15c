package events;

/**
 * Receives what ListUpdateTask hands over on the UI thread: an Event (opcode 13).
 */
public interface EventDispatcher {
    void handle(Event event);
}
