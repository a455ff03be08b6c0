/*
 * Keeps only the application context of the context it is given, so holding this object does not
 * hold an activity.
 */
package bootstrap;

import android.content.Context;

/**
 * Created by AegeanApp while it sets up the HTTP client, after the auth interceptor and before the TLS context.
 * The older start (util.AppBootstrap.bootstrap, run once per process) had the same slot; what it did is not in the
 * tree, so it only keeps the application context.
 */
public class AppBootstrap {

    private final Context context;

    public AppBootstrap(Context context) {
        this.context = context.getApplicationContext();
    }
}
