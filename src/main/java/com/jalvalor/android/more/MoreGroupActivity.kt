/*
 * Shows a MoreFragment for the NavOpt group passed through start, with that group's title and a
 * fixed toolbar style and color.
 */
package com.jalvalor.android.more

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.base.BaseActivity
import com.jalvalor.android.core.ui.Navigator
import app.more.menu.MoreFragment
import app.navigation.NavigationController
import res.Colors
import app.res.DimenResourceIds
import res.Drawables

class MoreGroupActivity : BaseActivity() {

    companion object MoreGroupActivityFactory {
        fun start(moreGroup: NavigationController.NavOpt?) {
            val bundle = Bundle()
            // A null group is stored as well; it leads to a plain MoreFragment and an empty title.
            bundle.putSerializable("MORE_GROUP", moreGroup)
            Navigator.startActivity2(MoreGroupActivity::class.java, bundle)
        }
    }

    private var moreGroup: NavigationController.NavOpt? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the field is already set for any override run during it. A
        // missing extra or missing extras give null.
        val extras = intent.extras
        moreGroup = extras?.getSerializable("MORE_GROUP") as NavigationController.NavOpt?
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutResId(): Int = DimenResourceIds.more_group_activity

    override fun createFragment(): Fragment {
        val fragment = MoreFragment()
        // Copied to a local so the null check can smart-cast the mutable property.
        val group = moreGroup
        return if (group != null) MoreFragment.newInstance(group) else fragment
    }

    override fun getScreenTitle(): String = moreGroup?.let {
        resources.getString(it.titleRes)
    } ?: ""

    override fun getToolbarStyleRes(): Int? {
        return Drawables.more_group_toolbar
    }

    override fun getToolbarBackgroundColor(): Int? {
        return Colors.toolbar_background
    }
}
