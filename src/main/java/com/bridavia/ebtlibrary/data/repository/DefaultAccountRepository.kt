package com.bridavia.ebtlibrary.data.repository

import com.bridavia.ebtframework.model.ActivationPreference
import com.bridavia.ebtlibrary.data.datasource.SettingsDataSource

internal class DefaultAccountRepository(
    private val settingsDataSource: SettingsDataSource
) : AccountRepository {

    /**
     * Declared non-null here, but callers using AccountRepository still see a nullable type.
     */
    override fun getActivationPreference(): ActivationPreference =
        settingsDataSource.activationPreference

    override fun setActivationPreference(activationPreference: ActivationPreference) {
        settingsDataSource.activationPreference = activationPreference
    }

    /**
     * App UUID and framework version are write-only through this repository; no getters exist.
     */
    override fun setAppUuid(appUuid: String) {
        settingsDataSource.setAppUuid(appUuid)
    }

    override fun getEmailAddress(): String =
        settingsDataSource.emailAddress

    override fun setEmailAddress(emailAddress: String) {
        settingsDataSource.emailAddress = emailAddress
    }

    override fun setFrameworkVersion(frameworkVersion: String) {
        settingsDataSource.setFrameworkVersion(frameworkVersion)
    }

}
