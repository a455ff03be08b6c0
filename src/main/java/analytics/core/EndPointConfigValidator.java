/*
 * Validates an endpoint configuration string. The string must be a non-empty JSON array, and every
 * element must be an object with a URL accepted by ConfigUtils and a non-empty account id without
 * spaces. isValid guards against empty input, parseArray turns parse failures into null, and
 * allEndpointsValid checks each element in turn.
 */
package analytics.core;

import android.text.TextUtils;

import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EndPointConfigValidator extends Validator {
    private JSONArray parseArray(String rawEndPoint) {
        JSONArray endpointArray;
        try {
            endpointArray = new JSONArray(rawEndPoint);
        } catch (JSONException e) {
            Logger2.error("ORAEndPointConfigValida", "JSON parsing exception", e);
            // A null result makes isValidConfigJson reject the string instead of throwing.
            endpointArray = null;
        }
        return endpointArray;
    }

    private boolean allEndpointsValid(JSONArray endpointArray) {
        // An empty array "[]" counts as valid here; isValid has already required the raw text
        // itself to be non-empty.
        if (endpointArray.length() == 0)
            return true;

        for (int i = 0; i < endpointArray.length(); i++) {
            // optJSONObject yields null for a non-object element such as a bare string, and
            // isValidEndpoint rejects that null.
            if (!isValidEndpoint(endpointArray.optJSONObject(i)))
                return false;
        }
        return true;
    }

    private boolean isValidConfigJson(String raw) {
        JSONArray endpointArray = parseArray(raw);
        if (endpointArray == null)
            return false;

        return allEndpointsValid(endpointArray);
    }

    @Override
    public boolean isValid(String value) {
        return !TextUtils.isEmpty(value) && isValidConfigJson(value);

    }

    private boolean isValidEndpoint(JSONObject endpoint) {
        if (endpoint == null) return false;

        String url = endpoint.optString("ora_dc_collection_url");
        if (TextUtils.isEmpty(url) || !ConfigUtils.isValidUrl(url))
            return false;

        String accountId = endpoint.optString("ora_dc_account_guid");
        if (!TextUtils.isEmpty(accountId) && !accountId.contains(" "))
            return true;

        return false;
    }

    public EndPointConfigValidator() {
    }
}
