/*
 * Runs the image-based EBT flow inside a navigation host, starting from an access token and a
 * base64 image. startActivity packs the token, the image and an optional NFC explanation URL into
 * intent extras, and onCreate passes each one that is present to an activity-scoped
 * BridaviaEbtViewModel. Pressing back on the image destination, while NFC instructions are hidden,
 * opens a confirmation dialog instead of the default back handling. Confirming sends analytics,
 * passes the library's updatedEbtInfoList to the close listener and finishes.
 */
package com.bridavia.ebtframework.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaActivityImageBinding
import com.bridavia.ebtframework.di.injection
import com.bridavia.ebtframework.model.Closable
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtlibrary.BridaviaEbtLibrary

class BridaviaImageEbtActivity : BaseActivity(), Closable {

    /**
     * Lazy, so the injected library is first looked up when closeFramework reads its updated list.
     */
    private val bridaviaEbtLibrary: BridaviaEbtLibrary by lazy { injection().bridaviaEbtLibrary }

    private lateinit var binding: BridaviaActivityImageBinding
    private lateinit var viewModel: BridaviaEbtViewModel

    companion object {

        /**
         * The extra keys must match the ones read in onCreate. A null nfcExplanationUrl is stored
         * as null, so onCreate skips setNfcExplanationUrl.
         */
        fun startActivity(context: Context, accessToken: String, base64: String, nfcExplanationUrl: String?) {
            val intent = Intent(context, BridaviaImageEbtActivity::class.java)
            intent.putExtra("extra_access_token", accessToken)
            intent.putExtra("extra_base_64_image", base64)
            intent.putExtra("extra_nfc_explanation_url", nfcExplanationUrl)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.bridavia_activity_image)
        // Lets LiveData bound in the layout update with this activity's lifecycle.
        binding.lifecycleOwner = this

        val vmFactory = injection().viewModelFactory

        // Scoped to this activity, so the instance survives configuration changes while onCreate
        // supplies the extras again.
        viewModel = ViewModelProvider(this, vmFactory).get(BridaviaEbtViewModel::class.java)
        // Each extra is forwarded only when present. A missing key leaves the matching view model
        // value unset.
        intent.extras?.getString("extra_access_token")?.let {
            viewModel.provideAccessToken(it)
        }
        intent.extras?.getString("extra_base_64_image")?.let {
            viewModel.provideBase64Image(it)
        }

        intent.extras?.getString("extra_nfc_explanation_url")?.let {
            viewModel.setNfcExplanationUrl(it)
        }

    }

    override fun onBackPressed() {

        val nav = findNavController(R.id.nav_host_fragment)
        val destinationId = nav.currentDestination?.id

        // For example, if the image destination is showing NFC instructions, back goes to super.
        // The dialog only appears on the image destination with the instructions hidden.
        if (destinationId == R.id.destination_image_ebt && !viewModel.areNfcInstructionsShowing)
            showCloseBridaviaFrameworkDialog()
        else
            super.onBackPressed()

    }

    /**
     * The up arrow pops the navigation back stack and returns false when there is nothing to pop.
     */
    override fun onSupportNavigateUp() = binding.navHostFragment.findNavController().navigateUp()

    override fun closeFramework() {
        // The listener is optional. Without one the list is not delivered, but the activity still
        // finishes.
        BridaviaEbtFramework.getInstance().frameworkCloseListener?.onFrameworkClosed(bridaviaEbtLibrary.updatedEbtInfoList)
        finish()
    }


    override fun showCloseBridaviaFrameworkDialog() {
        // Send an analytic that the close dialog was opened
        BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.CLOSE_FRAMEWORK_DIALOG_OPEN)

        // Show the close confirmation dialog
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.bridavia_close_title))
            .setMessage(getString(R.string.bridavia_close_text))
            .setPositiveButton(getString(R.string.bridavia_close_button)) { d, _ ->
                d.dismiss()
                // PROCEED is reported before closeFramework, so analytics see the close before the
                // close listener runs.
                BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.CLOSE_FRAMEWORK_DIALOG_PROCEED)

                closeFramework()
            }.setNegativeButton(getString(R.string.bridavia_close_cancel)) { d, _ ->
                BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.CLOSE_FRAMEWORK_DIALOG_CANCEL)
                // Cancelling only dismisses the dialog and leaves the activity and its navigation
                // state as they were.
                d.dismiss()
            }.create()
            .show()
    }
}
