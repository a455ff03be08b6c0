package app.telemetry

import android.content.Context
import o5.j_2
import o5.k_2

class SecurityProviderInstaller(private val context: Context) {

    /**
     * Both declared exception types propagate to the caller, which must handle them.
     */
    @Throws(j_2::class, k_2::class)
    fun installProvider() {
        o6.a_2.a(context)
    }
}
