/*
 * A process-wide singleton that answers whether analytics sending is switched on. It builds the
 * per-batch map of app name and app version, and forwards a named element to the data collector
 * with that name as path, name and event. The first getInstance call fixes the context, and later
 * calls ignore their Context argument.
 */
package analytics.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The analytics switch and the parameters common to every batch: sending happens only while
 * ora_dc_enabled is on; each batch carries the app name and version.
 */
class BirthdatesAdapter {
    private static BirthdatesAdapter instance;
    private final Context context;

    private BirthdatesAdapter(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity passed in
        // by the first caller.
        this.context = context.getApplicationContext();
    }

    public static synchronized BirthdatesAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new BirthdatesAdapter(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        return ConfigSetting.ENABLED.isActive();
    }

    public Map<String, String> getStaticParams() {
        Map<String, String> params = new HashMap<>();
        params.put("wt.a_nm", ConfigSetting.APP_NAME.getTokenFor(context));
        params.put("wt.av", ConfigSetting.APP_VERSION.getTokenFor(context));
        return params;
    }

    public void sendElement(String name, Map<String, String> params) {
        DataCollector.getInstance().trackCustom(new ApiClient("/" + name, name, name, params));
    }
}
