/*
 * Lays out a toolbar screen whose list fragment, optional detail fragment and title come from the
 * subclass. isTwoPane picks the mode by whether the inflated layout has a detail_container.
 * showDetailFragment and showFragmentWithTitle open a detail: beside the list in two-pane mode, or
 * in place of the list on the back stack otherwise. The back-stack listener then restores the
 * title when the stack empties again.
 */
package base

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.jalvalor.android.core.ui.CoreActivity
import res.R

/**
 * Toolbar screen hosting a list fragment. Where the layout has a detail pane (two-pane screens)
 * details go beside the list; otherwise they replace the list on the back stack.
 */
abstract class ToolbarFragmentHostActivity : CoreActivity() {

    protected abstract fun createFragment(): Fragment

    /**
     * May return null, and then the detail pane starts empty; it is only asked for in two-pane
     * mode.
     */
    protected abstract fun createSecondaryFragment(): Fragment?

    protected abstract fun getTitleText(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar_fragment_host)
        findViewById<Toolbar>(R.id.toolbar)?.let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        title = getTitleText()
        // Back from a detail shown in place of the list brings the screen title back.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) title = getTitleText()
        }
        // Only on a fresh start, since after recreation the fragment manager restores the
        // fragments and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction().add(R.id.list_container, createFragment())
            if (isTwoPane()) createSecondaryFragment()?.let { transaction.add(R.id.detail_container, it) }
            transaction.commit()
        }
    }

    fun isTwoPane(): Boolean = findViewById<View>(R.id.detail_container) != null

    fun showDetailFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        if (isTwoPane()) {
            transaction.replace(R.id.detail_container, fragment)
        } else {
            transaction.replace(R.id.list_container, fragment).addToBackStack(null)
        }
        transaction.commit()
    }

    fun showFragmentWithTitle(fragment: Fragment, titleRes: Int) {
        showDetailFragment(fragment)
        // In two-pane mode the list stays visible, so the screen title is kept.
        if (!isTwoPane()) setTitle(titleRes)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
