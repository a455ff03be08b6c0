/*
 * Keeps one shared, newest-first list of app notifications that backs a RecyclerView adapter,
 * saves it as JSON in a file, and fills it from that file, from a server message download and from
 * promotional items fetched from the site. Every change to the SortedList goes through its
 * callback, which recounts unseen items, notifies registered UpdateListeners and, once the first
 * file read has finished, writes a fresh snapshot to disk. Subscription state and user choices
 * live in a private SharedPreferences file, while subscribe, unsubscribe and update calls are sent
 * with Ion and report back through RequestCallback. init must run before getInstance; the
 * constructor creates the notification channels, starts the file read and registers for login
 * broadcasts.
 */
package app.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import account.AccountRepository;
import app.analytics.AnalyticsTracker.AnalyticsEvent;
import app.api.AegeanUrls;
import com.koushikdutta.async.future.FutureCallback;
import app.boardingpass.MBPHelper;
import com.jalvalor.android.account.data.MyAegeanUserProfile;
import com.jalvalor.android.booking.data.BookingSummary;
import com.jalvalor.android.core.ui.BaseActivity;
import com.jalvalor.android.notifications.AegeanMessagingService;
import com.jalvalor.android.notifications.NotificationListAdapter;
import com.jalvalor.android.notifications.data.Notification;
import com.jalvalor.android.notifications.data.NotificationAction;
import com.jalvalor.android.notifications.data.PromoNotification;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.Ion;
import com.google.gson.Gson;
import app.notification.PushNotificationManager;
import app.notifications.NotificationApi;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;
import app.res.StringIds;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeParseException;

/**
 * Extends BroadcastReceiver so that the singleton itself receives the login and logout broadcasts
 * it registers for in the constructor; onReceive acts only on the login action.
 */
public class NotificationsHelper extends BroadcastReceiver {
    private static final String TAG = "n0";
    /**
     * Set only by init, and replaced by each later init call; getInstance throws while it is still
     * null.
     */
    private static NotificationsHelper instance;
    private final Context context;
    private final NotificationListAdapter recyclerAdapter;
    /**
     * Ordered newest first by the comparator below. Every insert, removal or change made through
     * it runs onDataChanged, so code that edits items in place without telling the list must
     * recount and save by itself, as markAllSeen does.
     */
    private final SortedList<Notification> notificationList;
    private final BookingsApi fileStore;
    private final File notificationsFile;
    private List<UpdateListener> listeners;
    private SharedPreferences prefs;
    /**
     * Recomputed from scratch by updateUnseenCount rather than adjusted step by step, so it always
     * matches the list at the time of the last recount.
     */
    private int unseenCount;
    /**
     * The pending delayed write of the newest timestamp; persistLatestTimestamp cancels it before
     * scheduling another, so bursts of calls collapse towards one write.
     */
    private AsyncTask<Void, Void, Void> refreshTask;
    private Gson jsonSerializer;
    /**
     * Stays false until the file read callback has merged the stored items. Until then
     * onDataChanged skips saving, so items added early, such as the info message, cannot overwrite
     * the stored file with a shorter list.
     */
    private boolean initialLoadDone = false;
    /**
     * Holds the batch removed by the last deleteSelected call so that restoreSelected can put it
     * back; each deletion replaces it.
     */
    private ArrayList<Notification> selectedNotifications = new ArrayList<>();
    private PushNotificationManager flightTracker;
    /**
     * Gates fetchPromoNotifications through hasExpired(60000L), so repeated calls within that
     * window send no request.
     */
    private ExpiringTimestamp rateLimiter = new ExpiringTimestamp();

    /**
     * The order of steps matters: prefs and the serializer must exist before initLatestTimestamp,
     * and the list must be built and handed to the adapter before anything is added. The info
     * message is added before the Ion file read reports back, so onNotificationsLoaded finds it in
     * the list and carries it over.
     */
    private NotificationsHelper(final Context context) {
        this.context = context;
        this.flightTracker = new PushNotificationManager(context);
        fileStore = new BookingsApi(context);
        notificationsFile = fileStore.getFile("notifications.json");
        prefs = context.getSharedPreferences("NOTIFICATIONS_PREFS", Context.MODE_PRIVATE);
        jsonSerializer = TravelDateFormatter.INSTANCE.getGson();
        // Message channel id
        createChannel("NOTIF_CHANNEL_ID", "Skyline Notifications");
        // Promo channel id
        createPromoChannel("PROMO_NOTIF_CHANNEL_ID", "Skyline Promotional Notifications");

        // Only reads and writes prefs, so it can run before the list and listeners are set up.
        initLatestTimestamp();
        listeners = new ArrayList<>();
        recyclerAdapter = new NotificationListAdapter(context);
        // The callback forwards each change to the adapter and then to onDataChanged, tying the
        // list, the adapter, the unseen count and the file together.
        notificationList = new SortedList<>(Notification.class,
                new SortedListAdapterCallback<Notification>(recyclerAdapter) {
                    @Override
                    public int compare(Notification o1, Notification o2) {
                        // Returning 0 for equal objects lets SortedList find an existing entry by
                        // comparison. Otherwise a newer timestamp sorts first: with o1 at 09:00
                        // and o2 at 10:00, o2.compareTo(o1) is positive, so the 09:00 item is
                        // placed after the 10:00 one.
                        if (o1.equals(o2))
                            return 0;
                        // Reverse the sort order:
                        // we want the most recent item first!
                        return o2.getTimestamp().compareTo(o1.getTimestamp());
                    }

                    @Override
                    public boolean areContentsTheSame(Notification oldItem, Notification newItem) {
                        // Only timestamps are compared, so a replacement with the same timestamp
                        // counts as unchanged even if its title or read state differ.
                        return oldItem.getTimestamp().isEqual(newItem.getTimestamp());
                    }

                    @Override
                    public boolean areItemsTheSame(Notification item1, Notification item2) {
                        // Identity is the notification id; it must not be null here, because
                        // equals is called on it.
                        return item1.getId().equals(item2.getId());
                    }

                    @Override
                    public void onInserted(int position, int count) {
                        super.onInserted(position, count);
                        // super dispatches the insert to the adapter first, so the RecyclerView is
                        // updated before the recount and save.
                        onDataChanged();
                    }

                    @Override
                    public void onRemoved(int position, int count) {
                        super.onRemoved(position, count);
                        onDataChanged();
                    }

                    @Override
                    public void onChanged(int position, int count) {
                        super.onChanged(position, count);
                        onDataChanged();
                    }

                    // Inside begin/endBatchedUpdates the SortedList merges callbacks, so this runs
                    // once per flushed batch instead of once per item.
                    private void onDataChanged() {
                        updateUnseenCount();

                        if (initialLoadDone)
                        {
                            saveNotificationsToFile();
                        }
                    }

                });

        // The adapter reads from this same SortedList, so it must be assigned before the first add
        // or the view would not see the items.
        recyclerAdapter.setNotifications(notificationList);
        loadNotificationsFromFile();
        showMyNotificationsInfoOnce();

        // Listen for log in/out
        IntentFilter filter = new IntentFilter();
        filter.addAction("USER_LOGGED_IN");
        filter.addAction("USER_LOGGED_OUT");
        AppUtilsKt.registerContextReceiver(context, this, filter);
    }

    /**
     * Posts an unsubscribe request for the given email. A 200 response clears the linked flag and
     * the stored email before onSuccess; when there is no response at all, the flag is set back to
     * true, keeping the email, and onError receives null. The exception argument is not inspected.
     */
    private void unlinkMyAegean(final Fragment fragment, final String email, final RequestCallback callback) {
        LoadBuilder<Builders.Any.B> builder = getRequestBuilder(fragment);
        NotificationApi.UnsubscribeRequest request = new NotificationApi.UnsubscribeRequest(email);
        builder.load(request.getUri().toString())
                .addHeaders(NotificationApi.headersWithContentType("application/json"))
                .setJsonObjectBody(request.buildParams())
                .asString()
                .withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception ex, Response<String> result) {
                // A null result means the request got no HTTP response, such as when the network
                // call failed.
                if (result != null) {
                    if (result.getHeaders().code() == 200) {
                        setMyAegean(false, email);
                        if (callback != null)
                            callback.onSuccess();
                    }
                } else {
                    setMyAegean(true, email);
                    if (callback != null)
                        callback.onError(null);
                }
            }
        });

    }

    /**
     * Each promo that is active, complete, started, not expired and not yet recorded is turned
     * into a Notification, added to the list and shown as a system notification in the background.
     * Afterwards the ids of all returned promos are stored as shown, and the newest timestamp is
     * saved only if something was added.
     */
    private void showPromoNotifications(ArrayList<PromoNotification> notifs) {
        // Check if they have started and expired
        PromoNotification promo;
        boolean anyNewPromo = false;
        if (notifs != null) {
            for (PromoNotification item : notifs) {
                promo = item;
                // Each promo gets its own batch, so its insert is dispatched to the adapter as
                // soon as its batch ends.
                notificationList.beginBatchedUpdates();
                if (promo.isActive() &&
                        hasRequiredFields(promo) &&
                        hasStarted(promo) &&
                        isNotExpired(promo) &&
                        !isPromoAlreadyShown(promo)) {
                    // toNotification stamps the current time, so a new promo sorts to the top of
                    // the list.
                    final Notification n = toNotification(promo);
                    notificationList.add(n);

                    recyclerAdapter.notifyDataSetChanged();
                    anyNewPromo = true;
                    // Each promo gets its own task that waits 3000 ms, posts the system
                    // notification on the promo channel, waits another 3000 ms and refreshes it.
                    // execute() runs tasks one after another on the shared serial executor, so two
                    // new promos appear about 3 s and 9 s later, and saves or timestamp writes
                    // queued after them wait until these sleeps finish.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            SystemClock.sleep(3000);
                            AegeanMessagingService.showNotification(context,
                                    jsonSerializer.toJson(n), 2, n, "PROMO_NOTIF_CHANNEL_ID");
                            SystemClock.sleep(3000);
                            AegeanMessagingService.refreshNotification(context, n);
                            return null;
                        }
                    }.execute();
                }
                notificationList.endBatchedUpdates();
            }
            // Replaces the stored set with the ids of every promo in this response, whether it was
            // shown or not, so ids missing from the latest response drop out of the set.
            storePromoMessageIds(notifs);
            if (anyNewPromo)
                persistLatestTimestamp();
        }
    }

    /**
     * Get the instance of NotificationsHelper
     *
     * @return NotificationsHelper
     */
    public static NotificationsHelper getInstance() {
        // Throws instead of creating an instance lazily, because the constructor needs a Context
        // that only init receives.
        if (instance != null) {
            return instance;
        }
        throw new RuntimeException("NotificationsHelper isn't initialized, did you call onCreate in Application?");
    }

    private LoadBuilder<Builders.Any.B> getRequestBuilder(Fragment fragment) {
        // A fragment that is attached ties the Ion request to that fragment; a null or detached
        // fragment falls back to the helper's own context.
        return fragment != null && fragment.isAdded() ? Ion.with(fragment) : Ion.with(context);
    }

    /**
     * Uses the non-short-circuit & operator, so all getters run. The last term accepts both url
     * and label present or both absent: with url "x" and an empty label, false == true gives false
     * and the promo is rejected.
     */
    private boolean hasRequiredFields(PromoNotification promo) {
        // Item URL and action label must be either both present or both absent
        return !TextUtils.isEmpty(promo.getItemId()) &
                !TextUtils.isEmpty(promo.getTitle()) &
                !TextUtils.isEmpty(promo.getContent()) &
                TextUtils.isEmpty(promo.getItemUrl()) == TextUtils.isEmpty(promo.getActionLabel());
    }

    private boolean isPromoAlreadyShown(PromoNotification promo) {
        // The set is null when nothing has been stored yet, and then no promo counts as shown.
        Set<String> shownPromos = prefs.getStringSet("PROMO_MESSAGES", null);
        if (shownPromos != null) {
            for (String shown : shownPromos) {
                if (shown.equals(promo.getItemId()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Initializes the Instance
     * Doing so multiple times will result to an overwrite.
     */
    public static void init(Context context) {
        // Each call builds a new helper and runs the whole constructor again: channels, file read,
        // info check and receiver registration.
        instance = new NotificationsHelper(context);
    }

    /**
     * Keeps the stored latest-message timestamp from lying ahead of the device clock. A missing
     * value is set to now; a value that parses to a later time is reset to now; an unreadable
     * value is also reset, because it is treated as one day ahead. For example, a stored time one
     * hour in the future is replaced with the current time.
     */
    private void initLatestTimestamp() {
        final ZonedDateTime now = ZonedDateTime.now();
        String timestamp = getLatestMessageTimestamp();
        final boolean empty = TextUtils.isEmpty(timestamp);
        if (empty)
            setLatestMessageTimestamp(now.format(TravelDateFormatter.INSTANCE.getZonedFormatter()));
        else {
            ZonedDateTime latestMsgTimestamp;
            try {
                latestMsgTimestamp =
                        ZonedDateTime.parse(timestamp, TravelDateFormatter.INSTANCE.getZonedFormatter());
            } catch (DateTimeParseException ex) {
                // Mapping a parse failure to a future time makes the check below overwrite the bad
                // stored string with the current time.
                latestMsgTimestamp = ZonedDateTime.now().plusDays(1);
            }
            if (now.isBefore(latestMsgTimestamp)) {
                setLatestMessageTimestamp(now.format(TravelDateFormatter.INSTANCE.getZonedFormatter()));
            }
        }
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Defaults to false, so a device that never linked counts as not linked.
     */
    private boolean isMyAegean() {
        return prefs.getBoolean("MY_AEGEAN", false);
    }

    private boolean isNotExpired(PromoNotification promo) {
        // An empty end date means the promo has no end; otherwise TravelDateFormatter decides from
        // the stored string.
        if (!TextUtils.isEmpty(promo.getActiveDateTo()))
            return TravelDateFormatter.INSTANCE.isPromoStillActive(promo.getActiveDateTo());
        return true;
    }

    private boolean hasStarted(PromoNotification promo) {
        // An empty start date means the promo counts as already started.
        if (!TextUtils.isEmpty(promo.getActiveDateFrom())) {
            return TravelDateFormatter.INSTANCE.hasPromoStarted(promo.getActiveDateFrom());
        }
        return true;
    }

    /**
     * The exception is ignored; a missing response or body simply shows no promos this time.
     */
    private void onPromoNotificationsLoaded(Exception ex, Response<ArrayList<PromoNotification>> result) {
        if (result != null && result.getResult() != null) {
            showPromoNotifications(result.getResult());
        }
    }

    /**
     * Merges the items read from the file with whatever entered the list before the read finished,
     * such as the info message or downloaded messages. The list is cleared and refilled in one
     * batch while initialLoadDone is still false, so the flushed callback does not save. The flag
     * is then set, and a save runs only when such extra items existed; otherwise the file already
     * matches.
     */
    private void onNotificationsLoaded(final List<Notification> items, Exception ex, Response<Notification[]> result) {
        if (result != null && result.getResult() != null) {
            Notification[] msgArray = result.getResult();
            // A missing or unreadable file gives no body, so items stays empty and only the items
            // already in memory remain.
            items.addAll(Arrays.asList(msgArray));
        }
        if (items != null) {
            // The current items are copied first, because clear() below would otherwise drop them.
            final List<Notification> pending = new ArrayList<Notification>();
            for (int i = 0; i < notificationList.size(); i++) {
                pending.add(notificationList.get(i));
            }
            notificationList.beginBatchedUpdates();
            notificationList.clear();
            for (Notification n : items) {
                notificationList.add(n);
            }
            for (Notification n : pending) {
                notificationList.add(n);
            }
            notificationList.endBatchedUpdates();
            recyclerAdapter.notifyDataSetChanged();
            initialLoadDone = true;
            if (!pending.isEmpty())
                saveNotificationsToFile();
        }
    }

    /**
     * The read itself completes in the Ion callback; this catch only logs exceptions thrown while
     * building the request.
     */
    private void loadNotificationsFromFile() {
        try {
            final List<Notification> items = new ArrayList<Notification>();
            ((Builders.Any.B) Ion.with(context)
                    .load(notificationsFile))
                    .as(Notification[].class)
                    .withResponse().setCallback((exception, result) -> onNotificationsLoaded(items, exception, result));
        } catch (Exception e) {
            Log.e(TAG, "loadNotifications: failed to load from file.");
        }
    }

    /**
     * Only ids that are non-null are kept, and duplicate ids collapse in the HashSet.
     */
    private void storePromoMessageIds(ArrayList<PromoNotification> notifs) {
        clearPromoMessages();
        HashSet<String> shownPromos = new HashSet<String>();
        // Store everything returned not just what we decide to show to the user
        for (PromoNotification promo : notifs) {
            if (promo.getItemId() != null)
                shownPromos.add(promo.getItemId());
        }
        prefs.edit().putStringSet("PROMO_MESSAGES", shownPromos).apply();
    }

    /**
     * Adds the info message on first run only and sets the flag at once. The item then lives on
     * through the saved file, not through this method.
     */
    private void showMyNotificationsInfoOnce() {
        if (!prefs.getBoolean("MY_NOTIFICATIONS_INFO", false)) {
            Notification info = createMyNotificationsInfo(context);
            notificationList.add(info);
            recyclerAdapter.notifyDataSetChanged();
            prefs.edit().putBoolean("MY_NOTIFICATIONS_INFO", true).apply();
        }
    }

    /**
     * The email is stored only while linked, so MY_AEGEAN_ID is absent whenever the flag is false.
     */
    private void setMyAegean(boolean value, String email) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("MY_AEGEAN", value);
        if (value)
            e.putString("MY_AEGEAN_ID", email);
        else
            e.remove("MY_AEGEAN_ID");
        e.apply();
    }

    /**
     * The snapshot is taken in onPreExecute, which runs on the calling thread before the task is
     * queued, so later list changes cannot race with the background serialization. SERIAL_EXECUTOR
     * writes the snapshots in call order, so the last call's snapshot is what ends up in the file.
     */
    private void saveNotificationsToFile() {
        new AsyncTask<Void, Void, Void>() {
            Notification[] notifications;

            @Override
            protected Void doInBackground(Void... params) {
                String content = TravelDateFormatter.INSTANCE.getGson().toJson(notifications);
                fileStore.writeFile(notificationsFile, content.getBytes());
                Log.i(TAG, "storeNotifications:" + notifications.length + " notifications saved.");
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // We're still in the main thread
                notifications = new Notification[notificationList.size()];
                for (int i = 0; i < notificationList.size(); i++) {
                    notifications[i] = notificationList.get(i);
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * A valid download entry takes precedence. An update entry is used only when the helper
     * already holds its PNR, so updates never fetch passes that were not downloaded earlier.
     */
    private void downloadMbp(Notification n) {
        if (n != null) {
            Notification.MBPSync mbpDownload = n.getMBPDownload();
            Notification.MBPSync mbpUpdate = n.getMBPUpdate();
            if (mbpDownload != null && mbpDownload.isValid()) {
                DefaultBaseComponents.INSTANCE.getMbpHelper().downloadMbps(context, mbpDownload.getUrl(), null, false);
            } else if (mbpUpdate != null && mbpUpdate.isValid()) {
                final MBPHelper mbpHelper = DefaultBaseComponents.INSTANCE.getMbpHelper();
                final boolean containsPnr = mbpHelper.containsPnr(mbpUpdate.getPNR());
                if (containsPnr) {
                    mbpHelper.downloadMbps(context, mbpUpdate.getUrl(), null, true);
                }
            }
        }
    }

    /**
     * Mirror of unlinkMyAegean: a 200 response sets the flag and stores the email; no response
     * clears both and passes null to onError.
     */
    private void linkMyAegean(final Fragment fragment, final String email, final RequestCallback callback) {
        LoadBuilder<Builders.Any.B> builder = getRequestBuilder(fragment);
        NotificationApi.SubscribeRequest request = new NotificationApi.SubscribeRequest(email);
        builder.load(request.getUri().toString())
                .addHeaders(NotificationApi.headersWithContentType("application/json"))
                .setJsonObjectBody(request.buildParams())
                .asString()
                .withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception ex, Response<String> result) {
                if (result != null) {
                    if (result.getHeaders().code() == 200) {
                        setMyAegean(true, email);
                        if (callback != null)
                            callback.onSuccess();
                    }
                } else {
                    setMyAegean(false, email);
                    if (callback != null)
                        callback.onError(null);
                }
            }
        });
    }

    /**
     * The fixed mock id is what refreshMyNotificationsInfo searches for. The current time makes
     * the message sort first when it is created.
     */
    private Notification createMyNotificationsInfo(Context context) {
        Notification info = new Notification();
        ZonedDateTime now = ZonedDateTime.now();
        info.setMockId("MY_NOTIFICATIONS_INFO");
        info.setTimestamp(now);
        info.setTitle(context.getString(StringIds.notifications_info_title));
        info.setMessage(context.getString(StringIds.notifications_info_message));
        NotificationAction action = new NotificationAction();
        action.setTitle(context.getString(StringIds.notifications_info_action));
        action.setType("link");
        HashMap<String, String> meta = new HashMap<String, String>();
        meta.put("url", new AegeanUrls.WebPageUrl(context.getString(StringIds.notifications_info_link)).build().toString());
        action.setMeta(meta);
        info.setActions(new NotificationAction[]{action});
        return info;
    }

    /**
     * Channels exist only from API 26 (O); on older versions nothing is created and the id is not
     * needed.
     */
    private void createChannel(String id, String name) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels.create(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Counts items whose isSeen is false: five items with two seen give 3. Every listener is
     * notified after each recount, even when the number did not change.
     */
    private void updateUnseenCount() {
        this.unseenCount = 0;
        for (int i = 0; i < notificationList.size(); i++) {
            Notification m = notificationList.get(i);
            this.unseenCount += m.isSeen() ? 0 : 1;
        }
        for (UpdateListener listener : listeners) {
            listener.onChanged();
        }
    }

    /**
     * The promo's item id becomes the notification's mock id, which is also what
     * isPromoAlreadyShown and findNotificationById compare against. Its single link action takes
     * the promo's url and label.
     */
    private Notification toNotification(PromoNotification promo) {
        Notification n = new Notification();
        ZonedDateTime now = ZonedDateTime.now();
        n.setMockId(promo.getItemId());
        n.setTimestamp(now);
        n.setTitle(promo.getTitle());
        n.setMessage(promo.getContent());
        n.setSummary(promo.getSummary());
        NotificationAction action = new NotificationAction();
        action.setTitle(promo.getActionLabel());
        action.setType("link");
        HashMap<String, String> meta = new HashMap<String, String>();
        meta.put("url", promo.getItemUrl());
        action.setMeta(meta);
        n.setActions(new NotificationAction[]{action});
        return n;
    }

    /**
     * High importance with sound and vibration removed, so promos can pop up on screen without
     * making a sound.
     */
    private void createPromoChannel(String id, String name) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels.create(id, name, NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            channel.setSound(null, null);
            channel.setVibrationPattern(null);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void setBaggageBelt(boolean value) {
        prefs.edit().putBoolean("BAGGAGE_BELT", value).apply();
    }

    public void setGateOpen(boolean value) {
        prefs.edit().putBoolean("GATE_OPEN", value).apply();
    }

    /**
     * Stores the timestamp of the most recent notification after a short delay
     */
    public void persistLatestTimestamp() {
        if (this.refreshTask != null)
            this.refreshTask.cancel(false);
        this.refreshTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SystemClock.sleep(1100);
                if (notificationList != null && notificationList.size() != 0) {
                    // Index 0 is the newest item because the comparator sorts in reverse time
                    // order.
                    ZonedDateTime latest = notificationList.get(0).getTimestamp();
                    prefs.edit().putString("latestMessageTimestamp", latest.format(TravelDateFormatter.INSTANCE.getZonedFormatter())).apply();
                }
                return null;
            }
        };
        this.refreshTask.execute();
    }

    public void setPhiloxenia(boolean value) {
        prefs.edit().putBoolean("PHILOXENIA", value).apply();
    }

    /**
     * Returns the adapter that is bound to notificationList; views attach to it rather than to the
     * list.
     */
    public RecyclerView.Adapter getAdapter() {
        return recyclerAdapter;
    }

    /**
     * Rebuilds the My notifications information message with the given context's resources.
     */
    public void refreshMyNotificationsInfo(Context context) {
        // We want to find the existing instance
        for (int i = 0; i < notificationList.size(); i++) {
            Notification n = notificationList.get(i);
            if ("MY_NOTIFICATIONS_INFO".equals(n.getId())) {
                Notification info = createMyNotificationsInfo(context);
                notificationList.updateItemAt(i, info);
                recyclerAdapter.notifyDataSetChanged();
                updateUnseenCount();
            }
        }
    }

    /**
     * The value from the most recent recount; it is not recomputed here.
     */
    public int getUnseenCount() {
        return unseenCount;
    }

    /**
     * Sends device information to the notifications web service
     */
    public void sendDeviceInfo(String instanceId, String localeCode) {
        NotificationApi.TokenUpdateRequest api = new NotificationApi.TokenUpdateRequest(instanceId, localeCode);
        ((Builders.Any.B) Ion.with(context)
                .load("POST", api.getUri().toString())
                .addHeaders(NotificationApi.appTokenHeaders())
                .addHeaders(api.getHeaders()))
                .asString()
                .withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception ex, Response<String> result) {
            }
        });
    }

    /**
     * @return true if the user has activated baggage belt notifications
     */
    public boolean isBaggageBelt() {
        return prefs.getBoolean("BAGGAGE_BELT", false);
    }

    /**
     * Updates the notifications server when the selected language differs from the subscribed one
     *
     * @return true if the language was changed and an update occurred
     */
    public boolean updateSubscribedLanguage() {
        try {
            String subscribedLang = prefs.getString("SUBSCRIBED_LANG",
                    Resources.getSystem().getConfiguration().locale.getLanguage());
            final String currentLang = LocaleManager.requireInstance().getSelectedLanguage().getCode();
            if (!TextUtils.equals(subscribedLang, currentLang)) {
                Log.i(TAG, "Language change detected.");
                NotificationApi.LanguageUpdateRequest api = new NotificationApi.LanguageUpdateRequest();
                ((Builders.Any.B) Ion.with(context)
                        .load("POST", api.getUri().toString())
                        .addHeaders(NotificationApi.appTokenHeaders())
                        .addHeaders(api.getHeaders()))
                        .asString()
                        .withResponse().setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception ex, Response<String> result) {
                        // Requires no exception, a response and status 200 before recording the
                        // new language.
                        if (ex == null && result != null && result.getHeaders().code() == 200) {
                            prefs.edit().putString("SUBSCRIBED_LANG", currentLang).apply();
                            Log.i(TAG, "Language changed, notifications server updated.");
                        }
                    }
                });
                return true;
            }

        } catch (Exception ex) {
            NetworkLogger.logException(TAG, "updateUserSubscribedLanguage failed", ex);
        }
        return false;
    }

    /**
     * @return true if the user has activated gate open notifications
     */
    public boolean isGateOpen() {
        return prefs.getBoolean("GATE_OPEN", false);
    }

    /**
     * @return true if the user has activated Philoxenia notifications
     */
    public boolean isPhiloxenia() {
        return prefs.getBoolean("PHILOXENIA", false);
    }

    /**
     * Links or unlinks the user's profile email depending on the login state
     */
    public void syncMyAegeanStatus() {
        AccountRepository accountRepository = DefaultBaseComponents.INSTANCE.getAccountRepository();
        MyAegeanUserProfile userProfile = accountRepository.getUserProfile();
        if (TextUtils.isEmpty(userProfile.getEmail()))
            return;
        if (accountRepository.isLoggedIn()) {
            if (!isMyAegean()) {
                linkMyAegean(null, userProfile.getEmail(), null);
            } else if (!TextUtils.equals(userProfile.getEmail(), prefs.getString("MY_AEGEAN_ID", null))) {
                updateMyAegeanId(null, userProfile.getEmail(), prefs.getString("MY_AEGEAN_ID", null));
            }
        } else if (isMyAegean()) {
            unlinkMyAegean(null, userProfile.getEmail(), null);

        }
    }

    public String getLatestMessageTimestamp() {
        return prefs.getString("latestMessageTimestamp", null);
    }

    /**
     * The group id lets a new call cancel any request still in flight, and lets
     * cancelLatestMessagesRequest cancel it too. On 200, each valid message is added and checked
     * for boarding pass downloads, and the newest timestamp is saved if anything was added.
     * onSuccess runs for any response, even one without 200; the toast and onError happen only
     * when there was no response at all.
     */
    public void fetchLatestMessages(final Fragment fragment, final RequestCallback callback) {
        final String ID = "LatestMessagesFromServer";
        NotificationApi.MessagesDownloadRequest api = new NotificationApi.MessagesDownloadRequest();
        Ion.getDefault(context).cancelAll(ID);
        ((Builders.Any.B) getRequestBuilder(fragment)
                .load(api.getUri().toString()))
                .addHeaders(NotificationApi.headersWithContentType("application/json"))
                .setJsonObjectBody(api.buildParams())
                .group(ID)
                .as(new TypeToken<ArrayList<Notification>>() {
                })
                .withResponse()
                .setCallback(new FutureCallback<Response<ArrayList<Notification>>>() {
                    @Override
                    public void onCompleted(Exception ex, Response<ArrayList<Notification>> result) {
                        if (result != null) {
                            if (result.getHeaders().code() == 200) {
                                final ArrayList<Notification> messages = result.getResult();
                                boolean anyNew = false;
                                if (messages != null) {
                                    Notification n;
                                    for (Notification message : messages) {
                                        n = message;
                                        notificationList.beginBatchedUpdates();
                                        // Invalid messages are skipped entirely: they are not
                                        // added and trigger no download.
                                        if (n.isValid()) {
                                            notificationList.add(n);

                                            recyclerAdapter.notifyDataSetChanged();
                                            anyNew = true;
                                            downloadMbp(n);
                                        }
                                        notificationList.endBatchedUpdates();
                                    }
                                    if (anyNew)
                                        persistLatestTimestamp();
                                }
                            }
                            if (callback != null)
                                callback.onSuccess();

                        } else {
                            Toast.makeText(context, StringIds.notifications_load_error, Toast.LENGTH_LONG).show();
                            if (callback != null)
                                callback.onError(null);
                        }

                    }
                });
    }

    /**
     * Defaults to the empty string, so callers get "" instead of null when no id is stored.
     */
    public String getMilesAndBonusId() {
        return prefs.getString("MILES_AND_BONUS_ID", "");
    }

    /**
     * Linear scan over the list; id must not be null, because equals is called on it.
     */
    public Notification findNotificationById(String id) {
        for (int i = 0; i < notificationList.size(); i++) {
            Notification m = notificationList.get(i);
            if (id.equals(m.getId()))
                return m;
        }
        return null;
    }

    public String getGcmToken() {
        return prefs.getString("GCM_TOKEN", null);
    }

    public SortedList<Notification> getNotificationList() {
        return notificationList;
    }

    /**
     * Requests a promo list from the site home URL only when the promo setting is on and the 60 s
     * rate limit allows it; results arrive in onPromoNotificationsLoaded.
     */
    public void fetchPromoNotifications() {
        if (SettingsHelper.getInstance().isPromoNotificationsEnabled() &&
                rateLimiter.hasExpired(60000L)) {

            ((Builders.Any.B) Ion.with(context)
                    .load((new AegeanUrls.SiteHomeUrl().build()).toString()))
                    .as(new TypeToken<ArrayList<PromoNotification>>() {
                    }).withResponse().setCallback((ex, res) -> onPromoNotificationsLoaded(ex, res));
        }
    }

    public boolean isMilesAndBonus() {
        return prefs.getBoolean("MILES_AND_BONUS", false);
    }

    /**
     * Declined means the key exists and holds false. A missing key means the user was never asked:
     * after clearMilesAndBonus removes the key, this returns false.
     */
    public boolean isMilesAndBonusDeclined() {
        return prefs.contains("MILES_AND_BONUS") && !isMilesAndBonus();
    }

    /**
     * Returns early for read items, so repeat calls cost nothing. The match is found with equals,
     * then read and seen are both set. Passing the same object back to updateItemAt makes
     * SortedList report a change, which runs onDataChanged and so recounts and saves.
     */
    public void markAsRead(Notification notification) {
        if (notification.isRead())
            return;
        for (int i = 0; i < notificationList.size(); i++) {
            Notification msg = notificationList.get(i);
            if (msg.equals(notification)) {
                msg.setRead(true);
                msg.setSeen(true);
                notificationList.updateItemAt(i, msg);
                recyclerAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Items are changed in place without going through the SortedList, so no callback fires; the
     * recount is called directly, and the save and redraw happen only when at least one item was
     * unseen before.
     */
    public void markAllSeen() {
        boolean modified = false;
        for (int i = 0; i < notificationList.size(); i++) {
            Notification m = notificationList.get(i);
            if (!m.isSeen()) modified = true;
            m.setSeen(true);
        }
        updateUnseenCount();
        if (modified) {
            saveNotificationsToFile();
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Registers a listener notified when the unseen count changes
     */
    public void addListener(UpdateListener listener) {
        listeners.add(listener);
    }

    public void clearPromoMessages() {
        prefs.edit().remove("PROMO_MESSAGES").apply();
    }

    /**
     * Re-adds the batch removed by the last deleteSelected. Unlike deletion, the adds are not
     * batched, so each insert fires its own callback.
     */
    public void restoreSelected() {
        notificationList.addAll((List<Notification>) selectedNotifications);
        recyclerAdapter.notifyDataSetChanged();
    }

    public void setGcmToken(String token) {
        prefs.edit().putString("GCM_TOKEN", token).apply();
    }

    /**
     * Triggers a redraw of the whole list
     */
    public void notifyAllChanged() {
        for (int i = 0; i < notificationList.size(); i++) {
            recyclerAdapter.notifyItemChanged(i);
        }
    }

    public void setLatestMessageTimestamp(String timestamp) {
        prefs.edit().putString("latestMessageTimestamp", timestamp).apply();
    }

    public void setMilesAndBonusId(String id) {
        if (id != null) {
            prefs.edit().putString("MILES_AND_BONUS_ID", id).apply();
        }
    }

    public void setMilesAndBonus(boolean value) {
        prefs.edit().putBoolean("MILES_AND_BONUS", value).apply();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if ("USER_LOGGED_IN".equals(intent.getAction())) {
            String milesId = getMilesAndBonusId();
            boolean alreadyDeclined = isMilesAndBonus() && isMilesAndBonusDeclined();
            if (milesId != null && !TextUtils.isEmpty(milesId) && !alreadyDeclined) {
                subscribeMilesAndBonus(null, milesId, new NotificationsHelper.RequestCallback() {
                    @Override
                    public void onError(String content) {
                        setMilesAndBonus(false);
                    }

                    @Override
                    public void onSuccess() {
                        // Remember this ID as being linked successfully
                        NotificationsHelper.this.setMilesAndBonus(true);
                        context.sendBroadcast(new Intent("SUBSCRIPTION_SUCCESSFUL"));
                    }
                });
            }

        }
    }

    /**
     * Marks the notifications selected in the adapter as read and ends the selection.
     */
    public void markSelectedAsRead() {
        for (Notification notification : recyclerAdapter.getSelectedNotifications()) {
            markAsRead(notification);
        }
        recyclerAdapter.clearSelection();
    }

    /**
     * Selects every notification in the list.
     */
    public void selectAll() {
        for (int i = 0; i < notificationList.size(); i++) {
            recyclerAdapter.select(i);
        }
    }

    /**
     * Goes through the SortedList, so the item lands at its time-ordered position and triggers the
     * usual recount and save.
     */
    public void addNotification(Notification notification) {
        notificationList.add(notification);
        recyclerAdapter.notifyDataSetChanged();
    }

    public void stopTracking() {
        flightTracker.configure();
    }

    /**
     * Uses the same group id as fetchLatestMessages, so it cancels that request if one is in
     * flight.
     */
    public void cancelLatestMessagesRequest() {
        Ion.getDefault(context).cancelAll("LatestMessagesFromServer");
    }

    /**
     * Only reports the outcome: nothing is stored here, and callers such as onReceive record the
     * result through the callback.
     */
    public void subscribeMilesAndBonus(final Fragment fragment, final String id, final RequestCallback callback) {
        LoadBuilder<Builders.Any.B> builder = getRequestBuilder(fragment);
        NotificationApi.MilesSubscribeRequest api = new NotificationApi.MilesSubscribeRequest(id);
        builder.load(api.getUri().toString())
                .addHeaders(NotificationApi.headersWithContentType("application/json"))
                .setJsonObjectBody(api.buildParams())
                .asString()
                .withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception exception, Response<String> result) {
                if (result != null) {
                    if (result.getHeaders().code() == 200) {
                        if (callback != null)
                            callback.onSuccess();
                    }
                } else {
                    if (callback != null)
                        callback.onError(null);
                }
            }
        });
    }

    public void clearMilesAndBonusId() {
        prefs.edit().remove("MILES_AND_BONUS_ID").apply();
    }

    public void clearMilesAndBonus() {
        prefs.edit().remove("MILES_AND_BONUS").apply();
    }

    /**
     * @param callback optional callback
     */
    public void sendBookingSummary(final BookingSummary summary, final RequestCallback callback) {

        LoadBuilder<Builders.Any.B> builder = Ion.with(context);
        NotificationApi.OfeSubscribeRequest req = new NotificationApi.OfeSubscribeRequest(summary);
        builder.load(req.getUri().toString())
                .addHeaders(NotificationApi.headersWithContentType("application/json"))
                .setStringBody(req.getBody())
                .asString()
                .withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception ex, Response<String> result) {
                if (result != null) {
                    if (result.getHeaders().code() == 200) {
                        if (callback != null)
                            callback.onSuccess();
                    }
                } else {
                    if (callback != null)
                        callback.onError(null);
                }
            }
        });

    }

    /**
     * @param enabled whether flight tracking is enabled
     */
    public void updateFlightTracking(boolean enabled) {
        if (DefaultBaseComponents.INSTANCE.getAccountRepository().isLoggedIn()) {
            if (enabled)
                flightTracker.loadConfig(DefaultBaseComponents.INSTANCE.getAccountRepository().getUserProfile().getEmail());
            else
                flightTracker.disableNotifications();
        } else flightTracker.disableNotifications();
    }

    public void removeListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * The response is ignored and the stored id is not changed here, so syncMyAegeanStatus
     * compares against the old id again on its next run.
     */
    private void updateMyAegeanId(Fragment fragment, String newId, final String oldId) {
        LoadBuilder<Builders.Any.B> builder = getRequestBuilder(fragment);
        NotificationApi.UpdateEmailRequest api = new NotificationApi.UpdateEmailRequest(oldId, newId);
        builder.load(api.getUri().toString())
                .addHeaders(NotificationApi.headersWithContentType("application/json"))
                .setJsonObjectBody(api.buildParams())
                .asString()
                .setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception exception, String s) {
            }
        });
    }

    /**
     * Same pattern as subscribeMilesAndBonus: onSuccess only on 200, and onError(null) only when
     * there is no response.
     */
    public void unsubscribeMilesAndBonus(final Fragment fragment, String id, final RequestCallback callback) {
        LoadBuilder<Builders.Any.B> builder = getRequestBuilder(fragment);
        NotificationApi.MilesUnsubscribeRequest api = new NotificationApi.MilesUnsubscribeRequest(id);
        builder.load(api.getUri().toString())
                .addHeaders(NotificationApi.headersWithContentType("application/json"))
                .setJsonObjectBody(api.buildParams())
                .asString()
                .withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception exception, Response<String> result) {
                if (result != null) {
                    if (result.getHeaders().code() == 200) {
                        if (callback != null)
                            callback.onSuccess();
                    }
                } else {
                    if (callback != null)
                        callback.onError(null);
                }
            }
        });
    }

    /**
     * Removes the notifications selected in the adapter and cancels their system notifications
     */
    public void deleteSelected() {
        // The removed items are kept in this field so restoreSelected can put them back.
        selectedNotifications = recyclerAdapter.getSelectedNotifications();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationList.beginBatchedUpdates();
        for (int i = 0; i < selectedNotifications.size(); i++) {
            Notification notification = selectedNotifications.get(i);
            // Cancels the system notification posted under the hash code of the notification's id,
            // so the item leaves the status bar as well as the list.
            notificationManager.cancel(notification.getId().hashCode());
            // All removals share one batch, so onDataChanged recounts and saves once for the whole
            // selection.
            notificationList.remove(notification);
            DefaultBaseComponents.INSTANCE.getAnalytics()
                    .reportEvent(AnalyticsEvent.notificationDeleted(notification.getTitle()));
        }
        notificationList.endBatchedUpdates();
        // The removed items leave the selection too (restoreSelected keeps its own copy).
        recyclerAdapter.clearSelection();
    }

    /**
     * The id is read and passed to the request before clearMilesAndBonusId runs, so the request
     * still carries it even though it is removed from prefs at once. Success removes the flag,
     * leaving the user neither subscribed nor declined; failure keeps it true.
     */
    public void resetMilesAndBonus() {
        if (isMilesAndBonus() && !TextUtils.isEmpty(getMilesAndBonusId())) {
            unsubscribeMilesAndBonus(null, getMilesAndBonusId(), new NotificationsHelper.RequestCallback() {
                @Override
                public void onError(String content) {
                    setMilesAndBonus(true);
                }

                @Override
                public void onSuccess() {
                    clearMilesAndBonus();
                }
            });
        }
        clearMilesAndBonusId();
    }

    /**
     * In this class onError always receives null, so implementations cannot rely on the content
     * argument.
     */
    public interface RequestCallback {
        void onSuccess();

        void onError(String content);
    }

    public interface ViewListener {
        void onItemClicked(BaseActivity.BackPressHandler handler);

        void onItemSelected(int count);

        void onRefresh();

        void onEmpty();

        void onNotificationsRead(int count);
    }

    /**
     * onChanged is called after every recount of unseen items.
     */
    public interface UpdateListener {
        void onChanged();
    }
}
