/*
 * Wraps EventDatabase in synchronized methods and caps the store at a configurable size. The limit
 * is read from ConfigSetting and refreshed when CoreConfig reports a change to that setting. Each
 * added event is stored and then passed to this object's observers.
 */
package analytics.core;

import android.content.Context;

import java.util.Observable;
import java.util.Observer;

import logging.Logger2;

final class EventManager extends Observable {
    private int maxPersistedEvents;
    private final EventDatabase database;

    public EventManager(Context context, CoreConfig coreConfig) {
        database = new EventDatabase(context);
        maxPersistedEvents = ConfigSetting.MAX_PERSISTED_EVENTS.getCount();
        coreConfig.addObserver(new Observer() {
            @Override
            public void update(Observable obs, Object data) {
                if (data == ConfigSetting.MAX_PERSISTED_EVENTS) {
                    maxPersistedEvents = ConfigSetting.MAX_PERSISTED_EVENTS.getCount();
                }
            }
        });
    }

    private void broadcastEvent(Event2 event2) {
        setChanged();
        notifyObservers(event2);
        clearChanged();
    }

    public synchronized int getStoredCount() {
        return database.getEventCount();
    }

    public synchronized EventBatch getEventBatch(int size) {
        return database.loadEvents(size);
    }

    public synchronized void addEvent(Event2 event2) {
        if (getStoredCount() >= maxPersistedEvents) {
            // Makes room for the new row: with a limit of 100 and 100 stored, it trims 100 - 100 +
            // 1 = 1 oldest event before inserting.
            trimEvents(getStoredCount() - maxPersistedEvents + 1);
        }
        database.insertEvent(event2);
        broadcastEvent(event2);
    }

    public synchronized void removeBatch(EventBatch eventBatch) {
        if (null == eventBatch || 0 == eventBatch.size()) {
            return;
        }

        // Deletes as many of the oldest rows as the batch holds, which matches a batch loaded from
        // the oldest end.
        database.trimOldest(eventBatch.size());
    }

    public synchronized void trimEvents(int maxEvents) {
        try {
            database.trimOldest(maxEvents);
        } catch (RuntimeException e) {
            Logger2.error("ORAEventManager", "RuntimeException while trimming event store to: ", e);
        }
    }
}
