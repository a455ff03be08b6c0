/*
 * Wraps one private SharedPreferences file with typed getters and setters. Missing keys read as 0,
 * false, null or an empty set. All put methods use commit, so they write to disk synchronously and
 * return whether the write succeeded. remove uses apply, so it returns at once and writes in the
 * background. The string-set helpers build on getStringSet and putStringSet as a read-copy-write.
 */
package com.evdenor.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The push SDK's SharedPreferences file. */
class PreferenceStore {
    static final String FILE_NAME = "evdenor_manager";
    protected final SharedPreferences prefs;

    PreferenceStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    boolean contains(String key) {
        return prefs.contains(key);
    }

    void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    Map<String, ?> getAll() {
        return prefs.getAll();
    }

    String getString(String key) {
        return prefs.getString(key, null);
    }

    boolean putString(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    boolean putInt(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    boolean putLong(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    double getDouble(String key) {
        // A double is stored as its raw IEEE bits in a long slot. A key written through putLong
        // therefore reads back as that bit pattern, not as the number. A missing key gives 0.0.
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(0)));
    }

    boolean putDouble(String key, double value) {
        return prefs.edit().putLong(key, Double.doubleToLongBits(value)).commit();
    }

    boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    boolean putBoolean(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    Set<String> getStringSet(String key) {
        // A copy is returned because the set SharedPreferences hands out must not be modified.
        // Callers may change this one freely.
        return new HashSet<>(prefs.getStringSet(key, new HashSet<String>()));
    }

    boolean putStringSet(String key, Set<String> values) {
        return prefs.edit().putStringSet(key, values).commit();
    }

    /**
     * Adding a value already in the set leaves the set unchanged, but the set is still written
     * back.
     */
    boolean addToStringSet(String key, String value) {
        Set<String> values = getStringSet(key);
        values.add(value);
        return putStringSet(key, values);
    }

    /**
     * Removing a value that is absent still rewrites the set. On a missing key it stores an empty
     * set.
     */
    boolean removeFromStringSet(String key, String value) {
        Set<String> values = getStringSet(key);
        values.remove(value);
        return putStringSet(key, values);
    }
}
