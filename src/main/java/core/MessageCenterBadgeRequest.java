/*
 * Sends the message-center badge count to the server as a POST request and reports the result to
 * an optional listener. requestBadgeCount builds the URL through SdkConfigManager and passes the
 * request parameters to the inherited sendRequest. onResponse later turns the HttpResponse into a
 * success or failure call. The listener must be set before the response arrives for the result to
 * be seen.
 */
package core;

import android.text.TextUtils;

import util.StringUtils;

import com.evdenor.manager.BaseRequestManager;
import com.evdenor.manager.SdkConfigManager;

import java.util.HashMap;

public class MessageCenterBadgeRequest extends BaseRequestManager {
    LinkRequestListener listener;

    public void setListener(LinkRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(HttpResponse httpResponse) {
        int statusCode = httpResponse.getStatusCode();
        String url = httpResponse.getUrl();

        // Only status 200 counts as success. Any other code, including other 2xx codes, calls
        // onFailure, with the response URL passed as its argument.
        if (statusCode == 200) {
            notifyListener(true, url, null);
        } else {
            notifyListener(false, null, url);
        }
    }
    /**
     * With no listener set, the result is dropped.
     */
    private void notifyListener(boolean success, String result, String errorMessage) {
        if (listener != null) {
            if (success) {
                listener.onSuccess(result);
            } else {
                listener.onFailure(errorMessage);
            }
        }
    }
    public String getBadgeUrl() {
        SdkConfigManager sdkConfigManager = SdkConfigManager.INSTANCE;
        return sdkConfigManager.buildMessageCenterBadgeUrl(context, ServerRequestType.TYPE_MSG_CENTER_BADGE);
    }

    public void requestBadgeCount(int badgeCount) {
        // Get the base URL from the getBadgeUrl() method
        String url = getBadgeUrl();
        PushLogger.debug(StringUtils.concat("PIORRM sR url ::", url));

        // Make sure the URL is not empty
        if (!TextUtils.isEmpty(url)) {
            String requestUrl = url + "&badgeCount=" + badgeCount;
            PushLogger.verbose(StringUtils.concat("PIOBRM requestUrl ::", requestUrl));
            HashMap<String, String> params = new HashMap<>();
            params.put("httpRequestUrl", requestUrl);
            params.put("httpRequestHeaderAccept", "application/json");
            params.put("httpRequestType", "POST");
            sendRequest(params);
        }

    }

    @Override
    public void onResult(boolean status) {

    }
}
