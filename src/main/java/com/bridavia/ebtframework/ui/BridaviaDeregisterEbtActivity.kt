/*
 * Hosts the deregistration flow of the EBT framework in a navigation host. startActivity packs an
 * access token and an optional NFC explanation URL into the intent, and onCreate hands them to an
 * activity-scoped BridaviaEbtViewModel. On the deregister start destination, a back press opens a
 * confirmation dialog instead of leaving, unless the view model reports that NFC instructions are
 * showing. Confirming records analytics events and calls closeFramework, which passes the
 * library's updatedEbtInfoList to the framework close listener and then finishes the activity.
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
import com.bridavia.ebtframework.databinding.BridaviaActivityDeregisterBinding
import com.bridavia.ebtframework.di.injection
import com.bridavia.ebtframework.model.Closable
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtlibrary.BridaviaEbtLibrary

class BridaviaDeregisterEbtActivity: BaseActivity(), Closable {

    companion object {
        /**
         * The extra keys written here must match those read in onCreate; a null nfcExplanationUrl
         * is stored as a null extra and is then skipped there.
         */
        fun startActivity(context: Context, accessToken: String, nfcExplanationUrl: String?) {
            val intent = Intent(context, BridaviaDeregisterEbtActivity::class.java)
            intent.putExtra("extra_access_token", accessToken)
            intent.putExtra("extra_nfc_explanation_url", nfcExplanationUrl)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: BridaviaActivityDeregisterBinding
    private lateinit var viewModel: BridaviaEbtViewModel

    /**
     * The library is fetched from the injection container only when closeFramework first reads it.
     */
    private val bridaviaEbtLibrary: BridaviaEbtLibrary by lazy {
        injection().bridaviaEbtLibrary
    }

    override fun closeFramework() {
        // With no close listener registered nothing is reported, but the activity still finishes.
        BridaviaEbtFramework.getInstance().frameworkCloseListener?.onFrameworkClosed(bridaviaEbtLibrary.updatedEbtInfoList)

        finish()
    }

    // On the start screen, ask before leaving the framework unless the NFC instructions are open
    override fun onBackPressed() {
        // Any other destination, or a null current destination, falls through to the default back
        // handling.
        if (this.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.destination_deregister_ebt) {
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

        binding = DataBindingUtil.setContentView(this, R.layout.bridavia_activity_deregister)
        binding.lifecycleOwner = this

        // Because the view model is scoped to this activity, it survives configuration changes and
        // keeps the NFC flag that onBackPressed reads.
        viewModel = ViewModelProvider(this, injection().viewModelFactory)[BridaviaEbtViewModel::class.java]

        // If the token extra is absent, the call is skipped rather than passing null.
        intent.extras?.getString("extra_access_token")?.let {
            viewModel.provideAccessToken(it)
        }

        intent.extras?.getString("extra_nfc_explanation_url")?.let {
            viewModel.setNfcExplanationUrl(it)
        }
    }

    /**
     * Returns false when the nav controller has nothing to navigate up from.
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
                    // The dialog is dismissed and the proceed event is sent before closeFramework
                    // finishes the activity.
                    activity.closeFramework()
                }
                .setNegativeButton(getString(R.string.bridavia_close_cancel)) { dialog, _ ->
                    BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.CLOSE_FRAMEWORK_DIALOG_CANCEL)
                    // Cancelling only records the event and closes the dialog, so the flow stays
                    // where it was.
                    dialog.dismiss()
                }
                .create()
                .show()
    }
}
