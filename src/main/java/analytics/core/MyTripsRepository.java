/*
 * A queued task that only logs which package the data collector started for, and returns null.
 */
package analytics.core;

import android.content.Context;

import logging.Logger2;

/** First task of the analytics queue: marks the collector's start in the log. */
class MyTripsRepository extends Task<Void> {
    private final String packageName;

    MyTripsRepository(Context context) {
        // Reads the package name at construction, so the task keeps no reference to the Context.
        packageName = context.getPackageName();
    }

    @Override
    public Void doWork() {
        Logger2.info("ORATask", "Data collector started for " + packageName);
        return null;
    }
}
