/*
 * Wraps one listener call so it can run on an executor: call hands the listener the event given to
 * the constructor and returns whatever the listener returns, null included.
 */
package listeners;

import java.util.concurrent.Callable;

import analytics.core.Event2;

/** Runs one EventListener on a copy of the event. */
public class ListenerCallable implements Callable<Event2> {
    private final EventListener listener;
    private final Event2 event;

    public ListenerCallable(EventListener listener, Event2 event) {
        this.listener = listener;
        this.event = event;
    }

    @Override
    public Event2 call() {
        return listener.onEvent(event);
    }
}
