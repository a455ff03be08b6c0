package com.jalvalor.android.api;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.BaseActivity;
import com.jalvalor.android.data.BookingSummary;
import com.jalvalor.android.data.CountryInfo;
import com.jalvalor.android.dialogs.InfoDialog;
import com.jalvalor.android.forms.FormHandler;
import com.jalvalor.android.helpers.AppInitializer;
import com.jalvalor.android.helpers.CountryRepository;
import com.jalvalor.android.helpers.DataManager;
import com.jalvalor.android.helpers.DownloadCallback;
import com.jalvalor.android.helpers.JsonHelper;
import com.jalvalor.android.helpers.Logger;
import com.jalvalor.android.helpers.MbpDownloader;
import com.jalvalor.android.helpers.MessageFilter;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeParseException;

/**
 * Provides methods that can be triggered via JavaScript in the pages rendered in WebViews
 */
public class WebViewJSInterface {
    /**
     * Android Log tag
     */
    private static final String logTag = WebViewJSInterface.class.getSimpleName();
    /**
     * Date Format used by JS date pickers
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Domain WebView that uses this interface
     */
    private final WebView webView;
    /**
     * Owner Activity
     */
    private final BaseActivity activity;
    /**
     * Handler of the forms
     */
    private final FormHandler formHandler;
    /**
     * JSON converter
     */
    private Gson gson;

    @SuppressLint("AddJavascriptInterface")
    public WebViewJSInterface(WebView webView, BaseActivity activity, FormHandler formHandler) {
        this.webView = webView;
        this.activity = activity;
        this.formHandler = formHandler;

        // Make this class available to JavaScript functions in the pages rendered by the WebView
        webView.addJavascriptInterface(this, "AndroidJS");
    }

    /**
     * Process a JSON string (received from JavaScript) that represents a native Action.
     * It runs on UI Thread.
     *
     * @param jsonAction JSON string with action received
     */
    @JavascriptInterface
    public void triggerJSON(final String jsonAction) {
        try {
            final WebAction action = getGson().fromJson(jsonAction, WebAction.class);
            if ((action != null) && (action.action != null)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (action.action) {
                            case "loggedIn":
                                onLoggedIn(action);
                                break;
                            case "loggedOut":
                                logOut();
                                break;
                            case "nativeBack":
                                handleNativeBack();
                                break;
                            case "navigateTo":
                                navigateTo(action);
                                break;
                            case "downloadMBPs":
                                if (!TextUtils.isEmpty(action.url)) {
                                    downloadMbpFile(action.url);
                                }
                                break;
                            case "downloadAndDisplayMBPs":
                                if (!TextUtils.isEmpty(action.url)) {
                                    downloadAndDisplayMbps(action);
                                }
                                break;
                            case "autofill":
                                autofillFields(action);
                                break;
                            case "scanDocument":
                                submitFields(action.type, action.nationality);
                                break;
                            case "facebookLogin":
                                loginWithFacebook();
                                break;
                            case "transmit_profile_data":
                                storeValues(action.data);
                                break;
                            case "setTitle":
                                setPageTitle(action.title);
                                break;
                            case "bookingDone":
                                submitPassengers(action);
                                break;
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // the payload may carry login tokens and personal data, so it is not logged
            Logger.error(logTag, "triggerJSON, Error parsing JSON", ex);
        }
    }

    /**
     * Submits each booking summary and calls back the web app once each submission
     * has finished
     *
     * @param action - contains booking summaries
     */
    private void submitPassengers(WebAction action) {
        final List<BookingSummary> passengers = action.passengers;
        if (!MessageFilter.isEmpty(passengers)) {
            for (final BookingSummary booking : passengers) {
                DataManager.getInstance().submitPassenger(booking, new DataManager.Listener() {
                    @Override
                    public void onSuccess() {
                        if (!TextUtils.isEmpty(booking.successJS)) {
                            evaluateScript(booking.successJS, webView);
                        }
                    }

                    @Override
                    public void onFail(String errorCode) {
                        if (!TextUtils.isEmpty(booking.failJS)) {
                            evaluateScript(booking.failJS, webView);
                        }
                    }
                });
            }
        }
    }

    /**
     * Change Activity title
     *
     * @param title new title to display
     */
    private void setPageTitle(String title) {
        activity.setTitle(title);
    }

    /**
     * Store the values from fields used in the My Aegean web app
     *
     * @param nameValuePairs the field values used in the web app
     */
    private void storeValues(HashMap<String, String> nameValuePairs) {
        AppInitializer.saveFormValues(activity, nameValuePairs);
    }

    /**
     * Passes a scan document request to the FormHandler
     */
    private void submitFields(List<String> type, String nationality) {
        formHandler.fillFields(type, nationality);
    }

    /**
     * Launches the Facebook Login process using the Android Facebook Library and calls back the
     * web app once the user has authenticated
     */
    private void loginWithFacebook() {
        CallbackManager callbackManager = activity.getCallbackManager();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }

                    private void handleLoginResult(final LoginResult result) {
                        String authorizationCode = result.getAccessToken().getToken();
                        if (!TextUtils.isEmpty(authorizationCode)) {
                            evaluateScript("window.AegeanAir.MyAegean.onFacebookLoggedIn(\""
                                            + authorizationCode + "\")",
                                    webView);
                        }
                    }
                });

        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * Unsubscribes the logged in member, clears credentials and reloads the pages rendered
     * in the WebViews
     */
    private void logOut() {
        final DataManager dm = DataManager.getInstance();

        // unsubscribe the logged in member first
        if (dm.isLoggedIn() && !TextUtils.isEmpty(dm.getMemberId())) {
            dm.unsubscribe(null,  dm.getMemberId(),  new DataManager.Listener() {
                @Override
                public void onSuccess() {
                    if ("release".equals("debug")) {
                        Toast.makeText(activity, "Debug: " + dm.getMemberId()
                                + " has been unsubscribed", Toast.LENGTH_LONG).show();
                    }
                    dm.clearLocalData();
                }

                @Override
                public void onFail(String errorCode) {
                    if ("release".equals("debug")) {
                        Toast.makeText(activity, "Debug: " + dm.getMemberId()
                                + " unsubscription failed", Toast.LENGTH_LONG).show();
                    }
                    dm.clearStoredState(true);
                }
            });
        }

        dm.clearSession();
        AppInitializer.resetSession();
        webView.clearCache(true);
        webView.reload();
    }

    /**
     * Handles the onPress of buttons rendered via My Aegean web app.
     * Display indicated info or triggers an action based on the button that was pressed
     *
     * @param action object with JSON data provided by WebView
     */
    private void navigateTo(final WebAction action) {
        if (action.target!=null) {
            // the activity may intercept the navigation; the listener retries it
            if (activity.interceptBack(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        navigateTo(action);
                    }
                }))
                return;

            switch (action.target) {
                case "bkg":
                    if (activity.getIntent().getIntExtra("title_extra", 0) == R.string._navigation_low_fare_calendar_) {
                        activity.showLowFareCalendar();
                    } else {
                        new InfoDialog(activity).show(InfoDialog.Screen.BookAFlight);
                    }
                    break;
                case "myb":
                    new InfoDialog(activity).show(InfoDialog.Screen.MyBooking);
                    break;
                case "cki":
                    new InfoDialog(activity).show(InfoDialog.Screen.CheckIn);
                    break;
                case "tta":
                    new InfoDialog(activity).show(InfoDialog.Screen.TimeTable);
                    break;
                case "home":
                    activity.goHome();
                    break;
                case "mbps":
                    openBoardingPass(action);
                    break;
            }
            activity.hideLoading();
        }
    }

    /**
     * Fill the indicated data in My Aegean Interface
     *
     * @param action with requested Fields to fill
     */
    private void autofillFields(WebAction action) {
        String pageUrl = webView.getUrl();
        if (pageUrl != null && ApiLinks.isInternalUri(Uri.parse(pageUrl)) && action.fields != null && action.fields.size() > 0) {
            HashMap<String, Object> fieldsData = new HashMap<>(action.fields.size());
            PassengerProfile passenger = AppInitializer.getPassengerInfo();
            for (String field : action.fields) {
                switch (field) {
                    case "title":
                        fieldsData.put(field, passenger.getTitle());
                        break;
                    case "firstname":
                        fieldsData.put(field, passenger.getFirstName());
                        break;
                    case "surname":
                    case "efSurname":
                        fieldsData.put(field, passenger.getLastName());
                        break;
                    case "mobilePrefixSelect":
                    case "mobileCountry":
                            CountryInfo c = (CountryInfo) CountryRepository.getInstance()
                                    .getCountries().get(passenger.getMobileCountryPrefix());
                            if (c != null) {
                                // send repository key
                                fieldsData.put(field, c.getKey());
                            }
                        break;
                    case "mobileNumber":
                        fieldsData.put(field, passenger.getMobileNumber());
                        break;
                    case "email":
                    case "efEmail":
                        fieldsData.put(field, passenger.getEmail());
                        break;
                    case "birthdayDate":
                        Date bDate = passenger.getBirthDate();
                        if (bDate != null) {
                            fieldsData.put(field, dateFormat.format(bDate));
                        }
                        break;
                    case "nationality":
                        c = (CountryInfo) CountryRepository.getInstance()
                                .getCountries().get(passenger.getNationality());
                        if (c != null) {
                            //send TLC, the system expects TLC for the nationality field
                            fieldsData.put(field, c.getTLC());
                        }
                        break;
                    case "passportNumber":
                        fieldsData.put(field, passenger.getPassportNumber());
                        break;
                    case "passportExpiryDate":
                        Date pDate = passenger.getPassportExpiry();
                        if (pDate != null) {
                            fieldsData.put(field, dateFormat.format(pDate));
                        }
                        break;
                    case "regulatoryDocumentNumber":
                    case "identityCardNumber":
                        fieldsData.put(field, passenger.getIdentityNumber());
                        break;
                    case "regulatoryDocumentCountry":
                    case "identityCardCountry":
                        fieldsData.put(field, passenger.getIdentityCountry());
                        break;
                    case "identityCardExpiryDate":
                        pDate = passenger.getPassportExpiry();
                        if (pDate != null) {
                            fieldsData.put(field, dateFormat.format(pDate));
                        }
                        break;
                    case "efMemberId":
                    case "efMember": case "fqtv_number":
                        fieldsData.put(field, passenger.getMilesMemberID());
                        break;
                    case "efPin": case "fqtvPassword":
                        fieldsData.put(field, passenger.getMilesPassword());
                        break;
                    case "scanDocumentType":
                        fieldsData.put(field, TextUtils.isEmpty(passenger.getIdentityNumber())?
                                "PASSPORT" : "IDENTITY_CARD");
                        break;
                    case "efSms":
                    case "smsNumber":
                        c = (CountryInfo) CountryRepository.getInstance()
                                .getCountries().get(passenger.getMobileCountryPrefix());
                        if (c != null) {
                            String code = c.getCountryPhoneCode();
                            String n = passenger.getMobileNumber();
                            if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(n)) {
                                fieldsData.put(field, "+"+code+n);
                            }
                        }
                        break;
                }
            }
            sendFillFields(fieldsData);
        }
    }

    /**
     * Triggers the web app's form auto-fill
     *
     * @param fieldsData fields that has to be filled
     */
    private void sendFillFields(HashMap<String, Object> fieldsData) {
        // remove all nulls and empty strings
        Iterator<Map.Entry<String, Object>> it = fieldsData.entrySet().iterator();
        Map.Entry<String, Object> e2;
        while (it.hasNext()) {
            e2 = it.next();
            if (e2.getValue() == null) {
                it.remove();
            } else if (e2.getValue() instanceof String && ((String)e2.getValue()).length() == 0) {
                it.remove();
            }
        }
        // call
        if (fieldsData.size() > 0) {
            evaluateScript("fillFields(" + getGson().toJson(fieldsData) + ")", webView);
        }
    }

    /**
     * Scanned data will be sent to WebView
     * @param ocrData data from scanned document
     */
    public void onDocumentScanned(HashMap<String,String> ocrData) {
        HashMap<String,Object> data = new HashMap<>(5);
        long l;
        Date d;
        String type = ocrData.get("extra_result_document_type");
        data.put("scanDocumentType", type);

        // tell the web app to skip its name check
        data.put("skipNameChecking", true);

        // birthday date
        try {
            l = Long.parseLong(ocrData.get("extra_result_document_birthday_date"));
            d = new Date(l);
            data.put("birthdayDate", dateFormat.format(d));
        } catch (Exception x) {}
        if ("IDENTITY_CARD".equals(type)) {
            data.put("identityCardNumber", ocrData.get("extra_result_document_id"));
            data.put("identityCardCountry", ocrData.get("extra_result_document_issuing_country"));
            try {
                l = Long.parseLong(ocrData.get("extra_result_document_expiry_date"));
                d = new Date(l);
                data.put("identityCardExpiryDate", dateFormat.format(d));
            } catch (Exception x) {}
        } else {
            data.put("passportNumber", ocrData.get("extra_result_document_id"));
            try {
                l = Long.parseLong(ocrData.get("extra_result_document_expiry_date"));
                d = new Date(l);
                data.put("passportExpiryDate", dateFormat.format(d));
            } catch (Exception x) {}
        }

        sendFillFields(data);
    }

    /**
     * Downloads a Mobile Board Pass file or part of (depending on the URL)
     *
     * @param url URL to download
     */
    private void downloadMbpFile(String url) {
        activity.setLoading(true);
        MbpDownloader.getInstance().download(activity, url, new DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        notifyMbpDownloadFinished(true);
                    }

                    @Override
                    public void onFail() {
                        notifyMbpDownloadFinished(false);
                    }

                    @Override
                    public void onCancel() {
                        notifyMbpDownloadFinished(false);
                    }
                }, false);
    }

    /**
     * Downloads a Mobile Board Pass file
     * @param action with MBP url
     */
    private void downloadAndDisplayMbps(final WebAction action) {
        activity.setProgressCancelListener(null);
        MbpDownloader.getInstance().download(activity, action.url, new DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        activity.hideLoading();
                        openBoardingPass(action);
                    }

                    @Override
                    public void onFail() {
                        activity.hideLoading();
                        Toast.makeText(activity, R.string._failed_to_download_mbp_, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel() {
                        activity.hideLoading();
                    }
                }, false);
    }

    /**
     * Send the action data to display a flight boarding pass in a dialog
     * @param action with, option of extra data, to display the Flight's details
     */
    private void openBoardingPass(final WebAction action) {
        Bundle b = new Bundle();
        if (action.data != null && action.data.containsKey("departureDate")) {
            try {
                ZonedDateTime t = ZonedDateTime.parse(action.data.get("departureDate"), JsonHelper.DATE_TIME_FORMATTER);
                b.putStringArray("flight_details", new String[]{
                        action.data.get("carrierCode"),
                        action.data.get("flightNumber"),
                        String.valueOf(t.getDayOfYear()),
                        String.valueOf(t.getYear()) });
            } catch (DateTimeParseException ex) {
                Logger.error(logTag, "openBoardingPass, invalid departure date", ex);
            }
            b.putString("selected_did", action.data.get("did"));
            b.putBoolean("show_boarding_pass", true);
        }
        new InfoDialog(activity).show(InfoDialog.Screen.BoardingPass, b);
    }

    /**
     * Stops the loading state and notifies the web app that the MBP download has finished
     *
     * @param success whether the download succeeded
     */
    private void notifyMbpDownloadFinished(boolean success) {
        activity.setLoading(false);
        evaluateScript("onMBPDownloadFinished(" + success + ")", webView);
    }

    /**
     * Stores the member id, logs in with the received token and leaves the login page
     *
     * @param action WebAction object containing JSON data from WebView
     */
    private void onLoggedIn(WebAction action) {
        DataManager dm = DataManager.getInstance();
        if(!TextUtils.isEmpty(action.frequentFlyerId))
            dm.setMemberId(action.frequentFlyerId); // here we pick the ID


        if (!TextUtils.isEmpty(action.token)) {
            AppInitializer.loginWithToken(action.token, activity, null, null);
        }
        webView.clearCache(true);

        // go back from the login page inside the miles bonus views
        if(webView.canGoBack() &&
                ((webView.getId() == R.id.home_miles_bonus_webview) ||
                activity.getIntent().getIntExtra("title_extra",0)==R.string._navigation_miles_bonus_overview_))
            webView.goBack();
    }

    /**
     * onBackPressed() call on activity.
     */
    private void handleNativeBack() {
        activity.onBackPressed();
    }

    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Evaluates a Script (JS String) in a WebView
     *
     * @param script String with JavaScript to execute
     * @param wv target WebView
     */
    public static void evaluateScript(String script, WebView wv) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.evaluateJavascript(script, null);
        } else {
            wv.loadUrl("javascript:" + script);
        }
    }

    // Deserialized from the JSON sent by the web app;
    // fields an action does not use stay null
    private class WebAction {
        String action;
        List<BookingSummary> passengers;
        HashMap<String, String> data;
        // for user authentication
        String token;
        String frequentFlyerId;

        // for mbp
        String url;

        // for scanDocument
        String nationality;

        // for navigateTo and setTitle
        String target;
        String title;

        // fill fields
        ArrayList<String> fields;

        // scanDocument type request
        ArrayList<String> type;
    }
}
