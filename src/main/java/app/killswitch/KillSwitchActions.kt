/*
 * Callback the kill-switch popup uses to have its host open a store URL.
 */
package app.killswitch

/**
 * What the kill-switch popup asks its host to do.
 */
interface KillSwitchActions {
    fun openStoreUrl(url: String)
}
