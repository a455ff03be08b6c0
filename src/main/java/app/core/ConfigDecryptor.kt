/*
 * Derives a key string from a fixed literal and uses it to rebuild plain text from nested arrays
 * of Base64 segments. buildKey changes each byte by its position and Base64-encodes the result.
 * decryptAll decodes every segment, XORs it with the key's UTF-8 bytes and joins the outputs,
 * going through each row's columns before moving to the next row.
 */
package app.core

import android.util.Base64
import kotlin.experimental.inv

object ConfigDecryptor {

    @JvmStatic
    fun buildKey(): String {
        val rawKey = "FEu5dj1OVM31g3EkB3GSpWuk".toByteArray(Charsets.UTF_8)
        val obfuscated = ByteArray(rawKey.size)

        rawKey.forEachIndexed { index, byte ->
            obfuscated[index] = when (index % 3) {
                0 -> (byte.toInt() shl 1).toByte()
                1 -> (byte.toInt() shr 1).toByte()
                else -> byte.inv()
            }
        }

        val base64Bytes = Base64.encode(obfuscated, Base64.DEFAULT)
        // trim() drops the trailing newline that Base64.DEFAULT adds.
        return String(base64Bytes, Charsets.UTF_8).trim()
    }

    private fun xorBytes(data: ByteArray, key: ByteArray): ByteArray {
        val result = ByteArray(data.size)
        for (i in data.indices) {
            // The key repeats across the data: with a 4-byte key, data byte 5 uses key byte 1, and
            // an empty key makes the modulo throw ArithmeticException.
            result[i] = (data[i].toInt() xor key[i % key.size].toInt()).toByte()
        }
        return result
    }

    @JvmStatic
    fun decryptAll(pKey: String, input: Array<Array<String>>): String {
        val pKeyBytes = pKey.toByteArray(Charsets.UTF_8)

        fun decryptSegments(i: Int, j: Int): String = when {
            i >= input.size -> ""
            j >= input[i].size -> decryptSegments(i + 1, 0)
            else -> {
                val encryptedStr = input[i][j]
                val decoded = if (encryptedStr.isNotEmpty()) {
                    val tokenBytes = Base64.decode(encryptedStr, Base64.DEFAULT)
                    val restored = xorBytes(tokenBytes, pKeyBytes)
                    String(restored, Charsets.UTF_8)
                } else ""

                decoded + decryptSegments(i, j + 1)
            }
        }

        return decryptSegments(0, 0)
    }
}
