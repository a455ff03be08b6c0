/*
 * Builds a screen in code for one in-app message taken from the "action" intent extra. The
 * activity finishes at once when the action or its type is missing. Otherwise it goes fullscreen
 * if the in-app manager says so, fills a RelativeLayout with a WebView, and puts the manager's
 * close button on top.
 */
package com.evdenor.manager.iam.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evdenor.manager.BirthdatesAdapter;

import inapp.MessageAction;

/** Shows a full-screen, interstitial or alert in-app message (its HTML or url) with a close button. */
public class EvdeNorMessageViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageAction action = getIntent().getParcelableExtra("action");
        if (action == null || action.getType() == null) {
            finish();
            return;
        }
        BirthdatesAdapter inAppManager = BirthdatesAdapter.getInstance(getApplicationContext());
        if (inAppManager.shouldHideStatusBar()) {
            // The flag is set before setContentView, so the first layout already has no status
            // bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        RelativeLayout root = new RelativeLayout(this);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        // Inline HTML wins over a url. With neither, the WebView stays blank.
        if (action.getHtml() != null) {
            // The base url is null, so relative links in the HTML have nothing to resolve against.
            webView.loadDataWithBaseURL(null, action.getHtml(), "text/html", "UTF-8", null);
        } else if (action.getUrl() != null) {
            webView.loadUrl(action.getUrl().toString());
        }
        root.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The close button is built per message type. It is added after the WebView, so
        // RelativeLayout draws it above the page.
        Button close = inAppManager.createCloseButton(this, action.getType());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close);
        setContentView(root);
    }
}
