/*
 * Holds the SDK configuration and publishes changes to observers. Keys that map to a ConfigSetting
 * return that setting's value, typed by its label. Any other key falls back to strings stored in
 * the "ORACoreConfig" preferences. setConfigValue validates a new value, stores it in the setting,
 * drops cached endpoints when needed, and then notifies Observable observers with the changed
 * setting. SessionTracker is one such observer. Collection endpoints are parsed lazily from
 * END_POINT_CONFIG and cached until that key changes.
 */
package analytics.core;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;

import app.request.UserSession;
import endpoint.CollectionEndpoint;
import settings.ConfigFetcher;
import logging.Logger2;

class CoreConfig extends Observable
{
    private final Context context;
    private CollectionEndpoint[] endPointConfigs;
    private final PreferenceStore store;
    public CoreConfig(Context context)
    {
        this.context = context;
        this.store = new PreferenceStore("ORACoreConfig", context);
    }

    private void broadcastUpdate(UserSession setting)
    {
        // Observable.notifyObservers does nothing unless the object has first been marked as
        // changed.
        setChanged();
        notifyObservers(setting);
        clearChanged();
    }

    /**
     * Builds the URL from baseUrl, suffix and method, and stores it as the endpoint's collection
     * URL. A parse failure is only logged, with a message that depends on the exception type, so
     * the endpoint keeps whatever URL it had before.
     */
    private void sendCollectionRequest(String method, CollectionEndpoint endPointConfig, String baseUrl, String suffix)
    {
        String rethrow = "RuntimeException parsing collection URL";
        try
        {
            endPointConfig.setCollectionUrl(new URL(ConfigUtils.concat(baseUrl, suffix, method)));
        }
        catch (MalformedURLException ex)
        {
            rethrow = "MalformedURLException parsing collection URL";
            Logger2.error("ORABaseConfig", rethrow, ex);
        }
        catch (RuntimeException ex)
        {
            Logger2.error("ORABaseConfig", rethrow, ex);
        }
    }


    /**
     * The setting's label picks the accessor: String gives getKey, Integer getCount, Map
     * getExtras, Boolean isActive, Double getWeight. An unrecognised label returns null. A key
     * that is not a setting returns the stored string, or null when the preferences lack it.
     */
    public Object getConfigValue(String key)
    {
        UserSession cfg = ConfigSetting.fromKey(key);
        if(cfg != null)
        {
            String type = cfg.getLabel();
            switch (type)
            {
                case "String":
                    return cfg.getKey();

                case "Integer":
                    return cfg.getCount();

                case "Map":
                    return cfg.getExtras();

                case "Boolean":
                    return cfg.isActive();

                case "Double":
                    return cfg.getWeight();
            }
        }
        else if (getPreferences().hasKey(String.format("%s",key)))
        {
            return getPreferences().getString(String.format("%s",key));
        }

        return null;
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * Parses the endpoints once and caches them. Each base URL gets a trailing slash if it lacks
     * one; for example, "collect" becomes "collect/" and then has the suffix and
     * "?dcsverbose=true" appended. If parsing throws IllegalArgumentException, the error is logged
     * between banner lines, the field stays null, and the next call parses again.
     */
    public CollectionEndpoint[] getCollectionEndpoints()
    {
        if (this.endPointConfigs == null)
        {
            try
            {
                this.endPointConfigs = ConfigUtils.parseEndpoints(ConfigSetting.END_POINT_CONFIG.getKey());
                for (CollectionEndpoint endPointConfig : endPointConfigs)
                {
                    String url = endPointConfig.getBaseUrl();
                    if (!url.endsWith("/"))
                    {
                        url += "/";
                    }
                    sendCollectionRequest("?dcsverbose=true", endPointConfig, url, endPointConfig.getSuffix());
                }
            }
            catch (IllegalArgumentException ex)
            {
                Logger2.warn("ORABaseConfig", "**************************************************************************\n");
                Logger2.error("ORABaseConfig", ex.getMessage(), ex);
                Logger2.warn("ORABaseConfig", "**************************************************************************");
            }
        }
        return this.endPointConfigs;
    }

    public PreferenceStore getPreferences()
    {
        return store;
    }

    /**
     * Refreshes every ConfigSetting through refreshConfig. No observers are notified.
     */
    public void refreshAllConfigs()
    {
        ConfigSetting[] cfg = ConfigSetting.values();
        for (ConfigSetting c : cfg)
        {
            refreshConfig(c);
        }
    }

    public void refreshConfig(UserSession setting)
    {
        // Uses a new ConfigFetcher on each call and stores the fetched value as the setting's
        // source without notifying observers.
        setting.setSource(new ConfigFetcher(getContext()).fetch(setting));
    }

    public void notifyConfigChanged(UserSession setting)
    {
        broadcastUpdate(setting);
    }

    /**
     * Returns false only for a known setting given an invalid value. Unknown keys return true
     * without being stored anywhere. For a valid value, the new value is stored and the endpoint
     * cache is cleared before observers are notified, so they read the new state.
     */
    public boolean setConfigValue(String key, String value, boolean notifyChanges)
    {
        boolean flag;
        ConfigSetting setting = ConfigSetting.fromKey(key);

        if(setting != null)
        {
            if(setting.isValidToken(value))
            {
                setting.setSource(value);
                onConfigKeyChanged(key);
                notifyConfigChanged(setting);
                flag = true;
            }
            else
            {
                flag = false;
            }
        }
        else
        {
            flag = true;
        }

        return flag;
    }

    public void onConfigKeyChanged(String key)
    {

        // Endpoints are parsed again on next access
        if(key.equals(ConfigSetting.END_POINT_CONFIG.getToken()))
        {
            this.endPointConfigs = null;
        }

    }

}
