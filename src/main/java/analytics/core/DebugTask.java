package analytics.core;

/** A Task whose completion is reported to the NetworkMonitor under its debug event. */
abstract class DebugTask extends Task<Void> {
}
