/*
 * Runs queued calls one at a time on a single worker thread, in the order they were submitted.
 * While stopped, submit parks calls in a list; start hands them to the worker in arrival order and
 * resumes direct submission. All three methods lock the queue, so a call submitted during start
 * lands after the held ones.
 */
package http;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The request queue behind analytics.core.HttpManager: one worker thread, held while stopped. */
public final class RequestExecutors {
    private RequestExecutors() {
    }

    public static RequestQueue create() {
        return new RequestQueue();
    }

    public static class RequestQueue {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private final List<Callable<?>> held = new ArrayList<>();
        private boolean stopped;

        public synchronized void submit(Callable<?> task) {
            if (stopped) {
                held.add(task);
            } else {
                executor.submit(task);
            }
        }

        public synchronized void start() {
            stopped = false;
            for (Callable<?> task : held) {
                executor.submit(task);
            }
            held.clear();
        }

        /**
         * Stopping only holds calls submitted later; calls already handed to the worker still run.
         */
        public synchronized void stop() {
            stopped = true;
        }
    }
}
