/*
 * Inflates a full-screen kill-switch layout that blocks the app and offers an update button.
 * showKillSwitch must be called before the view is used: it stores the title, the message, the
 * store URL and the actions callback, then wires the listeners and fills in the content. The
 * update button passes the stored URL to that callback. The message is rendered as HTML with
 * clickable links when it is non-empty, and collapsed to zero size otherwise. View lookups go
 * through findCachedView, which memoizes each id after its first successful findViewById.
 */
package app.killswitch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.isNotNullOrEmpty
import app.onboarding.dpToPx
import app.res.ColorResourceIds
import app.res.DimenResourceIds
import app.res.StringIds

class KillSwitchView(
  context: Context
): ConstraintLayout(context) {

  private var title: String? = null
  private var message: String? = null
  private var storeUrl: String? = null
  /**
   * Maps a view id to the view found for it, filled lazily by findCachedView.
   */
  val viewCache: MutableMap<Int, View> = mutableMapOf()
  /**
   * Set only in showKillSwitch, so the update button's click handler needs that call to have run
   * first.
   */
  private lateinit var popUpViewInterface: KillSwitchActions

  init {
    LayoutInflater.from(context).inflate(DimenResourceIds.killSwitchView, this)
  }

  @SuppressLint("ClickableViewAccessibility")
  private fun setMainListeners() {
    // Consume all touches so the views underneath stay unreachable
    (findCachedView(ColorResourceIds.killSwitchBackground) as FrameLayout).setOnTouchListener { _, _ -> true }
    (findCachedView(ColorResourceIds.updateButton) as Button).setOnClickListener {
      popUpViewInterface.openStoreUrl(storeUrl.toString())
    }
    (findCachedView(ColorResourceIds.killSwitchContainer) as ConstraintLayout).setOnClickListener {}
  }

  private fun setUpViews() {
    setMainListeners()
    updateContent()
  }

  private fun showMessage() {
    (findCachedView(ColorResourceIds.killSwitchMessage) as TextView).text =
      Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
    (findCachedView(ColorResourceIds.killSwitchMessage) as TextView).visibility = VISIBLE
    (findCachedView(ColorResourceIds.killSwitchMessage) as TextView).movementMethod =
      LinkMovementMethod.getInstance()
    (findCachedView(ColorResourceIds.killSwitchMessage)!!.layoutParams as LayoutParams).apply {
      // A width of 0 inside a ConstraintLayout means the width follows the view's constraints.
      width = 0
      height = ViewGroup.LayoutParams.WRAP_CONTENT
      marginStart = 0
      // Margins are given in dp and converted to pixels; the context must be an Activity, or the
      // cast throws.
      topMargin = dpToPx(24f, context as Activity)
      marginEnd = dpToPx(41f, context as Activity)
      bottomMargin = 0
    }
  }

  private fun hideMessage() {
    (findCachedView(ColorResourceIds.killSwitchMessage) as TextView).text = ""
    (findCachedView(ColorResourceIds.killSwitchMessage) as TextView).visibility = INVISIBLE
    (findCachedView(ColorResourceIds.killSwitchMessage)!!.layoutParams as LayoutParams).apply {
      // Zero size and zero margins make the hidden message take up no space in the layout.
      width = 0
      height = 0
      marginStart = 0
      topMargin = 0
      marginEnd = 0
      bottomMargin = 0
    }
  }

  private fun updateContent() {
    (findCachedView(ColorResourceIds.killSwitchTitle) as TextView).text = title
    (findCachedView(ColorResourceIds.updateButton) as Button).setText(StringIds.updateButtonText)
    // A null or empty message takes the hide path.
    if (message.isNotNullOrEmpty()) {
      showMessage()
    } else {
      hideMessage()
    }
  }

  fun findCachedView(id: Int): View? {
    var view = viewCache[id]
    // A miss is not cached, so a later call looks the view up again.
    if (view == null) {
      view = findViewById<View>(id)
      if (view != null) {
        viewCache[id] = view
      }
    }
    return view
  }

  fun showKillSwitch(
    title: String?,
    message: String?,
    applicationStoreUrl: String,
    killSwitchActionsInterface: KillSwitchActions
  ) {
    (this.findCachedView(ColorResourceIds.secondaryButton) as Button).visibility = View.GONE
    this.title = title
    this.message = message
    this.popUpViewInterface = killSwitchActionsInterface
    this.storeUrl = applicationStoreUrl
    // Runs after every field has been assigned, because the listeners and the content read them.
    setUpViews()
  }
}
