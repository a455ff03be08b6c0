/*
 * Connects page JavaScript to native app features. A page calls triggerJSON on the object
 * registered as "AndroidJS" with a JSON string, Gson turns it into a WebAction, and dispatchAction
 * routes it by its action string on the UI thread. Handlers start activities, update login and
 * booking state through the two repositories, show or hide loading dialogs, or answer the page by
 * evaluating scripts such as onMBPDownloadFinished or fillFields. One lazily created Gson instance
 * serves both parsing and autofill serialization, and setFragment must run before a googleSignIn
 * action arrives.
 */
package com.jalvalor.android.webview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import account.AccountRepository;
import com.jalvalor.android.account.data.MyAegeanUserProfile;
import com.jalvalor.android.account.data.LogInResponse;
import app.base.BaseActivity;
import app.api.ServiceUrls;
import app.core.BaseComponents;
import app.core.Callback;
import app.core.CollectionUtils;
import app.core.DefaultBaseComponents;
import app.core.NetworkLogger;
import app.core.NotificationsHelper;
import app.res.StringIds;
import app.signin.GoogleSignInHelper;
import app.trips.BookingRepository;
import com.jalvalor.android.bridavia.BridaViaActivity;
import com.jalvalor.android.booking.data.BookingSummary;
import loading.DialogConstants;
import com.jalvalor.android.ixretix.IxreTixMainActivity;
import com.jalvalor.android.healthcertificate.CertificateMainActivity;
import com.jalvalor.android.healthcertificate.data.Passenger;
import com.google.gson.Gson;
import com.jalvalor.android.login.MyAegeanLoginActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

public class WebViewJSInterface {
    /**
     * One static formatter is shared by all instances; it is only used from autofill, which runs
     * on the UI thread through dispatchAction. A birth date of 5 March 1990 is written as
     * "05-03-1990".
     */
    @SuppressLint("SimpleDateFormat") private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

    public final WebView webView;
    private final AccountRepository sessionManager;
    private final BookingRepository bookingManager;
    private final BaseActivity activity;
    /**
     * May be null, in which case the showProgress and hideProgress actions do nothing.
     */
    private DialogConstants progressController;
    /**
     * Null until setFragment is called; startGoogleSignIn dereferences it.
     */
    private WebFragment fragment;
    private Gson gson;

    @SuppressLint("AddJavascriptInterface")
    public WebViewJSInterface(WebView webView, BaseActivity activity, DialogConstants progressController) {
        BaseComponents baseComponents = DefaultBaseComponents.INSTANCE;
        sessionManager = baseComponents.createDefaultConfig();
        bookingManager = baseComponents.getSessionManager();
        this.webView = webView;
        this.activity = activity;
        this.progressController = progressController;
        // Page scripts must use this exact name, for example
        // AndroidJS.triggerJSON("{\"action\":\"setTitle\",\"title\":\"Trips\"}").
        webView.addJavascriptInterface(this, "AndroidJS");
    }

    private void startGoogleSignIn() {
        // The helper supplies both the sign-in intent and its request code, so the result reaches
        // the fragment's onActivityResult with a code that fragment can match.
        Pair<Intent, Integer> request = GoogleSignInHelper.createSignInRequest();
        fragment.startActivityForResult(request.getFirst(), request.getSecond());
    }

    private boolean shouldCloseOnLogin() {
        // Defaults to false when the launching intent lacks the extra, so the activity stays open
        // after login.
        return activity.getIntent().getBooleanExtra("close_on_login", false);
    }

    private void downloadAndShowMbps(WebAction action) {
        // The loading dialog is hidden on every outcome, cancel, fail or success, so it cannot
        // stay on screen after the download ends.
        activity.showLoading(DialogConstants.DialogScope.UNKNOWN, null);
        DefaultBaseComponents.INSTANCE.createPlatform().downloadMbps(activity, action.url, new Callback() {
            @Override
            public void onCancel() {
                activity.hideLoading(DialogConstants.DialogScope.UNKNOWN);
            }

            @Override
            public void onFail() {
                activity.hideLoading(DialogConstants.DialogScope.UNKNOWN);
                Toast.makeText(activity, StringIds.mbpDownloadError, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                activity.hideLoading(DialogConstants.DialogScope.UNKNOWN);
                // Flight details open only after a successful download, using the same action that
                // carried the URL.
                new WebActionHandler(activity).openFlightDetails(action);
            }
        }, false);
    }

    /**
     * Unlike downloadAndShowMbps, this shows no native dialog; leave confirmation stays on for the
     * download's duration, and the page learns the outcome through onMBPDownloadFinished.
     */
    private void downloadMbps(String url) {
        activity.setLeaveConfirmEnabled(true);
        DefaultBaseComponents.INSTANCE.createPlatform().downloadMbps(activity, url, new Callback() {
            @Override
            public void onCancel() {
                onMbpDownloadFinished(false);
            }

            @Override
            public void onFail() {
                onMbpDownloadFinished(false);
            }

            @Override
            public void onSuccess() {
                onMbpDownloadFinished(true);
            }
        }, false);
    }

    private void onMbpDownloadFinished(boolean success) {
        // Leave confirmation is turned off before the page is notified, so a page that navigates
        // away in its handler is not blocked. The script becomes, for example,
        // "onMBPDownloadFinished(false)" after a cancel or failure.
        activity.setLeaveConfirmEnabled(false);
        evaluateScript("onMBPDownloadFinished(" + success + ")", webView);
    }

    public static void evaluateScript(String script, WebView webView) {
        // The result callback is null, so any value the script returns is discarded; WebView
        // requires this call on the UI thread.
        webView.evaluateJavascript(script, null);
    }

    private void fillFields(HashMap<String, Object> params) {
        // Remove empty params
        Iterator<Map.Entry<String, Object>> paramsIterator = params.entrySet().iterator();
        while (paramsIterator.hasNext()) {
            Object value = paramsIterator.next().getValue();
            if (value == null || (value instanceof String && ((String) value).length() == 0)) {
                // Remove
                paramsIterator.remove();
            }
        }
        // If every value was empty, no script runs. For example {title:"Mr", email:""} becomes
        // fillFields({"title":"Mr"}).
        if (params.size() > 0) {
            evaluateScript("fillFields(" + getGson().toJson(params) + ")", webView);
        }
    }

    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Fills the requested form fields of the page with the user's profile data, only on the app's own hosts.
     */
    private void autofill(WebAction action) {
        String pageUrl = webView.getUrl();
        // A null page URL, or a fields list that is null or empty, ends the call without touching
        // the page.
        if (pageUrl != null && ServiceUrls.isNotHttpAllowed(Uri.parse(pageUrl)) && action.fields != null && action.fields.size() > 0) {
            HashMap<String, Object> params = new HashMap<>(action.fields.size());
            // The profile is read from a config obtained here, not from the sessionManager field.
            MyAegeanUserProfile profile = DefaultBaseComponents.INSTANCE.createDefaultConfig().getUserProfile();
            for (String field : action.fields) {
                // Several page field names map to the same profile value, and unknown names are
                // skipped. Null values are still added here and later dropped by fillFields.
                switch (field) {
                    case "title" -> params.put(field, profile.getTitle());
                    case "firstname" -> params.put(field, profile.getFirstName());
                    case "surname", "efSurname" -> params.put(field, profile.getLastName());
                    case "mobileNumber", "mobilePrefixSelect" -> params.put(field, profile.getMobileNumber());
                    case "email", "efEmail" -> params.put(field, profile.getEmail());
                    case "birthdayDate" -> {
                        Date d = profile.getBirthDate();
                        if (d != null) {
                            params.put(field, dateFormat.format(d));
                        }
                    }
                    case "identityCardNumber", "regulatoryDocumentNumber" -> params.put(field, profile.getIdentityNumber());
                    case "identityCardCountry", "regulatoryDocumentCountry" -> params.put(field, profile.getIdentityCountry());
                    case "passportNumber" -> params.put(field, profile.getPassportNumber());
                    case "passportExpiryDate" -> {
                        Date d = profile.getPassportExpiry();
                        if (d != null) {
                            params.put(field, dateFormat.format(d));
                        }
                    }
                    case "fqtvPassword", "efPin" -> params.put(field, profile.getMilesPassword());
                    case "fqtv_number", "efMemberId", "efMember" -> params.put(field, profile.getMilesMemberID());
                    default -> {
                    }
                }
            }
            fillFields(params);
        }
    }

    /**
     * Gson fills these fields by matching JSON keys to field names, and any key missing from the
     * JSON leaves its field null. Each handler reads only the fields it needs, such as url for MBP
     * downloads, checked_in_passengers for passenger screens, or token and data for login.
     */
    public static class WebAction {
        String action;
        String title;
        ArrayList<String> fields;
        HashMap<String, String> data;
        ArrayList<String> type;
        List<Passenger> checked_in_passengers;
        List<BookingSummary> passengers;
        String token;
        String frequentFlyerId;
        String nationality;
        String target;
        String url;
    }

    /**
     * WebView calls bridge methods on a background thread, so only parsing happens here and the
     * handler is posted to the UI thread. Malformed JSON is logged and ignored, and the page gets
     * no error. Exceptions thrown later inside dispatchAction are not caught here.
     */
    @JavascriptInterface
    public void triggerJSON(String jsonParams) {
        try {
            WebAction action = getGson().fromJson(jsonParams, WebAction.class);
            if (action != null && action.action != null) {
                activity.runOnUiThread(() -> dispatchAction(action));
            }
        } catch (Exception e) {
            NetworkLogger.logException(WebViewJSInterface.class.getSimpleName(), "triggerJSON, Error parsing JSON", e);
        }
    }

    private void bookingDone(WebAction action) {
        List<BookingSummary> bookingSummary = action.passengers;
        // A null or empty list does nothing, not even a booking refresh.
        if (!CollectionUtils.isNullOrEmpty(bookingSummary)) {
            bookingManager.refreshBookings(null, null, true);
            for (BookingSummary booking : bookingSummary) {
                // One request is sent per summary, and each summary carries its own successJS or
                // failJS script, which is run only if non-empty.
                NotificationsHelper.getInstance().sendBookingSummary(booking, new NotificationsHelper.RequestCallback() {
                    @Override
                    public void onSuccess() {
                        if (!TextUtils.isEmpty(booking.successJS)) {
                            WebViewJSInterface.evaluateScript(booking.successJS, webView);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (!TextUtils.isEmpty(booking.failJS)) {
                            WebViewJSInterface.evaluateScript(booking.failJS, webView);
                        }
                    }
                });
            }
        }
    }

    private void addDigitalId(WebAction action) {
        Intent intent = new Intent(activity, IxreTixMainActivity.class);
        // The extra key "PassengersList" is what the target screen reads; startBridaVia uses a
        // different key.
        intent.putParcelableArrayListExtra("PassengersList", (ArrayList<? extends Parcelable>) action.checked_in_passengers);
        activity.startActivity(intent);
    }

    private void revokeMbps(WebAction action) {
        // Each passenger's stored MBP is revoked by its identifying fields, then the bookings are
        // refreshed once after the loop.
        for (Passenger passenger : action.checked_in_passengers) {
            DefaultBaseComponents.INSTANCE.createPlatform().revokeMbp(passenger.getDBIdentifyingFields());
        }
        bookingManager.refreshBookings(null, null, true);
    }

    private void scanHealthCertificate(WebAction action) {
        Intent intent = new Intent(activity, CertificateMainActivity.class);
        intent.putParcelableArrayListExtra("PassengersList", (ArrayList<? extends Parcelable>) action.checked_in_passengers);
        activity.startActivity(intent);
    }

    private void setTitle(String title) {
        activity.setTitle(title);
    }

    private void transmitProfileData(HashMap<String, String> data) {
        sessionManager.updateUserProfile(data);
    }

    private void toggleProgress(boolean show) {
        if (progressController == null) {
            return;
        }
        if (show) {
            // Cancelling the WEB-scope dialog acts as a back press through onProgressCancel.
            progressController.showLoading(DialogConstants.DialogScope.WEB, di -> onProgressCancel(di));
        } else {
            progressController.hideLoading(DialogConstants.DialogScope.WEB);
        }
    }

    private void startBridaVia(WebAction action) {
        Intent intent = new Intent(activity, BridaViaActivity.class);
        intent.putParcelableArrayListExtra("checked_in_passengers", (ArrayList<? extends Parcelable>) action.checked_in_passengers);
        activity.startActivity(intent);
    }

    private void onProgressCancel(DialogInterface di) {
        goBack();
    }

    private void dispatchAction(WebAction action) {
        // Unknown action strings and "nativeCreditCardScan" do nothing. The two MBP actions need a
        // non-empty url and are otherwise ignored.
        switch (action.action) {
            case "loggedIn", "twoFactorAuthenticate" -> onLoggedIn(action);
            case "loggedOut" -> logOut();
            case "nativeBack", "updateDocumentsStatus" -> goBack();
            case "downloadAndDisplayMBPs" -> {
                if (!TextUtils.isEmpty(action.url)) {
                    downloadAndShowMbps(action);
                }
            }
            case "downloadMBPs" -> {
                if (!TextUtils.isEmpty(action.url)) {
                    downloadMbps(action.url);
                }
            }
            case "nativeCreditCardScan" -> {
            }
            case "addDigitalID" -> addDigitalId(action);
            case "scanHealthCertificate" -> scanHealthCertificate(action);
            case "navigateTo" -> new WebActionHandler(activity).handleAction(action);
            case "startBridaViaSDK" -> startBridaVia(action);
            case "revokeMBPs" -> revokeMbps(action);
            case "bookingDone" -> bookingDone(action);
            case "showProgress" -> toggleProgress(true);
            case "hideProgress" -> toggleProgress(false);
            case "authenticate" -> authenticate(action);
            case "googleSignIn" -> startGoogleSignIn();
            case "setTitle" -> setTitle(action.title);
            case "transmit_profile_data" -> transmitProfileData(action.data);
            case "autofill" -> autofill(action);
            default -> {
            }
        }
    }

    private void logOut() {
        // The page cache is cleared, including disk files, and the page is reloaded after the
        // session ends, so it does not keep showing signed-in content.
        sessionManager.unsubMabAndLogOut(false, true);
        // Clear cache and reload
        webView.clearCache(true);
        webView.reload();
    }

    private void goBack() {
        activity.onBackPressed();
    }

    private void onLoggedIn(WebAction action) {
        // The response always carries the token, even a null one; the two-factor fields are copied
        // only when data is present and non-empty.
        LogInResponse response = new LogInResponse();
        response.token = action.token;
        if (action.data != null && !action.data.isEmpty()) {
            response.frequentFlyerId = action.data.get("twoFactorFFN");
            response.mobileNumber = action.data.get("twoFactorMobileNumber");
            response.email = action.data.get("twoFactorEmail");
            response.username = action.data.get("twoFactorUsername");
            response.otpPreferredMethod = action.data.get("twoFactorPreferred2FAMethod");
        }

        // The login is handled if either a non-empty token or non-empty data came in. For example,
        // data {"twoFactorFFN": …} with no token still yields a response with frequentFlyerId set
        // and token null.
        if ((action.token != null && !action.token.isEmpty()) || (action.data != null && !action.data.isEmpty())) {
            sessionManager.handleLoginResponse(response, activity.getDialogHelper());
        }

        // Clear cache
        webView.clearCache(true);
        if (shouldCloseOnLogin()) {
            activity.finish();
        }
    }

    /**
     * Gives startGoogleSignIn the fragment whose startActivityForResult receives the sign-in
     * result.
     */
    public void setFragment(WebFragment webFragment) {
        fragment = webFragment;
    }

    /**
     * Starts the process of user login that will interrupt the webview's process and allow the user
     * to go through the login process from the app. Once the login process is ended the user
     * is redirected to the next process determined by the webview
     */
    public void authenticate(WebAction action) {
        // Logging out first clears the web session and cache before the native login screen opens.
        // The "onSuccess" and "onCancel" URLs from data are passed on as extras, and this screen
        // closes after the transition.
        logOut();
        Intent myAegeanIntent = new Intent(activity, MyAegeanLoginActivity.class);
        myAegeanIntent.putExtra("onSuccessUrl", action.data.get("onSuccess"));
        myAegeanIntent.putExtra("onCancelUrl", action.data.get("onCancel"));
        activity.startActivity(myAegeanIntent);
        activity.finishAfterTransition();
    }
}
