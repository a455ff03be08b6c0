/*
 * Declares account settings storage: the activation preference and email address can be read and
 * written, while app UUID and framework version are write-only.
 */
package com.bridavia.ebtlibrary.data.repository

import com.bridavia.ebtframework.model.ActivationPreference

internal interface AccountRepository {

    fun getActivationPreference(): ActivationPreference?

    fun setActivationPreference(activationPreference: ActivationPreference)

    fun setAppUuid(appUuid: String)

    fun getEmailAddress(): String?

    fun setEmailAddress(emailAddress: String)

    fun setFrameworkVersion(frameworkVersion: String)

}
