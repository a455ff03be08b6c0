/*
 * Hosts the health documents screen: the overridden hooks give the base activity its layout, title
 * and fragment, and the fragment receives the passenger list from the launching intent. setupViews
 * turns the screen into a transparent overlay where the close icon, the done button and touches on
 * the outer frame all finish the activity.
 */
package com.jalvalor.android.healthcertificate

import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import app.base.BaseActivity
import certificate.CertificateFragment
import app.core.setStatusBarColorCompat
import res.R
import com.jalvalor.android.healthcertificate.data.Passenger
import com.google.android.material.appbar.AppBarLayout

class CertificateMainActivity : BaseActivity() {

    /**
     * An intent with no extras or an empty bundle gives an empty list. Otherwise the result is
     * null when there is no PassengersList entry, and the fragment receives that null.
     */
    private fun getPassengersFromIntent(): ArrayList<Passenger>? {
        if (intent.extras == null || intent.extras?.isEmpty == true)
            return arrayListOf()
        return intent.extras?.getParcelableArrayList("PassengersList")
    }

    override fun createFragment(): Fragment {
        // applyTransparentLayout later replaces this colour with transparent.
        setStatusBarColorCompat(this, R.color.status_bar)
        return CertificateFragment.newInstance(getPassengersFromIntent())
    }

    override fun getLayoutResId(): Int = R.layout.activity_certificate_main

    override fun getScreenTitle(): String {
        return getString(R.string._health_documents_title_text_)
    }

    private fun applyTransparentLayout() {
        setStatusBarColorCompat(this, android.R.color.transparent)
        findViewById<CoordinatorLayout>(R.id.coordinator_comp)!!.background = null
        findViewById<AppBarLayout>(R.id.appBarLayout)!!.visibility = View.GONE
        findViewById<NestedScrollView>(R.id.main_content)!!.visibility = View.GONE
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupViews() {
        applyTransparentLayout()
        findViewById<View>(R.id.rectangle)!!.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ic_close)!!.setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_done)!!.setOnClickListener { finish() }
        // Returning true consumes the touch, so any touch on this frame closes the screen instead
        // of reaching the views beneath it.
        findViewById<FrameLayout>(R.id.frame_r)!!.setOnTouchListener { _, _ ->
            finish()
            true
        }
        // Swallows clicks so they do not reach the frame behind it
        findViewById<ConstraintLayout>(R.id.transparent_bar)!!.setOnClickListener { }
    }
}
