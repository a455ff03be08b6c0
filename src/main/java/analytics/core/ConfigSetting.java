/*
 * Keeps each configuration setting as an enum constant that pairs a lookup key with a default
 * value, a validator and a parser, and hands out the effective value in typed form. setSource
 * stores a token as the constant's override only when the validator accepts it. The typed getters
 * read the override when one is set, otherwise the default, and convert that string through the
 * constant's parser. fromKey finds a constant by key. For the app name and version settings,
 * getTokenFor resolves the value from the Android context and writes it in as the new default, so
 * it has to run before those settings are read.
 */
package analytics.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.request.UserSession;
import logging.Logger2;

/**
 * Each constant's arguments are, in order: the lookup key, a display label, the simple name of the
 * value's type, the default as a string, the validator that setSource and isValidToken consult,
 * and the parser that the typed getters use.
 */
public enum ConfigSetting implements UserSession
{
    ENABLED("ora_dc_enabled", 
            "Enabled",
            Boolean.class.getSimpleName(),
            "true",
            new Validator()
            {
                @Override
                public boolean isValid(String token)
                {
                    // Boolean settings accept only "true" or "false" in any letter case, so "TRUE"
                    // is stored and "yes" or "1" is refused. The token must be non-null, because
                    // equalsIgnoreCase is called on it.
                    return token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false");
                }
            },
            new ValueParser()),
    
    /**
     * Uses the unmodified Validator and ValueParser, so which overrides are accepted and how
     * "5000" converts depend entirely on those base classes.
     */
    MAX_PERSISTED_EVENTS("ora_dc_event_table_size_maximum", 
                        "Max Persisted Events",
                        Integer.class.getSimpleName(),
                        "5000",
                        new Validator(),
                        new ValueParser()),
    
    /**
     * The default of 60000 ms is one minute.
     */
    SEND_INTERVAL_MILLIS("ora_dc_send_interval_millis", 
                        "Send Interval In Milliseconds",
                        Integer.class.getSimpleName(),
                        "60000",
                        new Validator()
                        {
                            @Override
                            public boolean isValid(String token)
                            {
                                try 
                                {
                                    // Integer.parseInt throws NumberFormatException for decimals,
                                    // surrounding spaces and values outside the int range, and
                                    // that falls through to the false return. For example "0" and
                                    // "-5" fail the positive check and "1" passes.
                                    int value = Integer.parseInt(token);
                                    return value > 0;
                                }
                                catch (NumberFormatException e) {}    
                                return false;
                            }
                        },
                        new ValueParser()),
    
    AUTO_SEND_THRESHOLD_PERCENT("ora_dc_auto_send_threshold_percent", 
                        "Autosend Threshold %",
                        Double.class.getSimpleName(),
                        "80",
                        new Validator()
                        {
                            @Override
                            public boolean isValid(String token)
                            {
                                try 
                                {
                                    // Double.parseDouble ignores leading and trailing whitespace,
                                    // so tokens that contain a space are refused here before
                                    // parsing. Without this check " 50" would be accepted.
                                    if (token.contains(" "))
                                    {
                                        return false;
                                    }
                                    
                                    double value = Double.parseDouble(token);
                                    // Both bounds are inclusive, so "0" and "100" pass and "100.5"
                                    // fails. "NaN" parses but fails both comparisons, so it is
                                    // refused.
                                    return value >= 0 && value <= 100;
                                }
                                catch (NumberFormatException e) {}    
                                return false;
                            }
                        },
                        new ValueParser() {

                            @Override
                            public double toDouble(String configSetting)
                            {
                                // Stored as a percentage but returned as a fraction: the default
                                // "80" gives 0.8 through getWeight, and an override of "25" gives
                                // 0.25.
                                return Double.parseDouble(configSetting) / 100;
                            }}),
    
    EVENTS_PER_SEND("ora_dc_event_send_maximum", 
                        "Events Per Send",
                        Integer.class.getSimpleName(),
                        "250",
                        new Validator()
                        {
                            @Override
                            public boolean isValid(String token)
                            {
                                try 
                                {
                                    int value = Integer.parseInt(token);
                                    // Caps a send at 250 events inclusive: "250" passes, while
                                    // "251" and "0" fail.
                                    return value > 0 && value <= 250;
                                }
                                catch (NumberFormatException e) {}    
                                return false;
                            }
                        },
                        new ValueParser()),
    
    /**
     * The default "[ ]" is an empty array in text form. EndPointConfigValidator decides whether an
     * override is kept.
     */
    END_POINT_CONFIG("ora_dc_end_point_config",
                    "End Point Config",
                    String.class.getSimpleName(),
                    "[ ]",
                    new EndPointConfigValidator(),
                    new ValueParser()),
    
    /**
     * The default of 10000 ms is ten seconds. Any positive int is accepted.
     */
    HTTP_CONNECT_TIMEOUT_MILLIS("ora_dc_http_connect_timeout_millis",
                                "HTTP Connect Timeout In Milliseconds",
                                String.class.getSimpleName(),
                                    "10000",
                                    new Validator()
                                    {
                                        @Override
                                        public boolean isValid(String token)
                                        {
                                            try 
                                            {
                                                int value = Integer.parseInt(token);
                                                return value > 0;
                                            }
                                            catch (NumberFormatException e) {}    
                                            return false;
                                        }
                                    },
                                    new ValueParser()),
    
    /**
     * The default of 30000 ms is thirty seconds.
     */
    HTTP_READ_TIMEOUT_MILLIS("ora_dc_http_read_timeout_millis",
                            "HTTP Read Timeout In Milliseconds",
                            Integer.class.getSimpleName(),
                            "30000",
                            new Validator()
                            {
                                @Override
                                public boolean isValid(String token)
                                {
                                    try 
                                    {
                                        int value = Integer.parseInt(token);
                                        return value > 0;
                                    }
                                    catch (NumberFormatException e) {}    
                                    return false;
                                }
                            },
                            new ValueParser()),
    
    /**
     * The default of 300000 ms is five minutes.
     */
    BATTERY_CHECK_MILLIS("ora_dc_battery_check_millis",
                        "Battery Check in Milliseconds",
                        Integer.class.getSimpleName(),
                        "300000",
                        new Validator()
                        {
                            @Override
                            public boolean isValid(String token)
                            {
                                try 
                                {
                                    int value = Integer.parseInt(token);
                                    return value > 0;
                                }
                                catch (NumberFormatException e) {}    
                                return false;
                            }
                        },
                        new ValueParser()),
    
    BATTERY_MIN_CHG_PERCENT("ora_dc_battery_min_charge_percent",
                            "Battery Min Charge %",
                            Integer.class.getSimpleName(),
                            "20",
                            new Validator()
                            {
                                @Override
                                public boolean isValid(String token)
                                {
                                    try 
                                    {
                                        int value = Integer.parseInt(token);
                                        // Accepts whole numbers from 0 through 100 inclusive. A
                                        // decimal such as "20.5" makes parseInt throw, so it is
                                        // refused.
                                        return value >= 0 && value <= 100;
                                    }
                                    catch (NumberFormatException e) {}    
                                    return false;
                                }
                            },
                            new ValueParser()),
    
    REFERRER_CHECK_TIMEOUT_MILLIS("ora_dc_referrer_check_timeout_millis",
                                    "Referrer Check Timeout In Milliseconds",
                                    Integer.class.getSimpleName(),
                                    "5000",
                                    new Validator()
                                    {
                                        @Override
                                        public boolean isValid(String token)
                                        {
                                            try 
                                            {
                                                int value = Integer.parseInt(token);
                                                // Zero is allowed here. The other millisecond
                                                // settings in this enum require a strictly positive
                                                // value.
                                                return value >= 0;
                                            }
                                            catch (NumberFormatException e) {}    
                                            return false;
                                        }
                                    },
                                    new ValueParser()),
    
    /**
     * The default of 28800000 ms is eight hours.
     */
    MAX_SESSION_MILLIS("ora_dc_max_session_millis",
                        "Max Session In Milliseconds",
                        Integer.class.getSimpleName(),
                        "28800000",
                        new Validator()
                        {
                            @Override
                            public boolean isValid(String token)
                            {
                                try 
                                {
                                    int value = Integer.parseInt(token);
                                    return value > 0;
                                }
                                catch (NumberFormatException e) {}    
                                return false;
                            }
            },
            new ValueParser()),
    
    /**
     * The default of 1800000 ms is thirty minutes.
     */
    SESSION_TIMEOUT_MILLIS("ora_dc_session_timeout_millis",
                            "Session Timeout In Milliseconds",
                            Integer.class.getSimpleName(),
                            "1800000",
                            new Validator()
                            {
                                @Override
                                public boolean isValid(String token)
                                {
                                    try 
                                    {
                                        int value = Integer.parseInt(token);
                                        return value > 0;
                                    }
                                    catch (NumberFormatException e) {}    
                                    return false;
                                }
                            },
                            new ValueParser()),
    
    ONLY_SEND_OVER_WIFI("ora_dc_only_send_over_wifi",
                        "Only Send Over Wifi",
                        Boolean.class.getSimpleName(),
                        "false",
                        new Validator()
                        {
                            @Override
                            public boolean isValid(String token)
                            {
                                return token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false");
                            }
                        },
                        new ValueParser()),
    
    REPORT_LOCATION_ENABLED("ora_dc_report_location_enabled",
                            "Send GPS",
                            Boolean.class.getSimpleName(),
                            "false",
                            new Validator()
                            {
                                @Override
                                public boolean isValid(String token)
                                {
                                    return token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false");
                                }
                            },
                            new ValueParser()),
    
    APP_NAME("ora_dc_app_name",
                "App Class Name",
                String.class.getSimpleName(),
                "",
                new Validator()
                {
                    @Override
                    public boolean isValid(String token)
                    {
                        // TextUtils.isEmpty returns true for null, so a null token is refused
                        // without an exception. The trim check refuses tokens made only of
                        // whitespace, such as "   ".
                        return !TextUtils.isEmpty(token) && !token.trim().isEmpty();
                    }
                },
                new ValueParser()
                {
                    @Override
                    public String toStr(String configSetting)
                    {
                        // Trims surrounding whitespace when the value is read, so an override of "
                        // Shop  " comes back from getKey as "Shop". The empty default is replaced
                        // by whatever getTokenFor resolves.
                        return configSetting.trim();
                    }
                }),
    
    /**
     * Follows the same rules as APP_NAME: an override must be non-blank, the value is trimmed on
     * read, and getTokenFor overwrites the empty default with the resolved version.
     */
    APP_VERSION("ora_dc_app_version",
                "App Version",
                String.class.getSimpleName(),
                "",
                new Validator()
                {
                    @Override
                    public boolean isValid(String token)
                    {
                        return !TextUtils.isEmpty(token) && !token.trim().isEmpty();
                    }
                },
                new ValueParser()
                {
                    @Override
                    public String toStr(String configSetting)
                    {
                        return configSetting.trim();
                    }
                }),
    
    MASK_IP_ENABLED("ora_dc_mask_ip_enabled",
                    "Mask IP Addr",
                    Boolean.class.getSimpleName(),
                    "false",
                    new Validator()
                    {
                        @Override
                        public boolean isValid(String token)
                        {
                            return token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false");
                        }
                    },
                    new ValueParser()),
    
    EXTRA_PARAMS("ora_dc_extra_params", 
                "Extra Params",
                Map.class.getSimpleName(),
                "{}",
                new Validator()
                {
                    @Override
                    public boolean isValid(String token)
                    {
                        try
                        {
                            // Any text that org.json parses as an object is accepted, for example
                            // "{"a":1}". Text such as "[1]" or "" throws JSONException and is
                            // refused.
                            JSONObject json = new JSONObject(token);
                            return true;
                        }
                        catch(JSONException e)
                        {}
                        return false;
                    }
                },
                new ValueParser()
                {
                    @Override
                    public Map toMap(String configSetting)
                    {
                        try
                        {
                            // Returns null when parsing fails. setSource only stores tokens that
                            // this same parse accepted, and the default is "{}", so the stored
                            // value is one that parsed.
                            JSONObject json = new JSONObject(configSetting);
                            return ConfigUtils.toMap(json);
                        }
                        catch(JSONException e)
                        {}
                        return null;
                    }
                }),
    
    SEND_UNIQUE_ID_ENABLED("ora_dc_send_unique_id_enabled",
                            "Send Unique ID Enabled",
                            Boolean.class.getSimpleName(),
                            "true",
                            new Validator()
                            {
                                @Override
                                public boolean isValid(String token)
                                {
                                    return token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false");
                                }
                            },
                            new ValueParser()),
    
    APP_START_AUTO_ENABLED("ora_dc_app_start_auto_enabled",
                    "App Start/Terminate Automatic Events Enabled",
                    Boolean.class.getSimpleName(),
                    "false",
                    new Validator()
                    {
                        @Override
                        public boolean isValid(String token)
                        {
                            return token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false");
                        }
                    },
                    new ValueParser()),
    
                    FOREGROUND_AUTO_ENABLED("ora_dc_foreground_auto_enabled",
                                    "Foreground/Background Automatic Events Enabled",
                                    Boolean.class.getSimpleName(),
                                    "false",
                                    new Validator()
                                    {
                                        @Override
                                        public boolean isValid(String token)
                                        {
                                            return token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false");
                                        }
                                    },
                                    new ValueParser()),
    
    PUSH_AUTO_ENABLED("ora_dc_push_auto_enabled",
                                    "Push Notification Automatic Events Enabled",
                                    Boolean.class.getSimpleName(),
                                    "false",
                                    new Validator()
                                    {
                                        @Override
                                        public boolean isValid(String token)
                                        {
                                            return token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false");
                                        }
                                    },
                                    new ValueParser()),
    
    ERROR_AUTO_ENABLED("ora_dc_error_auto_enabled",
                                            "App Error Automatic Events Enabled",
                                            Boolean.class.getSimpleName(),
                                            "false",
                                            new Validator()
                                            {
                                                @Override
                                                public boolean isValid(String token)
                                                {
                                                    return token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false");
                                                }
                                            },
                                            new ValueParser()),
    
    ACTIVITY_AUTO_ENABLED("ora_dc_activity_auto_enabled",
                                            "Activity Automatic Events Enabled",
                                            Boolean.class.getSimpleName(),
                                            "false",
                                            new Validator()
                                            {
                                                @Override
                                                public boolean isValid(String token)
                                                {
                                                    return token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false");
                                                }
                                            },
                                            new ValueParser()),

    FRAGMENT_AUTO_ENABLED("ora_dc_fragment_auto_enabled",
            "Fragment Automatic Events Enabled",
            Boolean.class.getSimpleName(),
            "false",
            new Validator()
            {
                @Override
                public boolean isValid(String token)
                {
                    return token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false");
                }
            },
            new ValueParser()),

    /**
     * Its key is the same string that ProcessEventTask.persistEvent looks up to decide whether to
     * batch an event when the sender is unhealthy.
     */
    IMMEDIATE_EVENT_STORING_ENABLED("ora_dc_immediate_event_storing_enabled",
                                            "Immediate Event Storing Enabled",
                                            Boolean.class.getSimpleName(),
                                            "true",
                                            new Validator()
                                            {
                                                @Override
                                                public boolean isValid(String token)
                                                {
                                                    return token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false");
                                                }
                                            },
                                            new ValueParser()),
    
    SEND_SCREEN_VIEW_WITH_ACTIVITY_VIEW_ENABLED("ora_dc_send_screen_view_with_activity_view_enabled",
                                        "Send Screen View With Activity View",
                                        Boolean.class.getSimpleName(),
                                        "false",
                                        new Validator()
                                        {
                                            @Override
                                            public boolean isValid(String token)
                                            {
                                                return token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false");
                                            }
                                        },
                                        new ValueParser()),
    HTTP_THREAD_COUNT("ora_dc_http_thread_count", 
                    "Thread Count for HTTP Manager",
                    Integer.class.getSimpleName(),
                    "2",
                    new Validator()
                    {
                        @Override
                        public boolean isValid(String token)
                        {
                            try
                            {
                                // Boxing to Integer does not change the range check. Unboxing
                                // happens in the comparison.
                                Integer threads = Integer.parseInt(token);
                                // Allows 1 to 15 threads: "15" passes, while "16" and "0" fail.
                                return threads > 0 && threads < 16;
                            }
                            catch (NumberFormatException e) {}
                            
                            return false;
                        }
                    },
                    new ValueParser()),

    HTTP_BACKGROUND_TASK_ENABLED("ora_dc_http_background_task_enabled",
                                            "Http Background Task Enabled",
                                            Boolean.class.getSimpleName(),
                                            "false",
                                            new Validator()
                                            {
                                                @Override
                                                public boolean isValid(String token)
                                                {
                                                    return token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false");
                                                }
                                            },
                                            new ValueParser()),
    
    FLUSH_EVENTS_IN_APP_BACKGROUND("ora_dc_flush_events_in_app_background",
                                            "Flush events when application goes to background",
                                            Boolean.class.getSimpleName(),
                                            "true",
                                            new Validator()
                                            {
                                                @Override
                                                public boolean isValid(String token)
                                                {
                                                    return token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false");
                                                }
                                            },
                                            new ValueParser()),

    /**
     * Defaults to an empty string. ModulesValidator decides whether an override is kept.
     */
    MODULES("ora_dc_modules",
            "Oracle CX Modules",
            String.class.getSimpleName(),
            "",
            new ModulesValidator(),
            new ValueParser());

    
    // Base Methods    
    public synchronized String getRawValue()
    {
        // Returns the stored string without parsing it: the override if setSource accepted one,
        // otherwise the default. For APP_NAME and APP_VERSION the default is whatever getTokenFor
        // last resolved.
        if (overrideValue == null)
        {
            return defaultValue;
        }
        return overrideValue;
    }
    
    /**
     * The exact key that fromKey matches and getToken returns.
     */
    private final String key;
    /**
     * One-based index in declaration order, so ENABLED is 1 and MAX_PERSISTED_EVENTS is 2.
     */
    final int position;
    private final String label;
    /**
     * Simple type name such as "Boolean" or "Integer". getLabel returns this field, not label.
     */
    private final String valueType;
    /**
     * Null until setSource accepts a token. The synchronized methods read and write it under the
     * constant's own monitor.
     */
    private String overrideValue;
    private Validator validator;
    private final ValueParser parser;
    /**
     * Not final: getTokenFor overwrites it with the resolved name or version for APP_NAME and
     * APP_VERSION.
     */
    private String defaultValue;
    

    ConfigSetting(String key,
                String label,
                String valueType,
                String defaultValue,
                Validator validator,
                ValueParser parser)
    {
        this.valueType = valueType;
        this.label = label;
        this.defaultValue = defaultValue;
        this.validator = validator;
        this.parser = parser;
        this.key = key;
        // ordinal() can be used here because the Enum superclass constructor sets the ordinal
        // before this body runs.
        this.position = ordinal() + 1;
    }

    /**
     * Retrieve the {@code ConfigSetting} associated with the provided
     * {@code key}.
     * <p>
     * If a {@code ConfigSetting} cannot be found with the corresponding key
     * {@code null} will be returned
     *
     * @param key the key associated with a particular {@code ConfigSetting}
     * @return The {@code ConfigSetting} with the specified {@code key}
     */
    public static ConfigSetting fromKey(String key)
    {
        // Scans values() in declaration order and compares with an exact, case-sensitive match. A
        // null or unknown key matches no constant, so the method returns null.
        for(ConfigSetting setting : values())
        {
            if (setting.getToken().equals(key))
            {
                return setting;
            }
        }
        return null;
    }

    private String resolveAppName(Context context)
    {
        // Starts as "" so that a failure in the first lookup still returns an empty name.
        String appName = "";
        try
        {
            // Determine app name
            final ApplicationInfo appInfo = context.getApplicationInfo();
            // Looks the label up through its resource id first.
            appName = context.getString(appInfo.labelRes);

            // Only when that lookup gives an empty string does the method ask the package manager
            // for the label of the same ApplicationInfo.
            if (TextUtils.isEmpty(appName))
            {
                appName = context.getPackageManager().getApplicationLabel(appInfo).toString();
            }
        }
        catch (RuntimeException e)
        {
            // A RuntimeException from either lookup is logged and swallowed. The caller gets
            // appName as it stood, which is "" if the first lookup threw.
            Logger2.error("ORABaseConfigSettings", "RuntimeException determining application name", e);
        }
        return appName;
    }

    private String resolveAppVersion(Context context)
    {
        String appVersion = "";
        try
        {
            // Determine app version
            appVersion = ConfigUtils.getAppVersion(context);
        }
        catch (RuntimeException e)
        {
            // A RuntimeException from ConfigUtils.getAppVersion is logged rather than propagated,
            // and the method returns "".
            Logger2.error("ORABaseConfigSettings", "RuntimeException determining application version from label resource", e);
        }
        return appVersion;
    }


    /**
     * Parses the override value as a string array; an unset or empty
     * override is parsed as an empty array.
     *
     * @return the parsed override value
     */
    public String[] getStringArray()
    {
            // Only the override is read here and the default is never consulted. A setting with no
            // override therefore yields whatever toStringArray makes of "[]".
            String sourceSetting = (this.overrideValue == null || this.overrideValue.equals("")) ? "[]" : overrideValue;
            return parser.toStringArray(sourceSetting);
    }

    @Override
    public synchronized String getTokenFor(Context context)
    {
        String settingString;
        // Chooses by comparing the key string. For APP_NAME and APP_VERSION the value is resolved
        // from the context on every call and written into defaultValue, so later getRawValue or
        // getKey calls with no override return it. Every other setting returns its default,
        // ignoring both the context and any override.
        if (key.equals("ora_dc_app_name"))
        {
            settingString = resolveAppName(context);
            defaultValue = settingString;
        }
        else if (key.equals("ora_dc_app_version"))
        {
            settingString = resolveAppVersion(context);
            defaultValue = settingString;
        }
        else
        {
            settingString = defaultValue;
        }
        return settingString;
    }

    @Override
    public synchronized double getWeight()
    {
        // Parses the effective value as a double through this constant's parser. For
        // AUTO_SEND_THRESHOLD_PERCENT with no override, "80" becomes 0.8.
        String setting = (overrideValue == null) ? defaultValue : overrideValue;
        return parser.toDouble(setting);
    }

    @Override
    public String getLabel()
    {
        // Returns the value-type name, for example "Boolean" for ENABLED, rather than the display
        // label.
        return valueType;
    }

    @Override
    public boolean isValidToken(String token)
    {
        // Checks a candidate without storing it. setSource runs the same validator before storing.
        return validator.isValid(token);
    }

    @Override
    public synchronized String getKey()
    {
        String setting = (overrideValue == null) ? defaultValue : overrideValue;
        // Converts the effective value through the parser's toStr. APP_NAME and APP_VERSION trim
        // it on the way out.
        return parser.toStr(setting);
    }

    @Override
    public synchronized boolean isActive()
    {
        String setting = (overrideValue == null) ? defaultValue : overrideValue;
        // Converts the effective value through the parser's toBoolean.
        return parser.toBoolean(setting);
    }

    @Override
    public String getToken()
    {
        // Returns the lookup key, for example "ora_dc_enabled" for ENABLED.
        return key;
    }

    @Override
    public synchronized int getCount()
    {
        String setting = (overrideValue == null) ? defaultValue : overrideValue;
        // Converts the effective value through the parser's toInt. For MAX_PERSISTED_EVENTS with
        // no override, the string passed is "5000".
        return parser.toInt(setting);
    }


    @Override
    public synchronized Map getExtras()
    {
        String setting = (overrideValue == null) ? defaultValue : overrideValue;
        // Converts the effective value through the parser's toMap. For EXTRA_PARAMS this returns
        // null if the value does not parse as a JSON object.
        return parser.toMap(setting);
    }

    @Override
    public synchronized void setSource(String source)
    {
        // A refused token is dropped silently and any earlier override stays. For example,
        // setSource("0") on SEND_INTERVAL_MILLIS leaves the previous interval in place. Passing
        // null to a Boolean or numeric-checked setting throws NullPointerException or is refused,
        // depending on its validator.
        if (validator.isValid(source))
        {
            overrideValue = source;
        }
    }
}
