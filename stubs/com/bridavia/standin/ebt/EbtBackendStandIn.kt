package com.bridavia.standin.ebt

/*
 * Stand-in for the bag-tag REST backend (api/ebt/...) that the library com.bridavia.ebtlibrary calls.
 * A plain JDK HTTP server on a free localhost port. It serves the tag protocol in preflight, and computes its
 * answers from what the tag reported (the verify data of the tag's information script): the tag's identity,
 * the commands that write the label data / clear the display / register the tag / load the request's image or the
 * stored firmware of the tag's device type, and the confirmations, which check that the tag answered with the
 * expected checksum. It stores labels, registrations, access tokens and the firmware of each device type.
 */

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID

class EbtBackendStandIn {

    /** What the backend knows about one tag, keyed by its uid. */
    class TagRecord(val uid: String, var battery: Int, var labelData: String? = null, var owner: String? = null)

    private class Pending(val uid: String, val expectedAnswer: String, val action: String, val labelData: String?, val token: String?)

    val tags = LinkedHashMap<String, TagRecord>()
    val validAccessTokens = mutableSetOf<String>()
    /** The firmware the backend sends to each device type. */
    val firmware = mutableMapOf(DEVICE_TYPE to "EBT-1 firmware 2.4.0".toByteArray())
    private val pending = HashMap<String, Pending>()
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): EbtBackendStandIn {
        server.createContext("/api/ebt/") { exchange -> handle(exchange) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val action = exchange.requestURI.path.removePrefix("/api/ebt/").trim('/')
        val body = JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
        val authorization = exchange.requestHeaders.getFirst("Authorization")
        val answer: JsonObject? = synchronized(this) {
            when (action) {
                "preflight" -> JsonObject().apply {
                    addProperty("statusCode", 0)
                    // The protocol is sent when the app has none cached (version 0) or an older one.
                    if (body.get("version")?.asInt ?: 0 < PROTOCOL_VERSION) add("protocol", JsonParser.parseString(PROTOCOL))
                }
                "update", "clear" -> commandsFor(action, body, null)
                "register", "deregister", "firmware", "image" ->
                    if (authorization == null || authorization !in validAccessTokens) null
                    else commandsFor(action, body, authorization)
                "confirmupdate", "confirmclear", "confirmregister", "confirmderegister", "confirmfirmware", "confirmimage" ->
                    if (action != "confirmupdate" && action != "confirmclear" && authorization !in validAccessTokens) null
                    else confirm(action.removePrefix("confirm"), body)
                else -> status(-127)
            }
        }
        val bytes = (answer?.let { gson.toJson(it) } ?: "").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (answer == null) 401 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** Reads the tag's identity from its information answer ("rx,01<uid:4 bytes><battery:1 byte>,i"). */
    private fun tagFrom(body: JsonObject): TagRecord? {
        val answer = body.getAsJsonArray("verifyData")?.map { it.asString.split(",") }
            ?.firstOrNull { it.size == 3 && it[0] != "tx" && it[1].startsWith("01") && it[1].length >= 12 }?.get(1)
            ?: return null
        val uid = answer.substring(2, 10)
        return tags.getOrPut(uid) { TagRecord(uid, 0) }.also { it.battery = answer.substring(10, 12).toInt(16) }
    }

    private fun commandsFor(action: String, body: JsonObject, token: String?): JsonObject {
        val tag = tagFrom(body) ?: return status(-50)
        val commands = JsonArray()
        fun write(hex: String) = commands.add(JsonObject().apply { addProperty("characteristic", "tx"); addProperty("write", hex) })
        fun expect(regex: String) = commands.add(JsonObject().apply {
            addProperty("characteristic", "rx"); add("proceed", JsonArray().apply { add(regex) })
        })
        var labelData: String? = null
        val expectedAnswer: String
        when (action) {
            "update", "clear", "image", "firmware" -> {
                // The label's text, nothing (clear), the request's image, or the stored firmware of its device type.
                val bytes = when (action) {
                    "update" -> labelText(body.get("labelData").asString.also { labelData = it }).toByteArray()
                    "image" -> Base64.getMimeDecoder().decode(body.get("image").asString)
                    "firmware" -> firmware.getValue(body.get("deviceType").asString)
                    else -> ByteArray(0)
                }
                // The tag loads the bytes into its memory, then shows them (04), or keeps them as image (06) or firmware (07).
                val keep = mapOf("image" to "06", "firmware" to "07")[action] ?: "04"
                write("03"); expect("^03")
                bytes.toList().chunked(16).forEach { chunk -> write("02" + hex(chunk.toByteArray())) }
                expectedAnswer = keep + hex(byteArrayOf(checksum(bytes)))
                write(keep); expect("^$expectedAnswer")
            }
            "register", "deregister" -> {
                if ((action == "register") == (tag.owner != null)) return status(-60)
                // The tag keeps a one-byte owner mark; its last command is a write, answered by no notification.
                expectedAnswer = if (action == "register") "05" + ownerMark(token!!) else "0500"
                write(expectedAnswer)
            }
            else -> return status(-127)
        }
        val labelId = UUID.randomUUID().toString()
        pending[labelId] = Pending(tag.uid, expectedAnswer, action, labelData, token)
        return status(0).apply {
            addProperty("labelId", labelId)
            add("deviceInfo", JsonObject().apply {
                addProperty("deviceType", DEVICE_TYPE); addProperty("uid", tag.uid)
                addProperty("displayName", "Bag tag ${tag.uid}"); addProperty("tid", "T-${tag.uid}")
                addProperty("battery", tag.battery.toString())
            })
            add("commands", commands)
        }
    }

    /** Confirms only when the tag's verify data shows the expected answer (or write) for that label id. */
    private fun confirm(action: String, body: JsonObject): JsonObject {
        val p = pending[body.get("labelId")?.asString] ?: return status(-70)
        val seen = body.getAsJsonArray("verifyData").map { it.asString.split(",").getOrNull(1) }
        if (p.action != action || p.expectedAnswer !in seen) return status(-71)
        pending.remove(body.get("labelId").asString)
        val tag = tags.getValue(p.uid)
        when (action) {
            "update" -> tag.labelData = p.labelData
            "clear" -> tag.labelData = null
            "register" -> tag.owner = p.token
            "deregister" -> tag.owner = null
        }
        return status(0).apply { addProperty("labelId", body.get("labelId").asString) }
    }

    private fun status(code: Int) = JsonObject().apply { addProperty("statusCode", code); addProperty("statusMessage", if (code == 0) "OK" else "Refused") }

    companion object {
        const val DEVICE_TYPE = "EBT-1"
        const val PROTOCOL_VERSION = 3
        const val SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb"
        const val TX_UUID = "0000fff1-0000-1000-8000-00805f9b34fb"
        const val RX_UUID = "0000fff2-0000-1000-8000-00805f9b34fb"
        const val INFO_UUID = "0000fff3-0000-1000-8000-00805f9b34fb"

        /** The device protocol: the tag's service, its characteristics and its information script. */
        val PROTOCOL = """
            {"version": $PROTOCOL_VERSION,
             "devices": [{
               "description": {"protocolVersion": "1", "deviceType": "$DEVICE_TYPE", "name": "Stand-in bag tag"},
               "services": [{"alias": "ebt", "serviceUuid": "$SERVICE_UUID"}],
               "characteristics": [
                 {"alias": "tx", "serviceAlias": "ebt", "characteristicUuid": "$TX_UUID", "property": "W"},
                 {"alias": "rx", "serviceAlias": "ebt", "characteristicUuid": "$RX_UUID", "property": "N"},
                 {"alias": "info", "serviceAlias": "ebt", "characteristicUuid": "$INFO_UUID", "property": "R"}],
               "discovery": {"bluetooth": {"service": "ebt"}, "nfc": {"power": "passive", "data": "none"}}}],
             "deviceInformation": [{"deviceType": "$DEVICE_TYPE", "commands": [
               {"characteristic": "tx", "write": "01"},
               {"characteristic": "info", "proceed": ["^01"]}]}]}
        """.trimIndent()

        /** The text a tag shows for a label: the fields of the label JWT's payload. */
        fun labelText(labelData: String): String {
            val payload = JsonParser.parseString(String(Base64.getUrlDecoder().decode(labelData.split(".")[1]))).asJsonObject
            return listOf("licensePlateCode", "pnr", "destinationName", "flightData", "passengerNameData")
                .joinToString("|") { payload.get(it)?.takeIf { v -> !v.isJsonNull }?.asString ?: "" }
        }

        fun checksum(bytes: ByteArray): Byte = bytes.fold(0) { sum, b -> (sum + (b.toInt() and 0xFF)) and 0xFF }.toByte()

        fun ownerMark(token: String): String = hex(byteArrayOf(checksum(token.toByteArray()).let { if (it == 0.toByte()) 1 else it }))

        fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
    }
}
