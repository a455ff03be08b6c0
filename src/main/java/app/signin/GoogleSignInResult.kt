/*
 * Handles the activity result for Google sign-in on a LoginViewModel, passing the account's ID
 * token to onIdToken.
 */
package app.signin

import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.common.api.ApiException
import app.core.DefaultBaseComponents

fun LoginViewModel.handleSignInResult(
    context: Context,
    requestCode: Int,
    data: Intent?
) {
    if (requestCode == GoogleSignInHelper.RC_SIGN_IN) {
        DefaultBaseComponents.createWebViewClient(context).onShow()
        try {
            val account = GoogleSignInHelper.getAccount(data)
            if (account != null) {
                val idToken = account.idToken
                onIdToken(idToken!!)
            }
        } catch (e: ApiException) {
            // Failures are only logged, so the view model receives neither a token nor an error.
            Log.d("GoogleLogin", "error", e)
        }
    }
}
