/*
 * A pop-up view that inflates its layout on creation and is filled in by bind with a title, an
 * optional styled message and a KillSwitchActions receiver. bind stores these first, then
 * initViews attaches listeners and writes the texts, so the receiver is always set before the
 * action button can call it. The background consumes every touch, and a tap on the action button
 * forwards to onAction. View lookups go through findCachedView, which keeps each view found by id
 * for later calls.
 */
package com.jalvalor.android.kill_switch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import textutils.SpannedUtils
import com.jalvalor.android.R
import viewids.ViewIds
import killswitch.KillSwitchActions
import dimens.DimensionUtils

class KillSwitchPopUp constructor(context: Context, attrSet: AttributeSet) : ConstraintLayout(context, attrSet) {

    /**
     * Assigned only in bind, before the listeners that read it are attached.
     */
    private lateinit var popUpViewInterface : KillSwitchActions
    private var title:String? = null
    private var spannedMessage:Spanned? = null

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.two_factor_auth_popup_dialog_layout,this)
    }

    private fun showMessage() {
        (findCachedView(ViewIds.killSwitchMessage) as TextView).text = spannedMessage
        (findCachedView(ViewIds.killSwitchMessage) as TextView).visibility = View.VISIBLE
        val viewLP = (findCachedView(ViewIds.killSwitchMessage) as TextView).layoutParams as ConstraintLayout.LayoutParams
        viewLP.width = 0
        viewLP.height = ViewGroup.LayoutParams.WRAP_CONTENT
        viewLP.marginStart = 0
        // The margins are converted from dp, and the cast requires that the view's context be an
        // Activity.
        viewLP.topMargin = DimensionUtils.dpToPx(24.00f, getContext() as Activity)
        viewLP.marginEnd= DimensionUtils.dpToPx(41.00f, getContext() as Activity)
        viewLP.bottomMargin = 0
    }

    private fun hideMessage() {
        (findCachedView(ViewIds.killSwitchMessage) as TextView).text = ""
        (findCachedView(ViewIds.killSwitchMessage) as TextView).visibility = View.INVISIBLE
        val viewLP = (findCachedView(ViewIds.killSwitchMessage) as TextView).layoutParams as ConstraintLayout.LayoutParams
        viewLP.width = 0
        // Besides hiding the message, its size and margins are zeroed along with the text.
        viewLP.height = 0
        viewLP.marginStart = 0
        viewLP.topMargin = 0
        viewLP.marginEnd = 0
        viewLP.bottomMargin = 0
    }

    private fun initViews() {
        setListeners()
        updateMessage()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setListeners() {
        (findCachedView(ViewIds.killSwitchBackground) as FrameLayout).setOnTouchListener(  { view, event ->  onTouch(view, event)  } )
        (findCachedView(ViewIds.killSwitchActionButton) as Button).setOnClickListener( { view ->  onActionClicked(this, view)})
        (findCachedView(ViewIds.killSwitchContainer) as ConstraintLayout).setOnClickListener(  { view ->  onMainLayoutClicked(view)} )
    }

    private fun onActionClicked(killSwitchPopUp: KillSwitchPopUp, view: View) {
        killSwitchPopUp.popUpViewInterface.onAction()
    }

    // Consumes every touch so nothing behind the pop-up receives it.
    private fun onTouch(view: View, event:MotionEvent) : Boolean {
        return true
    }

    /**
     * Having a click listener makes the container clickable, so its taps are handled there and not
     * by the background's touch listener.
     */
    private fun onMainLayoutClicked(view:View) {}

    private fun updateMessage() {
        (findCachedView(ViewIds.killSwitchTitle) as TextView).text = title
        (findCachedView(ViewIds.killSwitchActionButton) as Button).setText(R.string._killswitch_force_update_cta_)
        // The message is shown only when SpannedUtils.hasContent accepts it; otherwise the hidden
        // layout is applied.
        if( SpannedUtils.hasContent(spannedMessage) ) showMessage() else hideMessage()
    }

    fun bind(title:String?, spannedMessage: Spanned?, killSwitchActionsInterface: KillSwitchActions) {
        (findCachedView(ViewIds.killSwitchSecondaryButton) as Button).visibility = GONE
        this.title = title
        this.spannedMessage = spannedMessage
        this.popUpViewInterface = killSwitchActionsInterface
        initViews()
    }


    // Views already looked up, keyed by id; misses are not stored.
    @JvmField
    val viewCache: MutableMap<Int, View> = mutableMapOf<Int,View>()
    fun findCachedView(id:Int) : View? {
        return viewCache.getOrPut(id) {
            // On a miss the non-local return leaves findCachedView with null before getOrPut
            // stores anything, so a later call searches again.
            findViewById<View>(id) ?: return null
        }
    }
}
