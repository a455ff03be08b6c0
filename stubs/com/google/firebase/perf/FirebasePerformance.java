// Stand-in for the Firebase Performance SDK (com.google.firebase:firebase-perf, not served by the registry
// here): only the members the app calls. It keeps the traces it makes so a test can read them back.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;

public final class FirebasePerformance {

    private static FirebasePerformance instance;

    public final List<Trace> traces = new ArrayList<>();

    public static synchronized FirebasePerformance getInstance() {
        if (instance == null) instance = new FirebasePerformance();
        return instance;
    }

    public Trace newTrace(String name) {
        Trace trace = new Trace(name);
        traces.add(trace);
        return trace;
    }
}
