/*
 * String helpers: true if any pattern matches anywhere in the string, ignoring case; parse the
 * string as a UUID.
 */
package com.bridavia.ebtlibrary.util

import java.util.UUID

infix fun String.matchesAnyOf(strings: List<String>) =
    strings.any { Regex(it, RegexOption.IGNORE_CASE).containsMatchIn(this) }

fun String.toUuid(): UUID = UUID.fromString(this)
