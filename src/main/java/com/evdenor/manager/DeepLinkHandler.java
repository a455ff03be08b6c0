package com.evdenor.manager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import core.LinkRequestListener;
import core.PushLogger;
import core.TrackingListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for handling push deeplinks
 */
public class DeepLinkHandler implements LinkRequestListener
{
    /**
     * These hold the most recent link state, and notifyListeners reports whatever they contain
     * when it runs.
     */
    private String mobileDeepLinkUrl;
    private String webLinkUrl;
    private String targetUrl;
    private String failureReason;
    
    private List<TrackingListener> listeners;
    private PreferenceStore featureFlags;
    private static DeepLinkHandler instance;
    private Context context;
    
    /**
     * Urls with path /pub/pacc or /pub/pcc are resolved asynchronously, and the answer arrives in
     * onResponse or onFailure. Other urls fail to the listeners when the flag is on, or are
     * launched directly when it is off.
     */
    private void resolveUrl(String url)
    {
        if (isPubWebUrl(url)) {
            //This can be pacc or pcc type of Url
            PushLogger.verbose("PIORHH fDFWU Resolving pub-web url: " + url);
            // Registered before the request so the callback reaches this handler. addListener
            // ignores duplicates.
            LinkRequestManager.getInstance(context).addListener(this);
            LinkRequestManager.getInstance(context).requestLink(url);
        }
        else {
            //Neither pcc nor pacc type of Url
            PushLogger.verbose("PIORHH fDFWU " + url + " is not a Responsys pub-web Url");
            
            if (isRsysWebUrlEnabled()) {
                notifyListeners(false);
            }
            else {
                launchUrl(url);
            }
        }
    }
    
    //Make Singleton Pattern for handling deeplinks
    public static DeepLinkHandler getInstance(Context context)
    {
        if (instance == null) {
            instance = new DeepLinkHandler(context);
        }
        
        return instance;
    }

    private boolean isCustomSchemeUri(String url)
    {
        Uri thisUri = Uri.parse(url);
        
        if (thisUri == null) {
            return false;
        }
        
        boolean result = false;
        String scheme = thisUri.getScheme();
        PushLogger.verbose("PIORHH iCU uri: " + thisUri + ", scheme: " + scheme);
        
        if (!TextUtils.isEmpty(scheme)) {
            //check for http and https scheme .
            result = !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
        }
        
        return result;
    }
    
    /**
     * The path must match exactly, ignoring case, so "/pub/pacc/" with a trailing slash is not
     * treated as pub-web.
     */
    private boolean isPubWebUrl(String url)
    {
        Uri uri = Uri.parse(url);
        PushLogger.verbose("PIORHH iPWU url: " + url);
        
        if (uri == null) {
            return false;
        }
        
        boolean result = false;
        String path = uri.getPath();
        PushLogger.verbose("PIORHH iPWU url path: " + path);
        
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        
        if ("/pub/pacc".equalsIgnoreCase(path) || "/pub/pcc".equalsIgnoreCase(path)) {
            result = true;
        }
        
        return result;
    }
    
    /**
     * Success passes the target, deep link and web link. Failure passes the target and
     * failureReason.
     */
    private void notifyListeners(boolean success)
    {
        PushLogger.verbose("PIORHH nL success: " + success);
        
        if (listeners == null) {
            PushLogger.verbose("PIORHH nL call init first");
            return;
        }
        
        PushLogger.verbose("PIORHH nL listener count: " + listeners.size());
        
        for (TrackingListener trackingListener: listeners) {
            PushLogger.verbose("PIORHH nL listener: " + trackingListener);
            
            String landingUrl = targetUrl;
            
            if (success) {
                trackingListener.onEventDetailed(landingUrl, mobileDeepLinkUrl, webLinkUrl);
            }
            else {
                trackingListener.onEvent(landingUrl, failureReason);
            }
        }
    }
    
    /**
     * Receives the error text that LinkRequestManager passes through getUrl. The handler
     * unregisters before anything else so later responses skip it. With the flag off, a failure is
     * only recorded.
     */
    @Override
    public void onFailure(String url)
    {
        PushLogger.verbose("PIORHH oF reason: " + url);
        //Removing Listener
        LinkRequestManager.getInstance(context).removeListener(this);
        failureReason = url;
        
        if (isRsysWebUrlEnabled()) {
            notifyListeners(false);
        }
    }
    
    /**
     * The body is parsed as JSON holding "mobileDeepLinkUrl" and "webLinkUrl". With the flag off,
     * the deep link wins over the web link, and nothing opens when both are empty.
     */
    @Override
    public void onSuccess(String response)
    {
        //Removing Listener
        LinkRequestManager.getInstance(context).removeListener(this);
        
        if (TextUtils.isEmpty(response)) {
            PushLogger.verbose("PIORHH oS empty response received");
            failureReason = "Empty Response Payload";
            
            if (isRsysWebUrlEnabled()) {
                notifyListeners(false);
            }
            
            return;
        }
        
        //Parsing payload
        try {
            JSONObject payload = new JSONObject(response);
            mobileDeepLinkUrl = PushUtils.getJsonString(payload, "mobileDeepLinkUrl");
            webLinkUrl = PushUtils.getJsonString(payload, "webLinkUrl");
            PushLogger.verbose("PIORHH oS Deeplink: " + mobileDeepLinkUrl + ", Weblink: " + webLinkUrl);
            
            if (isRsysWebUrlEnabled()) {
                notifyListeners(true);
            }
            else {
                //Auto launch based on response payload
                if (!TextUtils.isEmpty(mobileDeepLinkUrl)) {
                    launchUrl(mobileDeepLinkUrl);
                }
                else if (!TextUtils.isEmpty(webLinkUrl)) {
                    launchUrl(webLinkUrl);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            failureReason = e.getMessage();
            
            if (isRsysWebUrlEnabled()) {
                notifyListeners(false);
            }
        }
    }
    
    /**
     * Accepts the target landing URL
     * Based on the feature flag the deep link data is notified or
     * the deep link is handled here
     *
     * @param url The target landing page (String)
     */
    public void openUrl(String url)
    {
        // An empty url returns before targetUrl changes, so the previous target is kept.
        if (TextUtils.isEmpty(url)) {
            PushLogger.verbose("PIORHH fDFWU Url is empty");
            return;
        }
        
        //Set the target landing URL
        targetUrl = url;
        
        // Custom-scheme urls skip server resolution.
        if (isCustomSchemeUri(url)) {
            PushLogger.verbose("PIORHH fDUFW custom uri: " + url);
            
            if (isRsysWebUrlEnabled()) {
                //Custom uri - Notify the listeners . Do nothing
                mobileDeepLinkUrl = null;
                webLinkUrl = null;
                notifyListeners(true);
            }
            else {
                //Custom uri - Do nothing . Auto launch
                launchUrl(url);
            }
        }
        else {
            PushLogger.verbose("PIORHH fDUFW non-custom uri: " + url);
            //Non Custom Uri
            resolveUrl(url);
        }
    }
    
    /**
     * Returns the status for the feature flag - executeRsysWebUrl
     *
     * @return The status of the feature. (boolean)
     */
    public boolean isRsysWebUrlEnabled()
    {
        return featureFlags.getBoolean("executeRsysWebUrl");
    }
    
    /**
     * Adds a listener for the link results reported while the feature flag is on
     *
     * @param listener The listener (TrackingListener)
     */
    public void addTrackingListener(TrackingListener listener)
    {
        listeners.add(listener);
    }
    
    /**
     * Launches the urls with web intent
     *
     * @param url The landing url
     */
    public void launchUrl(String url)
    {
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed to start an activity from a non-Activity context.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        linkIntent.setFlags(flags);
        linkIntent.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
        
        try {
            //TODO: If there is no matching app for this intent,
            // then an ActivityNotFoundException will be thrown.
            // Before that, we should check if such an app is possible.
            context.startActivity(linkIntent);
        }
        catch (ActivityNotFoundException ex) {
            // A missing handler app is only logged, and the caller is not told.
            PushLogger.verbose("Incorrect Custom URI link: " + url);
            PushLogger.verbose("PIORHH oU No application found to handle " + url);
            PushLogger.verbose("PIORHH oU " + ex.getMessage());
        }
    }
    
    /**
     * Private so that instances come from getInstance only.
     */
    private DeepLinkHandler(Context context)
    {
        this.context = context;
        featureFlags = new PreferenceStore(context);
        
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
    }
}
