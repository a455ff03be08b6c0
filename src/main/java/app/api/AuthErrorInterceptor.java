/*
 * AndroidAsync middleware that runs on every request the client sends. onRequest raises a
 * 30-second timeout to 60 seconds, and getSocket blocks the connection while FeatureToggle is off.
 * onBodyDecoder records each response's status and resets the static error message. For a 401 it
 * wraps the body emitter to parse the error JSON, which may open a web view or log the user out.
 * The static fields are shared by all requests, so messageOrDefault reports whichever 401 was
 * decoded last.
 */
package app.api;

import android.net.Uri;
import android.text.TextUtils;

import com.jalvalor.android.core.api.AegeanAPIError;
import com.jalvalor.android.core.ui.BaseActivity;
import com.jalvalor.android.webview.WebViewActivity;

import app.res.StringIds;

import app.core.DefaultBaseComponents;
import app.core.FeatureToggle;
import app.core.TravelDateFormatter;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.FilteredDataEmitter;

import com.koushikdutta.async.future.Cancellable;

import com.koushikdutta.async.http.AsyncHttpClientMiddleware;
import com.koushikdutta.async.http.SimpleMiddleware;

public class AuthErrorInterceptor extends SimpleMiddleware {
    private static int lastStatusCode;
    private static String lastErrorMessage;

    public static String messageOrDefault(String altMessage) {
        if (TextUtils.isEmpty(lastErrorMessage)) {
            return altMessage;
        } else {
            return lastErrorMessage;
        }
    }

    /**
     * Every method returns true, so callers see the call as already finished and cancelled.
     */
    private Cancellable newCancelledCall() {
        return new Cancellable() {
            @Override
            public boolean cancel() {
                return true;
            }

            @Override
            public boolean isCancelled() {
                return true;
            }

            @Override
            public boolean isDone() {
                return true;
            }
        };
    }

    @Override
    public Cancellable getSocket(AsyncHttpClientMiddleware.GetSocketData chain) {
        if (FeatureToggle.isEnabled()) {
            return super.getSocket(chain);
        } else {
            // Hands back an already-cancelled call so that the request is not sent.
            return newCancelledCall();
        }
    }

    @Override
    public void onBodyDecoder(AsyncHttpClientMiddleware.OnBodyDecoderData data) {
        // Clearing first means any non-401 response wipes the message left by an earlier one.
        lastErrorMessage = null;
        lastStatusCode = data.response.code();
        if (data.response.code() == 401) {
            FilteredDataEmitter filter = new FilteredDataEmitter() {
                @Override
                public void onDataAvailable(DataEmitter feed, ByteBufferList databaseHelper) {
                    try {
                        String errorJson = databaseHelper.peekString();
                        // An empty body makes fromJson return null, and malformed JSON throws.
                        // Either way the catch below swallows it, so the message stays null.
                        final AegeanAPIError aegeanAPIError = TravelDateFormatter.INSTANCE.getGson().fromJson(errorJson, AegeanAPIError.class);

                        // An empty errorData array throws inside the try, which skips the message
                        // and the logout as well.
                        if (aegeanAPIError.errorCode == 19 && aegeanAPIError.errorData != null && !TextUtils.isEmpty(aegeanAPIError.errorData[0])) {
                            BaseActivity.navigator.openActivity(
                                    WebViewActivity.class,
                                    Uri.parse(aegeanAPIError.errorData[0]),
                                    null,
                                    StringIds.webViewTitle,
                                    false
                            );
                        }
                        lastErrorMessage = aegeanAPIError.errorMessage;
                        if (DefaultBaseComponents.INSTANCE.createDefaultConfig().isLoggedIn()) {
                            DefaultBaseComponents.INSTANCE.createDefaultConfig().logUserOutFor2FA(true, false);
                        }
                    } catch (Exception ignored) { /* Ignored.*/ }

                    // Runs whether or not parsing failed. peekString leaves the bytes in the
                    // buffer, so the next consumer still gets the full body.
                    super.onDataAvailable(feed, databaseHelper);
                }
            };
            // The filter must read from the original emitter before it replaces it, so later
            // stages receive data through the filter.
            filter.setDataEmitter(data.bodyEmitter);
            data.bodyEmitter = filter;
        }
    }

    @Override
    public void onRequest(AsyncHttpClientMiddleware.OnRequestData data) {
        // Only a timeout of exactly 30000 ms is raised. A request set to 15000 keeps it.
        if (data != null && data.request != null && data.request.getTimeout() == 30000) {
            data.request.setTimeout(60000);
        }
    }
}
