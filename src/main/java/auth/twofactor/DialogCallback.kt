/*
 * Lets its owner be told that a dismissal was requested.
 */
package auth.twofactor

interface DialogCallback {
    fun onDismissRequested()
}
