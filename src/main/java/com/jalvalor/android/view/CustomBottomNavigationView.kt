/*
 * A bottom navigation bar built from a menu resource, with a floating action button in the middle.
 * The constructor reads styled attributes, inflates the bar layout, and inflates the menu into a
 * PopupMenu only to get a Menu. It then creates one item view per menu item, adds it to the
 * bottom_navigation LinearLayout and stores it as that item's actionView. Item clicks, selectItem
 * and the button first clear activation on every item, then activate at most one and report the
 * MenuItem to the NavigationItemListener. View lookups go through findViewCached, which memoizes
 * views by id.
 */
package com.jalvalor.android.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import res.BuildConfig
import res.R

/**
 * BottomNavigationView customization.
 * All menu items are counted in the view including middle element
 */
class CustomBottomNavigationView : RelativeLayout {
    /**
     * Style resource applied to item labels when they are deactivated; 0 means labels keep their
     * current appearance.
     */
    private var inactiveTextAppearance: Int = 0

    private var activeTextAppearance: Int = 0

    private lateinit var menu: Menu
    private var listener: NavigationItemListener? = null
    /**
     * Maps a view id to its found view; only non-null lookups are stored.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    @SuppressLint("RestrictedApi")
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CustomBottomNavigationView, 0, 0)
        val menuRef = ta.getResourceId(R.styleable.CustomBottomNavigationView_menu, -1)
        // Defaults to -1, which as an ARGB int is opaque white.
        val backgroundColorRef = ta.getColor(R.styleable.CustomBottomNavigationView_backgroundColor, -1)
        // Null when the attribute is absent, and then passed as-is to setTextColor.
        val itemsColorRef = ta.getColorStateList(R.styleable.CustomBottomNavigationView_itemTextColor)
        val itemsTintRef = ta.getColorStateList(R.styleable.CustomBottomNavigationView_itemIconTint)
        inactiveTextAppearance = ta.getResourceId(R.styleable.CustomBottomNavigationView_inactiveTextAppearance, 0)
        activeTextAppearance = ta.getResourceId(R.styleable.CustomBottomNavigationView_activeTextAppearance, 0)
        ta.recycle()
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_custom_bottom_navigation, this, true)
        val popup = PopupMenu(context, this)
        // The popup is never shown; it only supplies a menu inflater and a Menu that holds the
        // items.
        popup.menuInflater.inflate(menuRef, popup.menu)
        menu = popup.menu
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            // The bar is passed as container so the inflated item gets LinearLayout params without
            // being attached yet.
            val button = createItemView(inflater, findViewCached(R.id.bottom_navigation) as LinearLayout, item)
            button.findViewById<TextView>(R.id.item_text)!!.run {
                setTextColor(itemsColorRef)
            }
            button.findViewById<ImageView>(R.id.item_icon)!!.run {
                imageTintList = itemsTintRef
            }
            (findViewCached(R.id.bottom_navigation) as LinearLayout).run {
                addView(button)
            }
        }
        (findViewCached(R.id.fab_miles_and_bonus) as FloatingActionButton).run {
            setOnClickListener {
                // Deactivates every bar item, including the view of the middle menu item itself,
                // before reporting it.
                clearActivation()
                // Picks the middle item by integer division: with 5 items index 2 is chosen; with
                // 4 items index 2, the third, is chosen.
                val menuItem: MenuItem = menu.getItem(menu.size() / 2)
                listener?.onItemSelected(menuItem)
            }
        }
        (findViewCached(R.id.bottom_navigation) as LinearLayout).run {
            setBackgroundColor(backgroundColorRef)
        }
    }

    /**
     * Walks every child of the bar, so any view added to it must contain an item_text TextView
     * when an inactive appearance is set.
     */
    private fun clearActivation() {
        for (i in 0 until (findViewCached(R.id.bottom_navigation) as LinearLayout).childCount) {
            (findViewCached(R.id.bottom_navigation) as LinearLayout).getChildAt(i).run {
                isActivated = false
                // We don't override the default text appearance
                if (inactiveTextAppearance != 0) {
                    findViewById<TextView>(R.id.item_text)!!.run {
                        TextViewCompat.setTextAppearance(this, inactiveTextAppearance)
                    }
                }
            }
        }
    }

    private fun createItemView(
        inflater: LayoutInflater,
        container: ViewGroup,
        menuItem: MenuItem
    ): View = inflater.inflate(R.layout.item_custom_bottom_navigation, container, false).run {
        // Stored so selectItem can reach the item's view from the MenuItem alone.
        menuItem.actionView = this
        findViewById<TextView>(R.id.item_text)!!.run {
            text = menuItem.title
        }
        findViewById<ImageView>(R.id.item_icon)!!.run {
            setImageDrawable(menuItem.icon)
        }
        setOnClickListener { onItemClick(menuItem, it) }
        // Release builds cannot have long click
        if (BuildConfig.BUILD_TYPE != "release") {
            setOnLongClickListener { onItemLongClick(menuItem, it) }
        }
        // Re-applies the LinearLayout params generated by the container
        layoutParams = (layoutParams as LinearLayout.LayoutParams)
        this
    }

    private fun onItemClick(menuItem: MenuItem, v: View) {
        // Clicking the already active item does nothing, so the listener is not notified twice.
        if (!v.isActivated) {
            clearActivation()
            v.isActivated = true
            if (activeTextAppearance != 0) {
                v.findViewById<TextView>(R.id.item_text)?.run {
                    TextViewCompat.setTextAppearance(this, activeTextAppearance)
                }
            }
            listener?.onItemSelected(menuItem)
        }
    }

    private fun onItemLongClick(menuItem: MenuItem, v: View): Boolean {
        // Release builds cannot have long click
        clearActivation()
        // A long press leaves every item inactive.
        v.isActivated = false
        listener?.onItemLongPressed(menuItem)
        // Returning true consumes the long press, so the click listener does not also fire.
        return true
    }

    /**
     * Cache misses fall back to findViewById; a null result is not cached, so a later call looks
     * again.
     */
    fun findViewCached(@IdRes id: Int): View? =
        viewCache[id] ?: findViewById<View?>(id)?.also { viewCache[id] = it }

    /**
     * stringId is a menu item id; an unknown id still clears activation but selects nothing and
     * does not notify the listener. Unlike a click, this notifies even when the item is already
     * active and forwards the bundle.
     */
    fun selectItem(stringId: Int, bundle: Bundle? = null) {
        clearActivation()
        menu.findItem(stringId)?.let { menuItem ->
            menuItem.actionView?.isActivated = true
            if (activeTextAppearance != 0) {
                menuItem.actionView?.findViewById<TextView>(R.id.item_text)?.run {
                    TextViewCompat.setTextAppearance(this, activeTextAppearance)
                }
            }
            listener?.onItemSelected(menuItem, bundle)
        }
    }

    fun setMilesAndBonusFabStatus(status: String) {
        (findViewCached(R.id.fab_miles_and_bonus) as FloatingActionButton).run {
            // The status must match exactly: for example "gold" does not match "Gold" and falls
            // back to default_accent.
            backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    this@CustomBottomNavigationView.context,
                    when (status) {
                        "Silver" -> R.color.fab_silver
                        "Blue" -> R.color.fab_blue
                        "Gold" -> R.color.fab_gold
                        else -> R.color.default_accent
                    }
                )
            )
            setImageResource(R.drawable.ic_miles_and_bonus)
            invalidate()
        }
    }

    fun setOnCustomNavigationItemSelectedListener(listener: NavigationItemListener?) {
        this.listener = listener
    }

    /**
     * Receives selections from clicks, the button and selectItem, and long presses from
     * non-release builds.
     */
    interface NavigationItemListener {
        fun onItemSelected(item: MenuItem?, bundle: Bundle? = null)
        fun onItemLongPressed(item: MenuItem?)
    }
}
