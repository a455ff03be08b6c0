/*
 * Hosts PnrInputFragment inside DialogViewActivity, supplying the check-in title, toolbar style
 * and background resources through overrides.
 */
package com.jalvalor.android.trips

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.jalvalor.android.core.ui.DialogViewActivity
import app.res.ColorRes
import app.res.DrawableRes
import app.res.StringIds
import app.trips.PnrInputFragment

class CheckInActivity : DialogViewActivity() {

    companion object {
        /**
         * Launches with an explicit intent and no extras, so callers pass nothing to the check-in
         * screen.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, CheckInActivity::class.java))
        }
    }

    override fun createFragment(): Fragment {
        return PnrInputFragment()
    }

    override fun getScreenTitle(): String {
        return getString(StringIds._navigation_check_in_)
    }

    override fun getToolbarStyleRes(): Int? {
        return DrawableRes.check_in_toolbar
    }

    override fun getToolbarBackgroundColor(): Int? {
        return ColorRes.check_in_toolbar_background
    }
}
