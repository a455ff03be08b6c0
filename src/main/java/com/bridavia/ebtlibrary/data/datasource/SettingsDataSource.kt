package com.bridavia.ebtlibrary.data.datasource

import com.bridavia.ebtframework.model.ActivationPreference
import com.bridavia.ebtlibrary.model.Protocol
import com.bridavia.ebtlibrary.model.Token
import com.bridavia.ebtlibrary.model.User

/**
 * All members are writable except orCreateEnvironmentUuid, which has only a getter.
 */
interface SettingsDataSource {
    var activationPreference: ActivationPreference
    var appUuid: String
    var emailAddress: String
    var frameworkVersion: String
    val orCreateEnvironmentUuid: String
    var protocol: Protocol
    var subUuid: String
    var token: Token
    var user: User
}
