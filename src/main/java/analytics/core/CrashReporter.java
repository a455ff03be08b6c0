/*
 * Catches uncaught exceptions and, when automatic error collection is switched on in CoreConfig,
 * reports each one as an error event with its stack trace. It then hands every exception on to the
 * handler that was the default when the reporter was built.
 */
package analytics.core;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final CoreConfig config;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final Context context;

    public CrashReporter(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        config = new CoreConfig(context);
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        boolean autoEnabled = (boolean) config.getConfigValue("ora_dc_error_auto_enabled");
        String lcode = DeviceInfo2.getLanguageCode(context);

        if (autoEnabled) {
            HashMap<String, String> additionalParams = new HashMap<>();
            String stackTrace = Log.getStackTraceString(exception);
            additionalParams.put("stackTrace", stackTrace);
            DataCollector.getInstance().trackError(lcode, exception.getMessage(), additionalParams);
        }

        // The exception is forwarded after reporting, whether or not tracking ran, so the
        // platform's normal crash handling still happens.
        defaultHandler.uncaughtException(thread, exception);
    }
}
