/*
 * Activity showing a list fragment and a detail pane, laid out according to a boolean resource. In
 * two pane mode the detail container is made visible and filled; otherwise detail fragments
 * replace the list on the back stack. Subclasses supply both fragments and the toolbar colour, and
 * the dialog overlay is found in the shared layout.
 */
package app.base

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.res.BookingBools
import com.jalvalor.android.view.TwoFAPopUpDialog
import res.R

/**
 * Master/detail screen: the main fragment is the list, the content fragment the pane of the chosen
 * row. Two pane (BookingBools.TWO_PANE) shows the pane beside the list; one pane puts it over the
 * list on the back stack. The layout also holds a TwoFAPopUpDialog overlay, shown by the subclass.
 */
abstract class SendIntentTask : BaseActivity() {

    protected abstract fun createMainFragment(): Fragment

    protected abstract fun createContentFragment(): Fragment

    open fun getToolbarColorRes(): Int? = null

    /** Read from subclass constructors too, so it uses no resources. */
    fun getDefaultStatusBarColor(): Int = getToolbarColorRes() ?: android.R.color.transparent

    override fun getLayoutResId(): Int = R.layout.send_intent_task

    /**
     * The list goes in the base activity's fragment container; onCreate adds the detail pane.
     */
    override fun createFragment(): Fragment = createMainFragment()

    override fun getToolbarBackgroundColor(): Int? = getToolbarColorRes()

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        if (isTwoPane()) {
            findViewById<View>(R.id.settings_detail_container)!!.visibility = View.VISIBLE
            // On recreation the fragment manager restores the detail fragment, so it is added only
            // on first creation.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.settings_detail_container, createContentFragment())
                    .commit()
            }
        }
    }

    fun isTwoPane(): Boolean = resources.getBoolean(BookingBools.TWO_PANE)

    /**
     * Throws if the layout has no settings_dialog_view.
     */
    fun getDialogView(): TwoFAPopUpDialog = findViewById<TwoFAPopUpDialog>(R.id.settings_dialog_view)!!

    /** Drops every pane put over the list (one pane); two pane keeps no back stack. */
    fun clearFragmentStack() {
        // A null name with the inclusive flag pops every entry, which brings back the list.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun replaceFragment(fragment: Fragment, titleRes: Int) {
        // In two pane mode the detail is swapped in place, with no back stack entry and no title
        // change.
        if (isTwoPane()) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_detail_container, fragment)
                .commit()
        } else {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit()
            // Only in one pane mode: the pane covers the list, so the title follows it, and Back
            // pops both.
            setTitle(getString(titleRes))
        }
    }

    /** The dialog's close and the overlay tap (SessionCallbacks) both close it. */
    open fun onDialogClosed() {
        getDialogView().visibility = View.GONE
    }

    /**
     * This and onOpenProfile only call onDialogClosed, so an override of it also applies to them.
     */
    fun onPopupClosed() = onDialogClosed()

    fun onOpenProfile() = onDialogClosed()

    open fun onPageLoaded() {}
}
