package com.evdenor.manager;

import android.content.Context;
import android.content.Intent;

import core.PushLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages the list of {@link PushListener} and forwards intents to them.
 */
enum InteractionHandler {
    /**
     * Single process-wide instance, so every listener registered anywhere receives every
     * dispatched intent.
     */
    INSTANCE;

    /**
     * Register for receiving intents forwarded by this handler.
     *
     */
    public interface PushListener {
        /**
         * Receives an intent forwarded by the handler.
         *
         * @param context - Valid instance of application's context.
         * @param intent  - The forwarded intent
         */
        void onIntent(Context context, Intent intent);
    }

    /**
     * Registered listeners
     */
    private List<PushListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Sends the intent and context to the registered listeners.
     */
    public void dispatch(Context context, Intent intent) {

        PushLogger.verbose("PIOPushH hPM intent hasExtra(EvdeNorConstants.PUSH_KEY_EVENT_ACTION) #2");

        // Iterate and propagate intent to each listener
        if (listeners != null) {
            // The copy-on-write list iterates a snapshot, so a listener added during dispatch
            // misses this intent and no ConcurrentModificationException is thrown.
            for (PushListener listener : listeners) {
                listener.onIntent(context, intent);
            }
        }
    }

    /**
     * Check if listener exists in the list.
     *
     * @param listener - Registered listener for receiving intents.
     * @return True if found, otherwise false.
     */
    public boolean hasListener(PushListener listener) {
        return listeners != null && listeners.contains(listener);
    }

    /**
     * Adding is idempotent: a listener already in the list by equals is skipped, so it receives
     * each intent only once.
     */
    public void addListener(PushListener listener) {

        PushLogger.verbose("PIOPushH rPML");

        // Adds a new listener in the list
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
