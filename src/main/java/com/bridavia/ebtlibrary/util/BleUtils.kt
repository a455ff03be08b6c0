/*
 * Finds a 128-bit service UUID in raw BLE advertisement bytes: parseRecord turns length-type-data
 * entries into a map of type to reversed hex, getServiceUuid takes the BLE_128BitUUIDCom entry or
 * else the BLE_128BitUUIDInc one, and createUuidString adds dashes before UUID.fromString parses
 * the result.
 */
package com.bridavia.ebtlibrary.util

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

object BleUtils {
    private const val BLE_128BitUUIDInc = 6
    private const val BLE_128BitUUIDCom = 7

    private fun createUuidString(serviceUuid: String): String {
        // Under 20 chars returns empty; 32 hex chars split 8-4-4-4-12, with Long.SIZE_BYTES giving
        // the 8.
        if (serviceUuid.length < 20) return ""
        val block1 = serviceUuid.substring(0, Long.SIZE_BYTES)
        val block2 = serviceUuid.substring(Long.SIZE_BYTES, 12)
        val block3 = serviceUuid.substring(12, 12 + 4)
        val block4 = serviceUuid.substring(16, 16 + 4)
        val block5 = serviceUuid.substring(20)

        return "$block1-$block2-$block3-$block4-$block5"
    }

    private fun parseRecord(scanRecord: ByteArray): MutableMap<Int, String> {
        val buffer = ByteBuffer.wrap(scanRecord)
            .order(ByteOrder.LITTLE_ENDIAN)
        val record = buffer.array()
        val dataMap: MutableMap<Int, String> = mutableMapOf()
        var index = 0
        while (index < record.size) {
            // Length counts the type byte too, so the payload is length - 1 bytes: 03 07 AA BB
            // gives type 7 with its payload stored as "BBAA".
            val length = record[index++].toInt() and 0xFF
            if (length == 0) break
            if (index >= record.size) break
            val type: Byte = record[index++]
            if (type.toInt() == 0) break
            // A zero length or zero type, or an entry running past the array, stops parsing and
            // keeps the entries read so far.
            if (index + length - 1 > record.size) break

            val data: ByteArray = record.copyOfRange(index, index + length - 1)
                if (data.isNotEmpty()) {
                    val hex = java.lang.StringBuilder(data.size * 2)
                    for (i in data.indices.reversed()) {
                        hex.append(String.format("%02X", data[i]))
                    }

                    // A repeated type overwrites the earlier entry.
                    dataMap[type.toInt()] = hex.toString()
                }
            index += length - 1
        }

        return dataMap
    }

    fun getServiceUuid(record: ByteArray): UUID? {
        val dataMap = parseRecord(record)
        val serviceUuidString = (when {
            dataMap.containsKey(BLE_128BitUUIDCom) -> dataMap[BLE_128BitUUIDCom]?.let { createUuidString(it) } ?: ""
            dataMap.containsKey(BLE_128BitUUIDInc) -> dataMap[BLE_128BitUUIDInc]?.let { createUuidString(it) } ?: ""
            else -> ""
        })
        // Returns null when no entry matched or the text is not a valid UUID.
        return if (serviceUuidString != "") {
            try {
                UUID.fromString(serviceUuidString)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
    }

}
