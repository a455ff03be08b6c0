/*
 * Tracks which scopes want the dialog: every show turns it on, and a hide turns it off only once
 * no scope remains. Example: show APP, show WEB, then hide APP leaves the dialog up; hide WEB then
 * calls toggle(false, null).
 */
package loading

import android.content.DialogInterface

/**
 * Keeps the loading dialog up while any scope still asks for it, and hands the show/hide to [toggle].
 */
class LoadingDialogController(
    private val toggle: (Boolean, DialogInterface.OnCancelListener?) -> Unit
) : DialogConstants {

    private val activeScopes = mutableSetOf<DialogConstants.DialogScope>()

    override fun showLoading(scope: DialogConstants.DialogScope, onCancelListener: DialogInterface.OnCancelListener?) {
        activeScopes.add(scope)
        toggle(true, onCancelListener)
    }

    override fun hideLoading(scope: DialogConstants.DialogScope) {
        activeScopes.remove(scope)
        if (activeScopes.isEmpty()) {
            toggle(false, null)
        }
    }
}
