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

import app.stream.DatabaseHelper;
import app.stream.DeviceInfo3;
import app.stream.ModulesValidator;

import app.future.Cancellable;

import app.http.BadgeManager2;
import app.http.Task;

public class AuthErrorInterceptor extends Task {
    private static int lastStatusCode;
    private static String lastErrorMessage;

    public static String messageOrDefault(String altMessage) {
        if (TextUtils.isEmpty(lastErrorMessage)) {
            return altMessage;
        } else {
            return lastErrorMessage;
        }
    }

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
        };
    }

    @Override
    public Cancellable openConnection(BadgeManager2.ConnectionData chain) {
        if (FeatureToggle.isEnabled()) {
            return super.openConnection(chain);
        } else {
            // Hands back an already-cancelled call so that the request is not sent.
            return newCancelledCall();
        }
    }

    @Override
    public void onResponseBody(BadgeManager2.ResponseData data) {
        lastErrorMessage = null;
        lastStatusCode = data.response.code();
        if (data.response.code() == 401) {
            ModulesValidator filter = new ModulesValidator() {
                @Override
                public void onDataAvailable(DeviceInfo3 feed, DatabaseHelper databaseHelper) {
                    try {
                        String errorJson = databaseHelper.readString();
                        final AegeanAPIError aegeanAPIError = TravelDateFormatter.INSTANCE.getGson().fromJson(errorJson, AegeanAPIError.class);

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

                    super.onDataAvailable(feed, databaseHelper);
                }
            };
            filter.setDataEmitter(data.body);
            data.body = filter;
        }
    }

    @Override
    public void onRequest(BadgeManager2.RequestData data) {
        if (data != null && data.request != null && data.request.getTimeout() == 30000) {
            data.request.setTimeout(60000);
        }
    }
}
