/*
 * Hosts the passenger list fragment, built from a Passenger list carried in the launching intent.
 */
package com.jalvalor.android.ixretix

import androidx.fragment.app.Fragment
import app.base.BaseActivity
import app.ixretix.passengers.PassengerListFragment
import com.jalvalor.android.R
import com.jalvalor.android.healthcertificate.data.Passenger

class IxreTixMainActivity : BaseActivity() {

    override fun getLayoutResId() = R.layout.activity_gov_wallet_main

    override fun createFragment(): Fragment = PassengerListFragment.newInstance(getPassengersList())
    override fun getScreenTitle(): String = getString(R.string.registration_title_text)

    private fun getPassengersList(): ArrayList<Passenger>? {

        // Missing or empty extras give an empty list; a bundle without "PassengersList" gives
        // null.
        return if (intent.extras == null || intent.extras?.isEmpty() != false) ArrayList()
        else intent.extras?.getParcelableArrayList("PassengersList")
    }
}
