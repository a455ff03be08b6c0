/*
 * Records exceptions as JSON trace files with the ".piotrace" suffix in local storage, capped at
 * ten files, and uploads them together as one JSON payload when an app-open event is tracked. The
 * constructor registers this object as a response listener on the shared EventBuffer and as an
 * event callback on AppStateTracker. Before each upload, context parameters from the registered
 * providers are merged into contextMap and the trace files are read, with their names remembered
 * in pendingTraceFiles. A success response deletes exactly those remembered files; a failure keeps
 * them for the next upload. Recording and uploading both stop when the "crashLoggingEnabled"
 * preference is false.
 */
package com.evdenor.manager;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.core.FileNames;
import util.ExceptionUtils;
import util.StringUtils;
import core.PushEngagement;
import core.EventType;
import core.LinkRequestListener;
import core.PushLogger;
import core.RequestParamsProvider;

final class CrashReporter implements LinkRequestListener, AppStateTracker.EventCallback {
    // This maintains the singleton instance of this class
    private static CrashReporter instance;

    // Local storage for preferences and trace files
    private LocalStorage preferenceStore;
    /**
     * Shared EventBuffer singleton that posts the payload and reports each response back through
     * onSuccess or onFailure.
     */
    private EventBuffer requestManager;
    /**
     * Providers merged in list order by collectContext, so a later provider's key overwrites an
     * earlier one's; the shown code registers only PushDeviceManager.
     */
    private List<RequestParamsProvider> contextProviders;

    /**
     * Static and set by the constructor; recordException and registerContextProvider treat a null
     * value as "not initialised".
     */
    private static WeakReference<Context> contextRef;

    // Caches the context map
    private Map<String, String> contextMap;

    // Names of the trace files read for the most recent upload
    private final List<String> pendingTraceFiles = new CopyOnWriteArrayList<>();

    /**
     * Counting and reading both use this filter, so only names with the same suffix used when
     * writing a trace are counted, uploaded and later deleted.
     */
    private static final FilenameFilter traceFileFilter = new FilenameFilter() {
        /**
         * Method to accept all trace files
         *
         * @param dir the directory
         * @param name the file name
         * @return true if the file name ends with .piotrace
         */
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".piotrace");
        }
    };

    /**
     * Deletes the trace files read for the most recent upload. A failed deletion is logged and the
     * remaining files are still tried.
     */
    private void deleteTraceFiles() {
        // The names are copied and the list emptied before deleting, so a repeated success
        // callback finds nothing left to delete.
        String[] traceFiles = pendingTraceFiles.toArray(new String[0]);
        pendingTraceFiles.clear();
        if (traceFiles != null && traceFiles.length > 0) {
            PushLogger.verbose("PIOCLM dCL Found " + traceFiles.length + " stacktrace(s)");
            for (String file : traceFiles) {
                try {
                    // With no context the deletion is skipped, and because the names were already
                    // cleared those files stay on disk and are read again on the next upload.
                    if (contextRef != null) {
                        PushLogger.verbose("PIOCLM dCL Delete file: " + file);
                        if (preferenceStore.deleteFile(contextRef, file)) {
                            PushLogger.verbose("PIOCLM dCL " + file + " deleted successfully");
                        } else {
                            PushLogger.verbose("PIOCLM dCL Failed to delete file: " + file);
                        }
                    }
                } catch (Exception e) {
                    // The exception is caught per file, so one failed deletion does not stop the
                    // rest of the loop.
                    PushLogger.verbose(ExceptionUtils.format(e, new StringBuilder("PIOCLM dCL Failed to delete file: ")));
                }
            }
        }
    }

    /**
     * Returns the number of stored trace files
     *
     * @return number of trace files
     */
    private int countTraceFiles() {
        // A null listing counts as zero files.
        String[] traceFiles = preferenceStore.listFiles(contextRef, traceFileFilter);
        return traceFiles != null ? traceFiles.length : 0;
    }

    /**
     * Provides the instance of this class
     *
     * @param ctx Application context
     * @return CrashReporter instance
     */
    public static CrashReporter getInstance(Context ctx) {
        // Only the first caller's context is used; contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new CrashReporter(ctx);
        }
        return instance;
    }

    /**
     * Reads the stack trace json strings from the stored trace files
     *
     * @return List of stack trace JSON strings
     */
    private List<String> readTraceFiles() {
        List<String> traces = new ArrayList<>();
        String[] files = preferenceStore.listFiles(contextRef, traceFileFilter);
        // The names left from the previous read are dropped, so a later success deletes only the
        // files read for the current upload.
        pendingTraceFiles.clear();
        if (files != null) {
            for (String file : files) {
                // Every listed name is recorded, including empty files, so empty files are also
                // deleted after a successful upload.
                pendingTraceFiles.add(file);
                String contents = preferenceStore.readFile(contextRef, file);
                if (!TextUtils.isEmpty(contents)) {
                    traces.add(contents);
                } else {
                    PushLogger.verbose("PIOCLM gST file: " + file + " is empty");
                }
            }
        }
        return traces;
    }

    /**
     * Helper method to compose the context param map
     **/
    private void collectContext() {
        PushLogger.verbose("PIOCLM pCLD");
        // The map is reused but cleared, so keys from an earlier collection never carry over into
        // this report.
        if (contextMap != null) {
            contextMap.clear();
        } else {
            contextMap = new HashMap<>();
        }
        PushLogger.verbose("PIOCLM pCD dumping contexts..");
        for (RequestParamsProvider provider : contextProviders) {
            Map<String, String> contextParams = provider.buildParams(EventType.CRASH_REPORT);
            // A provider returning null adds nothing.
            if (contextParams != null) {
                PushUtils.logMap(contextParams);
                contextMap.putAll(contextParams);
            }
        }
    }

    private void registerContextProvider() {
        // In the constructor contextRef is assigned just before this call, so on that path the
        // check passes and the provider is added.
        if (contextRef == null) {
            PushLogger.warn("PIOCLM rCP Context missing.. call init");
            return;
        }
        contextProviders.add(PushDeviceManager.INSTANCE);
    }

    /**
     * Sends all stored stack traces to the endpoint together with
     * contextual device information.
     */
    private void sendCrashLogs() {
        if (!isEnabled()) {
            PushLogger.verbose("PIOCLM sCL Crash logging feature disabled");
            return;
        }
        JSONObject params = new JSONObject();
        collectContext();
        if (contextMap == null) {
            PushLogger.verbose("PIOCLM sCL no context provided");
            return;
        }
        try {
            // A missing key parses to false; putOpt leaves out the key when the value is null, so
            // an absent deviceId or model is omitted from the JSON.
            params.putOpt("jailbroken-rooted", Boolean.parseBoolean(contextMap.get("jailbroken-rooted")));
            params.putOpt("deviceId", contextMap.get("deviceId"));
            params.putOpt("model", contextMap.get("model"));
            JSONArray crashLogs = new JSONArray();
            List<String> traces = readTraceFiles();
            if (traces != null && !traces.isEmpty()) {
                for (String trace : traces) {
                    try {
                        // Each stored trace must be a JSON object; a malformed one is left out of
                        // the payload, but its name is still pending and the file is deleted after
                        // a successful upload.
                        JSONObject crashLog = new JSONObject(trace);
                        crashLogs.put(crashLog);
                    } catch (JSONException e) {
                        PushLogger.verbose("PIOCLM sCL Skipping malformed stacktrace: " + e.getMessage());
                    }
                }
                // If every trace was malformed, an empty crashLogs array is still sent.
                params.put("crashLogs", crashLogs);
            } else {
                PushLogger.verbose("PIOCLM sCL No stacktraces found.");
                // With no readable traces nothing is sent, so no callback follows and no files are
                // deleted.
                return;
            }
        } catch (JSONException e) {
            // This error is only logged; whatever params hold at this point are still sent below.
            PushLogger.verbose("PIOCLM sCL Error building JSON: " + e.getMessage());
        }

        requestManager.sendCrashPayload(params.toString());
    }

    /**
     * Failure only logs, so the trace files stay on disk and are included again in the next
     * app-open upload.
     */
    @Override
    public void onFailure(String url) {
        PushLogger.verbose(StringUtils.concat("PIOCLM oF ", url));
    }

    @Override
    public void onSuccess(String url) {
        PushLogger.verbose(StringUtils.concat("PIOCLM oS ", url));
        // Deletes only the files recorded by the last readTraceFiles call.
        deleteTraceFiles();
    }

    /**
     * Public method to handle exceptions and store logs for each occurred exception
     *
     * @param e Exception occurred
     * @param thread Thread on which the exception occurred
     */
    public void recordException(Exception e, Thread thread) {
        if (e == null || thread == null) {
            PushLogger.verbose("PIOCLM hE Invalid parameters.");
            return;
        }

        if (!isEnabled()) {
            PushLogger.verbose("PIOCLM hE Crash logging feature disabled.");
            PushLogger.verbose(ExceptionUtils.format(e, new StringBuilder("PIOCLM hE Exception: ")));
            return;
        }

        if (contextRef == null) {
            PushLogger.verbose("PIOCLM hE Call init first.");
            return;
        }

        // At ten stored files a new exception is printed but not stored, until a successful upload
        // deletes the stored ones.
        int totalTraces = countTraceFiles();
        if (totalTraces >= 10) {
            // Crash file limit reached
            PushLogger.verbose("PIOCLM hE Max file limit reached. Ignoring the exception.");
            e.printStackTrace();
            return;
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The full printed trace, including any causes, becomes the stored text.
        e.printStackTrace(pw);

        // The random ID is both the report's crashId and the base of its file name, so each
        // exception gets its own file.
        String crashId = UUID.randomUUID().toString();
        String stacktrace = sw.toString();

        JSONObject params = new JSONObject();
        collectContext();
        try {
            params.put("crashId", crashId);
            params.put("stackTrace", stacktrace);
            params.put("sdkVer", EvdeNorManager.getSdkVersion());
            if (contextMap != null) {
                if (contextMap.containsKey("appVer")) {
                    params.put("appVer", contextMap.get("appVer"));
                }
                if (contextMap.containsKey("osVer")) {
                    params.put("osVer", contextMap.get("osVer"));
                }
                if (contextMap.containsKey("freeDiskSpace")) {
                    // Disk values are stored as strings in the context map and sent as integers,
                    // for example "2048" becomes 2048.
                    params.put("freeDiskSpace", Integer.parseInt(contextMap.get("freeDiskSpace")));
                }
                if (contextMap.containsKey("availableDiskSpace")) {
                    params.put("availableDiskSpace", Integer.parseInt(contextMap.get("availableDiskSpace")));
                }
            }
        } catch (JSONException error) {
            PushLogger.verbose("PIOCLM hE " + error.getMessage());
        }
        // Write JSON string to a file
        boolean written = preferenceStore.writeFile(contextRef, FileNames.buildFileName(crashId, ".piotrace"), params.toString());
        PushLogger.verbose("PIOCLM hE result: " + written);
    }

    public boolean isEnabled() {
        // An absent preference counts as enabled.
        return preferenceStore.getBoolean("crashLoggingEnabled", true);
    }

    @Override
    public void onEventTracked(PushEngagement appEvent) {
        PushLogger.verbose("PIOCLM oET " + appEvent);
        // Events are ignored until the SDK configuration is loaded.
        if (!SdkConfigManager.INSTANCE.isConfigured() || appEvent == null) {
            // Return silently
            return;
        }

        // Only the three app-open actions trigger an upload; an action such as "$AppClose" does
        // nothing here.
        switch (appEvent.getAction()) {
            case "$DeepLinkAppOpen":
            case "$ExplicitAppOpen":
            case "$PushAppOpen":
                sendCrashLogs();
                break;

            default:
                break;
        }
    }

    /**
     * Singleton ctor
     */
    private CrashReporter(Context ctx) {
        preferenceStore = new LocalStorage(ctx);
        // contextRef must be set before registerContextProvider, which otherwise only logs a
        // warning and adds no provider.
        contextRef = new WeakReference<>(ctx);
        contextProviders = new CopyOnWriteArrayList<>();
        registerContextProvider();
        requestManager = EventBuffer.getInstance();
        // init must run before addListener, because addListener returns without registering while
        // the listener list is still null.
        requestManager.init(ctx);
        requestManager.addListener(this);
        // This registration is what makes onEventTracked, and therefore uploading, happen.
        AppStateTracker.INSTANCE.addCallback(this);
    }
}
