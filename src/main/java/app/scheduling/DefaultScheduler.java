/*
 * Schedules an event buffer asynchronously on the given executor. It looks up the transport
 * backend by the buffer's backend name. If none is registered, it logs a warning and passes an
 * IllegalArgumentException to the callback. Otherwise the backend prepares the Validator, and
 * workScheduler.run receives a job that persists the buffer with the prepared Validator and then
 * uploads it. After run returns, the callback receives null. Any exception thrown during lookup,
 * preparation or run is logged and passed to the callback, so each schedule call reports back
 * exactly once.
 */
package app.scheduling;

import a5.ModulesValidator;

import c5.BadgeManager;

import b5.BadgeManager2;

import r4.AccountConfig;

import t4.EventBuffer;
import t4.RequestDispatcher;
import t4.Validator;

import u4.BackendRegistry;
import u4.ConnectivityReceiver;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements Scheduler {
    private static final Logger logger = Logger.getLogger(RequestDispatcher.class.getName());

    private final Executor executor;
    private final BackendRegistry backendRegistry;
    private final ModulesValidator uploader;
    private final BadgeManager2 eventStore;
    private final BadgeManager workScheduler;



    public DefaultScheduler(
            Executor executor,
            BackendRegistry backendRegistry,
            ModulesValidator uploader,
            BadgeManager2 eventStore,
            BadgeManager workScheduler) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.uploader = uploader;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
    }

    /**
     * Persisting comes before the upload call, which is given the same buffer and the constant 1.
     */
    private Object saveAndUpload(EventBuffer eventBuffer, Validator Validator) {
        eventStore.persist(eventBuffer, Validator);
        uploader.upload(eventBuffer, 1);
        return null;
    }

    @Override
    public void schedule(final EventBuffer eventBuffer, final Validator Validator, final AccountConfig callback) {
        executor.execute(
                () -> {
                    try {
                        ConnectivityReceiver backend = backendRegistry.get(eventBuffer.getBackendName());
                        if (backend == null) {
                            String message = String.format("Transport backend '%s' is not registered", eventBuffer.getBackendName());
                            logger.warning(message);
                            callback.onResult(new IllegalArgumentException(message));
                        } else {
                            // The stored event uses the backend's prepared Validator, not the
                            // caller's original.
                            Validator modified = backend.prepare(Validator);
                            workScheduler.run(
                                    () -> saveAndUpload(eventBuffer, modified));
                            callback.onResult(null);
                        }
                    } catch (Exception e) {
                        // This catches failures from lookup, prepare and workScheduler.run, but
                        // not from the deferred save-and-upload job.
                        logger.warning("Error scheduling event " + e.getMessage());
                        callback.onResult(e);
                    }
                });
    }
}
