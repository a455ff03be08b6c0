package com.bridavia.ebtframework.ui

/** How long a scan for a tag runs before it gives up. */
const val SCAN_TIMEOUT_MILLIS = 30_000L
