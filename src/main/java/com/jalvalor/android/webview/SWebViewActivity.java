/*
 * Keeps all WebViewActivity behavior and changes only the layout resource.
 */
package com.jalvalor.android.webview;

import app.res.DimenResourceIds;

public class SWebViewActivity extends WebViewActivity {
    @Override
    protected int getLayoutResId() {
        return DimenResourceIds.sWebViewLayout;
    }
}
