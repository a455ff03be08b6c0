/*
 * Session callbacks; only onOpenProfile has a default, empty implementation.
 */
package app.core

interface SessionCallbacks {

    fun onDialogClosed()

    fun onOpenProfile() {}

    fun onReset()
}
