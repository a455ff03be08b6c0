/*
 * Stateless static helpers for the analytics SDK. They join strings, convert between string maps
 * and JSON, read the app version and user agent, check and build URLs, and parse the endpoint
 * configuration into CollectionEndpoint objects. A malformed endpoint list fails with
 * IllegalArgumentException, while the query helpers return an empty map for null input.
 */
package analytics.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import endpoint.CollectionEndpoint;

/** Helpers of the analytics SDK: strings, JSON, urls and the endpoint configuration. */
final class ConfigUtils {
    private ConfigUtils() {
    }

    /**
     * Appends the parts in order with no separator; a null part appends the text null.
     */
    static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    static JSONObject toJson(Map<String, String> map) {
        // A null map becomes an empty JSON object instead of failing.
        return new JSONObject(map == null ? new HashMap<String, String>() : map);
    }

    static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns every value into text, so numbers and nested objects arrive in their
            // string form.
            map.put(key, json.optString(key));
        }
        return map;
    }

    static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail; if it does, the checked
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    static String getUserAgent() {
        // Returns null when the runtime sets no http.agent property.
        return System.getProperty("http.agent");
    }

    static boolean isValidUrl(String url) {
        try {
            // Only the syntax is checked, because the URL constructor opens no connection.
            new URL(url);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /** The JSON array of {ora_dc_collection_url, ora_dc_account_guid}; throws when malformed. */
    static CollectionEndpoint[] parseEndpoints(String config) {
        try {
            JSONArray array = new JSONArray(config);
            // Produces exactly one endpoint per array element, in array order; an empty array
            // gives an empty result.
            CollectionEndpoint[] endpoints = new CollectionEndpoint[array.length()];
            for (int i = 0; i < endpoints.length; i++) {
                JSONObject item = array.getJSONObject(i);
                // getString throws when either key is missing, so a single bad entry rejects the
                // whole configuration.
                endpoints[i] = new CollectionEndpoint(item.getString("ora_dc_collection_url"), item.getString("ora_dc_account_guid"));
            }
            return endpoints;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid ora_dc_end_point_config: " + e.getMessage());
        }
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) {
            return map;
        }
        // The leading question mark makes the raw string parse as a URI query. For example,
        // a=1&b=2 yields {a=1, b=2}, and a repeated name keeps its first value.
        Uri uri = Uri.parse("?" + query);
        for (String name : uri.getQueryParameterNames()) {
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }

    static Map<String, String> parseReferrer(String referrer) {
        return parseQuery(referrer);
    }

    static Map<String, String> toReferrerParams(String referrer) {
        return parseQuery(referrer);
    }

    static String buildSessionUrl(String path, Event2 event) {
        Uri.Builder builder = Uri.parse(path).buildUpon();
        // Each event parameter is appended as an encoded query pair after any query the path
        // already holds.
        for (Map.Entry<String, String> param : event.getParams().entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    static String appendVisitorId(String url, String visitorId) {
        // An existing ora_vtid is left untouched, so applying this twice still adds the id only
        // once.
        if (Uri.parse(url).getQueryParameter("ora_vtid") != null) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("ora_vtid", visitorId).build().toString();
    }
}
