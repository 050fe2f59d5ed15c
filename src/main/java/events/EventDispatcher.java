package events;

import app.chain.Request;

/**
 * Receives what ListUpdateTask hands over on the UI thread: an Event (opcode 13) or a Request
 * (the default opcode, where the task holds the dispatcher as its payload).
 */
public interface EventDispatcher {
    void handle(Event event);

    void handle(Request request);
}
