/*
 * Builds the Google sign-in intent with a request for an ID token and email, and turns the
 * activity result back into an account. Both helpers sit in a companion object so callers need no
 * instance, and RC_SIGN_IN links the request to its result.
 */
package app.signin

import android.content.Intent
import com.jalvalor.android.core.AegeanApp
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import app.res.StringIds

class GoogleSignInHelper {

    companion object {

        /**
         * handleSignInResult compares incoming request codes with this value.
         */
        const val RC_SIGN_IN = 815

        /**
         * Extracts the signed-in account from the activity result intent.
         * Throws [ApiException] if sign-in failed.
         */
        @Throws(ApiException::class)
        fun getAccount(data: Intent?): GoogleSignInAccount? {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            // A failed task is rethrown as ApiException rather than returned.
            return task.getResult(ApiException::class.java)
        }

        /**
         * Builds the sign-in intent + request code.
         * @return Pair(intent, requestCode)
         */
        @JvmStatic
        fun createSignInRequest(): Pair<Intent, Int> {
            // The ID token is requested for the web client id from resources, read through the
            // application instance.
            val webClientId = AegeanApp.getInstance().getString(StringIds.default_web_client_id)
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build()
            val mGoogleSignInClient = GoogleSignIn.getClient(AegeanApp.getInstance(), gso)
            val signInIntent = mGoogleSignInClient.signInIntent
            return Pair(signInIntent, RC_SIGN_IN)
        }
    }
}
