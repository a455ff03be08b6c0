/*
 * IOException subtype used to report WebView load failures to NetworkLogger; @Keep retains the
 * class.
 */
package com.jalvalor.android.webview;

import androidx.annotation.Keep;

import java.io.IOException;

@Keep
public class WebErrorException extends IOException {

    public WebErrorException(String errorMessage) {
        super(errorMessage);
    }
}
