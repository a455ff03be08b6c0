/*
 * Hosts one web fragment chosen from intent extras and adapts the activity to it. Page titles
 * become the activity title, and navigation resets clear the fragment's history.
 */
package com.jalvalor.android.webview;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.base.WebBaseActivity;
import app.res.ColorResourceIds;
import app.res.StringIds;
import app.signin.AppleSignInFragment;

public class WebViewActivity extends WebBaseActivity {
    @Override
    public void resetNavigation() {
        super.resetNavigation();
        // Runs pending transactions first so the lookup finds the fragment now in the container.
        getSupportFragmentManager().executePendingTransactions();
        Fragment fragment = getSupportFragmentManager().findFragmentById(ColorResourceIds.webFragmentContainer);
        if (fragment instanceof WebFragment) {
            ((WebFragment) fragment).clearHistory();
        }
    }

    @Override
    protected Fragment createFragment() {
        // The checks run in order: apple_login wins over requires_location, and only the plain
        // WebFragment gets the upload-docs flag.
        if (getIntent().getBooleanExtra("apple_login", false)) {
            return AppleSignInFragment.newInstance();
        }
        if (getIntent().getBooleanExtra("requires_location", false)) {
            return LocationWebViewFragment.newInstance(getIntent().getData(), getIntent().getStringExtra("post_body"));
        }
        return WebFragment.newInstance(
            getIntent().getData(),
            getIntent().getStringExtra("post_body"),
            getIntent().getBooleanExtra("is_upload_docs_web_view", false));
    }

    @Override
    public void onPageTitleReceived(String title) {
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    @Override
    public void onNoMoreHistory() {
        // Intentionally left empty
    }

    @Override
    protected String getScreenTitle() {
        // Falls back to the default title resource when the intent has no "title_extra".
        return getString(getIntent().getIntExtra("title_extra", StringIds.defaultWebViewTitle));
    }
}
