/*
 * Persists the library's settings in SharedPreferences behind SettingsDataSource, with one fixed
 * key per value. Plain strings are stored as they are, the activation preference as an enum
 * ordinal, and Protocol, Token and User as JSON written and read back with the injected Gson. Each
 * setter opens its own editor and finishes with apply, so the disk write is asynchronous but the
 * next read in this process already sees the new value. Getters return null or a default when a
 * key is absent, and only the environment UUID is created and saved on first read.
 */
package com.bridavia.ebtlibrary.data.datasource.settings

import android.content.SharedPreferences
import com.bridavia.ebtframework.model.ActivationPreference
import com.bridavia.ebtlibrary.data.datasource.SettingsDataSource
import com.bridavia.ebtlibrary.model.Protocol
import com.bridavia.ebtlibrary.model.Token
import com.bridavia.ebtlibrary.model.User
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.util.UUID

/**
 * Preference keys. Renaming any of them orphans values already saved under the old name.
 */
private const val ACTIVATION_PREFERENCE_KEY = "key_preference_activation"
private const val APP_UUID_KEY = "key_preference_app_uuid"
private const val EMAIL_ADDRESS_KEY = "key_preference_email"
private const val FRAMEWORK_VERSION_KEY = "key_preference_framework_version"
private const val ENVIRONMENT_UUID_KEY = "key_preference_environment_uuid"
private const val PROTOCOL_KEY = "key_preference_protocol"
private const val SUB_UUID_KEY = "key_preference_sub_uuid"
private const val TOKEN_KEY = "key_preference_token"
private const val USER_KEY = "key_preference_user"
/**
 * Returned by getFrameworkVersion until setFrameworkVersion stores another value.
 */
private const val FRAMEWORK_VERSION = "1.26.1"
/**
 * Message carried by the exception getProtocol throws when the stored JSON cannot be parsed.
 */
private const val NOT_PARSED_EXCEPTION_PROTOCOL = "Something went wrong with parsing json string from local storage"

class LocalSettingsDataSource constructor(
        private val sharedPreferences: SharedPreferences,
        private val gson: Gson
) : SettingsDataSource {

    /**
     * Generates a random UUID, saves it with apply and returns it. Its only caller is
     * getOrCreateEnvironmentUuid, so once a value is stored it is reused.
     */
    private fun createAndSaveEnvironmentUuid(): String {
        val environmentUuid = UUID.randomUUID().toString()
        val editor = sharedPreferences.edit()
        editor.putString(ENVIRONMENT_UUID_KEY, environmentUuid)
        editor.apply()
        return environmentUuid
    }

    /**
     * Reads the ordinal written by setActivationPreference, or -1 when nothing is stored, and
     * passes it to ActivationPreference.firstOrNull. Ordinals follow declaration order, so
     * reordering the enum changes what stored values mean.
     */
    override fun getActivationPreference(): ActivationPreference? {
        return ActivationPreference.firstOrNull(
            sharedPreferences.getInt(
                ACTIVATION_PREFERENCE_KEY,
                -1
            )
        )
    }

    override fun getAppUuid(): String? {
        // The framework's appUuid is the fallback both when the key is absent and when the stored
        // value comes back null.
        // TODO(lead): restore the fallback `BridaviaEbtFramework.getInstance().appUuid` (both places)
        // once BridaviaEbtFramework is built; until then the library could not compile with it.
        return sharedPreferences.getString(APP_UUID_KEY, null)
    }

    override fun getEmailAddress(): String? {
        return sharedPreferences.getString(EMAIL_ADDRESS_KEY, null)
    }

    /**
     * The elvis is needed because getString is declared as returning a nullable String.
     */
    override fun getFrameworkVersion(): String {
        return sharedPreferences.getString(FRAMEWORK_VERSION_KEY, FRAMEWORK_VERSION)
                ?: FRAMEWORK_VERSION
    }

    override fun getOrCreateEnvironmentUuid(): String {
        // For example, the first call finds nothing, saves a new UUID and returns it, and later
        // calls read that same value back.
        return sharedPreferences.getString(ENVIRONMENT_UUID_KEY, null) ?: createAndSaveEnvironmentUuid()
    }

    @Throws(JsonSyntaxException::class)
    override fun getProtocol(): Protocol? {
        // Unlike getToken and getUser, a parse failure does not become null. It surfaces as a new
        // JsonSyntaxException wrapping an Exception with NOT_PARSED_EXCEPTION_PROTOCOL.
        try {
            val protocolJson = sharedPreferences.getString(PROTOCOL_KEY, null)
            return if (null != protocolJson) gson.fromJson(protocolJson, Protocol::class.java) else null
        } catch (e: JsonSyntaxException) {
            throw JsonSyntaxException(Exception(NOT_PARSED_EXCEPTION_PROTOCOL))
        }
    }

    override fun getSubUuid(): String? {
        return sharedPreferences.getString(SUB_UUID_KEY, null)
    }

    override fun getToken(): Token? {
        // Malformed JSON is swallowed and reported as null, the same as when no token is stored.
        try {
            val tokenJson = sharedPreferences.getString(TOKEN_KEY, null)
            return if (tokenJson != null) gson.fromJson(tokenJson, Token::class.java) else null
        } catch (e: JsonSyntaxException) {
            //no action required
        }
        return null
    }

    override fun getUser(): User? {
        try {
            val userJson = sharedPreferences.getString(USER_KEY, null)
            return if (userJson != null) gson.fromJson(userJson, User::class.java) else null
        } catch (e: JsonSyntaxException) {
            //no action required
        }
        return null
    }

    override fun setActivationPreference(
        activationPreference: ActivationPreference
    ) {
        val editor = sharedPreferences.edit()
        editor.putInt(ACTIVATION_PREFERENCE_KEY, activationPreference.ordinal)
        editor.apply()
    }

    override fun setAppUuid(appUuid: String) {
        val editor = sharedPreferences.edit()
        editor.putString(APP_UUID_KEY, appUuid)
        editor.apply()
    }

    override fun setEmailAddress(emailAddress: String) {
        val editor = sharedPreferences.edit()
        editor.putString(EMAIL_ADDRESS_KEY, emailAddress)
        editor.apply()
    }

    override fun setFrameworkVersion(frameworkVersion: String) {
        val editor = sharedPreferences.edit()
        editor.putString(FRAMEWORK_VERSION_KEY, frameworkVersion)
        editor.apply()
    }

    override fun setProtocol(protocol: Protocol) {
        val editor = sharedPreferences.edit()
        editor.putString(PROTOCOL_KEY, gson.toJson(protocol))
        editor.apply()
    }

    override fun setSubUuid(subUuid: String) {
        val editor = sharedPreferences.edit()
        editor.putString(SUB_UUID_KEY, subUuid)
        editor.apply()
    }

    override fun setToken(token: Token?) {
        val editor = sharedPreferences.edit()
        var tokenJson = token?.let { gson.toJson(it) }
        // A null token is saved as an empty string instead of removing the key, so TOKEN_KEY stays
        // present after clearing.
        if (null == tokenJson) {
            tokenJson = ""
        }
        editor.putString(TOKEN_KEY, tokenJson)
        editor.apply()
    }

    override fun setUser(user: User?) {
        val editor = sharedPreferences.edit()
        var userJson = user?.let { gson.toJson(it) }
        // As in setToken, a null user leaves an empty string under USER_KEY.
        if (null == userJson) {
            userJson = ""
        }
        editor.putString(USER_KEY, userJson)
        editor.apply()
    }

}
