/*
 * Passes a Google sign-in result into a web view. handleSignInResult takes the activity result and
 * gets the account through GoogleSignInHelper. sendGoogleSignIn then runs a script that hands the
 * account's ID token to the page.
 */
package com.jalvalor.android.webview

import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import app.signin.GoogleSignInHelper

open class GoogleSignInFragment : Fragment() {
    private fun sendGoogleSignIn(jsInterface: WebViewJSInterface, account: GoogleSignInAccount?) {
        // A null account sends nothing to the page.
        if (account != null) {
            val script = "window.AegeanAir.MyAegean.onGoogleSignedIn(\"" + account.idToken + "\")"
            WebViewJSInterface.evaluateScript(script, jsInterface.webView)
        }
    }

    /**
     * google sign in intent handler
     */
    fun handleSignInResult(jsInterface: WebViewJSInterface, requestCode: Int, data: Intent?) {
        // Only request code 815 with non-null result data is handled; other results are ignored.
        if (requestCode == 815 && data != null) {
            try {
                sendGoogleSignIn(jsInterface, GoogleSignInHelper.getAccount(data))
            } catch (error: ApiException) {
                // A failed sign-in is only logged, so the page gets no callback.
                Log.w("GoogleLogin", "error", error)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
