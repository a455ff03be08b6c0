/*
 * Hosts a WebView that loads one URL, by GET or by POST, taken from the fragment arguments, and
 * ties that page's life to a loading dialog, back navigation, downloads and image picking.
 * createArguments and newInstance pack the URL, the post body and the upload flag into a Bundle.
 * onCreate reads them back and may rewrite the URL's language prefix. onCreateView then configures
 * the WebView, installs the clients and loads the first page, but only on a fresh start. onAttach
 * must run first, because it creates the download helper, registers the host callback and
 * back-press handler, and opens the app-scope loading dialog that onPageFinished later closes.
 */
package com.jalvalor.android.webview;

import loading.DialogConstants;
import loading.DialogConstants.DialogScope;
import loading.LoadingDialogController;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import app.api.AegeanUrls;
import app.api.Endpoints;
import com.jalvalor.android.core.ui.BaseActivity;
import app.core.DefaultBaseComponents;
import app.core.DownloadHelper;
import app.core.EmailIntents;
import app.core.Language;
import app.core.LocaleManager;
import app.core.NetworkLogger;
import res.ArrayIds;
import app.res.ColorResourceIds;
import app.res.DimenResourceIds;
import app.res.StringIds;

import java.net.URISyntaxException;
import java.util.HashMap;

import kotlin.Unit;

/**
 * This fragment will visually represent a WebView.
 */
public class WebFragment extends GoogleSignInFragment implements BaseActivity.BackPressHandler, DownloadHelper.DownloadCallback {

    /**
     * Tag passed to NetworkLogger for every logged failure in this class.
     */
    private static final String TAG = WebFragment.class.getSimpleName();
    /**
     * Assigned only in onCreateView, so lifecycle methods that can run without a view check it for
     * null.
     */
    protected WebView webView;
    /**
     * Read from the arguments in onCreate and possibly rewritten by forceEnglishUrl;
     * onDownloadEvent also compares it with the downloaded URL.
     */
    protected String url;
    /**
     * When non-null, loadInitialUrl sends the first request as a POST with this body.
     */
    private String postBody;
    /**
     * Request code given to startActivityForResult by openFileChooser and matched again in
     * handleFileChooserResult.
     */
    private final int fileChooserRequestCode = 986;
    // Added for the webview upload docs.
    private Boolean isUploadDocsWebView;
    /**
     * Pending WebView file-chooser callback, stored by onShowFileChooser and set back to null
     * after each result so it is answered at most once.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Built when the fragment is constructed; its show and hide requests go through
     * showLoadingDialog to the host activity.
     */
    private DialogConstants loadingController = new LoadingDialogController(this::showLoadingDialog);
    /**
     * Created in onCreateView and handed to handleSignInResult for every activity result.
     */
    private WebViewJSInterface jsInterface;
    /**
     * Created in onAttach with this fragment as its callback, then paused and resumed along with
     * the fragment.
     */
    private DownloadHelper resourceHelper;
    /**
     * URL substrings; a finished page whose URL contains one of them closes the web-scope loading
     * dialog.
     */
    private String[] webUrlPatterns;
    /**
     * Website base URL captured in onCreate, compared again on every resume.
     */
    private String cachedConfig;
    /**
     * URL of the most recently enqueued download, matched in onDownloadEvent.
     */
    private String lastDownloadUrl;

    /**
     * Runs in onCreateView, so until then the patterns are null and handlePageUrl does nothing.
     */
    private void loadWebUrlPatterns() {
        this.webUrlPatterns = getResources().getStringArray(ArrayIds.webLoadingUrlPatterns);
    }

    /**
     * Public no-argument constructor so the framework can recreate the fragment; its state travels
     * in the arguments Bundle.
     */
    public WebFragment() {
    }

    /**
     * Create new instance
     * @return a new WebFragment with the given arguments
     */
    public static WebFragment newInstance(Uri url, String postBody, Boolean isUploadDocsWebView) {
        // Packs the values into arguments rather than fields, so they survive when the fragment is
        // recreated.
        WebFragment webFragment = new WebFragment();
        webFragment.setArguments(createArguments(url, postBody, isUploadDocsWebView));
        return webFragment;
    }

    /**
     * Opens a picker of openable images; the result comes back through onActivityResult to
     * handleFileChooserResult.
     */
    private void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), fileChooserRequestCode);
    }

    /**
     * Retrieves and compares environment. If environment changes, it reloads the Webview due to new environment (stage -> prod).
     */
    private void reloadIfConfigChanged() {
        // TextUtils.equals treats two nulls as equal. cachedConfig is updated before the reload,
        // so later resumes with the same base URL do not reload again.
        String newConfig = Endpoints.getWebsiteUrl().toString();
        if(webView != null && !TextUtils.equals(cachedConfig, newConfig)) {
            // new config
            cachedConfig = newConfig;

            // reloads the current webview state, presumably with the new environment.
            webView.reload();
        }
    }

    /**
     * Returns the body as given; createArguments stores whatever this returns.
     */
    private static String normalizePostBody(String postBody) {
        return postBody;
    }

    /**
     * Static so other WebView hosts can share it. JavaScript and DOM storage are on for the pages,
     * while content, file and file-URL access stay off. The debugging switch is process-wide and
     * affects every WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        WebView.setWebContentsDebuggingEnabled(false);
    }

    private void forceEnglishUrl() {
        // (e.g. en vs el)
        Language currentLanguage = Language.fromLanguageCode(LocaleManager.requireInstance().getLocale().getLanguage());

        // Rewrites the site URL to English when the language is neither English nor Greek
        if(url.contains(getString(StringIds.localizedSiteDomain)) &&
                !(currentLanguage == Language.ENGLISH || currentLanguage == Language.GREEK)) {
            // e.g. "https://el" ==> "https://en"
            String replace = "https://" + currentLanguage.getCode();
            String mapTo = "https://" + "en";
            url = url.replace(replace, mapTo);
        }
    }

    /**
     * Stops at the first matching pattern, so the web-scope dialog is hidden once; a null URL or
     * unloaded patterns leave it as is.
     */
    private void handlePageUrl(String currentUrl) {
        if (currentUrl != null && webUrlPatterns != null) {
            for (String pattern : webUrlPatterns) {
                if (currentUrl.contains(pattern)) {
                    loadingController.hideLoading(DialogScope.WEB);
                    break;
                }
            }
        }
    }

    /**
     * The url must be non-null because toString is called on it. The keys match the ones read in
     * onCreate. When a value is null its key is left out, so onCreate sees a null post body and a
     * false upload flag.
     */
    public static Bundle createArguments(Uri url, String postBody, Boolean isUploadDocsWebView) {
        Bundle args = new Bundle();
        args.putString("url", url.toString());
        if (null != postBody) {
            postBody = normalizePostBody(postBody);
            args.putString("post_body", postBody);
        }
        if(isUploadDocsWebView != null) {
            args.putBoolean("is_upload_docs_web_view", isUploadDocsWebView.booleanValue());
        }
        return args;
    }

    /**
     * Always empty; loadInitialUrl passes it to loadUrl, so the first GET carries no extra
     * headers.
     */
    private HashMap<String, String> createExtraHeaders() {
        return new HashMap<>();
    }

    /**
     * When <input type=”file”> is activated in WebView, we want to open local resources via picker.
     * Default implementation does nothing!
     */
    private WebChromeClient createChromeClient() {
        // Returning true tells the WebView this fragment will answer the callback; the answer is
        // sent from handleFileChooserResult once the picker returns.
        return new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> fPathCallback, FileChooserParams fileChooserParams) {
                filePathCallback = fPathCallback;
                WebFragment.this.openFileChooser();
                return true;
            }
        };
    }

    /**
     * Supports mailto & tel links
     *
     * @return true if it is an external url that was handled
     */
    public static boolean handleExternalUrl(Context context, String url) {
        // Returns false for unknown schemes, for scheme-less strings and for disallowed web links,
        // so the WebView goes on loading them itself.
        boolean result = false;
        try {
            Uri uri = Uri.parse(url);
            if (uri.getScheme() != null) {
                switch (uri.getScheme()) {
                    case "mailto": // starts external intent to send email
                        MailTo mailTo = MailTo.parse(url);
                        context.startActivity(EmailIntents.createEmailIntent(
                                new String[]{mailTo.getTo()}, null, null,
                                mailTo.getSubject(), mailTo.getBody(), false));
                        result = true;
                        break;
                    case "tel": // starts external dialer intent with number
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(uri);
                        context.startActivity(intent);
                        result = true;
                        break;
                    // A web link leaves the app only when isExternalAllowed accepts it; otherwise
                    // result stays false and the WebView loads it.
                    case "http":
                    case "https":
                        // if it's allowed, start external browser
                        if (AegeanUrls.isExternalAllowed(uri)) {
                            Intent openUrl = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(openUrl);
                            result = true;
                        }
                }
            }
        } catch (Exception e) {
            // Any failure, such as no app to handle the intent, is logged; the URL then counts as
            // handled so the WebView does not try to load it.
            NetworkLogger.logException(TAG, "Failed to handleExternally:" + url, e);
            result = true; // cancel any further processing of webview loading. Treat it as if was handled
        }
        return result;
    }

    /**
     * Handles navigation to intent url to an installed app.
     */
    public static boolean handleIntentUrl(Context context, String url, WebView webView) {
        // Returns true whenever an intent was parsed, whether an app opened or the fallback was
        // loaded, so the caller does not load the intent URL itself; a URISyntaxException gives
        // false.
        boolean result = false;
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                // Only browsable activities may be opened from web content
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the explicit component and the selector makes resolution go by action,
                // data and categories, which now include browsable.
                intent.setComponent(null);
                intent.setSelector(null);
                // Strips the URI-grant flags so a page cannot give the target app read or write
                // access to this app's URIs.
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                // Stops the current load before handing off to another app or replacing it with
                // the fallback page.
                webView.stopLoading();
                PackageManager packageManager = context.getPackageManager();
                // MATCH_DEFAULT_ONLY limits the match to activities that accept the default
                // category, which startActivity needs.
                ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null) {
                    context.startActivity(intent);
                } else {
                    // If app is not found, load fallback url
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    webView.loadUrl(fallbackUrl);
                }
                result = true;
            }
        } catch (URISyntaxException e) {
            NetworkLogger.logException(TAG, "Can't resolve intent with url: " + url, e);
        }
        return result;
    }

    /**
     * Takes only the single URI from getDataString for a successful pick; results with other
     * request codes only reset the callback.
     */
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == fileChooserRequestCode && resultCode == Activity.RESULT_OK && intent != null) {

            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                Uri[] uriArray = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    uriArray[i] = item.getUri();
                }
            }
            // After the URI is delivered, the callback is cleared so the check below does not send
            // a second, null answer.
            if (dataString != null && filePathCallback != null) {
                filePathCallback.onReceiveValue(new Uri[]{Uri.parse(dataString)});
                filePathCallback = null;
            }
        }
        // The WebView expects an answer even when nothing was picked
        if (requestCode == fileChooserRequestCode && filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        // Cleared in every case, including for other request codes.
        filePathCallback = null;
    }

    /**
     * Bridge used by LoadingDialogController. It forwards to the host activity with UNKNOWN scope,
     * and only when the host implements DialogConstants. The null return satisfies the Kotlin
     * function type that returns Unit.
     */
    private Unit showLoadingDialog(Boolean show, DialogInterface.OnCancelListener onCancelListener) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogConstants) {
            if (show) {
                ((DialogConstants) activity).showLoading(DialogScope.UNKNOWN, onCancelListener);
            } else {
                ((DialogConstants) activity).hideLoading(DialogScope.UNKNOWN);
            }
        }
        return null;
    }

    /**
     * Remembers the URL so onDownloadEvent can tell whether an event belongs to this download.
     */
    private void startDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        this.resourceHelper.enqueue(url,contentDisposition,mimetype);
        lastDownloadUrl = url;
    }

    /**
     * Relies on url and postBody set in onCreate and on webView from onCreateView.
     */
    protected void loadInitialUrl(){
        if (null == postBody) {
            // If post body is null load the webpage normally with headers
            HashMap<String, String> extraHeaders = createExtraHeaders();
            webView.loadUrl(url, extraHeaders);
        }
        else {
            // If postbody is not null, load the webpage with POST
            String urlEncoded = postBody;
            // getBytes uses the platform default charset; the body is sent unchanged, so it must
            // already be URL-encoded.
            webView.postUrl(url, urlEncoded.getBytes());
        }
    }

    /**
     * Clears the navigation history the webview
     */
    public void clearHistory() {
        // Steps back until the WebView reports no more history, then tells the host.
        while (webView.canGoBack()) {
            webView.goBack();
        }
        if (null != webFragmentCallback ){
            webFragmentCallback.onNoMoreHistory();
        }
    }

    @Override
    public boolean handleBackPress() {
        // Walks WebView history first and returns true to consume the press. With no history left,
        // the host is notified and false leaves the press unconsumed.
        if(webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            if(webFragmentCallback != null) {
                webFragmentCallback.onNoMoreHistory();
            }
            return false;
        }
    }

    @Override
    public void onDownloadEvent(String url, int state) {
        // Backs out only when the event is for the last enqueued download and that URL is this
        // fragment's own page, so the page was itself a download.
        if (TextUtils.equals(url, lastDownloadUrl) && TextUtils.equals(url, this.url)) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }

            // Close the webview
            // back out when download finishes
        }

        // The app-scope dialog is hidden on every download event, whatever the URL or state.
        loadingController.hideLoading(DialogScope.APP);
    }

    /**
     * The host activity must implement this; attachToHost casts the context to it.
     */
    public interface WebFragmentCallback {
        /**
         * Sent with the WebView title after every finished page.
         */
        void onPageTitleReceived(String title);

        /**
         * Sent when back navigation or clearHistory finds no more history.
         */
        void onNoMoreHistory();
    }

    /**
     * Set in attachToHost and nulled in onDetach, so every caller checks for null.
     */
    protected WebFragmentCallback webFragmentCallback;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restores the state saved in onSaveInstanceState
        super.onActivityCreated(savedInstanceState);
        if(webView != null) {
            // Pairs with onSaveInstanceState; onCreateView skips the first load when there is
            // saved state, so the restored history is not overwritten.
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Calls the sign-in manager here.
        handleSignInResult(jsInterface, requestCode, data);
        // Both handlers see every result and filter by request code themselves.
        handleFileChooserResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created before attachToHost runs, so the helper exists before any view or download
        // listener.
        this.resourceHelper = new DownloadHelper(this);
        // Also opens the app-scope loading dialog, which stays up until the first page finishes.
        attachToHost(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            url = getArguments().getString("url");
            // Needs url set on the line above.
            forceEnglishUrl();
            postBody = getArguments().getString("post_body");
            // getBoolean returns false when createArguments left the key out.
            isUploadDocsWebView = getArguments().getBoolean("is_upload_docs_web_view");
        }
        // Captured here so the first onResume finds no change and does not reload.
        cachedConfig = Endpoints.getWebsiteUrl().toString();    // see reloadIfConfigChanged

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(getLayoutResource(), container, false);

        webView = result.findViewById(ColorResourceIds.webView);

        // Settings are applied before the clients are installed and before anything loads.
        configureWebView(webView);
        // The host activity is cast to app.base.BaseActivity for the JavaScript interface.
        jsInterface = new WebViewJSInterface(webView, (app.base.BaseActivity) getActivity(),loadingController);
        jsInterface.setFragment(this);
        loadWebUrlPatterns();
        webView.setWebViewClient(createWebViewClient());
        // Only upload pages get the chooser client; other pages keep the default file-input
        // behaviour.
        if(isUploadDocsWebView)
            webView.setWebChromeClient(createChromeClient());

        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            startDownload(url, userAgent, contentDisposition, mimetype, contentLength);
        });
        WebView.setWebContentsDebuggingEnabled(false);

        if(savedInstanceState == null) {
            // Only load on a fresh start; a saved state is restored in onActivityCreated
            loadInitialUrl();
        }

        // An empty URL loads nothing, so the host is told right away that there is no history.
        if(null == this.url || 0 == this.url.length()) {
            // Since the URL to load is empty, clear back home without waiting for the load cycle to complete
            clearHistory();
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // Releases the WebView after the fragment is destroyed.
        super.onDestroy();
        if(webView != null)
            webView.destroy();
    }

    @Override
    public void onDetach() {
        ((BaseActivity)requireActivity()).removeBackPressHandler(this);
        super.onDetach();
        webFragmentCallback = null;
    }

    @Override
    public void onPause() {
        // Pauses the WebView and the download helper while the fragment is not in front.
        super.onPause();
        if(webView != null)
            webView.onPause();

        if(resourceHelper != null) {
            resourceHelper.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(webView != null) {
            webView.onResume();
            // Runs on every resume, so a base URL switched while paused reloads the current page.
            reloadIfConfigChanged();
        }

        if(resourceHelper != null) {
            resourceHelper.resume();
        }
    }

    /**
     * Saves the WebView's state into the bundle so that it can be restored in onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved only when a view exists; onActivityCreated restores it.
        if(webView != null) {
            webView.saveState(bundle);
        }
    }

    /**
     * Creates the WebViewClient that the onCreateView() method will assign it to the WebView.
     * Sub-classes of the WebViewFragment can override this method and return a sub-class of the
     * AegeanWebViewClient in order to add specialized behaviors.
     * Important: MAKE SURE you return a NEW WebViewClient instance on each invocation.
     * Do NOT re-use the same WebViewClient instance; if you receive an instance member
     * then create a new WebViewClient with the same behaviors and return that.
     *
     * @return the WebViewClient to use
     */
    protected AppWebViewClient createWebViewClient() {
        return new AppWebViewClient(getContext()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The page can finish after the view is gone; then nothing is updated.
                View fragmentRoot = getView();
                if(fragmentRoot == null) {
                    return;
                }

                float opacity = fragmentRoot.getAlpha();
                // Fades the root in from nearly transparent over 500 ms, but only when it is not
                // already fully opaque.
                if(opacity < 1) {
                    View wv = fragmentRoot;
                    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(wv,"alpha", 0.01f, 1f);
                    alphaAnim.setDuration(500);
                    alphaAnim.start();
                }
                // Updates activity title when a page is loaded to the view.
                if(null != webFragmentCallback) {
                    webFragmentCallback.onPageTitleReceived(view.getTitle());
                }
                // The web-scope dialog closes only for matching URLs, while the app-scope dialog
                // always closes.
                handlePageUrl(url);
            loadingController.hideLoading(DialogScope.APP);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cancelling the dialog backs out through the activity's back press; if the
                // fragment has no activity, the failure is logged instead.
                loadingController.showLoading(DialogScope.APP, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        } else {
                            NetworkLogger.logException(TAG, "Sanity Check Fail, Activity null onCancel", new IllegalStateException("Cannot go back because Activity for WebFragment is null!"));
                        }
                    }
                });
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (request.isForMainFrame()) {
                    // Shows the dialog only when the WebView's main resource starts loading.
                    loadingController.showLoading(DialogScope.APP, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            } else {
                                NetworkLogger.logException(TAG, "Sanity Check Fail, Activity null onCancel", new IllegalStateException("Cannot go back because Activity for WebFragment is null!"));
                            }
                        }
                    });
                }
                // The super result is returned, so the request itself loads as usual.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // An empty URL skips the custom-scheme check and goes straight to the leave
                // dialog.
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);

                    // Handles the "aegeanapp://returnToNative" URL that leaves the web flow for the native app.
                    if(getActivity() != null && "aegeanapp".equals(uri.getScheme())) {
                        // Only the returnToNative host of the custom scheme is consumed here;
                        // other hosts fall through.
                        if ("returnToNative".equals(uri.getHost())) {
                            if(getActivity() instanceof WebViewActivity) {
                                // Finishes the webview activity.
                                getActivity().finish();
                            } else {
                                // Resets the navigation back to the home page and goes "home"
                                ((app.base.BaseActivity) getActivity()).resetNavigation();
                            }
                            return true;
                        }
                    }
                }

                // NOTE: returning true means we're telling the WebView NOT to load the URL
                // (the leave dialog loads the URL once the user confirms)
                if(((app.base.BaseActivity)requireActivity()).showLeaveDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs when the user confirms, loading the URL that was held back.
                        view.loadUrl(url);
                    }
                })) {
                    return true;
                }
                // False for a plain in-app link: the WebView then loads it once, in the frame that asked
                return super.shouldOverrideUrlLoading(view, url );
            }
        };
    }

    /**
     * Returns the layout resource id for this fragment's contents.
     * Sub-classes can override this method and return the id of their layout resource.
     * Overriding this method is not mandatory: subclasses that use the default layout
     * do not need to override this.
     *
     * @return the layout resource id
     */
    protected int getLayoutResource() {
        // Default layout; it must contain the view that onCreateView looks up for the WebView.
        return DimenResourceIds.fragmentWebView;
    }

    /**
     * Called during the onAttach method so that the sub-class can attach its fragment-specific data to the
     * context.
     * The context is the one that this fragment is currently attached to.
     * Sub-classes can override this method, and use the valid context to retrieve attachments if needed.
     */
    protected void attachToHost(Context context) {
        try {
            // Throws ClassCastException for a host that is not a WebFragmentCallback; it is
            // rethrown with the host's name in the message.
            webFragmentCallback = (WebFragmentCallback) context;
            ((BaseActivity)context).addBackPressHandler(this);
            // Opened at attach time, before any page starts; onPageFinished hides it.
            loadingController.showLoading(DialogScope.APP, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        // requireActivity throws once the fragment is detached; that failure is
                        // logged instead of crashing.
                        requireActivity().onBackPressed();
                    } catch (Exception exc) {
                        NetworkLogger.logException(TAG, "WebView failed to handle onCancel.", exc);
                    }
                }
            });
        } catch (ClassCastException castException) {
            /** The context does not implement the callback interface **/
            throw new ClassCastException(context.toString() + " must implement Listener");
        }
    }
}
