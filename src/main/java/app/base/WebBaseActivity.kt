/*
 * Sets up BaseActivity for web screens: the web layout, a primary toolbar and status bar, and a
 * title that follows WebFragment callbacks.
 */
package app.base

import android.text.TextUtils
import com.jalvalor.android.webview.WebFragment
import app.res.ColorRes
import res.LayoutIds

abstract class WebBaseActivity : BaseActivity(), WebFragment.WebFragmentCallback {
    override fun getLayoutResId(): Int {
        return LayoutIds.webActivity
    }

    override fun getToolbarBackgroundColor(): Int? {
        return ColorRes.primary
    }

    /**
     * Empty page titles are ignored, so the current title stays.
     */
    override fun onPageTitleReceived(title: String) {
        if (!TextUtils.isEmpty(title)) {
            setTitle(title)
        }
    }

    override fun onNoMoreHistory() {
        setTitle(getScreenTitle())
    }
}
