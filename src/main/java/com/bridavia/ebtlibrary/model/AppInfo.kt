package com.bridavia.ebtlibrary.model

/**
 * Application information data holder.
 *
 * @property appName the name of the client App
 * @property appVersion the version of the client App
 */
data class AppInfo(
    val appName: String,
    val appVersion: String
)
