/*
 * Converts raw configuration text into the type a setting needs. The number parsers use the
 * standard Java parsers, so malformed numbers throw. Malformed JSON for maps and arrays yields an
 * empty result instead.
 */
package analytics.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Parses a raw configuration string into the type a setting is read as. */
class ValueParser {
    public String toStr(String value) {
        return value;
    }

    public int toInt(String value) {
        return Integer.parseInt(value);
    }

    public double toDouble(String value) {
        return Double.parseDouble(value);
    }

    public boolean toBoolean(String value) {
        // Only the text true, ignoring case, gives true; any other text, including null, gives
        // false.
        return Boolean.parseBoolean(value);
    }

    public Map toMap(String value) {
        try {
            return ConfigUtils.toMap(new JSONObject(value));
        } catch (JSONException e) {
            return new HashMap<String, String>();
        }
    }

    public String[] toStringArray(String value) {
        try {
            JSONArray array = new JSONArray(value);
            String[] result = new String[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = array.getString(i);
            }
            // Any parse failure along the way yields an empty array, never a partial one.
            return result;
        } catch (JSONException e) {
            return new String[0];
        }
    }
}
