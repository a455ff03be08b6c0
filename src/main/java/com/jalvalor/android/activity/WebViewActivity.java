/*
 * Hosts a single web view whose URL, POST body, title resource and options come from the launching
 * intent, with the title defaulting to app_name. Back presses go to the base class first and then
 * to the page history, and clearing the back stack also resets the web view.
 */
package com.jalvalor.android.activity;

import android.text.TextUtils;

import com.jalvalor.android.R;
import com.jalvalor.android.activity.base.FragmentHostActivity;
import com.jalvalor.android.fragment.LocationWebViewFragment;
import com.jalvalor.android.fragment.WebViewFragment;
import com.jalvalor.android.util.Logger;

public class WebViewActivity extends FragmentHostActivity implements WebViewFragment.Listener {

    @Override
    protected String getScreenTitle() {
        return getString(getIntent().getIntExtra("title_extra", R.string.app_name));
    }

    @Override
    protected androidx.e.a.d createMainFragment() {
        // "requires_location" selects the location-aware fragment, which takes no background
        // option; otherwise "transparent_background" defaults to true.
        if (getIntent().getBooleanExtra("requires_location", false)) {
            return LocationWebViewFragment.newInstance(
                    getIntent().getData(),
                    getIntent().getStringExtra("post_body"));
        } else {
            return WebViewFragment.newInstance(
                    getIntent().getData(),
                    getIntent().getStringExtra("post_body"),
                    getIntent().getBooleanExtra("transparent_background", true));
        }
    }

    @Override
    public void onTitleChanged(String title) {
        // Empty titles keep the current one, but the toolbar is updated either way.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
            Logger.log(title);
        }
        updateToolbar();
    }

    @Override
    public boolean handleBackPressed() {
        if (super.handleBackPressed()) {
            return true;
        }
        androidx.e.a.d fragment = getSupportFragmentManager().a(R.id.main_fragment);
        // Returns whether the web view consumed the press by going back; any other main fragment
        // leaves the press unhandled.
        if (fragment instanceof WebViewFragment) {
            return ((WebViewFragment) fragment).goBack();
        }
        return false;
    }

    @Override
    public void clearBackStack() {
        super.clearBackStack();
        getSupportFragmentManager().b();
        androidx.e.a.d fragment = getSupportFragmentManager().a(R.id.main_fragment);
        if (fragment instanceof WebViewFragment) {
            ((WebViewFragment) fragment).reset();
        }
    }

    @Override
    public void onTitleReset() {
    }
}
