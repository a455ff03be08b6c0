/*
 * Hosts the inflight fragment screen and offers a static check that the onboard box can be
 * reached. checkReachability shows a loading dialog and first requests the box's presence URL.
 * Only a 200 reply leads on to a registration request, and the registration reply decides whether
 * the caller's Callback gets onSuccess or onFail. Every outcome reports to the callback and hides
 * the loading dialog once. When the data store is set to a mock box, no request is made and
 * success is reported at once.
 */
package com.jalvalor.android.airfi;

import androidx.fragment.app.Fragment;

import api.AirfiUrls.AirfiBoxCheckUrl;
import api.AirfiUrls.AirfiRegisterUrl;

import app.base.WebBaseActivity;

import com.jalvalor.android.core.ui.BaseActivity;

import app.core.AppDataStore;
import app.core.Callback;

import loading.DialogConstants;

import com.koushikdutta.async.future.FutureCallback;

import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.Ion;

import inflight.AirfiFragment;

import com.koushikdutta.ion.builder.Builders;

import app.res.StringIds;

public class AirfiReachbilityActivity extends WebBaseActivity {

    /**
     * Chains two requests: registration starts only from inside the presence reply's callback, so
     * it never runs unless the presence check passed. The activity is held by both anonymous
     * callbacks until the replies arrive, and its loading dialog stays up until then.
     */
    public static void checkReachability(final BaseActivity activity, final Callback callback) {
        activity.showLoading(DialogConstants.DialogScope.UNKNOWN, null);

        // The mock path reports success before hiding the loader, and returns so no request is
        // built.
        if (AppDataStore.getInstance().isMockAirfiBox()) {
            callback.onSuccess();
            activity.hideLoading(DialogConstants.DialogScope.UNKNOWN);
            return;
        }
        // The request uses a 3000 ms timeout and skips the cache, so a stored earlier reply cannot
        // stand in for a live presence answer.
        AirfiBoxCheckUrl airfiIPresenceUrl = new AirfiBoxCheckUrl();

        // we check if our box is reachable
        Builders.Any.B httpCheckCall = (Builders.Any.B) ((Builders.Any.B) Ion
            .with(activity)
            .load(airfiIPresenceUrl.getUri().toString()))
            .setTimeout(3000)
            .setLogging("AIRFI", 2)
            .noCache();

        httpCheckCall
            .asString()
            .withResponse()
            .setCallback(
                new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> response) {
                        // The exception argument is ignored. A timeout or network error gives a
                        // null response and counts as failure, and so does any status other than
                        // 200; a 304, for example, fails here although registration accepts it.
                        boolean presenceCheckSucceeded =
                            response != null && response.getHeaders().code() == 200;

                        if (presenceCheckSucceeded) {
                            // we register with the box
                            AirfiRegisterUrl airfiRegisterUrl = new AirfiRegisterUrl();
                            // Built with the same timeout, logging tag and no-cache setting as the
                            // presence call.
                            Builders.Any.B registerCall = (Builders.Any.B) ((Builders.Any.B) Ion
                                .with(activity)
                                .load(airfiRegisterUrl.getUri().toString()))
                                .setTimeout(3000)
                                .setLogging("AIRFI", 2)
                                .noCache();

                            registerCall
                                .asString()
                                .withResponse()
                                .setCallback(
                                    new FutureCallback<Response<String>>() {
                                        @Override
                                        public void onCompleted(Exception e, Response<String> response) {
                                            // The inner response here is the registration reply,
                                            // which shadows the outer one. Either 200 or 304
                                            // counts as registered.
                                            boolean didRegisterSucceed =
                                                response != null &&
                                                (
                                                    response.getHeaders().code() == 200 ||
                                                    response.getHeaders().code() == 304
                                                );
                                            if (didRegisterSucceed) {
                                                callback.onSuccess();
                                            } else {
                                                callback.onFail();
                                            }

                                            // The loader is hidden after the callback runs, on the
                                            // success path and the failure path alike.
                                            activity.hideLoading(
                                                DialogConstants.DialogScope.UNKNOWN
                                            );
                                        }
                                    }
                                );
                        } else {
                            // A failed presence check ends the chain here, without any
                            // registration attempt.
                            callback.onFail();
                            activity.hideLoading(DialogConstants.DialogScope.UNKNOWN);
                        }
                    }
                }
            );
    }

    /**
     * The content of this screen comes entirely from the fragment.
     */
    @Override
    protected Fragment createFragment() {
        return AirfiFragment.newInstance();
    }

    @Override
    protected String getScreenTitle() {
        return getString(StringIds.airfi_title);
    }
}
