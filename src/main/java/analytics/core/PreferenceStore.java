/*
 * Wraps one named SharedPreferences file. Reads return defaults when a key is absent: an empty
 * string for strings, false or the supplied default for booleans. Callers use hasKey to tell a
 * missing key from a stored default. Writes use apply, so later reads in the same process see the
 * value at once while the disk write happens asynchronously.
 */
package analytics.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class PreferenceStore
{
    private final SharedPreferences prefs;

    public PreferenceStore(String name, Context context)
    {
        this.prefs = context.getSharedPreferences(name, 0);
    }

    public boolean hasKey(String key)
    {
        return prefs.contains(key);
    }

    public String getString(String key)
    {
        return prefs.getString(key, "");
    }

    public <T> Map<String, T> getAll()
    {
        // The cast is unchecked. A stored value of another type fails only where the caller uses
        // it as T.
        return (Map<String, T>) prefs.getAll();
    }

    public boolean getBoolean(String key)
    {
        return prefs.getBoolean(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultVal)
    {
        return prefs.getBoolean(key, defaultVal);
    }

    public void putString(String key, String value)
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putBoolean(String key, boolean value)
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

}
