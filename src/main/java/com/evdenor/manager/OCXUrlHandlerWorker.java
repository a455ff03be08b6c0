/*
 * Background job that turns an in-app message URI from its input data into a MessageAction and
 * hands it to IamLauncher. The URI comes from "evdenor_uri", and a non-empty "evdenor_event_type"
 * overrides the resulting action. An engagement id under EvdeNorManager.eventKey is stored with
 * EngagementManager before the URI is checked. Only URIs accepted by PushUtils.isIamUri are
 * handled, with their query parameters supplying the style, HTML and URL. Every rejection returns
 * Result.failure, so WorkManager does not retry.
 */
package com.evdenor.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import core.PushLogger;
import inapp.InAppMessageType;
import inapp.MessageAction;
import util.ExceptionUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class OCXUrlHandlerWorker extends Worker {
    private final Data inputData;
    public OCXUrlHandlerWorker(Context context, WorkerParameters params) {
        super(context, params);
        inputData = params.getInputData();
    }


    @Override
    public Result doWork() {
        String TAG = "OCXUHW dW";
        PushLogger.verbose(TAG);
        String uriString = null;
        Uri uri = null;
        String eventType = null;

        if (inputData == null) {
            PushLogger.verbose(TAG + " Null input data. Skipping URL Handling.");
            return Result.failure();
        }

        uriString = inputData.getString("evdenor_uri");
        eventType = inputData.getString("evdenor_event_type");
        if (TextUtils.isEmpty(uriString)) {
            PushLogger.verbose(TAG + " Uri not found. Skipping URL Handling.");
            return Result.failure();
        }

        uri = Uri.parse(uriString);
        PushLogger.verbose("PIOUHS dataUri: " + uri);

        if (uri != null) {
            // The engagement id is stored only when its value is typed as a String in the input
            // data.
            if (inputData.hasKeyWithValueOfType(EvdeNorManager.eventKey, String.class)) {
                String engagementId = inputData.getString(EvdeNorManager.eventKey);
                EngagementManager engagementManager = EngagementManager.getInstance(getApplicationContext());
                engagementManager.storeEngagementIdFromInput(engagementId);
            }
        } else {
            uriString = inputData.getString("evdenor_uri");
            eventType = inputData.getString("evdenor_event_type");
            if (!TextUtils.isEmpty(uriString)) {
                uri = Uri.parse(uriString);
            }
        }

        if (uri == null) {
            PushLogger.verbose(TAG + " Uri null. Skipping URL Handling.");
            return Result.failure();
        }

        // Anything isIamUri rejects fails the work without being opened.
        if (PushUtils.isIamUri(getApplicationContext(), Uri.parse(uri.toString()))) {
            MessageAction messageAction = parseUrl(uri);
            if (messageAction != null) {
                PushLogger.verbose("PIOUHS messageAction: " + messageAction);
                // A non-empty event type replaces whatever action the parsed MessageAction would
                // otherwise carry.
                if (!TextUtils.isEmpty(eventType)) {
                    messageAction.setAction(eventType);
                }
            } else {
                return Result.failure();
            }

            IamLauncher launcher = new IamLauncher(getApplicationContext());
            launcher.handleMessageAction(messageAction);
            return Result.success();
        } else {
            PushLogger.verbose(TAG + " Uri invalid. Skipping URL Handling.");
            return Result.failure();
        }
    }

    /**
     * Builds a MessageAction from the encoded query string. Each part is split at its first "=".
     * Keys are matched case-insensitively but stay encoded, while values are URL-decoded as UTF-8.
     * Parts without "=", empty keys and unknown keys are skipped, and a repeated key keeps its
     * last value. For example, html=%3Cb%3Ehi%3C%2Fb%3E sets the HTML to <b>hi</b>.
     */
    private MessageAction parseUrl(Uri dataUri) {
        PushLogger.verbose("PIOUHS parseUrl: " + dataUri);
        String query = dataUri.getEncodedQuery();
        // A URI with no query yields an empty MessageAction rather than null.
        String[] queryParts = query != null ? query.split("&") : new String[0];
        try {
            MessageAction messageAction = new MessageAction();
            for (String part : queryParts) {
                // indexOf finds the first "=", so a value may itself contain "=": "a=b=c" gives
                // key a and value b=c.
                int index = part.indexOf("=");
                if (index < 0) {
                    continue;
                }
                String key = part.substring(0, index);
                String value = URLDecoder.decode(part.substring(index + 1), "UTF-8");
                PushLogger.verbose("PIOUHS queryParts: " + key + "," + value);
                if (!TextUtils.isEmpty(key)) {
                    if ("style".equalsIgnoreCase(key)) {
                        InAppMessageType type = PushUtils.toAlertType(value);
                        PushLogger.verbose("PIOUHS viewType: " + type);
                        // A style that toAlertType does not recognise rejects the whole URI, even
                        // if other parameters parsed.
                        if (type == null) {
                            return null;
                        }
                        messageAction.setType(type);
                    } else if ("html".equalsIgnoreCase(key)) {
                        messageAction.setHtml(value);
                    } else if ("url".equalsIgnoreCase(key)) {
                        // A value that is not a valid URL throws MalformedURLException, and the
                        // whole parse returns null.
                        messageAction.setUrl(new URL(value));
                    }
                }
            }
            return messageAction;
        } catch (MalformedURLException | IllegalArgumentException | UnsupportedEncodingException e) {
            PushLogger.verbose(ExceptionUtils.format(e,
                    new StringBuilder("PIOUHS pU Error parsing ").append(dataUri).append(" - ")));
            return null;
        }
    }
}
