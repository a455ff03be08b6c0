package com.bridavia.ebtlibrary.data.datasource

import com.bridavia.ebtframework.model.ActivationPreference
import com.bridavia.ebtlibrary.model.Protocol
import com.bridavia.ebtlibrary.model.Token
import com.bridavia.ebtlibrary.model.User

/**
 * Every setting has a getter and a setter, except the environment UUID, which is only read (and
 * created on first read).
 */
interface SettingsDataSource {
    fun getActivationPreference(): ActivationPreference?
    fun setActivationPreference(activationPreference: ActivationPreference)
    fun getAppUuid(): String?
    fun setAppUuid(appUuid: String)
    fun getEmailAddress(): String?
    fun setEmailAddress(emailAddress: String)
    fun getFrameworkVersion(): String
    fun setFrameworkVersion(frameworkVersion: String)
    fun getOrCreateEnvironmentUuid(): String
    fun getProtocol(): Protocol?
    fun setProtocol(protocol: Protocol)
    fun getSubUuid(): String?
    fun setSubUuid(subUuid: String)
    fun getToken(): Token?
    fun setToken(token: Token?)
    fun getUser(): User?
    fun setUser(user: User?)
}
