/*
 * Resolves one analytics setting per call, preferring a string resource named after the setting's
 * token over the setting's own value.
 */
package settings;

import android.content.Context;

import app.request.UserSession;

/**
 * Source of each analytics setting: the app's string resource named after the setting's key
 * (e.g. ora_dc_end_point_config; its local stand-in host follows app.api.Endpoints.localServer), else the
 * setting's default.
 */
public class ConfigFetcher {
    private final Context context;

    public ConfigFetcher(Context context) {
        this.context = context;
    }

    public String fetch(UserSession setting) {
        int id = context.getResources().getIdentifier(setting.getToken(), "string", context.getPackageName());
        // getIdentifier returns 0 when no string resource has that name, and that sends the lookup
        // to getTokenFor.
        if (id != 0) {
            return app.api.Endpoints.localServer(context.getString(id));
        }
        return setting.getTokenFor(context);
    }
}
