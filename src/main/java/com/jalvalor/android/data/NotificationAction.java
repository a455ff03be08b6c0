/*
 * Describes a notification action (a title, a type and string metadata) and carries it out.
 * isValid and isMetaComplete check that the metadata a type needs is present. perform then
 * switches on the type to download and show boarding passes, open check-in, open booking, or open
 * a link in-app, through WebLauncher or through the system. handleUri is the entry point for
 * trigger URIs: it decodes a Base64 JSON action from the query, adds an origin check for
 * boarding-pass downloads and performs the action. perform expects the metadata its type needs, so
 * completeness must be checked before it is called.
 */
package com.jalvalor.android.data;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import com.a.b.k;
import com.jalvalor.android.R;
import com.jalvalor.android.activity.BookAFlightActivity;
import com.jalvalor.android.activity.MBPActivity;
import com.jalvalor.android.activity.SWebViewActivity;
import com.jalvalor.android.activity.WebViewActivity;
import com.jalvalor.android.activity.base.BaseActivity;
import com.jalvalor.android.api.ApiLinks;
import com.jalvalor.android.fragment.WebLauncher;
import com.jalvalor.android.util.DownloadCallback;
import com.jalvalor.android.util.JsonHelper;
import com.jalvalor.android.util.Logger;
import com.jalvalor.android.util.MbpDownloader;

import java.util.Map;

/**
 * The actions assigned with a notification.
 * <p>
 * Example:
 * {
 * "title": "Check in",
 * "type": "cki",
 * "meta": {
 * "pnr": "ABCDEF",
 * "name": "..."
 * }
 * }
 * <p>
 * The meta must contain "pnr" and "name" when the type is "cki".
 */
public class NotificationAction {

    private static final String TAG = "NotificationAction";

    private String title;
    private String type;
    /**
     * Values are strings keyed by name: pnr and name for cki, url for link and
     * mbpDownloadAndDisplay, plus the optional overview and external flags.
     */
    private Map<String, String> meta;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the raw Map type, so callers cast values to String, as perform does.
     */
    public Map getMeta() {
        return meta;
    }

    public void setMeta(Map meta) {
        this.meta = meta;
    }

    /**
     * Validity checks
     *
     * @return true if title exists and meta for the type is ok!
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(getTitle()) && isMetaComplete();
    }

    /**
     * A null type always fails. Types other than cki and link pass with any metadata, even null.
     * For example, a link action whose meta holds only "external" fails because "url" is missing.
     */
    private boolean isMetaComplete() {
        if (getType() == null) {
            return false;
        }
        switch (getType()) {
            case "cki":
                return getMeta() != null && getMeta().containsKey("pnr") && getMeta().containsKey("name");
            case "link":
                return getMeta() != null && getMeta().containsKey("url");
            default:
                return true;

        }
    }

    public void perform(final Context context) {

        // Types that match no case do nothing.
        switch (getType()) {
            case "mbpDownloadAndDisplay":
                Map notificationMeta = getMeta();
                Uri uri = Uri.parse((String) notificationMeta.get("url"));
                // The overview flag is compared with "true" ignoring case, so "TRUE" counts, while
                // a missing value counts as false.
                final boolean showMBPOverview = "true".equalsIgnoreCase((String) notificationMeta.get("overview"));
                // Only a BaseActivity context can register the cancel listener and show or hide
                // loading; any other context just starts the download.
                if (context instanceof BaseActivity) {

                    ((BaseActivity) context).setCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // On cancel, MbpDownloader.downloadTarget is passed to k.b(context).a.
                            k.b(context).a(MbpDownloader.downloadTarget);
                        }
                    });
                }
                MbpDownloader.getInstance().download(context, uri.toString(), new DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        // Every outcome hides the loading indicator when the context is a
                        // BaseActivity, so it does not stay visible after success, failure or
                        // cancel.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideLoading();
                        }
                        Intent intent = new Intent(context, MBPActivity.class);
                        // NEW_TASK lets the activity start from a non-activity context;
                        // REORDER_TO_FRONT brings an existing MBPActivity forward instead of
                        // stacking another one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // show_boarding_pass is the inverse of the overview flag: an overview of
                        // "true" opens the overview, and anything else opens the pass directly.
                        intent.putExtra("show_boarding_pass", !showMBPOverview);
                        intent.putExtra("show_added_toast", true);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onFail() {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideLoading();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideLoading();
                        }
                    }
                }, false);
                break;
            case "cki":
                // name and pnr are present here whenever isMetaComplete passed, and they supply
                // both the check-in URI and its POST body.
                ApiLinks.CheckIn uriBuilder = new ApiLinks.CheckIn(meta.get("name"), meta.get("pnr"));
                if (context instanceof BaseActivity) {
                    // Inside a BaseActivity the static openActivity helper launches the screen;
                    // elsewhere an explicit intent carries the same URI, title, post body and
                    // no-location flag.
                    BaseActivity.openActivity(SWebViewActivity.class, uriBuilder.getUri(), uriBuilder.getPostBody(), R.string._navigation_check_in_, false);
                } else {
                    Intent intent = new Intent(context, SWebViewActivity.class);
                    intent.setData(uriBuilder.getUri());
                    intent.putExtra("title_extra", R.string._navigation_check_in_);
                    intent.putExtra("post_body", uriBuilder.getPostBody());
                    intent.putExtra("requires_location", false);
                    // NEW_TASK is required because the context need not be an activity; SINGLE_TOP
                    // and REORDER_TO_FRONT reuse an instance that already exists.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }
                break;
            case "bkg":

                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).openActivity(BookAFlightActivity.class, null);
                } else {
                    Intent intent = new Intent(context, BookAFlightActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }
                break;
            case "link":
                Map metaData = getMeta();
                Uri link = Uri.parse((String) metaData.get("url"));
                // Routing order: the external flag or any URI that is not http or https goes to
                // WebLauncher. An internal web URI is rebuilt by LinkBuilder and shown in
                // WebViewActivity. Any other web URI is handed to the system. A mailto URI, for
                // example, takes the first branch even without the flag.
                if ("true".equalsIgnoreCase((String) metaData.get("external")) || !URLUtil.isNetworkUrl(link.toString())) {
                    WebLauncher.open(context, link.toString());
                } else if (ApiLinks.isInternalUri(link)) {
                    Uri internalLink = new ApiLinks.LinkBuilder(link).build();
                    if (context instanceof BaseActivity) {
                        BaseActivity.openActivity(WebViewActivity.class, internalLink, null, R.string.app_name, false);
                    } else {
                        Intent lintent = new Intent(context, WebViewActivity.class);
                        lintent.setData(internalLink);
                        lintent.putExtra("title_extra", R.string.app_name);
                        lintent.putExtra("requires_location", false);
                        lintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(lintent);
                    }

                } else {
                    // Leaves the choice of handler to the system, and NEW_TASK allows the launch
                    // from any context.
                    Intent lintent = new Intent(Intent.ACTION_VIEW, link);
                    lintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(lintent);
                }
                break;
        }

    }

    /**
     * Accepts only URIs with the expected custom scheme and the trigger host. Returns true only
     * when an action was decoded, passed its checks and was performed.
     */
    public static boolean handleUri(Context context, Uri uri) {
        try {
            if (uri != null && "aegeanair".equals(uri.getScheme()) && "trigger".equals(uri.getHost())) {
                String data = uri.getQueryParameter("data");
                if (!TextUtils.isEmpty(data)) {
                    // The data parameter is Base64 without line wrapping; its bytes are read as
                    // JSON text into a NotificationAction.
                    String decoded = new String(Base64.decode(data, Base64.NO_WRAP));
                    NotificationAction action = JsonHelper.getInstance().fromJson(decoded, NotificationAction.class);
                    // A boarding-pass download must name a url that ApiLinks.isInternalUri
                    // accepts. Otherwise the trigger is refused before anything runs, so no URI
                    // outside that set can start a download.
                    if ("mbpDownloadAndDisplay".equals(action.getType())) {
                        String url = action.meta != null ? action.meta.get("url") : null;
                        if (url == null || !ApiLinks.isInternalUri(Uri.parse(url))) {
                            return false;
                        }
                    }
                    // Only metadata completeness is checked here, not isValid, so a trigger does
                    // not need a title.
                    if (action.isMetaComplete()) {
                        action.perform(context);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Malformed Base64, bad JSON or a failure inside perform is logged and reported as
            // false rather than thrown.
            Logger.logError(TAG, "Failed to handle action trigger", e);
        }
        return false;
    }
}
