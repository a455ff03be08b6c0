/*
 * Callback that receives one key and its value, both as strings.
 */
package core;

public interface KeyValueListener {
    public void onValue(String key, String value);
}
