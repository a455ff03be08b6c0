/*
 * Callback that receives a result status together with an AccountConfig and an Exception.
 */
package app.request;

import analytics.core.AccountConfig;
import analytics.core.ResultStatus;

public interface ResultCallback {
    void onResult(ResultStatus status, AccountConfig endpointCode, Exception exc);
}
