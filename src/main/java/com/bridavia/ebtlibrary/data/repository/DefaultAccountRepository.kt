/*
 * Implements AccountRepository by passing every read and write straight to SettingsDataSource,
 * with no caching, checks or changes of its own.
 */
package com.bridavia.ebtlibrary.data.repository

import com.bridavia.ebtframework.model.ActivationPreference
import com.bridavia.ebtlibrary.data.datasource.SettingsDataSource

internal class DefaultAccountRepository(
    private val settingsDataSource: SettingsDataSource
) : AccountRepository {

    /**
     * Null when no preference was ever saved.
     */
    override fun getActivationPreference(): ActivationPreference? =
        settingsDataSource.getActivationPreference()

    /**
     * The repository keeps no copy, so a later get always reads the data source again.
     */
    override fun setActivationPreference(activationPreference: ActivationPreference) {
        settingsDataSource.setActivationPreference(activationPreference)
    }

    override fun setAppUuid(appUuid: String) {
        settingsDataSource.setAppUuid(appUuid)
    }

    /**
     * Returns whatever the data source holds, null included, with no fallback value.
     */
    override fun getEmailAddress(): String? =
        settingsDataSource.getEmailAddress()

    override fun setEmailAddress(emailAddress: String) {
        settingsDataSource.setEmailAddress(emailAddress)
    }

    override fun setFrameworkVersion(frameworkVersion: String) {
        settingsDataSource.setFrameworkVersion(frameworkVersion)
    }

}
