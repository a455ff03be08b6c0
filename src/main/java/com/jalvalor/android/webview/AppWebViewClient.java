/*
 * Customizes how a WebView loads pages. It serves bundled fonts for matching request names and
 * screens link navigation for network availability and URL rules before handing links to
 * WebFragment. On load failures it swaps in a templated local error page when offline, or injects
 * an error button script when online. Page callbacks close user-store traces, attach the view to
 * the local repository and copy site cookies into the account repository at full progress. SSL
 * errors are resolved by checking the leaf certificate against the host and an app trust manager.
 */
package com.jalvalor.android.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import account.AccountRepository;
import api.UrlRules;
import app.core.BaseComponents;
import app.core.DefaultBaseComponents;
import app.core.FontResponses;
import app.core.NetworkLogger;
import app.core.TrustManagerProvider;
import app.res.StringIds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import okhttp3.internal.tls.OkHostnameVerifier;

import org.apache.commons.lang3.StringUtils;

/**
 * Various customizations on the loading of the webview.
 * Handles custom errors.
 */
public class AppWebViewClient extends WebViewClient {
    /**
     * Used to open assets, read strings and show toasts, so all error page handling depends on it.
     */
    private Context context;
    private WebActionHandler navigationHandler;

    public AppWebViewClient(Context context) {
        this.context = context;
    }

    /**
     * Reads the addErrorButton.js asset, fills its button text and runs it in the current page, so
     * the failed page stays loaded with a button added rather than being replaced. The url
     * parameter is not used, and a missing asset is only logged.
     */
    private void injectErrorButton(WebView webView, String url) {
        try {
            String html = readStream(context.getResources().getAssets().open("addErrorButton.js"));
            html = StringUtils.replace(html, "@@BUTTON_TEXT@@", context.getString(StringIds.errorButtonText));
            WebViewJSInterface.evaluateScript(html, webView);
        } catch (IOException e) {
            NetworkLogger.logException("AegeanWebViewClient", "Failed to open local file error.html", e);
        }
    }

    /**
     * Recovers an X509Certificate from the DER bytes that saveState stores under
     * "x509-certificate". Returns null when no bytes are present or parsing fails, which sends
     * onReceivedSslError to the default handling.
     */
    private X509Certificate toX509Certificate(SslCertificate certificate) {
        byte[] bytes = SslCertificate.saveState(certificate).getByteArray("x509-certificate");
        if (bytes == null) {
            return null;
        }
        try {
            final CertificateFactory certFact = CertificateFactory.getInstance("X.509");
            return (X509Certificate) certFact.generateCertificate(new ByteArrayInputStream(bytes));
        } catch (CertificateException e) {
            return null;
        }
    }

    /**
     * Copies the stream into memory in 1 KB chunks and decodes it with the platform default
     * charset. Read errors are swallowed, so a failed read returns the bytes read so far, or an
     * empty string.
     */
    private String readStream(InputStream stream) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i;
        byte[] buffer = new byte[1024];
        try {
            while ((i = stream.read(buffer)) != -1) {
                bo.write(buffer, 0, i);
            }
            bo.close();
            stream.close();
        } catch (IOException e) {
            // do nothing
        }
        return bo.toString();
    }

    private void loadErrorPage(WebView view, String url, String title, String text, boolean showRetryButton) {
        try {
            String html = readStream(context.getResources().getAssets().open("error.html"));
            html = StringUtils.replace(html, "@@ERROR_TITLE@@", title);
            html = StringUtils.replace(html, "@@ERROR_TEXT@@", text);
            html = StringUtils.replace(html, "@@BUTTON_TEXT@@", context.getString(StringIds.errorButtonText));
            html = StringUtils.replace(html, "@@ERROR_URL@@", url);
            html = StringUtils.replace(html, "@@BUTTON_VISIBILITY@@", showRetryButton ? "visible" : "hidden");
            view.loadData(html, "text/html; charset=utf-8", "utf-8");
        } catch (IOException e) {
            NetworkLogger.logException("AegeanWebViewClient", "Failed to open local file error.html", e);
        }
    }

    /**
     * Stores the site's cookies in the account repository
     */
    private void syncSiteCookies(String url) {
        // Only URLs containing this domain part are synced, and the whole cookie string for the
        // URL is stored, not a single cookie.
        if (url.contains(".airline.example")) {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookies = cookieManager.getCookie(url);
            AccountRepository sessionManager = DefaultBaseComponents.INSTANCE.createDefaultConfig();
            sessionManager.setAspxAuthCookie(cookies);
        }
    }

    public void setNavigationHandler(WebActionHandler navigationHandler) {
        this.navigationHandler = navigationHandler;
    }

    /**
     * Always resends, so reloading a POST result repeats the submission without asking.
     */
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        resend.sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        BaseComponents baseComponents = DefaultBaseComponents.INSTANCE;
        baseComponents.getUserStore().stopDashboardTrace(url, view.getProgress());
        baseComponents.getUserStore().stopProfileTrace(url, view.getProgress());
        NetworkLogger.log(Log.INFO, toString(), "onPageFinished " + url);
        // Cookies are copied only at progress 100; finish callbacks reported at lower progress
        // leave the stored cookie string unchanged.
        if (view.getProgress() == 100) {
            syncSiteCookies(url);
        }
        baseComponents.getLocalRepository().attachWebView(view);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        NetworkLogger.log(Log.INFO, toString(), "onPageStarted " + url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // When offline, the page is replaced by the local error page and a toast is shown, with
        // the retry button visible only for URLs that UrlRules allows as external. When online,
        // the content is kept, a button is injected and the failure is logged.
        if (!NetworkLogger.isNetworkAvailable()) {
            loadErrorPage(view, failingUrl, context.getString(StringIds.errorTitle), context.getString(StringIds.networkErrorText), UrlRules.isExternalAllowedString(failingUrl));
            Toast.makeText(context, StringIds.networkErrorText, Toast.LENGTH_LONG).show();
        } else {
            injectErrorButton(view, failingUrl);
            String errorMessage = "onReceivedError code:" + errorCode + " desc:" + description + " url:" + failingUrl;
            NetworkLogger.logException("AegeanWebViewClient", errorMessage, new WebErrorException(errorMessage));
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Only main-frame errors are handled, so a failing image or script only gets the default
        // handling.
        if (request.isForMainFrame()) {
            injectErrorButton(view, request.getUrl().toString());
            String errorMessage = "onReceivedHttpError code:" + errorResponse.getStatusCode() + " desc:" + errorResponse.getReasonPhrase() + " url:" + request.getUrl();
            NetworkLogger.logException("AegeanWebViewClient", errorMessage, new WebErrorException(errorMessage));
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // A null certificate, a URL without a host or a host mismatch all lead to the default
        // handling, which cancels the load.
        X509Certificate certificate = toX509Certificate(error.getCertificate());
        // The WebView reports one error only (an untrusted chain hides a wrong host), so the host is checked here.
        String host = error.getUrl() == null ? null : Uri.parse(error.getUrl()).getHost();
        if (certificate != null && host != null && OkHostnameVerifier.INSTANCE.verify(host, certificate)) {
            try {
                X509Certificate[] chainArray = new X509Certificate[]{certificate};
                // Only the leaf certificate is checked, with auth type "ECDH_RSA". proceed is
                // called only when the check passes, and any exception falls back to the default
                // handling.
                TrustManagerProvider.getTrustManager(view.getContext()).checkServerTrusted(chainArray, "ECDH_RSA");
                handler.proceed();
            } catch (Exception e) {
                super.onReceivedSslError(view, handler, error);
            }
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Fonts are matched by last path segment only: a request ending in /fonts/icons.ttf looks
        // up "icons.ttf" for any host. A null segment skips the lookup.
        String lastSegment = request.getUrl().getLastPathSegment();
        if (lastSegment != null && FontResponses.hasFontResponse(lastSegment)) {
            return FontResponses.openFontResponse(context, lastSegment);
        }
        return super.shouldInterceptRequest(view, request);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView loading the URL itself. Offline is checked first, so an
        // offline link tap only shows a toast and leaves the page as it is.
        if (!NetworkLogger.isNetworkAvailable()) {
            Toast.makeText(context, StringIds.networkErrorText, Toast.LENGTH_LONG).show();
            return true;
        }
        if (!UrlRules.isAllowedUrlString(url)) {
            loadErrorPage(view, url, context.getString(StringIds.errorTitle), context.getString(StringIds.networkErrorText), UrlRules.isExternalAllowedString(url));
            return true;
        }
        if (url.startsWith("intent://")) {
            return WebFragment.handleIntentUrl(context, url, view);
        }
        return WebFragment.handleExternalUrl(context, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Deep links get the first chance. A consumed link skips every string-based check,
        // including the network check.
        if (navigationHandler != null && navigationHandler.handleDeepLink(request.getUrl())) {
            return true;
        }
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }
}
