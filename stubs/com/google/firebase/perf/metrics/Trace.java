// Stand-in for com.google.firebase.perf.metrics.Trace (firebase-perf, not served by the registry here):
// start and stop, recorded so a test can read them back.
package com.google.firebase.perf.metrics;

public final class Trace {

    public final String name;
    public int starts;
    public int stops;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        // Every call is counted here; Firebase Performance ignores starting a trace that has
        // already started and logs an error.
        starts++;
    }

    public void stop() {
        stops++;
    }
}
