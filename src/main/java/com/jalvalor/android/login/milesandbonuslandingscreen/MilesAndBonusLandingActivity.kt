/*
 * Hosts IntroFragment in a full-screen web base activity with the toolbar hidden and a transparent
 * status bar. startLoginForResult opens the login screen under request code 250. onActivityResult
 * then either reopens login or, once the account reports a login, backs out of this screen.
 */
package com.jalvalor.android.login.milesandbonuslandingscreen

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.base.WebBaseActivity
import app.core.DefaultBaseComponents
import app.core.makeStatusBarTransparent
import app.onboarding.IntroFragment
import com.jalvalor.android.login.MyAegeanLoginActivity

class MilesAndBonusLandingActivity : WebBaseActivity() {
    
    private var isFromMilesAndBonus = false
    private val LOGIN_REQUEST_CODE = 250
    
    private val account by lazy { DefaultBaseComponents.getAccountRepository() }
    
    fun startLoginForResult() {
        val intent = Intent(this, MyAegeanLoginActivity::class.java)
        // REORDER_TO_FRONT brings an existing login activity forward instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("isFromMilesAndBonus", true)
        startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 521 from login starts the login flow again. Any other login result closes
        // this screen only if the account is now logged in.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == 521) startLoginForResult()
        else if (requestCode == LOGIN_REQUEST_CODE && account.isLoggedIn()) {
            super.onBackPressed()
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyWindowStyle()
        hideToolbar()
        makeStatusBarTransparent(this)
        
        // Get intent data
        isFromMilesAndBonus = intent.getBooleanExtra("isFromMilesAndBonus", true)
    }
    
    override fun createFragment(): Fragment {
        return IntroFragment()
    }
    
    override fun getScreenTitle(): String {
        return ""
    }
}
