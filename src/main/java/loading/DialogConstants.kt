/*
 * Callers going through this interface may omit both arguments and get scope UNKNOWN with no
 * cancel listener; implementations override without restating those defaults.
 */
package loading

import android.content.DialogInterface

/**
 * Contract of a host that shows the app's loading dialog. The scope names the part of the app that asks for it.
 */
interface DialogConstants {

    enum class DialogScope { APP, UNKNOWN, WEB }

    enum class DialogType { UNKNOWN }

    fun showLoading(scope: DialogScope = DialogScope.UNKNOWN, onCancelListener: DialogInterface.OnCancelListener? = null)

    fun hideLoading(scope: DialogScope = DialogScope.UNKNOWN)
}
