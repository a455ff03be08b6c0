/*
 * Runs the firmware flow of the EBT framework inside a navigation host, launched through
 * startActivity with an access token and an optional NFC explanation URL as intent extras.
 * onCreate binds the firmware layout and obtains a BridaviaEbtViewModel from the injected factory.
 * It then forwards whichever extras are present to that view model. While the firmware start
 * destination is shown, back presses ask for confirmation unless NFC instructions are open.
 * Leaving through the dialog reports updatedEbtInfoList to the framework close listener and
 * finishes the activity.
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
import com.bridavia.ebtframework.databinding.BridaviaActivityFirmwareBinding
import com.bridavia.ebtframework.di.injection
import com.bridavia.ebtframework.model.Closable
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtlibrary.BridaviaEbtLibrary

class BridaviaFirmwareEbtActivity: BaseActivity(), Closable {

    companion object {
        /**
         * These extra keys are the ones onCreate reads back; passing a null URL means
         * setNfcExplanationUrl is never called.
         */
        fun startActivity(context: Context, accessToken: String, nfcExplanationUrl: String?) {
            val intent = Intent(context, BridaviaFirmwareEbtActivity::class.java)
            intent.putExtra("extra_access_token", accessToken)
            intent.putExtra("extra_nfc_explanation_url", nfcExplanationUrl)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: BridaviaActivityFirmwareBinding
    private lateinit var viewModel: BridaviaEbtViewModel

    /**
     * This is resolved on first use in closeFramework rather than at construction.
     */
    private val bridaviaEbtLibrary: BridaviaEbtLibrary by lazy {
        injection().bridaviaEbtLibrary
    }

    override fun closeFramework() {
        // The close listener is optional, and finish runs whether or not it is set.
        BridaviaEbtFramework.getInstance().frameworkCloseListener?.onFrameworkClosed(bridaviaEbtLibrary.updatedEbtInfoList)

        finish()
    }

    // On the start screen, ask before leaving the framework unless the NFC instructions are open
    override fun onBackPressed() {
        // Only the firmware start destination is guarded, and everywhere else back behaves
        // normally.
        if (this.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.destination_firmware_ebt) {
            if (viewModel.areNfcInstructionsShowing.not()) {
                showCloseBridaviaFrameworkDialog()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.bridavia_activity_firmware)
        binding.lifecycleOwner = this

        // The ViewModelProvider keyed on this activity returns the same instance after recreation,
        // so the NFC flag persists.
        viewModel = ViewModelProvider(this, injection().viewModelFactory)[BridaviaEbtViewModel::class.java]

        // A missing token extra leaves the view model untouched.
        intent.extras?.getString("extra_access_token")?.let {
            viewModel.provideAccessToken(it)
        }

        intent.extras?.getString("extra_nfc_explanation_url")?.let {
            viewModel.setNfcExplanationUrl(it)
        }
    }

    /**
     * Up navigation is delegated to the nav host's controller, and the result is false if it
     * cannot go up.
     */
    override fun onSupportNavigateUp() = binding.navHostFragment.findNavController().navigateUp()

    override fun showCloseBridaviaFrameworkDialog() {
        BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.CLOSE_FRAMEWORK_DIALOG_OPEN)

        val activity = this
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.bridavia_close_title))
                .setMessage(getString(R.string.bridavia_close_text))
                .setPositiveButton(getString(R.string.bridavia_close_button)) { dialog, _ ->
                    dialog.dismiss()
                    BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.CLOSE_FRAMEWORK_DIALOG_PROCEED)
                    // The proceed event is logged before closeFramework ends the activity.
                    activity.closeFramework()
                }
                .setNegativeButton(getString(R.string.bridavia_close_cancel)) { dialog, _ ->
                    BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.CLOSE_FRAMEWORK_DIALOG_CANCEL)
                    // Cancel records its own event and leaves the activity open.
                    dialog.dismiss()
                }
                .create()
                .show()
    }
}
