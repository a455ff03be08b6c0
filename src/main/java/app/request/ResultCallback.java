package app.request;

import analytics.core.AnalyticsRequest;
import analytics.core.AnalyticsResponse;

/**
 * Receives the request together with the response and exception it produced.
 */
public interface ResultCallback {
    void onResult(AnalyticsRequest analyticsRequest, AnalyticsResponse analyticsResponse, Exception exc);
}
