/*
 * Builds the popup from the strings that newInstance packs into the arguments, so the dialog can
 * be rebuilt from its Bundle when the fragment is recreated. Both buttons report an analytics
 * event tagged with the title; only the positive one then opens the popup's link in the web view.
 * The caller chooses dialog or full page through showDialog or showPage, and both use the same
 * fragment tag.
 */
package app.popup

import android.app.AlertDialog
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.analytics.AnalyticsTracker.AnalyticsEvent
import app.core.DefaultBaseComponents
import app.status.Status
import com.jalvalor.android.core.ui.Navigator
import com.jalvalor.android.webview.WebViewActivity

/**
 * The status popup of the home screen: title, text, a "more" button that opens the popup's link and
 * a dismiss button. Shown as a dialog on tablets and as a full page on phones.
 */
class PopupFragment : DialogFragment() {

    companion object {
        private const val TAG = "status_popup"

        fun newInstance(popup: Status.PopUp) = PopupFragment().apply {
            arguments = bundleOf(
                "title" to popup.title, "text" to popup.text, "url" to popup.url,
                "more" to popup.moreButtonText, "dismiss" to popup.dismissButtonText
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // A missing title becomes an empty string, so both analytics events always get a string.
        val title = args.getString("title").orEmpty()
        // theme is the style set by setStyle: after showPage it is the light theme without an
        // action bar, otherwise the default.
        return AlertDialog.Builder(requireContext(), theme)
            .setTitle(title)
            .setMessage(args.getString("text"))
            .setPositiveButton(args.getString("more") ?: getString(android.R.string.ok)) { _, _ ->
                DefaultBaseComponents.localRepository.reportEvent(AnalyticsEvent.factory.importantPopupMore(title))
                Navigator.openWebView(WebViewActivity::class.java, Uri.parse(args.getString("url")), null, null, false)
            }
            .setNegativeButton(args.getString("dismiss") ?: getString(android.R.string.cancel)) { _, _ ->
                DefaultBaseComponents.localRepository.reportEvent(AnalyticsEvent.factory.importantPopupDismissed(title))
            }
            .create()
    }

    fun showDialog(fragmentManager: FragmentManager) {
        show(fragmentManager, TAG)
    }

    fun showPage(fragmentManager: FragmentManager) {
        // This must run before show, because the dialog reads the style when it is created.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar)
        show(fragmentManager, TAG)
    }
}
