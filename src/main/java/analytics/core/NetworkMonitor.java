/*
 * An eager singleton that writes one debug log line per finished analytics task, named by its
 * kind, for example "PROCESS_EVENT done".
 */
package analytics.core;

import logging.Logger2;

/** Debug monitor: told of each analytics task that completed. */
class NetworkMonitor {
    enum TaskKind {
        PROCESS_EVENT,
        INITIATE_EVENT_SEND,
        SET_CONFIG_SETTING,
        SET_SESSION_INFO,
        APPEND_SESSION_INFO,
        UNKNOWN
    }

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    void runTask(TaskKind kind, Object data) {
        Logger2.debug("ORAMonitor", kind + " done");
    }
}
