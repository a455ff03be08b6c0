/*
 * Converts between hex text and bytes, two digits per byte; toString writes uppercase digits with
 * leading zeros, e.g. 0x0A as "0A".
 */
package com.bridavia.ebtlibrary.util

import java.io.IOException

internal object Hex {

    fun getBytes(s: String): ByteArray {
        return s.chunked(2) {
                ((Character.digit(it[0], 16) shl 4) + Character.digit(it[1], 16)).toByte()
        }.toByteArray()
    }

    @Throws(IOException::class)
    fun toString(byteArray: ByteArray): String {
        return byteArray.joinToString("") { "%02X".format(0xFF and it.toInt()) }
    }
}
