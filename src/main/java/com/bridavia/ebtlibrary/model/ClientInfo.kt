package com.bridavia.ebtlibrary.model

import com.google.gson.annotations.SerializedName

/**
 * Client information data holder.
 *
 * @property envUuid the UUID of environment
 * @property sessionUuid the UUID of session
 * @property subUuid the UUID of sub-session
 * @property callUuid the UUID of call
 * @property localTime the local time string
 * @property libType the type of library
 * @property libVersion the version of library
 * @property osType the OS type of device
 * @property osVersion the OS version of device
 * @property appName the name of the client App
 * @property appVersion the version of the client App
 * @property language the language code of device
 * @property connectionType the type of device connectivity
 * @property latitude the latitude of the device (can be null)
 * @property longitude the longitude of the device (can be null)
 * @property accuracy the accuracy of latitude / longitude coordinates (can be null)
 * @property appUuid the UUID of application (can be null)
 */
data class ClientInfo(
    @SerializedName("envUuid")
    val envUuid: String,
    @SerializedName("sessionUuid")
    val sessionUuid: String,
    @SerializedName("subUuid")
    val subUuid: String?,
    @SerializedName("callUuid")
    val callUuid: String,
    @SerializedName("localTime")
    val localTime: String?,
    @SerializedName("libType")
    val libType: String?,
    @SerializedName("libVersion")
    val libVersion: String?,
    @SerializedName("osType")
    val osType: String?,
    @SerializedName("osVersion")
    val osVersion: String?,
    @SerializedName("appName")
    val appName: String?,
    @SerializedName("appVersion")
    val appVersion: String?,
    @SerializedName("language")
    val language: String?,
    @SerializedName("connectionType")
    val connectionType: String?,
    @SerializedName("latitude")
    val latitude: Double?,
    @SerializedName("longitude")
    val longitude: Double?,
    @SerializedName("accuracy")
    val accuracy: Float?,
    @SerializedName("appUuid")
    val appUuid: String?
)
