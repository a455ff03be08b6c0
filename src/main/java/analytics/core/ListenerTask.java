/*
 * Runs registered listeners over an event before handing it to ProcessEventTask. The listener list
 * is chosen from the event's dcsuri through ListenerRegistry.keyFor. Each listener runs as a
 * ListenerCallable on the given executor and receives request.copy() of the current event, and any
 * non-null result becomes the event that the next listener and ProcessEventTask see.
 */
package analytics.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import listeners.EventListener;
import listeners.ListenerCallable;
import listeners.ListenerRegistry;
import logging.Logger2;

class ListenerTask extends Task {
    private Event2 request;
    private final CoreConfig config;
    private final SessionTracker session;
    private final EventManager store;
    private final EventSender2 sender;
    private final boolean synchronous;
    private HashMap<String, ArrayList<EventListener>> listeners;
    private final ExecutorService executor;

    public ListenerTask(
            Event2 request,
            CoreConfig config,
            SessionTracker session,
            EventManager store,
            EventSender2 sender,
            ExecutorService executor,
            HashMap<String, ArrayList<EventListener>> listeners,
            boolean synchronous
    ) {
        this.request = request;
        this.config = config;
        this.session = session;
        this.store = store;
        this.sender = sender;
        this.synchronous = synchronous;
        this.listeners = listeners;
        this.executor = executor;
    }

    private void processListeners(ArrayList<EventListener> list) {
        Future<Event2> future;
        for (EventListener listener : list) {
            Logger2.debug("ORATaskEventListeners", "Processing event mutation - " + listener.getName());

            // Waits on each future in turn, so listeners run one after another and their changes
            // build on each other. The executor is separate from DataCollector's single-thread
            // scheduler that runs this task, which would otherwise be waiting on itself.
            future = executor.submit(new ListenerCallable(listener, request.copy()));
            try {
                Event2 result = future.get();
                if (result != null) {
                    request = result;
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored after cancelling. In both failure cases the
                // previous event stays in place and the loop goes on to the next listener.
                Logger2.error("ORATaskEventListeners", "processListeners : InterruptedException", e);
                future.cancel(false);
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                Logger2.error("ORATaskEventListeners", "processListeners : ExecutionException", e);
                future.cancel(false);
            }

        }
    }

    private void processAndSend() {
        // A null or empty map, no entry for this key, or an empty list all go straight to
        // processing the unchanged event.
        if (listeners != null && listeners.size() > 0) {
            ArrayList<EventListener> list = listeners.get(ListenerRegistry.keyFor(request.getParam("dcsuri")));
            if (list != null && !list.isEmpty()) {
                processListeners(list);
            }
        }
        new ProcessEventTask(
                request,
                config,
                session,
                store,
                sender,
                synchronous
        ).doWork();
    }

    @Override
    public boolean isGated() {
        return true;
    }

    @Override
    public NetworkMonitor.TaskKind getDebugEvent() {
        return NetworkMonitor.TaskKind.PROCESS_EVENT;
    }

    @Override
    public Void doWork() {
        processAndSend();
        return null;
    }
}
