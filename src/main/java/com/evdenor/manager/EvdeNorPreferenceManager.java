/*
 * Custom preferences are kept here and sent with registration. Keys, labels and types are declared
 * in an in-memory map, and declared values are written to a PreferenceStore under prefixed keys.
 * All stored entries are rebuilt into PreferenceItem objects and turned into a JSON request
 * parameter. init must run before any other call, and a key must be declared in the same process
 * before persistValue will store it, because declarations themselves are never stored.
 * buildParams(REGISTER) calls buildPreferencePayload, which calls getAllPreferences.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import core.RequestParamsProvider;
import core.PushLogger;
import core.EventType;

import errors.ManagerException;
import model.PreferenceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

enum EvdeNorPreferenceManager implements RequestParamsProvider {

    /**
     * Sole instance of the enum; every caller shares the state set by init.
     */
    INSTANCE;

    /**
     * Declarations by preference key, held only in memory and created by init, so calling
     * declarePreference or persistValue before init fails.
     */
    private Map<String, PreferenceItem> tempHolder;

    /**
     * Each preference uses up to four keys here: PREFSTYPE_, PREFS_ and PREFSLABEL_ plus the key,
     * and also PREFSNUMTYPE_ plus the key for numbers.
     */
    private PreferenceStore storage;

    /**
     * Only read by buildPreferencePayload, where null means init has not run.
     */
    private Context context;

    @Override
    public Map<String, String> buildParams(final EventType requestParamType) {
        Map<String, String> retVal = null;
        // Only REGISTER gets a map; every other event type returns null.
        switch (requestParamType) {
            case REGISTER:
                retVal = buildPreferencePayload();
                break;
            default:
                break;
        }
        return retVal;
    }


    /**
     * Initializes the manager with the application context
     *
     * @param context current application context
     */
    public void init(final Context context) {
        this.context = context;
        // A second init replaces the map, dropping earlier declarations, but values already stored
        // stay.
        this.tempHolder = new HashMap<>();
        this.storage = new PreferenceStore(context);
    }

    /**
     * Declares a Custom Preference
     * Preference will not be persisted by declaring it, this is to ensure the preference is registered
     * and need to be followed with persistValue(String, Object)
     *
     * @param key   identifier to uniquely identify your preferences
     * @param label describe your preference
     * @param type  identify the following types {@link PreferenceItem.PropertyType}
     */
    public void declarePreference(final String key, final String label, final PreferenceItem.PropertyType type) throws ManagerException {

        // Checks run in order key, label, type, so the first failing one decides the exception
        // message.
        if (!isValidKey(key)) {
            throw new ManagerException("Invalid Key");
        }

        if (!isValidLabel(label)) {
            throw new ManagerException("Invalid Label");
        }

        if (type == null) {
            throw new ManagerException("Invalid Type");
        }

        final PreferenceItem item = new PreferenceItem();
        item.setKey(key);
        item.setLabel(label);
        item.setType(type);

        // Declaring a key again replaces its item; the stored value and label change only on the
        // next persistValue.
        this.tempHolder.put(key, item);
    }

    /**
     * Preference will not be persisted until declarePreference is invoked and value is valid of the type declared
     *
     * @param key   identifier to uniquely identify your preferences
     * @param value value of your preference. Possible values could be {@link Boolean}, {@link String} or {@link Number}
     * @return true if persisted successfully otherwise false
     */
    public boolean persistValue(final String key, final Object value) throws ManagerException {

        PushLogger.verbose("PIOPrefM key: " + key + ", value: " + value);

        // An undeclared key returns false without throwing, even if the key is malformed.
        if (this.tempHolder.containsKey(key)) {
            PushLogger.verbose("PIOPrefM mPreferenceTempHolder.containsKey");

            if (!isValidKey(key)) {
                throw new ManagerException("Invalid Key");
            }
            PushLogger.verbose("PIOPrefM isValidKey");

            final PreferenceItem item = this.tempHolder.get(key);
            final PreferenceItem.PropertyType type = item.getType();

            // A null value or one not matching the declared type throws rather than returning
            // false.
            if (!isValueOfType(type, value)) {
                throw new ManagerException("value type different from the type declared.");
            }

            // The type is written before the value and the label. Nothing is rolled back, so a
            // later failed write leaves the earlier keys written and the method returns false.
            boolean isValuePersisted = false;
            //STORE TYPE
            boolean isTypePersisted = this.storage.putString("PREFSTYPE_" + key, type.toString());
            //CASTED VALUE
            if (type == PreferenceItem.PropertyType.STRING) {
                isValuePersisted = this.storage.putString("PREFS_" + key, (String) value);
            } else if (type == PreferenceItem.PropertyType.NUMBER) {
                // isValueOfType admits only Long, Double or Integer here, so the last branch
                // always gets a Long. Example: 3 is stored with putInt and "Integer" is recorded
                // as its number type.
                final boolean isDouble = value instanceof Double;
                final boolean isInteger = value instanceof Integer;
                boolean isNumberPersisted;
                boolean isNumberTypePersisted = false;
                if (isDouble) {
                    isNumberPersisted = this.storage.putDouble("PREFS_" + key, (Double) value);
                    isNumberTypePersisted = this.storage.putString("PREFSNUMTYPE_" + key, Double.class.getSimpleName());
                } else if (isInteger) {
                    isNumberPersisted = this.storage.putInt("PREFS_" + key, (Integer) value);
                    isNumberTypePersisted = this.storage.putString("PREFSNUMTYPE_" + key, Integer.class.getSimpleName());
                } else {
                    //Approximated to Long
                    isNumberPersisted = this.storage.putLong("PREFS_" + key, (Long) value);
                    isNumberTypePersisted = this.storage.putString("PREFSNUMTYPE_" + key, Long.class.getSimpleName());
                }
                // A number counts as stored only if both its value and its number type were
                // written.
                isValuePersisted = isNumberPersisted && isNumberTypePersisted;

            } else if (type == PreferenceItem.PropertyType.BOOLEAN) {
                isValuePersisted = this.storage.putBoolean("PREFS_" + key, (Boolean) value);
            }

            //LABEL
            final boolean isLabelPersisted = this.storage.putString("PREFSLABEL_" + key, item.getLabel());

            PushLogger.verbose("PIOPrefM isValuePersisted: " + isValuePersisted + "," +
                    "isLabelPersisted: " + isLabelPersisted + "," +
                    "isTypePersisted: " + isTypePersisted);
            // true needs the type, value and label writes to all succeed.
            if (isValuePersisted && isLabelPersisted && isTypePersisted) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get Preference
     *
     * @return {@link List} of stored preferences, empty if none are stored
     */
    public List<PreferenceItem> getAllPreferences() {
        PushLogger.verbose("PIOPrefM gP Get All EvdeNor Preferences");
        // Merges the separate storage entries for one key into a single item, whatever order
        // getAll returns them in.
        final Map<String, PreferenceItem> prefHolder = new HashMap<>();
        final Map<String, ?> keyValuePairs = this.storage.getAll();
        PushLogger.verbose("PIOPrefM Size: " + keyValuePairs.size());
        final Iterator keyValueIterator = keyValuePairs.entrySet().iterator();
        while (keyValueIterator.hasNext()) {
            final Map.Entry entry = (Map.Entry) keyValueIterator.next();
            final String key = (String) entry.getKey();
            PushLogger.verbose("PIOPrefM gP key: " + key);
            // PREFSNUMTYPE_ keys match none of these prefixes, because "PREFS_" needs an
            // underscore right after PREFS. They are read directly below instead of becoming
            // items.
            if (key.startsWith("PREFS_") || key.startsWith("PREFSLABEL_") || key.startsWith("PREFSTYPE_")) {
                final Object value = entry.getValue();
                // For example, "PREFSLABEL_color" becomes "color", so all three entries meet in
                // one item.
                final String prefKey = stripPrefix(key);
                final PreferenceItem item;
                if (prefHolder.containsKey(prefKey)) {
                    item = prefHolder.get(prefKey);
                } else {
                    item = new PreferenceItem();
                    item.setKey(prefKey);
                }

                if (key.equals("PREFS_" + prefKey)) {
                    item.setValue(value);
                } else if (key.equals("PREFSLABEL_" + prefKey)) {
                    item.setLabel(String.valueOf(value));
                } else if (key.equals("PREFSTYPE_" + prefKey)) {
                    // Parses the type string that persistValue wrote with type.toString().
                    item.setType(PreferenceItem.PropertyType.valueOf(String.valueOf(value)));
                }

                //Restore the stored numeric type
                if (item.getType() == PreferenceItem.PropertyType.NUMBER) {
                    // Runs for every entry once the type is known, so a raw value set by an
                    // earlier or later entry is overwritten. Long and Double values are re-read
                    // through the typed getters; Integer and unrecorded types keep the object
                    // getAll returned.
                    String numberType = this.storage.getString("PREFSNUMTYPE_" + item.getKey());
                    if (Long.class.getSimpleName().equalsIgnoreCase(numberType)) {
                        item.setValue(this.storage.getLong("PREFS_" + item.getKey()));
                    } else if (Double.class.getSimpleName().equalsIgnoreCase(numberType)) {
                        item.setValue(this.storage.getDouble("PREFS_" + item.getKey()));
                    }
                }
                PushLogger.verbose("PIOPrefM gP key: " + prefKey +
                        ", pref: " + item.getValue());
                prefHolder.put(prefKey, item);
            }
        }
        // Order follows the HashMap and is unspecified.
        return new ArrayList<>(prefHolder.values());
    }

    //Validations
    private boolean isValidKey(final String key) {
        boolean retVal = false;
        if (!TextUtils.isEmpty(key)) {
            // For example, "news_opt_in" matches, while "news-opt" (hyphen) or any key of 26 or
            // more characters fails.
            String pattern = "^([a-zA-Z0-9_]{1,25})$";
            final Pattern r = Pattern.compile(pattern);
            final java.util.regex.Matcher m = r.matcher(key);
            retVal = m.matches();
        }
        return retVal;
    }

    private boolean isValidLabel(final String label) {
        boolean retVal = false;
        if (!TextUtils.isEmpty(label)) {
            // Labels must be non-empty and at most 1024 characters.
            if (label.length() <= 1024) {
                retVal = true;
            }
        }

        return retVal;
    }

    private boolean isValueOfType(final PreferenceItem.PropertyType type, final Object value) {
        boolean retVal = false;
        if (value == null) {
            return false;
        }
        if (type == PreferenceItem.PropertyType.BOOLEAN) {
            retVal = value instanceof Boolean;
        } else if (type == PreferenceItem.PropertyType.NUMBER) {
            // Other Number subclasses, such as Float, Short or BigDecimal, are rejected.
            retVal = value instanceof Long ||
                    value instanceof Double ||
                    value instanceof Integer;
        } else if (type == PreferenceItem.PropertyType.STRING) {
            retVal = value instanceof String;
        }

        return retVal;
    }

    /**
     * Strip Preference Key Prefix
     *
     * @param key raw storage key
     * @return stripped key name
     */
    private String stripPrefix(final String key) {
        // PREFSLABEL_ is tested first; its order among the others does not matter, since the three
        // prefixes cannot match the same key.
        String stripPrefix = "";
        if (key.startsWith("PREFSLABEL_")) {
            stripPrefix = "PREFSLABEL_";
        } else if (key.startsWith("PREFS_")) {
            stripPrefix = "PREFS_";
        } else if (key.startsWith("PREFSTYPE_")) {
            stripPrefix = "PREFSTYPE_";
        } else {
            return key;
        }
        // Removes the prefix and trims whitespace; a key without a known prefix comes back
        // unchanged.
        return key.substring(stripPrefix.length()).trim();
    }

    //buildPreferencePayload returns all stored preferences as a JSON payload parameter
    private Map<String, String> buildPreferencePayload() {

        // Returns null rather than an empty map, so callers can tell that init has not run.
        if (this.context == null) {
            PushLogger.warn("PIOPrefM gRC Context missing.. call init");
            return null;
        }
        final Map<String, String> retVal = new HashMap<>();
        final JSONObject preferenceBank = new JSONObject();

        List<PreferenceItem> items = getAllPreferences();
        if (items != null) {
            for (PreferenceItem item : items) {
                String key = item.getKey();
                Object value = item.getValue();
                try {
                    // On Android, JSONObject.put throws for NaN or infinite numbers; that one
                    // preference is skipped and the loop goes on.
                    preferenceBank.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // With no stored preferences the result is an empty map, and "npref" is left out.
        if (preferenceBank.length() > 0) {
            retVal.put("npref", preferenceBank.toString());
        }
        return retVal;
    }
}
