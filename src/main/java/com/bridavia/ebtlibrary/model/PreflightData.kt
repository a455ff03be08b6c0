/*
 * Wraps a single nullable Protocol and declares no Gson key names.
 */
package com.bridavia.ebtlibrary.model

data class PreflightData(val protocol: Protocol?)
