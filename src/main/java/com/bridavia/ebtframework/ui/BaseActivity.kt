/*
 * Base class for the framework's activities: attachBaseContext wraps the incoming context with
 * LocaleHelper before resources load, and onCreate makes the window draw behind the status bar.
 */
package com.bridavia.ebtframework.ui

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bridavia.ebtframework.util.helper.LocaleHelper

abstract class BaseActivity : AppCompatActivity() {

    private fun setStatusBarTransparent() {
        // On API 30 only the decor stops fitting system windows. Other levels get the legacy
        // fullscreen flags, keeping the light-status-bar bit when it was already set.
        when {
            Build.VERSION.SDK_INT == Build.VERSION_CODES.R -> {
                window.setDecorFitsSystemWindows(false)
            }
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == 0 -> {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
            else -> {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarTransparent()
    }
}
