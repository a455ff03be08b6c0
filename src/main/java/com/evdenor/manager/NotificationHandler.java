/*
 * Receives push messages, builds an image-carousel layout for rich notifications, handles taps on
 * it and reports message delivery. A message passes handleRemoteMessage only when its data carries
 * the expected vendor marker. It is then turned into an Intent and handed to PushMessageTask.
 * buildRemoteViews and buildCarousel download up to five images and wire the pages and arrows to
 * broadcasts whose extras updateCarouselImage and handleIntentClick read. A confirmation that
 * fails with 429 or a server error is queued in preferences, resent on an app-open event and
 * removed in onSuccess.
 */
package com.evdenor.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.core.NotificationChannels;

import core.PushEngagement;
import core.RequestParamsProvider;
import core.HttpResponse;
import core.PushLogger;
import core.EventType;
import core.UrlBuilder;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import res.LayoutIds;
import res.NotificationLayoutIds;

import util.StringUtils;

/**
 * Singleton that handles incoming push messages, the image carousel notification, delivery
 * confirmations and the default notification channel. Most methods need init to have run first.
 */
enum NotificationHandler implements RequestParamsProvider, RegistrationCallback, AppStateTracker.EventCallback {

    INSTANCE;


    /**
     * Null until init. Methods that read preferences, requestSender or this.context depend on init
     * having set them.
     */
    private Context context;
    private PreferenceStore preferences;
    private InAppConfirmRequest requestSender;
    private NotificationCompat.Builder viewBuilder;

    /**
     * Only the first call takes effect, and later contexts are ignored. The handler registers
     * itself as listener, so send results come back to onSuccess and onFailure.
     */
    public void init(final Context context) {
        if (this.context == null) {
            this.context = context;
            this.preferences = new PreferenceStore(context);
            this.requestSender = new InAppConfirmRequest();
            this.requestSender.init(context);
            this.requestSender.setListener(this);
        }
    }

    /**
     * True only when the data map has rsys_src with the expected vendor value, compared ignoring
     * case. A null message, a missing key or an empty value gives false.
     */
    public boolean isOracleMessage(final RemoteMessage message) {
        PushLogger.verbose("PIONM iRP");
        if (message != null) {
            final Map<String, String> data = message.getData();

            if (data != null && data.containsKey("rsys_src")) {
                final String vendor = data.get("rsys_src");
                if (!TextUtils.isEmpty(vendor) && vendor.equalsIgnoreCase("orcl")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInitialized() {
        return context != null;
    }

    public void handleRemoteMessage(final RemoteMessage message) {
        PushLogger.verbose("PIONM hM");

        if (context == null) {
            PushLogger.verbose("PIONM hM Context is null... call init() first");
            return;
        }
        if (message == null) {
            PushLogger.verbose("PIONM hM remoteMessage is null");
            return;
        }

        if (!isOracleMessage(message)) {
            PushLogger.verbose("PIONM hM Ignoring message");
            return;
        }

        // The message is rebuilt as an Intent with the receive action and an fr extra. The task
        // gets the application context, not the context init stored.
        final Intent notificationIntent = new Intent(message.toIntent());
        notificationIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        notificationIntent.putExtra("fr", "fcmis");

        new PushMessageTask(context.getApplicationContext()).execute(notificationIntent);
    }

    public void sendConfirmDelivery(final String apiVersion, final long messageReceivedTime) {
        final String accountToken = SdkConfigManager.INSTANCE.getAccountToken();
        final String apiKey = SdkConfigManager.INSTANCE.getApiKey();

        // Nothing is sent or queued when the SDK lacks an account token or API key, or when no
        // engagement id is stored.
        if (TextUtils.isEmpty(accountToken) || TextUtils.isEmpty(apiKey)) {
            PushLogger.verbose("PIONM sCD SDK not configured");
            return;
        }

        final String engagementId = EngagementManager.getInstance(context).getStoredEngagementId();
        if (TextUtils.isEmpty(engagementId)) {
            PushLogger.verbose("PIONM sCD eid not available");
            return;
        }

        final String deviceId = PushDeviceManager.INSTANCE.getDeviceId();
        final String userId = UserInfo.INSTANCE.getUserId();

        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("accountToken", accountToken);
            jsonObject.put("apiKey", apiKey);
            jsonObject.put("engagementId", engagementId);
            // JSONObject.put with a null value removes the key. A missing device or user id
            // therefore leaves that field out of the payload instead of sending null.
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("userId", userId);
            jsonObject.put("messageReceivedTime", messageReceivedTime);

            final String requestPayload = jsonObject.toString();
            // The payload carries the account token and api key, so it is not logged
            PushLogger.verbose("PIONM sCD requestPayload built");
            // The result arrives in onSuccess or onFailure. Only a 429 or a server error queues
            // it for a later retry.
            requestSender.sendConfirmDelivery(apiVersion, requestPayload);

        } catch (JSONException e) {
            PushLogger.verbose("PIONM sCD " + e.getMessage());
        }
    }

    public void updateCarouselImage(final Context context,
                             final int notificationId,
                             final boolean isNext, final boolean isPrevious) {
        PushLogger.verbose("PIONM uCI");

        // Only an active notification with this id can be updated. For a dismissed one the method
        // returns with nothing changed.
        final Notification notification = getActiveNotification(notificationId);
        if (notification == null) {
            return;
        }

        final RemoteViews bigView = getBigContentView(context, notification);
        if (bigView == null) {
            return;
        }

        // One count key and one position key are shared by every carousel notification. With 3
        // images, next from position 2 wraps to 0 and previous from 0 wraps to 2. With neither
        // flag set, the stored position is shown again.
        final int imageCount = preferences.getInt("carousel_image_count");
        int currentPosition = preferences.getInt("carousel_position");
        if(isNext) {
            currentPosition++;
            if(currentPosition > imageCount - 1) {
                currentPosition = 0; // first image
            }
        } else if(isPrevious) {
            if(--currentPosition < 0) {
                currentPosition = imageCount - 1;
            }
        }
        bigView.setDisplayedChild(NotificationLayoutIds.carousel, currentPosition);
        // Stored so the next arrow click starts from the page now shown.
        preferences.putInt("carousel_position", currentPosition);

        // Posting again with the same id replaces the shown notification instead of adding a
        // second one.
        NotificationManagerCompat.from(context).notify(notificationId, notification);
    }

    /* Build Methods */
    public RemoteViews buildRemoteViews(final Intent intent,
                                 final int notificationId,
                                 final NotificationCompat.Builder viewBuilder) {
        // Uses the context from init, so init must have run before this.
        this.viewBuilder = viewBuilder;

        // Uses the context from init. The caller gets null whenever no image page could be built.
        final RemoteViews rootView = new RemoteViews(context.getPackageName(),
                LayoutIds.carouselLayout);
        final String carouselJson = intent.getStringExtra("rsys_acar");
        RemoteViews carouselView = buildCarousel(carouselJson,
                rootView,
                intent,
                notificationId);
        if(carouselView != null) {
            PushLogger.verbose("PIONM bC creating notif with id: " + notificationId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Arrows are wired only on Android O and later. Older versions flip pages
                // automatically at the interval set in buildCarousel. The two offsets keep
                // previous and next from sharing one PendingIntent. Both intents target the same
                // receiver with no action, so with a single request code FLAG_UPDATE_CURRENT would
                // let the later extras replace the earlier. For notification id 7 the codes are
                // 3008 and 4009.
                int requestCode = notificationId + 3001;
                Intent previousIntent = new Intent(context, PIORemoteViewClickReceiver.class);
                previousIntent.putExtra("nav_id", NotificationLayoutIds.navPrevious);
                previousIntent.putExtra("click_src", "nav");
                previousIntent.putExtra("notificationId", notificationId);
                PendingIntent p1 = PendingIntent.getBroadcast(context, requestCode, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                carouselView.setOnClickPendingIntent(NotificationLayoutIds.navPrevious, p1);

                requestCode = notificationId + 4002;
                Intent nextIntent = new Intent(context, PIORemoteViewClickReceiver.class);
                nextIntent.putExtra("click_src", "nav");
                nextIntent.putExtra("nav_id", NotificationLayoutIds.navNext);
                nextIntent.putExtra("notificationId", notificationId);
                PendingIntent p2 = PendingIntent.getBroadcast(context, requestCode, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                carouselView.setOnClickPendingIntent(NotificationLayoutIds.navNext, p2);
                // Priority 0 is PRIORITY_DEFAULT. On O and later the channel importance, not this
                // value, decides how the notification interrupts.
                viewBuilder.setPriority(0);
            }
        }
        return carouselView;
    }

    private RemoteViews buildCarousel(final String carouselJson,
                                      final RemoteViews rootView,
                                      final Intent intent,
                                      final int notificationId) {
        try {
            final JSONObject carouselObject = new JSONObject(carouselJson);
            final JSONArray jsonArray = carouselObject.optJSONArray("images");
            // The "to" value is read in seconds and defaults to 3, giving a 3000 ms flip interval.
            final int interval = carouselObject.optInt("to", 3);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                rootView.setInt(NotificationLayoutIds.carousel,
                        "setFlipInterval",
                        interval * 1000);
            }

            if (jsonArray == null) {
                PushLogger.verbose("PIONM pCJ No images found in JSON");
                return null;
            }

            int length = jsonArray.length();
            // At most the first five array entries are tried. Skipped entries are not replaced, so
            // five entries with two bad URLs give three pages.
            if (length > 5) {
                length = 5;
            }

            // Insertion order keeps the pages in array order, each bitmap paired with its own
            // deeplink.
            final Map<Bitmap, String> bitmapList = new LinkedHashMap<>(5);
            Bitmap bitmap;

            for (int i = 0; i < length; i++) {
                final JSONObject object = jsonArray.optJSONObject(i);
                if(object == null) {
                    PushLogger.verbose("PIONM pCJ obj at " + i + " is null");
                    continue;
                }
                final String bigPicUrl = object.optString("url");
                final String deeplink = object.optString("dl");
                PushLogger.verbose("PIONM pCJ Getting image.. " + bigPicUrl);
                PushLogger.verbose("PIONM pCJ Deeplink: " + deeplink);
                // Both url and dl must be non-empty, so an image without a deeplink never becomes
                // a page.
                if (TextUtils.isEmpty(bigPicUrl) || TextUtils.isEmpty(deeplink)) {
                    PushLogger.verbose("PIONM pCJ url/dl is null");
                    continue;
                }

                try {
                    // openStream downloads on the calling thread, and Android rejects network I/O
                    // on the main thread, so this runs only off it.
                    final URL url = new URL(bigPicUrl);
                    final BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
                    // A mutable decode matters because drawPageIndicator wraps the page image in a
                    // Canvas, which needs a mutable bitmap.
                    bmpOptions.inMutable = true;
                    bitmap = BitmapFactory.decodeStream(
                            FirebasePerfUrlConnection.openStream(url), null, bmpOptions);
                    if(bitmap == null) {
                        PushLogger.verbose("PIONM pCJ Error decoding fetched image");
                        continue;
                    }

                    bitmapList.put(bitmap, deeplink);

                } catch (IOException e) {
                    PushLogger.verbose("PIONM pCJ Error fetching image: "
                                  + e.getMessage());
                }
            }

            int page = 1;
            int imagesCount  = bitmapList.size();
            RemoteViews carousel;

            for (final Map.Entry<Bitmap, String> entry : bitmapList.entrySet()) {
                final Bitmap image = entry.getKey();
                final String deeplink = entry.getValue();

                carousel = new RemoteViews(context.getPackageName(), LayoutIds.pageLayout);
                // page is 1 for the first image. scaleBitmap fits the image into 300 by 150 before
                // the dots are drawn onto the scaled copy.
                final Bitmap pageImage = drawPageIndicator(scaleBitmap(image), page, imagesCount);
                carousel.setImageViewBitmap(NotificationLayoutIds.carouselImage,
                        pageImage);
                page ++;

                Intent clickIntent = new Intent(context, PIORemoteViewClickReceiver.class);
                // All extras of the original notification intent are copied first. The three click
                // keys then replace any extras with the same names.
                clickIntent.replaceExtras(intent);
                clickIntent.putExtra("click_src", "image");
                clickIntent.putExtra("notificationId", notificationId);
                clickIntent.putExtra("dl", deeplink);
                // The request code comes from the current time cast to int plus the page number, so
                // each page gets its own PendingIntent.
                final PendingIntent onClickIntent = PendingIntent.getBroadcast(context,
                                                                               (int)System.currentTimeMillis() + page,
                                                                               clickIntent,
                                                                               PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                carousel.setOnClickPendingIntent(NotificationLayoutIds.carouselImage,
                                                 onClickIntent);

                rootView.addView(NotificationLayoutIds.carousel, carousel);
            }

            // The count is saved only when at least one page was added. With no pages the method
            // returns null.
            if(imagesCount > 0) {
                preferences.putInt("carousel_image_count", imagesCount);
                return rootView;
            }

        } catch (JSONException e) {
            PushLogger.verbose("PIONM pCJ Error building carousel: " + e.getMessage());
        }

        return null;
    }

    public Notification getActiveNotification(final int notificationId) {
        // Only the id is compared. Among notifications with the same id but different tags, the
        // first one returned is used.
        for (StatusBarNotification statusBarNotification : ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            if (statusBarNotification.getId() == notificationId) {
                return statusBarNotification.getNotification();
            }
        }
        return null;
    }

    private RemoteViews getBigContentView(Context context, Notification notification) {
        // bigContentView is set when the notification was built with a custom big view. Otherwise
        // the builder is recovered, which needs API 24, and createBigContentView may still return
        // null.
        RemoteViews result = notification.bigContentView;
        if (result != null) {
            return result;
        }
        Notification.Builder builder = Notification.Builder.recoverBuilder(context, notification);
        return builder.createBigContentView();
    }

    /**
     * Items are not removed here. onSuccess removes each one by the string it receives.
     */
    private void sendPendingConfirmations() {
        // An entry is expected as the API version, a bar, then the payload; an entry without a bar
        // is skipped and stays in the set. Sent entries stay queued until onSuccess removes them,
        // so one that fails again is resent at the next app-open event.
        final Set<String> confirmDeliveryQueue = preferences.getStringSet("confirmDeliveryQueue");
        if (confirmDeliveryQueue != null) {
            for (final String item : confirmDeliveryQueue) {
                final String[] items = item.split("\\|");

                if (items.length > 1) {
                    final String apiVersion = items[0];
                    final String payload = items[1];
                    PushLogger.verbose("PIONM sCDF apiVersion: " + apiVersion);
                    requestSender.sendConfirmDelivery(apiVersion, payload);
                }
            }
        }
    }

    private void queueConfirmDelivery(final String requestJson) {
        PushLogger.verbose("PIONM sCDR request queued");
        // The string is stored exactly as it came from the failed response.
        // sendPendingConfirmations later splits it on bars.
        preferences.addToStringSet("confirmDeliveryQueue", requestJson);
    }

    /**
     * Produces ["alerts"] when notifications are enabled for the app, and [] otherwise.
     */
    private String getPermissionsJson() {
        final JSONArray permissions = new JSONArray();

        // Notification Permission
        final boolean isPermissionEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (isPermissionEnabled) {
            permissions.put("alerts");
        }
        return permissions.toString();
    }

    /**
     * Returns null before init, and buildParams passes that null on for a REGISTER request.
     */
    private Map<String, String> getRegistrationParams() {
        if (context == null) {
            PushLogger.verbose("PIONM gRC context is null, call init first.");
            return null;
        }
        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("perm", getPermissionsJson());
        return requestParams;
    }

    /**
     * The rich push data and its engagement id go under separate keys, each overwriting whatever
     * was saved before.
     */
    public void saveDelayedRichPush(final String richPushData, final String engagementId) {
        preferences.putString("delayedRichPush", richPushData);
        preferences.putString("delayedRichPush_ei", engagementId);
    }

    public boolean isRichPushDelayed() {
        return preferences.getBoolean("IS_RICHPUSHDELAY");
    }

    /**
     * The first dot sits halfCount times 12 px left of centre, 9 px above the bottom edge. Each
     * next dot is 16 px further right, with radius 4. For 3 images on a 300 px wide page the first
     * x is 150 - 1.5 * 12 = 132, giving dots at 132, 148 and 164. position is 1-based. The dot
     * whose index equals it gets the light paint. The image is drawn on in place and returned.
     */
    private Bitmap drawPageIndicator(final Bitmap image, final int position, final int imagesCount) {
        final Canvas canvas = new Canvas(image);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        float halfCount = ((float)imagesCount) / 2.0f;
        float startpoint = ((float)canvasWidth)/2F - halfCount * 12F;
        float yLocation = (float)(canvasHeight - 9);

        Paint yellow = new Paint();
        // Both paints use alpha 178 out of 255. This light grey one marks the current page, and
        // the dark grey one marks the rest.
        yellow.setColor(Color.argb(178, 238, 238, 238));
        yellow.setAntiAlias(true);

        Paint translucentBlack = new Paint();
        translucentBlack.setColor(Color.argb(178, 68, 68, 68));
        translucentBlack.setAntiAlias(true);

        canvas.save();
        for (int i = 1; i <= imagesCount; i++)
        {
            if(i == position) {
                canvas.drawCircle(startpoint, yLocation, 4F, yellow);
            } else {
                canvas.drawCircle(startpoint, yLocation, 4F, translucentBlack);
            }
            startpoint = startpoint + 16F;
        }

        canvas.restore();
        return image;
    }

    /**
     * Fits the image inside a 300 by 150 box, keeping its aspect ratio. An 800 by 600 image (ratio
     * 1.33) is narrower than the box's ratio 2, so height becomes 150 and width 200. A 1200 by 400
     * image (ratio 3) is wider, so width becomes 300 and height 100.
     */
    private Bitmap scaleBitmap(final Bitmap image) {
        context.getResources().getDisplayMetrics();
        final float aspectRatio = (float)image.getWidth() / (float)image.getHeight();
        final float imageHeight = 150.0F;
        final float imageWidth = 300.0F;

        int height;
        int width;

        if (imageWidth / imageHeight > aspectRatio) {
            width = (int) ((float)imageHeight * aspectRatio);
            height = (int) imageHeight;
        } else {
            height = (int)(imageWidth / aspectRatio);
            width = (int) imageWidth;
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * SRC_IN keeps each source pixel's alpha and replaces its colour with the given color, so a
     * shape on a transparent background comes out as a solid shape in that colour. The result is a
     * new ARGB_8888 bitmap, and the input is left unchanged.
     */
    public Bitmap tintBitmap(final Bitmap image, final int color) {
        final Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap bitmapResult = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap
                .Config.ARGB_8888);
        final Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.drawBitmap(image, 0.0F, 0.0F, paint);
        return bitmapResult;
    }

    /**
     * Returns null before init or when the channel has not been created yet.
     * getNotificationChannel needs API 26.
     */
    public NotificationChannel getDefaultChannel() {
        if (context == null) {
            PushLogger.verbose("PIONM gNC Context unavailable");
            return null;
        }

        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            return notificationManager.getNotificationChannel("RSYS_Default_Channel");
        }
        return null;
    }

    public void createDefaultChannel() {
        if (context == null) {
            PushLogger.verbose("PIONM cNC Context unavailable");
            return;
        }

        // Once a channel with this id exists, creating it again does not change its importance.
        // Editing IMPORTANCE_HIGH here only affects installs where the channel is new, though the
        // name can still be updated.
        final NotificationChannel defaultChannel
                = NotificationChannels.create("RSYS_Default_Channel",
                                              "default",
                                              NotificationManager.IMPORTANCE_HIGH);

        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(defaultChannel);
        }
    }

    /**
     * Only clicks that carry a "dl" extra are handled. A non-empty deeplink opens as ACTION_VIEW.
     * An empty one opens EvdeNorActivityLauncher with source "pushNotification" and all the click
     * extras.
     */
    public void handleIntentClick(Context context, Intent intent) {
        if (intent.hasExtra("dl")) {
            final int notificationID = intent.getIntExtra("notificationId", -1);
            // Cancels through the context from init, not the parameter. A missing id gives -1.
            NotificationManagerCompat.from(this.context).cancel(notificationID);

            final String deepLink = intent.getStringExtra("dl");
            PushLogger.verbose(StringUtils.concat("PIONM hIC Launching ", deepLink));
            final Intent launchIntent;

            if (!TextUtils.isEmpty(deepLink)) {
                launchIntent = new Intent(Intent.ACTION_VIEW);
                launchIntent.setData(Uri.parse(deepLink));
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                launchIntent = new Intent(this.context, EvdeNorActivityLauncher.class);
                launchIntent.putExtra("evdeNorLaunchSource", "pushNotification");
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // putExtras runs after the launch-source extra, so a click extra with the same key
                // would replace it.
                launchIntent.putExtras(intent);
            }

            try {
                // Started from the parameter context with NEW_TASK, which a non-activity context
                // needs. When no activity handles the deeplink, the error is only logged and the
                // notification stays cancelled.
                context.startActivity(launchIntent);

            } catch (ActivityNotFoundException e) {
                PushLogger.verbose("PIONM hIC " + e.getMessage());
            }
        }
    }

    @Override
    public void onSuccess(final HttpResponse result) {
        // The entry removed is the one equal to the response's getErrorMessage string. A response
        // whose string matches no entry removes nothing.
        PushLogger.verbose(UrlBuilder.appendUrl(result, new StringBuilder("PIONM oS ")));
        // Clear confirm delivery
        preferences.removeFromStringSet("confirmDeliveryQueue", result.getErrorMessage());
    }

    @Override
    public void onFailure(final HttpResponse result) {
        PushLogger.verbose(UrlBuilder.appendUrl(result, new StringBuilder("PIONM oF ")));
        final int responseCode = result.getStatusCode();
        PushLogger.verbose("PIONM oF responseCode: " + responseCode);

        // Only 429 or a server error code queues the request. Any other failure, such as 400,
        // drops the confirmation.
        if (responseCode == 429 || PushUtils.isServerErrorCode(responseCode)) {
            // For rate limiting and server errors, queue the request to be sent later
            final String extra = result.getErrorMessage();
            PushLogger.verbose("PIONM oF extra present: " + !TextUtils.isEmpty(extra));

            if (!TextUtils.isEmpty(extra)) {
                queueConfirmDelivery(extra);
            }
        }
    }

    @Override
    public Map<String, String> buildParams(final EventType requestType) {
        // Only REGISTER requests get params from this provider. Every other type gets null.
        if (requestType == EventType.REGISTER) {
            return getRegistrationParams();
        }
        return null;
    }

    @Override
    public void onEventTracked(final PushEngagement appEvent) {
        PushLogger.verbose("PIONM oET " + appEvent);
        // Nothing is resent before the SDK is configured, or for a null event.
        if (SdkConfigManager.INSTANCE.isConfigured() && appEvent != null) {
            final String action = appEvent.getAction();
            switch (action) {
                case "$PushAppOpen":
                case "$ExplicitAppOpen":
                case "$DeepLinkAppOpen":
                    // Every app-open kind, whether from a push, a deeplink or a plain launch,
                    // resends all queued confirmations.
                    sendPendingConfirmations();
                    break;
                default:
                    break;
            }
        }
    }
}
