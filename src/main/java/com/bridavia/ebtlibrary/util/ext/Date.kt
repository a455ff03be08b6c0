/*
 * Formats a date as a US-locale ISO-style timestamp in the default time zone, with an offset like
 * +0000.
 */
package com.bridavia.ebtlibrary.util.ext

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.toIsoString(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(this)
