package com.jalvalor.android.activity;

import com.jalvalor.android.R;
import com.jalvalor.android.fragment.WebViewFragment;

/**
 * Behaves like WebViewActivity in everything except its layout, which is activity_sview.
 */
public class SWebViewActivity extends WebViewActivity implements WebViewFragment.Listener {
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sview;
    }
}
