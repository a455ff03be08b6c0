/*
 * Keeps a single, lazily created HttpManager that owns a request queue from RequestExecutors.
 * Callers enqueue requests, each wrapped with its callback in a TrackingManager task, and can
 * start or stop the queue.
 */
package analytics.core;

import android.util.Log;

import java.util.concurrent.Callable;

import http.HttpCallback;
import http.HttpRequest;
import http.RequestExecutors;

public class HttpManager {
    private static HttpManager instance;
    private static final Object lock = new Object();
    private RequestExecutors.RequestQueue executor;

    private HttpManager() {
        Log.v("ORAHTTPManager", "ORAHTTPManager instance created.");
        executor = RequestExecutors.create();
    }

    public static synchronized HttpManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new HttpManager();
            }
        }
        return instance;
    }

    public void enqueueRequest(HttpRequest request, HttpCallback callback) {
        if (request == null) {
            // Null requests are rejected at once rather than being wrapped and queued.
            throw new IllegalArgumentException();
        }
        TrackingManager task = new TrackingManager(request, callback);
        // The wrapped task is submitted as a Callable, so the queue runs it alongside its
        // callback.
        executor.submit((Callable) task);
        Log.v("ORAHTTPManager", "request added to the queue.");
    }

    public void start() {
        executor.start();
    }

    public void stop() {
        executor.stop();
    }
}
