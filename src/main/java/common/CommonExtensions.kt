/*
 * Null-tolerant emptiness helpers for text. isEmptyOrNull treats whitespace-only text as not
 * empty.
 */
package common

/**
 * True when the text is null or has no characters.
 */
fun CharSequence?.isEmptyOrNull(): Boolean = this == null || this.isEmpty()

/**
 * Runs [block] with the string only when it is neither null nor empty.
 */
fun String?.ifNotNullOrEmpty(block: (String) -> Unit) {
    if (!this.isNullOrEmpty()) block(this)
}
