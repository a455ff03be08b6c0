/*
 * Takes a push-service intent, handles registration results or incoming messages, and turns
 * messages into system notifications. doInBackground hands the intent to handlePushBroadcast,
 * which stores registration ids or retry back-off for registration actions. For received messages
 * it calls forwardIntent, which sends an ordered broadcast inside the app. resultReceiver then
 * reads the status the app's receivers left and, if nobody claimed the message, calls
 * showNotification, first loading the "p_img" image when one is given. The context and intent
 * fields are shared between the receiver, the image callback and showNotification, so the intent
 * field must be set before the image load starts.
 */
package com.evdenor.manager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.ActionButton;
import core.ButtonGroup;
import core.PushLogger;
import util.StringUtils;
import image.ImageLoaderTask;
import res.NotificationLayoutIds;
import util.ExceptionUtils;

/**
 * Runs the push handling in doInBackground and also acts as the image callback, so one instance
 * carries a message from receipt, through the in-app broadcast, to the shown notification.
 */
class PushMessageTask extends AsyncTask<Intent, Void, Void> implements ImageLoaderTask.ImageCallback {

    /**
     * Replaced with the receiving context each time resultReceiver runs, so later calls that use
     * this.context see that context rather than the one passed to the constructor.
     */
    private Context context;
    /**
     * Set only on the image path and read back by onBitmapLoaded, which has no other way to know
     * which message the loaded bitmap belongs to.
     */
    private Intent intent;

    /**
     * Final receiver of the ordered broadcast from forwardIntent; the status an app receiver wrote
     * into the result extras decides whether a notification is shown.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushMessageTask.this.context = context;
            // Passing true makes getResultExtras return a bundle even when no receiver set one, so
            // an unanswered broadcast falls back to STATE_ONE and leads to a notification.
            Bundle bundle = getResultExtras(true);
            int pushStatus = bundle.getInt(EvdeNorManager.pushStatusKey, EvdeNorManager.STATE_ONE);
            // STATE_THREE means the app has fully taken over the message, so nothing else happens
            // here.
            if (pushStatus == EvdeNorManager.STATE_THREE) {
                return;
            } else if (pushStatus == EvdeNorManager.STATE_TWO) {
                // STATE_TWO passes the intent to the engagement manager but shows no notification.
                EngagementManager.getInstance(PushMessageTask.this.context).handleIntent(intent);
                PushLogger.verbose("PIOFCMAT Not reporting Active Launch");
            } else if (pushStatus == EvdeNorManager.STATE_ONE) {
                // No one has handled this message so far. Show a notification.
                ActivityLifecycleTracker.AppState appState = ActivityLifecycleTracker.INSTANCE.getAppState();
                PushLogger.verbose("PIOFCMAT App Status: " + appState);
                // The app state is only logged here; an open app still gets a notification when
                // the message has an alert.
                if (appState == ActivityLifecycleTracker.AppState.OPEN) {
                    PushLogger.verbose("PIOFCMAT Not reporting Active Launch");
                }

                // Only a non-empty "alert" leads to a notification; a message without one ends
                // here silently.
                if (intent.hasExtra("alert")
                        && !TextUtils.isEmpty(intent.getStringExtra("alert"))) {
                    // Don't download image for carousel notifications
                    if (!(intent.hasExtra("rsys_acar") && !TextUtils.isEmpty(intent.getStringExtra("rsys_acar")))) {
                        // A non-empty image URL is loaded asynchronously, and onBitmapLoaded later
                        // calls showNotification with the bitmap, using the intent stored in the
                        // field.
                        if (intent.hasExtra("p_img") && !TextUtils.isEmpty(intent.getStringExtra("p_img"))) {
                            PushMessageTask.this.intent = intent;
                            String imageUrl = intent
                                    .getStringExtra("p_img");
                            PushLogger.verbose(StringUtils.concat("PIOFCMAT Image: ", imageUrl));
                            ImageLoaderTask imageLoaderTask = new ImageLoaderTask();
                            imageLoaderTask.setCallback(PushMessageTask.this);
                            imageLoaderTask.execute(imageUrl);
                        } else {
                            // Without an image, the notification is built on a separate thread
                            // with a null image, which keeps resource decoding off the receiver's
                            // thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    showNotification(context, intent, null);
                                }
                            }).start();
                        }
                    } else {
                        // Carousel messages skip the image download here; their views are built
                        // later by NotificationHandler.buildRemoteViews inside showNotification.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                showNotification(context, intent, null);
                            }
                        }).start();
                    }
                }
            }
        }


    };

    /**
     * Only stores the context; the work starts when the task is executed with an intent.
     */
    public PushMessageTask(Context context) {
        this.context = context;
    }

    /**
     * Builds the launcher intent for one action button, carrying the category, button id and
     * action, the notification id and the message's event payload.
     */
    private PendingIntent createActionPendingIntent(Context context, String categoryId, ActionButton actionBtn, int notifId, String pioPayload) {
        Intent actionIntent = new Intent(context, EvdeNorActivityLauncher.class);

        PushLogger.verbose("PIOFCMAT cNA button: " + actionBtn.getId() + actionBtn.getAction());

        actionIntent.putExtra("orcl_category", categoryId);
        actionIntent.putExtra("id", actionBtn.getId());
        actionIntent.putExtra("action", actionBtn.getAction());
        actionIntent.putExtra("notification_id", notifId);
        actionIntent.putExtra(EvdeNorManager.eventKey, pioPayload);
        // Using the button id as the intent action keeps the pending intents distinct, because
        // every button of one notification shares the same request code and pending intents that
        // differ only in extras would match.
        actionIntent.setAction(actionBtn.getId());

        // The request code is the notification id, and the extras of a matching pending intent
        // are replaced with the current ones.
        int requestCode = notifId;

        return PendingIntent.getActivity(context, requestCode, actionIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    }

    /**
     * Reads the stored counter, adds one and saves it before returning, so a stored count of 5
     * yields id 6 and the next call yields 7.
     */
    private int nextNotificationId() {
        PushSettings settings = PushSettings.INSTANCE;
        int nextId = settings.getNotificationCount() + 1;
        settings.setNotificationCount(nextId);
        return nextId;
    }

    /**
     * Uses the "title" extra, then the app's label resource, then its non-localized label, and
     * only when all of these are empty does it derive a title from the alert text.
     */
    private String getNotificationTitle(Intent intent) {
        String notificationTitle = null;
        if (intent.hasExtra("title")) {
            notificationTitle = intent.getStringExtra("title");
        }

        if (TextUtils.isEmpty(notificationTitle)) {
            if (context.getApplicationInfo().labelRes > 0) {
                notificationTitle = context.getString(context.getApplicationInfo().labelRes);
            } else if (!TextUtils.isEmpty(context.getApplicationInfo().nonLocalizedLabel)) {
                notificationTitle = context.getApplicationInfo().nonLocalizedLabel
                        .toString();
            }
        }

        if (TextUtils.isEmpty(notificationTitle) && intent.hasExtra("alert")) {
            String message = intent.getStringExtra("alert");
            if (!TextUtils.isEmpty(message)) {
                String trimmedMessage;
                // A 29-character alert is used as is, while a 40-character alert becomes its first
                // 30 characters plus "...", which is 33 characters; an alert of exactly 30
                // characters also gets "..." appended.
                if (message.length() < 30) {
                    trimmedMessage = message;
                } else {
                    trimmedMessage = message.substring(0,
                            30)
                            + "...";
                }
                notificationTitle = trimmedMessage;
            }
        }
        return notificationTitle;
    }

    /**
     * Returns a new bitmap larger by padWidth and padHeight, with a transparent background and the
     * original drawn at (padLeft, padTop); a null input gives null.
     */
    private Bitmap padBitmap(Bitmap bitmap, int padWidth, int padHeight,
                             int padLeft, int padTop) {
        if (bitmap != null) {
            Bitmap background = Bitmap.createBitmap(bitmap.getWidth() + padWidth,
                    bitmap.getHeight() + padHeight, bitmap.getConfig());
            Canvas canvas = new Canvas(background);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawBitmap(bitmap, (float) padLeft, (float) padTop, null);
            return background;
        }
        return null;
    }

    /**
     * Reads the categories asset file and turns each category entry into a ButtonGroup whose
     * button labels come from string resources; a missing file or bad JSON gives whatever was
     * collected before the error, possibly an empty list.
     */
    private List<ButtonGroup> loadPredefinedCategories() {
        PushLogger.verbose("PIOFCMAT In jsonParsing");
        List<ButtonGroup> categories = new ArrayList<ButtonGroup>();
        String categoriesFile = "PIONotificationCategories.json";
        try {
            InputStream stream = context.getAssets().open(categoriesFile);
            String json = "";

            InputStreamReader inputStreamReader = new InputStreamReader(stream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = null;
            // readLine strips line ends, so a newline is added back after each line; JSON parsing
            // does not depend on it.
            while ((line = bufferedReader.readLine()) != null) {
                json += line + "\n";
            }

            // An empty file skips parsing and returns an empty list.
            if (!TextUtils.isEmpty(json)) {
                // Do JSON Parsing
                JSONObject categoryGroupJsonObj = new JSONObject(json);
                JSONArray categoryGroupArray = categoryGroupJsonObj
                        .getJSONArray("PIOInteractiveNotificationButtonCategory");

                for (int i = 0; i < categoryGroupArray.length(); i++) {
                    ButtonGroup buttonGroup = new ButtonGroup();
                    buttonGroup.setCategory(PushUtils.getJsonString(categoryGroupArray
                            .getJSONObject(i), "categoryId"));

                    JSONArray buttonsArray = categoryGroupArray.getJSONObject(i)
                            .optJSONArray("PIOInteractiveNotificationButton");

                    // A category with no button array is left out of the result entirely.
                    if (buttonsArray != null) {
                        for (int j = 0; j < buttonsArray.length(); j++) {
                            String actionBtnId = PushUtils.getJsonString(buttonsArray
                                    .getJSONObject(j), "id");
                            PushLogger.verbose("PIOFCMAT buttonId: " + actionBtnId);

                            // The label resource is named "pio_" plus the button id, so a button
                            // with id "accept" needs a string resource named "pio_accept";
                            // getIdentifier returns 0 when no such resource exists.
                            int buttonLabelResId = context.getResources().getIdentifier(
                                    "pio_" + actionBtnId, "string",
                                    context.getPackageName());

                            PushLogger.verbose("PIOFCMAT buttonLabelResId: " + buttonLabelResId);

                            String buttonLabel = context.getResources().getString(buttonLabelResId);
                            PushLogger.verbose("PIOFCMAT label: " + buttonLabel);

                            ActionButton actionBtn = new ActionButton();
                            actionBtn.setId(actionBtnId);
                            actionBtn.setLabel(buttonLabel);
                            buttonGroup.addButton(actionBtn);

                        }
                        PushLogger.verbose("PIOFCMAT json parser categoryId");
                        categories.add(buttonGroup);
                    }
                }
            }

        } catch (JSONException e) {
            // On a JSON or I/O error the stack trace is printed and the categories parsed so far
            // are still returned.
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Decides what happens to a received message before any notification: some keys end handling
     * here, and the rest are sent as an ordered broadcast whose result drives resultReceiver.
     */
    private void forwardIntent(Intent intentArray) {

        if (intentArray.hasExtra("action_key")) {
            String aStr = intentArray.getStringExtra("action_key");
            PushLogger.verbose(StringUtils.concat("PIOFCMAT hM aStr: ", aStr));
            if (!TextUtils.isEmpty(aStr)) {
                // An "action_key" of "action_one", in any case, stops the message here with no
                // broadcast and no notification.
                if ("action_one".equalsIgnoreCase(aStr)) {
                    return;
                }
            }
        }
        // A message with "p_event_action" goes to the interaction dispatcher instead of the
        // broadcast, so it never shows a notification from this path.
        if (intentArray.hasExtra("p_event_action")) {
            PushLogger.verbose("PIOFCMAT hM intent hasExtra - EvdeNorConstants.PUSH_KEY_EVENT_ACTION)");
            InteractionHandler dispatcher = InteractionHandler.INSTANCE;

            AppInfo2 eventTrackingManager = AppInfo2
                    .getInstance(context);
            // The tracking listener is added only if it is not already registered, so repeated
            // messages do not register it twice.
            if (!dispatcher.hasListener(eventTrackingManager)) {
                dispatcher.addListener(eventTrackingManager);
            }
            dispatcher.dispatch(context, intentArray);
            return;
        }

        // A badge count updates the message-center badge; a value that does not parse as an
        // integer stops handling of the message.
        if (intentArray.hasExtra("mc_badge")) {
            String badgeStr = intentArray.getStringExtra("mc_badge");
            PushLogger.verbose(StringUtils.concat("PIOFCMAT hM Badge Count ::", badgeStr));
            if (!TextUtils.isEmpty(badgeStr)) {
                int badgeCount = 0;
                try {
                    badgeCount = Integer.parseInt(badgeStr);
                    MessageCenterBadge.getInstance(context).updateBadgeCount(badgeCount, false);
                } catch (Exception e) {
                    PushLogger.debug("PIOFCMAT badgeCount is invalid");
                    return;
                }
            }
            // A badge-only message with no event payload ends after the badge update; with a
            // payload it continues to the broadcast.
            if (!intentArray.hasExtra(EvdeNorManager.eventKey)) {
                return;
            }
        }

        String packageName = context.getPackageName();
        // For a package named "a.b" the action is "a.b.PUSHIOPUSH" and the required permission is
        // "a.b.permission.EVDENOR_MESSAGE".
        String intentAction = StringUtils.concat(packageName,
                ".PUSHIOPUSH");

        Intent myIntent = new Intent(intentAction);
        myIntent.putExtras(intentArray);
        myIntent.setPackage(packageName);
        String permission = StringUtils.concat(packageName, ".permission.EVDENOR_MESSAGE");
        // This is an ordered broadcast limited to this package and its EVDENOR_MESSAGE permission.
        // resultReceiver runs last and reads whatever status the app's receivers left in the
        // result extras.
        context.sendOrderedBroadcast(myIntent, permission, resultReceiver,
                null, 0, null, null);
    }

    /**
     * Returns the first predefined group whose category id matches the payload's, ignoring case,
     * after copying each payload button's action onto the predefined button with the same id;
     * returns null for a null group, a null or empty list, an empty id or no match.
     */
    private ButtonGroup matchPredefinedCategory(ButtonGroup group, List<ButtonGroup> predefinedGroup) {
        PushLogger.verbose("In ifPredefinedCategory");

        if (group != null && predefinedGroup != null) {
            int sizeOfPredefinedGroupList = predefinedGroup.size();
            if (sizeOfPredefinedGroupList == 0) {
                PushLogger.verbose("Not a predefined category");
                return null;
            }
            String categoryId = group.getCategory();
            List<ActionButton> buttonList = group.getButtons();
            if (!TextUtils.isEmpty(categoryId)) {

                for (ButtonGroup predefinedBtnGrp : predefinedGroup) {
                    String predefinedCategoryId = predefinedBtnGrp.getCategory();
                    if (categoryId.equalsIgnoreCase(predefinedCategoryId)) {
                        PushLogger.verbose("Button comparison");
                        List<ActionButton> actionButtons = predefinedBtnGrp.getButtons();
                        for (ActionButton buttonsPredefinedCategory : actionButtons) {
                            for (ActionButton buttons : buttonList) {
                                if (!TextUtils.isEmpty(buttonsPredefinedCategory.getId())
                                        && buttonsPredefinedCategory.getId().equalsIgnoreCase(buttons.getId())) {
                                    PushLogger.verbose("Action :: " + buttons.getAction());
                                    // The predefined button object itself is changed; this stays
                                    // local because loadPredefinedCategories builds a new list on
                                    // every call.
                                    buttonsPredefinedCategory.setAction(buttons.getAction());
                                }
                            }
                        }
                        PushLogger.verbose("Ispredefined category");
                        return predefinedBtnGrp;
                    }
                }
            }
        }
        PushLogger.verbose("Not a predefined category");
        return null;
    }


    /**
     * Formats every extra as "[key = value]" on its own line for the debug log; a null intent or
     * one with no extras gives an empty string.
     */
    private String dumpExtras(Intent mIntent) {
        Bundle extras = null;
        StringBuilder sb = new StringBuilder();

        if (mIntent == null) {
            return sb.toString();
        }

        extras = mIntent.getExtras();
        if (null != extras) {
            for (String mString : extras.keySet()) {
                sb.append("\n");
                sb.append("[" + mString + " = " + extras.get(mString) + "]");
            }
        }

        return sb.toString();
    }

    /*
     * Builds and shows the notification for a push message, optionally with a
     * big picture, action buttons or a carousel view.
     */
    private void showNotification(Context context, Intent message, Bitmap notificationImage) {
        // A null message, possible when the image callback fires without a stored intent, shows
        // nothing.
        if (message == null) {
            PushLogger.verbose("PIOFCMAT nU Received null intent");
            return;
        }
        PushSettings settings = PushSettings.INSTANCE;
        // Settings are initialized with the field context, which resultReceiver may have replaced,
        // not the context passed in.
        settings.init(this.context);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.context);

        String notificationTitle = getNotificationTitle(message);

        String orclmsg = "alert";
        String notificationMessage = "";

        if (message.hasExtra(orclmsg)) {
            notificationMessage = message.getStringExtra(orclmsg);
        }
        int randomRequestCode;
        // With stacking on, every notification uses id 0, so each new one replaces the one before
        // and the content pending intent is updated in place.
        if (settings.isStackNotifications()) {
            // Every notification reuses the same id
            randomRequestCode = 0;
        } else {
            // Without stacking, each notification gets a new id from the saved counter, so
            // notifications pile up and the action buttons get that id as their request code.
            randomRequestCode = nextNotificationId();
        }

        PushLogger.verbose(StringUtils.concat("PIOFCMAT nU message: ", notificationMessage));

        Intent intentNotificationListener = new Intent(context,
                EvdeNorActivityLauncher.class);
        intentNotificationListener.putExtra("evdeNorLaunchSource",
                "pushNotification");
        intentNotificationListener.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentNotificationListener.putExtras(message);
        int pendingIntentFlag;
        // Stacked notifications reuse request code 0, so FLAG_UPDATE_CURRENT replaces the old
        // extras; separate notifications use FLAG_ONE_SHOT, so each pending intent can fire once.
        if (settings.isStackNotifications()) {
            pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            pendingIntentFlag = PendingIntent.FLAG_ONE_SHOT;
        }
        int version = Build.VERSION.SDK_INT;
        // FLAG_IMMUTABLE is added in every case, which Android 12 and later require to be stated
        // for pending intents.
        pendingIntentFlag |= PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntentWithListener = PendingIntent.getActivity(context,
                randomRequestCode, intentNotificationListener, pendingIntentFlag);

        int customBadgeId;
        // A "badge" extra names a drawable in the app's package; getIdentifier gives 0 when none
        // by that name exists.
        if (message.hasExtra("badge")) {
            customBadgeId = this.context.getResources().getIdentifier(
                    message.getStringExtra(
                            "badge"), "drawable",
                    this.context.getPackageName());
        } else {
            // Without a "badge" extra the configured small icon is used, then the app's own icon,
            // then the platform default app icon.
            if (settings.getSmallIconRes() != 0) {
                customBadgeId = settings.getSmallIconRes();
            } else {
                ApplicationInfo appInfo = this.context.getApplicationInfo();
                if (appInfo != null) {
                    customBadgeId = appInfo.icon;
                    if (customBadgeId == 0) {
                        customBadgeId = android.R.drawable.sym_def_app_icon;
                    }
                } else {
                    customBadgeId = android.R.drawable.sym_def_app_icon;
                }
            }
        }

        Uri customSound = null;
        if (message.hasExtra("sound")) {
            String appPackageName = this.context.getApplicationContext().getApplicationInfo().packageName;
            String soundResource = message.getStringExtra("sound");
            customSound = Uri.parse("android.resource://" + appPackageName + "/raw/" + soundResource);
        }

        // The big-text style shows the whole alert when expanded; an image or carousel later
        // replaces this style.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

        bigStyle.bigText(notificationMessage);
        bigStyle.setBigContentTitle(notificationTitle);

        // On API 26 and later a notification channel must exist, so the default channel is created
        // if NotificationHandler does not report one.
        if (version >= 26) {
            NotificationHandler handler = NotificationHandler.INSTANCE;
            handler.init(this.context);
            if (handler.getDefaultChannel() == null) {
                handler.createDefaultChannel();
            }
        }

        PushLogger.verbose("PIOFCMAT nU building notification");
        // Priority 2 is PRIORITY_MAX, and auto-cancel removes the notification when its content
        // intent is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.context, "RSYS_Default_Channel")
                .setContentText(notificationMessage)
                .setSmallIcon(customBadgeId)
                .setContentTitle(notificationTitle)
                .setContentIntent(pendingIntentWithListener)
                .setPriority(2)
                .setAutoCancel(true)
                .setStyle(bigStyle)
                .setChannelId("RSYS_Default_Channel");
        if (customSound == null) {
            // A flag of 1 is DEFAULT_SOUND, the device's default notification sound, used only
            // when no custom sound is given.
            mBuilder.setDefaults(1);
        } else {
            mBuilder = mBuilder.setSound(customSound);
        }

        // If Notification Large Icon Id is Set
        if (settings.getLargeIconRes() != 0) {
            // The large icon is set only when the resource decodes to a bitmap.
            Bitmap aLargeIcon = BitmapFactory.decodeResource(this.context.getResources(),
                    settings.getLargeIconRes());
            if (aLargeIcon != null) {
                mBuilder = mBuilder
                        .setLargeIcon(aLargeIcon);
            }
        }

        // If Notification Small Icon Color Is Set
        int color = settings.getSmallIconColor();
        // A non-zero color tints the notification, and the small icon is also redrawn in that
        // color as a bitmap icon.
        if (color != 0) {
            mBuilder.setColor(color);

            // Tinting needs a resource id above zero that decodes to a bitmap; otherwise the
            // resource icon stays.
            if (customBadgeId > 0) {
                Bitmap aSmallIcon = BitmapFactory.decodeResource(this.context.getResources(), customBadgeId);
                if (aSmallIcon != null) {
                    aSmallIcon = NotificationHandler.INSTANCE.tintBitmap(aSmallIcon, color);
                    mBuilder = mBuilder.setSmallIcon(IconCompat.createWithBitmap(aSmallIcon));
                }
            }
        }

        PushLogger.verbose("PIOFCMAT nU image: " + notificationImage);
        if (notificationImage != null) {
            // The image is resized or padded to fit the expanded view, and the alert becomes the
            // summary under the picture.
            notificationImage = fitBitmapToNotification(notificationImage);
            // If Notification Image Is Set It Should Follow
            // Notification Width/height Requirements
            if (notificationImage != null) {
                NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle();
                notificationStyle.setSummaryText(notificationMessage);
                notificationStyle.bigPicture(notificationImage);
                mBuilder = mBuilder.setStyle(notificationStyle);
            }
        }

        // Buttons are added only when the message has both a category and a button list and the
        // category id is non-empty.
        if (message.hasExtra("orcl_category")
                && message.hasExtra("orcl_btns")) {
            PushLogger.verbose("PIOGTS nU Interactive notification");

            String categoryId = message.getStringExtra("orcl_category");
            if (!TextUtils.isEmpty(categoryId)) {
                String buttonPayloadString = message.getStringExtra("orcl_btns");
                // parseCategory can return null, which matchPredefinedCategory treats as no match
                // and the next branch skips.
                ButtonGroup buttonCategoryGroup = parseCategory(categoryId, buttonPayloadString);

                // Check if button category is predefined
                ButtonGroup predefinedCategoryList = matchPredefinedCategory(
                        buttonCategoryGroup, loadPredefinedCategories());

                // Predefined buttons take their labels from string resources and their actions
                // from the payload.
                if (predefinedCategoryList != null) {
                    PushLogger.verbose("Building actions");
                    for (ActionButton button : predefinedCategoryList.getButtons()) {
                        PushLogger.verbose("PIOFCMAT nU button: " + button.getId());
                        PendingIntent actionIntent = createActionPendingIntent(context, categoryId,
                                button, randomRequestCode, message.getStringExtra(EvdeNorManager.eventKey));
                        mBuilder.addAction(0, button.getLabel(), actionIntent);
                    }
                } else if (buttonCategoryGroup != null) {
                    // A category that is not predefined must have been stored earlier under
                    // "evdenor_notification_category_" plus its id; without it no buttons are
                    // added.
                    PreferenceStore ps = new PreferenceStore(context);
                    if (ps.contains(StringUtils.concat("evdenor_notification_category_", categoryId))) {
                        String json = ps.getString(StringUtils.concat("evdenor_notification_category_", categoryId));
                        ButtonGroup cachedCategoryGroup = ButtonGroup.fromFlatString(json);
                        if(cachedCategoryGroup != null) {
                            for (ActionButton buttonsConfiguration : cachedCategoryGroup.getButtons()) {
                                for (ActionButton buttons : buttonCategoryGroup.getButtons()) {
                                    if (!TextUtils.isEmpty(buttonsConfiguration.getId())
                                            && buttonsConfiguration.getId().equalsIgnoreCase(buttons.getId())) {
                                        PushLogger.verbose("Action :: " + buttons.getAction());
                                        // A stored button takes the payload's action unless its
                                        // stored action is "BG", in which case the action is
                                        // cleared.
                                        if (TextUtils.isEmpty(buttonsConfiguration.getAction())
                                                || !buttonsConfiguration.getAction().equalsIgnoreCase(
                                                "BG")) {
                                            buttonsConfiguration.setAction(buttons.getAction());
                                        } else {
                                            buttonsConfiguration.setAction(null);
                                        }
                                    }
                                }
                            }
                            // Buttons come from the stored category in its order, so payload
                            // buttons with ids it lacks get no button.
                            for (ActionButton button : cachedCategoryGroup.getButtons()) {
                                PendingIntent actionIntent = createActionPendingIntent(context, categoryId,
                                        button, randomRequestCode, message.getStringExtra(EvdeNorManager.eventKey));
                                mBuilder.addAction(0, button.getLabel(), actionIntent);
                            }
                        }
                    } else {
                        PushLogger.verbose(StringUtils.concat("PIOFCMAT nU unknown custom notification category: ", categoryId));
                    }
                }
            }
        }

        // For a carousel, the custom expanded view replaces the picture, and only one carousel
        // notification is kept at a time.
        if (message.hasExtra("rsys_acar")) {
            NotificationHandler handler = NotificationHandler.INSTANCE;
            handler.init(this.context);
            RemoteViews contentView = handler.buildRemoteViews(message, randomRequestCode, mBuilder);
            if (contentView != null) {
                contentView.setImageViewResource(NotificationLayoutIds.notificationIcon, customBadgeId);
                contentView.setTextViewText(NotificationLayoutIds.notificationTitle, notificationTitle);
                contentView.setTextViewText(NotificationLayoutIds.notificationMessage, notificationMessage);

                mBuilder = mBuilder.setStyle(new NotificationCompat.BigPictureStyle());
                mBuilder = mBuilder.setCustomBigContentView(contentView);

                PreferenceStore ps = new PreferenceStore(this.context);
                // The previous carousel notification, if any, is cancelled, its id is replaced by
                // this one, and the saved carousel position is cleared so the new one starts
                // fresh; -1 is used when none was stored.
                int last_notifId = ps.getInt("last_carousel_notifid", -1);
                notificationManager.cancel(last_notifId);
                ps.putInt("last_carousel_notifid", randomRequestCode);
                ps.remove("carousel_position");
            }
        }


        PushLogger.verbose("PIOFCMAT nU Displaying notification");
        // The builder reflects every step above, so the last style set, carousel over picture over
        // big text, is the one shown.
        Notification anotification = mBuilder.build();

        try {
            // Any failure from the notification manager is only logged, so the calling thread
            // keeps running.
            notificationManager.notify(randomRequestCode, anotification);
        } catch (Throwable e) {
            PushLogger.verbose("PIOFCMAT nU " + e.getMessage());
        }
    }

    /**
     * The target height is 192dp; at 480 dpi this is 480 * 192 / 160 = 576 pixels.
     */
    private Bitmap fitBitmapToNotification(Bitmap notificationImage) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int densityDpi = metrics.densityDpi;
        // Target height is 192dp
        int maxHeight = densityDpi * 192 / 160;
        if (notificationImage != null) {
            int bmpWidth = notificationImage.getWidth();
            int bmpHeight = notificationImage.getHeight();
            // A landscape image is scaled to 384dp wide, capped at the screen width: at 480 dpi
            // 384dp is 1152 pixels, so a 1080-pixel screen gives 1080 by 576.
            if (bmpWidth > bmpHeight) {
                // Landscape images are scaled to at most 384dp or the screen width
                int maxWidth = densityDpi * 384 / 160;
                maxWidth = (maxWidth <= width ? maxWidth : width);
                notificationImage = scaleBitmap(notificationImage, maxWidth,
                        maxHeight);
            } else {
                // A portrait or square image taller than the target is scaled to that height,
                // keeping its aspect ratio, and the new width is read back for the padding.
                if (bmpHeight > maxHeight) {
                    notificationImage = scaleBitmap(notificationImage, maxHeight, maxHeight);
                    bmpWidth = notificationImage.getWidth();
                }
                // At 480 dpi a 600 by 900 image is first scaled to 384 by 576; the padding is |384
                // - 144| = 240, giving a 624 by 576 bitmap with 120 transparent pixels on the
                // left.
                int diffWidth = Math.abs(bmpWidth - maxHeight / 4);
                notificationImage = padBitmap(notificationImage, diffWidth,
                        0, diffWidth / 2, 0);
            }
        }
        return notificationImage;
    }


    /**
     * Records the PCD consent version and the current time when the
     * notification payload grants PCD consent.
     */
    private void recordPcdConsent(Intent notificationIntent) {
        // The time is in whole seconds since the epoch, taken before the checks.
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        if (notificationIntent.hasExtra("pcd")) {
            String pushKeyPCD = notificationIntent.getStringExtra("pcd");

            if (!TextUtils.isEmpty(pushKeyPCD)) {
                // Consent is only recorded when "pcd" is "y" in any case and "pcd_api_ver" is
                // non-empty.
                if (pushKeyPCD.equalsIgnoreCase("y")) {
                    String pcdVersion = notificationIntent
                            .getStringExtra("pcd_api_ver");
                    if (!TextUtils.isEmpty(pcdVersion)) {
                        NotificationHandler pcdManager = NotificationHandler.INSTANCE;
                        // The handler is initialized on first use so that sendConfirmDelivery can
                        // run.
                        if (!pcdManager.isInitialized()) {
                            pcdManager.init(context);
                        }
                        pcdManager.sendConfirmDelivery(pcdVersion, currentTimeSeconds);
                    }
                }
            }
        }
    }

    /**
     * For a 600 by 900 image and a height of 576, the ratio is 900 / 576 = 1.5625 and the width
     * becomes round(600 / 1.5625) = 384, keeping the shape.
     */
    private Bitmap scaleBitmap(Bitmap bmp, int newWidth, int newHeight) {
        if (bmp != null) {
            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();
            // Both tests reduce to height greater than width, so only taller-than-wide images keep
            // their aspect ratio.
            if (bmpWidth <= bmpHeight && bmpHeight > bmpWidth) {
                float resizeRatio = ((float) bmpHeight / (float) newHeight);
                bmpWidth = Math.round((float) bmpWidth / resizeRatio);
                bmp = Bitmap
                        .createScaledBitmap(bmp, bmpWidth, newHeight, true);
            } else {
                // Square and landscape images are stretched to exactly the given width and height,
                // so a 2000 by 1000 image with targets 1080 and 576 becomes 1080 by 576.
                bmp = Bitmap
                        .createScaledBitmap(bmp, newWidth, newHeight, true);
            }
        }
        return bmp;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // Uses the intent stored when the image load began, so the picture appears on the message
        // that asked for it.
        showNotification(context, intent, bitmap);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    /**
     * Only the first intent is used; its component is set to this class before handling, and any
     * exception is logged so the task ends normally.
     */
    @Override
    public Void doInBackground(Intent... params) {
        PushLogger.verbose("Starting FCMAsynctTask");
        try {
            if (params != null && params.length > 0) {
                Intent intentReceived = params[0];
                if (intentReceived == null) {
                    PushLogger.verbose("PIOFCMAT dIB Unable to start PIOFCMAsyncTask");
                    return null;
                }
                intentReceived.setClassName(context, PushMessageTask.class.getName());
                if (!isCancelled()) {
                    handlePushBroadcast(intentReceived);
                }
            }
        } catch (Exception e) {
            PushLogger.verbose(ExceptionUtils.format(e, new StringBuilder("PIOFCMAT dIB Error while starting PIOFCMAsyncTask :: ")));

        }
        return null;
    }

    /**
     * Handles a push-service intent by its action: registration results update stored registration
     * state, received messages go through engagement, consent and forwarding, and other actions
     * are ignored.
     */
    public final void handlePushBroadcast(Intent messageIntent) {
        PushLogger.verbose("PIOFCMAT oHW Push Broadcast");
        try {
            if (null == messageIntent) {
                PushLogger.verbose("PIOFCMAT oHW Null Intent found. Skipping the GCM Registration.");
                return;
            }
            PushUtils.logIntent(messageIntent);
            String action = messageIntent.getAction(); // Get the action sent from
            // the push source
            PushLogger.verbose("PIOFCMAT oHW Push Broadcast Action: " + action);
            // Both registration actions share the error and unregister handling below.
            if (action.equals("com.google.android.c2dm.intent.REGISTRATION")
                    || action.equals("com.amazon.device.messaging.intent.REGISTRATION")) {
                PreferenceStore prefs = new PreferenceStore(context);
                if (messageIntent.hasExtra("error")) {
                    String error = messageIntent
                            .getStringExtra("error");
                    // If the error is SERVICE_NOT_AVAILABLE, retry to connect.
                    if (error.equals("SERVICE_NOT_AVAILABLE")) {
                        // Retry with Exponential Back Off until the maximum of 4 Hours
                        long retryValue = prefs.getLong(
                                "retry_backoff_time");
                        // The back-off starts at 1000 ms when nothing is stored, and the alarm
                        // uses elapsed time since boot, so clock changes do not move it.
                        if (retryValue == 0L) {
                            retryValue = 1000L;
                        }
                        long deltaValue = SystemClock.elapsedRealtime() + retryValue;
                        Intent retryIntent = new Intent(
                                "com.evdenor.manager.push.intent.RETRY");
                        PendingIntent broadcast = PendingIntent.getBroadcast(context,
                                0, retryIntent, PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager alarmManager = (AlarmManager) context
                                .getSystemService(Context.ALARM_SERVICE);
                        alarmManager.set(AlarmManager.ELAPSED_REALTIME, deltaValue,
                                broadcast);
                        PushLogger.verbose("PIOFCMAT oHW Push source registration error. Not available. Retrying in " + retryValue
                                + " MS");
                        // Doubling the Exponential Back Off.
                        retryValue *= 2;
                        // The stored delay doubles after each retry up to 14,400,000 ms, four
                        // hours: a stored 10,000,000 ms schedules a retry in that time and then
                        // stores 14,400,000 rather than 20,000,000.
                        if (retryValue > 14400000L) {
                            retryValue = 14400000L;
                        }
                        prefs.putLong("retry_backoff_time",
                                retryValue);
                    } else {
                        // Unrecoverable error
                        PushLogger.verbose("PIOFCMAT oHW Push source registration error. Code=" + error);
                    }
                } else if (messageIntent.hasExtra("unregistered")) {
                    // The unregistered extra is treated as a string for GCM and as a boolean for
                    // any other non-empty service; with no service configured nothing happens.
                    SdkConfigManager pioConfig = SdkConfigManager.INSTANCE;
                    String pSource = pioConfig.getNotificationService();
                    if (!TextUtils.isEmpty(pSource)) {
                        if (pSource.equalsIgnoreCase("GCM")) {
                            PushLogger.warn("PIOFCMAT oHW unregistered: "
                                    + messageIntent.getStringExtra("unregistered"));
                        } else {
                            try {
                                // When the unregistered flag is true, the stored registration key
                                // is removed and the retry flag cleared.
                                if (messageIntent.getBooleanExtra("unregistered", false)) {
                                    PushLogger.verbose("PIOFCMAT oHI Unregistered from ADM.");
                                    prefs.remove("registration_key");
                                    EvdeNorManager.getLegacyInstance(this.context)
                                            .clearRetryFlag();
                                }
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (!action.equals("com.google.android.c2dm.intent.REGISTRATION")
                        && messageIntent.hasExtra("registration_id")) {
                    // This branch runs only for the second registration action, because the first
                    // action is excluded by the condition above.
                    String newPushId = messageIntent.getStringExtra("registration_id");
                    PushLogger.verbose(("PIOFCMAT oHW Push registration received. id: " + newPushId));

                    // Update the pushID in preferences
                    prefs.putString(
                            "registration_key", newPushId);
                    prefs.putLong("retry_backoff_time", 0L);
                    // The app's version code is stored with the new id, and the back-off is reset
                    // to zero for the next failure.
                    int versionCode = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0).versionCode;
                    prefs.putInt("last_version",
                            versionCode);

                    EvdeNorManager.getLegacyInstance(context).clearRetryFlag();
                    PushLogger.verbose("PIOFCMAT oHW Device Token: " + newPushId);
                }
            } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
                PushLogger.verbose("PIOFCMAT oHW Push received!");

                // When FCM is available, only intents carrying the "fr" extra are handled.
                if (PushUtils.isFcmAvailable() && !messageIntent.hasExtra("fr")) {
                    PushLogger.verbose("PIOFCMAT oHW Ignoring duplicate GCM push since app is using FCM");
                    return;
                } else {
                    // The message must come from the notification service stored in preferences,
                    // either FCM or GCM in any case; any other or missing service drops it.
                    PushLogger.debug("[PIOEngagement] " + "Received push with payload: " + dumpExtras(messageIntent));
                    // A Push message is received. Handle the broadcast
                    PreferenceStore prefs = new PreferenceStore(context.getApplicationContext());
                    String pSource = prefs.getString("notification_service");
                    if (!TextUtils.isEmpty(pSource)) {
                        if (!(pSource.equalsIgnoreCase("FCM") ||
                                pSource.equalsIgnoreCase(
                                        "GCM"))) {
                            PushLogger.warn("PIOFCMAT oHW Push service registered is different from this message sender. Received message will be ignored");
                            return;
                        } else {
                            // The engagement manager sees the message first, then consent is
                            // recorded, and only then is it forwarded, which may lead to a
                            // notification.
                            EngagementManager.getInstance(this.context)
                                    .handleIntent(messageIntent);
                            // Record the PCD consent if the payload grants it
                            recordPcdConsent(messageIntent);
                            // Forward the received message
                            forwardIntent(messageIntent);
                        }
                    } else {
                        PushLogger.warn("PIOFCMAT oHW No push service registered. Received message will be ignored");
                        return;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            /*
             * Should not get this error because it is getting version from the
             * app itself.
             */
            PushLogger.verbose("PIOFCMAT oHW " + e.getMessage());
        } catch (Exception e) {
            // Any other exception from this handling is passed to the crash reporter instead of
            // reaching the caller.
            CrashReporter.getInstance(context).recordException(e,
                    Thread.currentThread());
        }
    }

    /**
     * Parses the payload's JSON array of buttons into a group for the given category; an empty
     * payload gives an empty group with no category set, and bad JSON or any entry that
     * ActionButton cannot parse gives null, while entries that are not objects are skipped.
     */
    public ButtonGroup parseCategory(String categoryId, String pushPayloadButton) {
        ButtonGroup buttonCategoryGroup = new ButtonGroup();
        if (!TextUtils.isEmpty(pushPayloadButton)) {
            PushUtils.logLongString(pushPayloadButton);
            JSONObject jsonObject = null;
            try {
                JSONArray buttonsArray = new JSONArray(pushPayloadButton);
                for (int i = 0; i < buttonsArray.length(); i++) {
                    jsonObject = buttonsArray.optJSONObject(i);
                    if (jsonObject != null) {
                        ActionButton actionBtn = ActionButton.fromFlatString(jsonObject.toString());
                        if (actionBtn == null) {
                            PushLogger.verbose("PIOFCMAT pINJFP button is null at " + i);
                            return null;
                        }
                        buttonCategoryGroup.addButton(actionBtn);
                    }
                }
                buttonCategoryGroup.setCategory(categoryId);
            } catch (JSONException je) {
                je.printStackTrace();
                return null;
            }
        }
        return buttonCategoryGroup;
    }
}
