package events;

/**
 * Something delivered to an EventDispatcher on the UI thread (ListUpdateTask opcode 13).
 */
public interface Event {
}
