/*
 * Loads airport lists from a web service, keyed by an airport search key, where a null key means
 * the full list. getAirports answers from a per-key cache or calls fetchAirports. fetchAirports
 * registers the listener and starts at most one pending request per key, so every listener waiting
 * on that key shares one network future. When the request completes, AirportRequest.onCompleted
 * parses and sorts the result, runs the cache callback through onParsed, and then notifies and
 * unregisters every listener for the key. A locale change cancels all requests and empties the
 * cache. The nested RecentAirports class keeps recently picked airports in a JSON file.
 */
package app.airports;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import app.api.Endpoints;

import com.jalvalor.android.booking.AirportsLoaderException;
import com.jalvalor.android.booking.data.Airport;
import com.jalvalor.android.core.AegeanApp;

import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import app.core.BookingsApi;
import app.core.CollectionUtils;
import app.core.Language;
import app.core.LocaleManager;
import app.core.NetworkLogger;

public class AirportRepository {
    /**
     * Tag passed to both Log and NetworkLogger.
     */
    private static final String TAG = "e";
    private static AirportRepository instance;
    /**
     * HashMap accepts a null key, which holds the full airport list loaded by loadAllAirports.
     */
    private Map<String, List<Airport>> airportCache = new HashMap<>();
    /**
     * At most one in-flight future per key; fetchAirports reuses it instead of starting a second
     * request.
     */
    private Map<String, Future<Response<String>>> pendingRequests = new HashMap<>();
    /**
     * Together with keysByListener this forms a two-way index, so removeListener can find a
     * listener's group without scanning every key.
     */
    private Map<String, List<AirportListener>> listenersByKey = new HashMap<>();
    private Map<AirportListener, String> keysByListener = new HashMap<>();
    private com.google.gson.Gson parser = new com.google.gson.Gson();
    private String language;
    private final Uri routesUri = Endpoints.getWebserviceUrl();
    private RecentAirports recentAirports;

    /**
     * Passed to fetchAirports for the background full-list load, because fetchAirports always
     * calls onStart and registers a listener.
     */
    private AirportListener noOpListener = new AirportListener() {
        @Override
        public void onSuccess(List<Airport> airports) {
            // do nothing..
        }


        @Override
        public void onError() {
            // do nothing
        }


        @Override
        public void onStart() {
            // do nothing
        }
    };

    /**
     * Private, so instances come only from getInstance.
     */
    private AirportRepository() {
        // The language must be set before loadAllAirports, because buildRequest reads it into the
        // query string.
        updateLanguage(LocaleManager.requireInstance().getSelectedLanguage());
        LocaleManager.requireInstance()
                .addOnLanguageChangedListener(this::onLocaleChanged);
        // Created before the full-list load so that onAirportsLoaded always has a recent list to
        // update.
        recentAirports = new RecentAirports();
        loadAllAirports();
    }

    /**
     * Creates the key's listener group on first use. A listener maps to only one key; registering
     * it again under another key overwrites its reverse entry.
     */
    private synchronized void addListener(String key, AirportListener listener) {
        keysByListener.put(listener, key);
        List<AirportListener> group = listenersByKey.get(key);
        if (group == null) {
            group = new ArrayList<>();
            listenersByKey.put(key, group);
        }
        group.add(listener);
        keysByListener.put(listener, key);
    }

    /**
     * Cancels every pending future and drops all registrations. Registered listeners get no
     * onError or onFinished call.
     */
    private synchronized void cancelAll() {
        for (Future<Response<String>> pending : pendingRequests.values()) {
            pending.cancel();
        }
        listenersByKey.clear();
        pendingRequests.clear();
        keysByListener.clear();
    }

    /**
     * Synchronized, so concurrent first calls still produce a single instance.
     */
    public static synchronized AirportRepository getInstance() {
        if (instance == null) {
            instance = new AirportRepository();
        }
        return instance;
    }

    /**
     * Codes "ar" and "en" are sent as "gb"; any other code, such as "de", is sent unchanged.
     */
    private void updateLanguage(Language language) {
        this.language = language.getCode();
        if ("ar".equals(this.language)) {
            this.language = "gb";
        }
        if ("en".equals(this.language)) {
            this.language = "gb";
        }
    }

    /**
     * Stores the full list under the null key and refreshes stored recent entries with the freshly
     * loaded objects.
     */
    private void onAirportsLoaded(List<Airport> airports) {
        airportCache.put(null, airports);
        recentAirports.updateRecent(airports);
    }

    private void cacheAirports(String key, List<Airport> airports) {
        airportCache.put(key, airports);
    }

    /**
     * Skipped when the full list is already cached. In this class it runs only from the
     * constructor, so a cleared cache is refilled only by a later getAirports(null, ...).
     */
    private void loadAllAirports() {
        if (!airportCache.containsKey(null)) {
            fetchAirports(null, noOpListener, this::onAirportsLoaded);
        }
    }

    /**
     * Removing the group first means a listener that registers for the same key during or after
     * this loop starts a fresh request instead of joining a finished one.
     */
    private synchronized void onRequestSuccess(String key, ArrayList<Airport> airports) {
        List<AirportListener> listeners = listenersByKey.remove(key);
        if (listeners != null) {
            for (AirportListener l : listeners) {
                l.onSuccess(airports);
                l.onFinished();
                keysByListener.remove(l);
            }
        }
        // Dropping the future lets the next fetch for this key build a new request.
        pendingRequests.remove(key);
    }

    /**
     * Mirrors onRequestSuccess, but each listener gets onError before onFinished.
     */
    private synchronized void onRequestFailed(String key) {
        List<AirportListener> listeners = listenersByKey.remove(key);
        if (listeners != null) {
            for (AirportListener l : listeners) {
                l.onError();
                l.onFinished();
                keysByListener.remove(l);
            }
        }
        pendingRequests.remove(key);
    }

    /**
     * onStart fires before the listener joins its group. If a request for the key is already
     * pending, the listener only joins it, and this call's callback is not attached.
     */
    private void fetchAirports(String searchKey, AirportListener listener, AirportsCallback callback) {
        Future<Response<String>> request = pendingRequests.get(searchKey);
        listener.onStart();
        addListener(searchKey, listener);
        if (request == null) {
            request = buildRequest(searchKey);
            pendingRequests.put(searchKey, request);
            // The future is stored before the callback is attached, so the completion handler
            // always finds it in pendingRequests when it clears the key.
            request.setCallback(new AirportLoadCallback(this, searchKey, callback));
        }
    }

    /**
     * Removes listener if any and cancels pending requests.
     * Call this to unregister/destroy listeners
     */
    public synchronized void removeListener(AirportListener listener) {
        // Returns quietly for listeners that already finished, because onRequestSuccess and
        // onRequestFailed remove their reverse entries.
        if (!keysByListener.containsKey(listener)) {
            return;
        }

        String key = keysByListener.remove(listener);
        List<AirportListener> group = listenersByKey.get(key);
        if (group == null) {
            return;
        }
        group.remove(listener);
        // When the last listener for a key leaves, its request is cancelled and forgotten; entries
        // already cached are kept.
        if (group.isEmpty()) {
            Cancellable request = pendingRequests.remove(key);
            if (request != null) {
                request.cancel();
            }
        }
    }

    /**
     * This also drops the full list stored under the null key.
     */
    public void clearCache() {
        airportCache.clear();
    }

    /**
     * Builds the URL from the configured base, the path, the current language and fixed group
     * flags. For example, key "X" with language "gb" yields
     * ...?language=gb&hideGroups=true&expandGroups=false&airport=X. A null key omits the airport
     * parameter. The request times out after 60000 ms and yields the body together with the
     * response headers.
     */
    public Future<Response<String>> buildRequest(String key) {
        Uri.Builder builder = routesUri.buildUpon();
        builder.appendEncodedPath("api/v1/airports/aiportroutes/");
        builder.appendQueryParameter("language", language);
        builder.appendQueryParameter("hideGroups", "true");
        builder.appendQueryParameter("expandGroups", "false");
        if (key != null) {
            builder.appendQueryParameter("airport", key);
        }
        return Ion.with(AegeanApp.getAppContext())
                .load(builder.toString())
                .setTimeout(60000)
                .asString().withResponse();

    }

    /**
     * Delegates to RecentAirports.intersectRecent; the result keeps the order of the recent list.
     */
    public List<Airport> getRecentAirportsIn(List<Airport> airports) {
        return recentAirports.intersectRecent(airports);
    }

    public void onLocaleChanged(Language language) {
        // Requests are cancelled and the cache emptied before the language changes, so later
        // fetches are built with the new language.
        cancelAll();
        clearCache();
        updateLanguage(language);
    }

    /**
     * Returns null on any parsing exception and logs the raw response. The completion handler
     * treats null the same as an empty list: as a failure.
     */
    public ArrayList<Airport> parseAirports(String response) {

        ArrayList<Airport> airports;
        try {
            airports = parser.fromJson(response, new com.google.gson.reflect.TypeToken<ArrayList<Airport>>() {
            }.getType());
        } catch (Exception e) {
            NetworkLogger.logException(TAG, "Failed to parse AirportList:" + response, e);
            airports = null;
        }
        return airports;
    }

    public void addRecentAirport(Airport airport) {
        recentAirports.addRecent(airport);
    }

    /**
     * On a cache hit the listener gets onSuccess and onFinished synchronously, without onStart. On
     * a miss the fetched list is cached under the same key.
     */
    public void getAirports(String key, AirportListener listener) {
        List<Airport> airports = airportCache.get(key);
        if (airports != null) {
            listener.onSuccess(airports);
            listener.onFinished();
        } else {
            fetchAirports(key, listener, (result) -> cacheAirports(key, result));
        }
    }

    /**
     * Receives a successful, sorted list before the waiting listeners are notified.
     */
    interface AirportsCallback {
        void onAirports(List<Airport> airports);
    }

    /**
     * The call order is onStart, then exactly one of onSuccess or onError, then onFinished. The
     * cache-hit path in getAirports skips onStart.
     */
    public abstract static class AirportListener {
        public abstract void onSuccess(List<Airport> airports);

        public abstract void onError();

        public abstract void onStart();

        public void onFinished() {
            // nothing to do here
        }
    }

    /**
     * Bound to one search key. Success requires HTTP 200 and a non-empty parsed list; every other
     * outcome ends in onRequestFailed for that key.
     */
    abstract class AirportRequest implements FutureCallback<Response<String>> {

        private final String searchKey;

        AirportRequest(String key) {
            this.searchKey = key;
        }

        public abstract void onParsed(ArrayList<Airport> airports);

        @Override
        public void onCompleted(Exception e, Response<String> res) {
            boolean failed = true;
            // A null response or null headers counts as a transport failure and logs the exception
            // from the future.
            if (res != null && res.getHeaders() != null) {
                if (res.getHeaders().code() == 200) {
                    ArrayList<Airport> airports = parseAirports(res.getResult());
                    // A 200 response whose body parses to "[]" is empty, so it fails here without
                    // extra logging.
                    if (airports != null && airports.size() > 0) {
                        // Uses Airport's natural ordering, so every listener and cache entry sees
                        // the same sorted list.
                        Collections.sort(airports);
                        // onParsed runs before onRequestSuccess, so the result is cached before
                        // listeners react to it.
                        onParsed(airports);
                        onRequestSuccess(searchKey, airports);
                        failed = false;
                    }
                } else {
                    NetworkLogger.logResponse(TAG, res);
                    NetworkLogger.logException(TAG, "Failed to load AirportList ", new AirportsLoaderException());
                }
            } else {
                NetworkLogger.logException(TAG, "Exception while loading AirportList", e);
            }
            if (failed) {
                onRequestFailed(searchKey);
            }
        }
    }

    /**
     * Keeps up to five recent picks, newest first, in memory and in recentAirports.json in the
     * app's storage.
     */
    public class RecentAirports {
        private BookingsApi storage;
        private List<Airport> recentList = new ArrayList<>();
        private File recentFile;


        private RecentAirports() {
            Context context = AegeanApp.getAppContext();
            storage = new BookingsApi(context);
            recentFile = storage.getFile("recentAirports.json");
            // The file load is asynchronous, so recentList stays empty until onRecentLoaded runs.
            loadRecentFromFile(context);
        }

        /**
         * The loaded array replaces recentList only when there is no error and it holds at least
         * one airport; otherwise the current list is kept.
         */
        private void onRecentLoaded(Exception e, Response<Airport[]> res) {
            if (e == null && res != null) {
                Airport[] loaded = res.getResult();
                if (loaded == null || loaded.length == 0) {
                    return;
                }
                recentList = ArraysKt.toMutableList(loaded);
                Log.i(TAG, "loadedAirports: " + loaded.length);
            }
        }

        private void loadRecentFromFile(Context context) {
            // Only exceptions thrown while setting up the load land here; failures reported later
            // arrive in onRecentLoaded as its exception argument.
            try {
                Ion.with(context)
                        .load(recentFile)
                        .as(Airport[].class).withResponse()
                        .setCallback(RecentAirports.this::onRecentLoaded);
            } catch (Exception e) {
                Log.e(TAG, "loadedAirports: failed to load from file.");
            }
        }

        private void saveRecent(List<Airport> recent) {
            // The serial executor runs writes one at a time in the order they were submitted, so
            // the file ends with the latest snapshot.
            new AsyncTask<List<Airport>, Void, Void>() {
                @Override
                protected final Void doInBackground(List<Airport>... params) {
                    // The task receives a copy of the list, so later changes to recentList don't
                    // alter what gets written.
                    String serialized = parser.toJson(params[0]);
                    storage.writeFile(recentFile, serialized.getBytes());
                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new ArrayList<>(recent));
        }

        /**
         * replaces each recent airport with the matching item of the parameter,
         * recent airports without a match are kept
         */
        private void updateRecent(List<Airport> airports) {
            List<Airport> updated = new ArrayList<>();
            for (Airport recent : recentList) {
                if (!CollectionUtils.isEmpty(airports)) {
                    boolean added = false;
                    for (Airport item : airports) {
                        // Matches on the value field, so the result keeps the recent list's order
                        // and length while taking the newer objects.
                        if (recent.value.equals(item.value)) {
                            added = updated.add(item);
                            break;
                        }
                    }
                    if (!added) {
                        updated.add(recent);
                    }
                } else {
                    updated.add(recent);
                }
            }
            // The result is written back even when nothing changed.
            recentList = updated;
            saveRecent(updated);
        }

        /**
         * @return list of airports recently chosen, present also in the incoming parameter
         */
        List<Airport> intersectRecent(List<Airport> list) {
            ArrayList<Airport> result = new ArrayList<>();
            if (!CollectionUtils.isEmpty(recentList) && !CollectionUtils.isEmpty(list)) {
                for (Airport item : recentList) {
                    // Membership uses Airport.equals through contains, unlike updateRecent, which
                    // compares value fields.
                    if (list.contains(item)) {
                        result.add(item);
                    }
                }
            }
            return result;
        }


        /**
         * Moves an existing entry to the front, or inserts a new one there. For [A,B,C,D,E],
         * adding F gives [F,A,B,C,D], and adding C gives [C,A,B,D,E].
         */
        void addRecent(Airport airport) {
            if (!CollectionUtils.isEmpty(recentList)) {
                // The oldest entry is evicted only when the airport was not already present and
                // the list holds exactly five.
                if (!recentList.remove(airport) && recentList.size() == 5) {
                    recentList.remove(recentList.size() - 1);
                }
            }
            recentList.add(0, airport);
            // Saves the whole list after every pick.
            saveRecent(recentList);
        }
    }
}
