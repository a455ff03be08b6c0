/*
 * A listener is identified by getName; onEvent takes an event and returns an Event2.
 */
package listeners;

import analytics.core.Event2;

/** A mutator the app registers to change an analytics event before it is stored. */
public interface EventListener {
    String getName();

    Event2 onEvent(Event2 event);
}
