/*
 * Wraps a list of strings under the property name data.
 */
package com.bridavia.ebtlibrary.model

data class VerifyData(
    val data:List<String>
)
