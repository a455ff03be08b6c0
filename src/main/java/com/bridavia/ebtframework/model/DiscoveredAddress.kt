/*
 * A discovered address string paired with its isEbt flag.
 */
package com.bridavia.ebtframework.model

class DiscoveredAddress(
    val address: String,
    val isEbt: Boolean,
)
