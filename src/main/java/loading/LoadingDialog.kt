/*
 * A title-less dialog whose only content is a spinner on a transparent window; back cancels it, a
 * touch outside does not. Its companion never builds one itself but asks a DialogConstants host to
 * show or hide loading under scope APP.
 */
package loading

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * Cancelable progress spinner shown while the app waits for a result.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    init {
        // Window features must be requested before content is set, so this call has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    companion object {
        /** Shows the host's loading dialog; cancelling it hands the dialog to [onCancel]. */
        fun show(activity: DialogConstants, onCancel: ((DialogInterface) -> Unit)? = null) {
            activity.showLoading(DialogConstants.DialogScope.APP, onCancel?.let { DialogInterface.OnCancelListener(it) })
        }

        fun hide(activity: DialogConstants) {
            activity.hideLoading(DialogConstants.DialogScope.APP)
        }
    }
}
