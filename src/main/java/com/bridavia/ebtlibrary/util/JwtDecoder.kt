package com.bridavia.ebtlibrary.util

import android.util.Base64
import java.nio.charset.Charset
import na.e_2

class JwtDecoder(val gson: e_2) {

    /**
     * Base64-decodes the payload, the second dot-separated part, and maps it to T. A token with no
     * dot throws.
     */
    inline fun <reified T> decode(token: String): T {
        val json = Base64.decode(
            token.split(".")[1],
            Base64.URL_SAFE
        ).toString(charset = Charset.defaultCharset())

        return gson.i(json, T::class.java)
    }
}
