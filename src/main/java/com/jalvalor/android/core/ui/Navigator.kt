/*
 * A stateless front that forwards every call unchanged to static helpers on BaseActivity's
 * companion. It exists so that code without an activity at hand can start screens.
 */
package com.jalvalor.android.core.ui

import android.net.Uri
import android.os.Bundle

/**
 * Starts screens from anywhere, through the activity now in front (see [BaseActivity]'s companion).
 */
object Navigator {

    fun startActivity2(activityClass: Class<*>, bundle: Bundle?) {
        BaseActivity.startActivity2(activityClass, bundle)
    }

    @JvmOverloads
    fun openWebView(
        activityClass: Class<*>,
        uri: Uri,
        postBody: String?,
        titleRes: Int?,
        requiresLocation: Boolean,
        extras: Bundle? = null,
        isUploadDocumentsWebView: Boolean = false
    ) {
        BaseActivity.launchWithExtras(activityClass, uri, postBody, titleRes, requiresLocation, extras, isUploadDocumentsWebView)
    }

    @JvmOverloads
    fun openActivity(
        activityClass: Class<*>,
        uri: Uri,
        postBody: String?,
        titleRes: Int?,
        requiresLocation: Boolean,
        extras: Bundle? = null
    ) {
        // Passes no upload-documents flag, so the callee's own default for it applies.
        BaseActivity.launchWithExtras(activityClass, uri, postBody, titleRes, requiresLocation, extras)
    }
}
