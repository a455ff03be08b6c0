package com.jalvalor.android.webview

/**
 * Empty show and hide hooks that subclasses may override.
 */
open class WebViewCallbacks {
    open fun onShow() {}
    open fun onHide() {}
}
