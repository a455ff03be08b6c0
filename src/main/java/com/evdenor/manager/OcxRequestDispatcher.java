package com.evdenor.manager;

import android.app.Application;
import android.content.Context;

import core.HttpResponse;
import core.PushLogger;
import core.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete implementation of a {@link BaseRequestManager}.
 */
class OcxRequestDispatcher extends BaseRequestManager {

    /**
     * Singleton instance.
     */
    private static OcxRequestDispatcher instance;

    /**
     * Listener Instances
     */
    private List<RegistrationCallback> listeners;


    /**
     * Private constructor needed by Singleton pattern.
     */
    private OcxRequestDispatcher() {
    }

    /**
     * Returns singleton instance of this class.
     *
     * @return Returns singleton instance of this class.
     */
    public static OcxRequestDispatcher getInstance() {
        // Lazily created on first call. Every caller shares the same instance.
        if (instance == null) {
            instance = new OcxRequestDispatcher();
        }
        return instance;
    }

    @Override
    public void onResult(final boolean status) {
        // Nothing to do here
    }

    /**
     * Notifies the registered listeners of the response.
     *
     * @param status response from API call.
     */
    @Override
    public void onResponse(final HttpResponse status) {
        // Before init the list is null, so responses reach no one.
        if (status != null && listeners != null) {
            for (final RegistrationCallback listener : listeners) {

                // 200 and 202 count as success. Every listener gets the same response object.
                if (status.getStatusCode() == 200 || status.getStatusCode() == 202) {
                    PushLogger.verbose(UrlBuilder.appendUrl(status, new StringBuilder("PIOOCXReqM oS ")));
                    listener.onSuccess(status);
                }
                else {
                    PushLogger.verbose(UrlBuilder.appendUrl(status, new StringBuilder("PIOOCXReqM oF ")));
                    listener.onFailure(status);
                }
            }
        }
    }

    /**
     * Initializes the dispatcher and its listener list.
     *
     * @param application application object
     */
    public void init(final Application application) {
        Context context = application.getApplicationContext();
        // The base class gets the application context, not the Application passed in.
        super.init(context);

        // A second init keeps the existing listeners.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
    }

    public void addListener(RegistrationCallback listener) {
        // Listeners added before init are discarded, so init must run first.
        if (listeners == null) {
            PushLogger.verbose("PIOOCXReqM rCL call init first");
            return;
        }
        // Duplicates are checked with equals, so re-adding the same listener has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
