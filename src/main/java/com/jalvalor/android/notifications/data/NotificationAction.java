/*
 * Turns a small action (a title, a type code and a string map of meta values) into navigation.
 * handleUri accepts a link on the app's custom scheme with host "trigger", Base64-decodes its
 * "data" query parameter into an action, checks it with isMetaComplete and only then calls
 * perform. perform switches on the type. It opens in-app web views or the booking screen directly
 * when given a BaseActivity, and otherwise builds an Intent with FLAG_ACTIVITY_NEW_TASK, which
 * Android requires when starting an activity from a non-Activity context. The MBP case runs an
 * asynchronous download and reports back through a Callback.
 */
package com.jalvalor.android.notifications.data;

import loading.DialogConstants;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import app.api.AegeanUrls;
import app.api.ServiceUrls;
import app.base.BaseActivity;
import app.boardingpass.MBPHelper;
import app.core.Callback;
import app.core.DefaultBaseComponents;
import app.core.NetworkLogger;
import app.core.TravelDateFormatter;
import app.res.StringIds;

import com.jalvalor.android.core.ui.MainTabBarActivity;
import com.jalvalor.android.mbp.MBPActivity;
import com.jalvalor.android.webview.SWebViewActivity;
import com.jalvalor.android.webview.WebFragment;
import com.jalvalor.android.webview.WebViewActivity;

import com.koushikdutta.ion.Ion;

import java.util.Map;

public class NotificationAction {
    private static final String TAG = NotificationAction.class.getSimpleName();

    private String title;
    private String type;
    private Map<String, String> meta;

    public static boolean handleUri(Context context, Uri uri) {
        try {
            if (uri != null && "aegeanair".equals(uri.getScheme()) && "trigger".equals(uri.getHost())) {
                String dataBase64 = uri.getQueryParameter("data");
                if (!TextUtils.isEmpty(dataBase64)) {
                    // NO_WRAP decoding expects the data without line breaks. new String(byte[])
                    // decodes the bytes with the platform default charset.
                    byte[] decodedData = Base64.decode(dataBase64, Base64.NO_WRAP);
                    String jsonString = new String(decodedData);
                    NotificationAction action = TravelDateFormatter.INSTANCE.getGson().fromJson(jsonString, NotificationAction.class);
                    // perform has no null check on the type, so this gate runs first; it returns
                    // false for a null type.
                    if (action.isMetaComplete()) {
                        action.perform(context);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure on the way, including malformed Base64 or JSON and errors thrown while
            // performing, is logged here and ends in false rather than propagating.
            NetworkLogger.logException(TAG, "Failed to handle action trigger", e);
        }
        return false;
    }

    /**
     * "link" needs a url key and "cki" needs both pnr and name. "bkg" and any other non-null type
     * pass with no checks, for example "mbpDownloadAndDisplay" with a null meta. Keys are only
     * checked for presence, so a value mapped to null still passes.
     */
    private boolean isMetaComplete() {
        if (getType() != null) {
            switch (getType()) {
                case "bkg":
                    break;
                case "link": {
                    if (!(getMeta() != null && getMeta().containsKey("url"))) {
                        return false;
                    }
                    break;
                }
                case "cki": {
                    if (!(getMeta() != null && getMeta().containsKey("pnr") && getMeta().containsKey("name"))) {
                        return false;
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * The raw Map type is why callers cast values to String.
     */
    public Map getMeta() {
        return meta;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }


    public boolean isValid() {
        // A title is required here but not in handleUri, which only uses isMetaComplete.
        return !TextUtils.isEmpty(getTitle()) && isMetaComplete();
    }

    public void perform(Context context) {
        // Types without a case, including ones isMetaComplete accepted by default, fall through
        // and do nothing.
        switch (getType()) {
            case "link": {
                Map meta = getMeta();
                Uri uri = Uri.parse((String) meta.get("url"));
                // Only the text "true", in any letter case, routes the link outside the app; a
                // missing key counts as false.
                boolean isViaExternalApp = "true".equalsIgnoreCase((String) meta.get("external"));
                // URLUtil.isNetworkUrl accepts http and https URLs, so other schemes also go to
                // handleExternalUrl below.
                if (!isViaExternalApp && URLUtil.isNetworkUrl(uri.toString())) {
                    // When ServiceUrls.isNotHttpAllowed accepts the uri, the page opens in the
                    // app's WebViewActivity after being rebuilt through UriWithCommonParams.
                    // Otherwise the system ACTION_VIEW handler gets the original uri.
                    if (ServiceUrls.isNotHttpAllowed(uri)) {
                        ServiceUrls.UriWithCommonParams uriWithParams = new ServiceUrls.UriWithCommonParams(uri);
                        Uri brochureUri = uriWithParams.build();

                        if (context instanceof BaseActivity) {
                            BaseActivity.navigator.openWebView(WebViewActivity.class, brochureUri, null, StringIds.linkTitle, false);
                        } else {
                            // The context cannot navigate by itself, so start the screen directly
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.setData(brochureUri);
                            intent.putExtra("title_extra", StringIds.linkTitle);
                            intent.putExtra("requires_location", false);
                            // SINGLE_TOP with REORDER_TO_FRONT brings an existing instance forward
                            // instead of stacking a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else {
                    WebFragment.handleExternalUrl(context, uri.toString());
                }
                return;
            }
            case "bkg": {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).openBooking();
                } else {
                    Intent intent = new Intent(context, MainTabBarActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(intent);
                }
                return;
            }
            case "cki": {
                // Reads the meta field directly; isMetaComplete has already checked that name and
                // pnr are present.
                AegeanUrls.DirectIdentRequest req = new AegeanUrls.DirectIdentRequest(meta.get("name"), meta.get("pnr"));
                if (context instanceof BaseActivity) {
                    BaseActivity.navigator.openWebView(SWebViewActivity.class, req.getUri(), req.getBody(), StringIds.checkInTitle, false);
                } else {
                    // These extras carry the same title, POST body and location flag that the
                    // BaseActivity branch passes to navigator.openWebView.
                    Intent directIdentIntent = new Intent(context, SWebViewActivity.class);
                    directIdentIntent.setData(req.getUri());
                    directIdentIntent.putExtra("title_extra", StringIds.checkInTitle);
                    directIdentIntent.putExtra("post_body", req.getBody());
                    directIdentIntent.putExtra("requires_location", false);
                    directIdentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(directIdentIntent);
                }
                return;
            }
            case "mbpDownloadAndDisplay": {
                // The callback and the cancel listener below reach the context through this copy.
                final Context contextCopy = context;
                Map meta = getMeta();
                Uri uri = Uri.parse((String) meta.get("url"));
                boolean isOverview = "true".equalsIgnoreCase((String) meta.get("overview"));
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showProgress(DialogConstants.DialogType.UNKNOWN, di -> Ion.getDefault(contextCopy).cancelAll(MBPHelper.TAG));
                }
                // Each callback outcome hides the progress shown above, which only a BaseActivity
                // had shown. Only success goes on to open MBPActivity.
                DefaultBaseComponents.INSTANCE.createPlatform().downloadMbps(context, uri.toString(), new Callback() {
                    @Override
                    public void onCancel() {
                        if (contextCopy instanceof BaseActivity) {
                            ((BaseActivity) contextCopy).hideProgress(DialogConstants.DialogType.UNKNOWN);
                        }
                    }

                    @Override
                    public void onFail() {
                        if (contextCopy instanceof BaseActivity) {
                            ((BaseActivity) contextCopy).hideProgress(DialogConstants.DialogType.UNKNOWN);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (contextCopy instanceof BaseActivity) {
                            ((BaseActivity) contextCopy).hideProgress(DialogConstants.DialogType.UNKNOWN);
                        }
                        Intent intent = new Intent(contextCopy, MBPActivity.class);
                        // NEW_TASK is needed because the context may not be an Activity.
                        // REORDER_TO_FRONT reuses an MBPActivity already in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("show_added_toast", true);
                        contextCopy.startActivity(intent);

                    }
                }, false);
                return;
            }
        }
    }

    public void setMeta(Map meta) {
        this.meta = meta;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
