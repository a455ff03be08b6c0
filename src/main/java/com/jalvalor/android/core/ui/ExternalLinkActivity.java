/*
 * Routes an incoming link to a feature of the app and finishes once done. When the feature toggle
 * is on, handleIntent matches the link's host and path prefix: portal boarding-pass links download
 * passes and open the boarding-pass screen, portal check-in and booking links navigate within the
 * app, and push links from the carrier's domain open in a web view. Links that match nothing, or
 * any link while the toggle is off, just close the activity. Boarding-pass downloads show a
 * cancellable loading dialog whose outcome callbacks all end by finishing.
 */
package com.jalvalor.android.core.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import app.api.AegeanUrls;
import app.api.Endpoints;

import app.core.Callback;
import app.core.DefaultBaseComponents;
import app.core.FeatureToggle;

import app.boardingpass.MBPHelper;

import com.jalvalor.android.mbp.MBPActivity;
import com.jalvalor.android.webview.WebViewActivity;

import loading.LoadingDialog;

import com.koushikdutta.ion.Ion;

import java.util.Objects;

import app.navigation.NavigationController;

import app.res.StringIds;

/**
 * Handles External links and manages mbp deeplinks and check-in deeplinks
 */
public class ExternalLinkActivity extends BaseActivity {

    /**
     * Created lazily on the first showProgress and reused afterwards.
     */
    private LoadingDialog progressDialog2;

    private void openAppPushLink(Uri uri) {
        BaseActivity.launchWithExtras(WebViewActivity.class, uri, null, null, false, null, true);
    }

    private void openBookingDeepLink() {
        navigateTo(NavigationController.NavOpt.BookFlight.INSTANCE);
    }

    private void handleCheckInDeepLink(Uri intentData) {
        // Both query parameters are required; if either is missing or empty the activity finishes
        // without navigating.
        String name = intentData.getQueryParameter("name");
        String pnr = intentData.getQueryParameter("pnr");

        if (name == null || name.isEmpty() || pnr == null || pnr.isEmpty()) {
            finish();
            return;
        }

        navigateTo(new NavigationController.NavOpt.ApiAction(
                StringIds.cki_bp_ei_add_eti,
                new AegeanUrls.DirectIdentRequest(
                        intentData.getQueryParameter("name"),
                        intentData.getQueryParameter("pnr")
                ),
                false
        ));
    }


    private void handleIntent(Intent intent) {
        boolean handled = false;

        Uri intentData = intent.getData();
        if (FeatureToggle.isEnabled()) {
            // Branches are tried in order and match on path prefixes, so a path like /mbp.do/extra
            // still counts as a boarding-pass link; the first three branches also require the
            // portal host.
            if (intentData != null && intentData.getPath() != null
                    && Objects.equals(Endpoints.getPortalUrl().getHost(), intentData.getHost())
                    && intentData.getPath().startsWith("/mbp.do")) {
                handled = true;
                handleMbpLink(intentData);
            } else if (intentData != null && intentData.getPath() != null
                    && Objects.equals(Endpoints.getPortalUrl().getHost(), intentData.getHost())
                    && intentData.getPath().startsWith("/cki/deeplink.do")) {
                handled = true;
                handleCheckInDeepLink(intentData);
            } else if (intentData != null && intentData.getPath() != null
                    && Objects.equals(Endpoints.getPortalUrl().getHost(), intentData.getHost())
                    && intentData.getPath().startsWith("/bkg/deeplink.do")) {
                handled = true;
                openBookingDeepLink();
            } else if (intentData != null && intentData.getPath() != null
                    && intentData.getHost().endsWith(".carrier.example")
                    && intentData.getPath().startsWith("/app-push")) {
                handled = true;
                openAppPushLink(intentData);
            }
        }

        // Unmatched links leave nothing to show, so the activity closes at once.
        if (!handled) {
            finish();
        }
    }

    private void handleMbpLink(Uri intentData) {
        showProgress(this::onProgressCancelled);

        // Appends format=json to the existing query, for example ?id=1 becomes ?id=1&format=json.
        Uri deepLink = intentData.buildUpon().appendQueryParameter("format", "json").build();

        Callback ph = new Callback() {
            @Override
            public void onCancel() {
                hideProgress();

            }

            @Override
            public void onFail() {
                hideProgress();

                try {
                    Toast.makeText(ExternalLinkActivity.this, getString(StringIds.mbp_deeplink_error), Toast.LENGTH_LONG).show();
                    ExternalLinkActivity.this.finish();
                } catch (ActivityNotFoundException ex) {

                }
            }

            @Override
            public void onSuccess() {
                hideProgress();

                Intent intent = new Intent(ExternalLinkActivity.this, MBPActivity.class);
                // Reorders an existing boarding-pass screen to the front instead of stacking a
                // copy, and passes show_added_toast as true.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("show_added_toast", true);
                ExternalLinkActivity.this.startActivity(intent);
                ExternalLinkActivity.this.finish();
            }
        };

        DefaultBaseComponents.INSTANCE.createPlatform().downloadMbps(this, deepLink.toString(), ph, false);

    }

    private void hideProgress() {
        try {
            // Dismisses only a showing dialog, ignores errors from dismissing, and always
            // finishes, so every callback path ends this activity.
            if (null != progressDialog2 && progressDialog2.isShowing()) {
                progressDialog2.dismiss();
            }
        } catch (Exception ex) {
        }

        this.finish();
    }

    /**
     * Cancelling the dialog cancels all Ion requests tagged with the boarding-pass helper's tag.
     */
    private void onProgressCancelled(DialogInterface dialog) {
        Ion.getDefault(this).cancelAll(MBPHelper.TAG);
    }

    private void showProgress(DialogInterface.OnCancelListener listener) {
        if (progressDialog2 == null) {
            progressDialog2 = new LoadingDialog(this);
        }

        progressDialog2.show();
        // The cancel listener is attached after show, replacing any earlier one on the reused
        // dialog.
        progressDialog2.setOnCancelListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());
    }
}
