/*
 * Decodes a JWT's payload, the middle dot-separated segment, from URL-safe Base64 and maps its
 * JSON to T with the given Gson.
 */
package com.bridavia.ebtlibrary.util

import android.util.Base64
import java.nio.charset.Charset
import com.google.gson.Gson

class JwtDecoder(val gson: Gson) {

    inline fun <reified T> decode(token: String): T {
        val json = Base64.decode(
            token.split(".")[1],
            Base64.URL_SAFE
        ).toString(charset = Charset.defaultCharset())

        return gson.fromJson(json, T::class.java)
    }
}
