/*
 * Runs the register EBT flow in a navigation host, starting from an access token and an optional
 * NFC explanation URL, with no image extra. Both values travel as intent extras and reach an
 * activity-scoped BridaviaEbtViewModel in onCreate. Back on the register destination, with NFC
 * instructions hidden, asks for confirmation. Confirming reports the updated EBT info list to the
 * close listener and finishes.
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
import com.bridavia.ebtframework.databinding.BridaviaActivityRegisterBinding
import com.bridavia.ebtframework.di.injection
import com.bridavia.ebtframework.model.Closable
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtlibrary.BridaviaEbtLibrary

class BridaviaRegisterEbtActivity : BaseActivity(), Closable {

    /**
     * Resolved lazily on first use in closeFramework.
     */
    private val bridaviaEbtLibrary: BridaviaEbtLibrary by lazy { injection().bridaviaEbtLibrary }

    private lateinit var binding: BridaviaActivityRegisterBinding
    private lateinit var viewModel: BridaviaEbtViewModel

    companion object {

        /**
         * These keys must match those read in onCreate. A null URL leaves the view model's URL
         * unset.
         */
        fun startActivity(context: Context, accessToken: String, nfcExplanationUrl: String?) {
            val intent = Intent(context, BridaviaRegisterEbtActivity::class.java)
            intent.putExtra("extra_access_token", accessToken)
            intent.putExtra("extra_nfc_explanation_url", nfcExplanationUrl)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.bridavia_activity_register)
        // Binds LiveData in the layout to this activity's lifecycle.
        binding.lifecycleOwner = this

        val vmFactory = injection().viewModelFactory
        // The activity scope keeps one view model across rotation, and the extras are provided to
        // it again on each onCreate.
        viewModel = ViewModelProvider(this, vmFactory).get(BridaviaEbtViewModel::class.java)
        intent.extras?.getString("extra_access_token")?.let {
            viewModel.provideAccessToken(it)
        }

        // Only called when the extra holds a non-null string.
        intent.extras?.getString("extra_nfc_explanation_url")?.let {
            viewModel.setNfcExplanationUrl(it)
        }
    }

    override fun onBackPressed() {

        val nav = findNavController(R.id.nav_host_fragment)
        val destinationId = nav.currentDestination?.id

        // Other destinations, or visible NFC instructions, fall through to the default back
        // handling.
        if (destinationId == R.id.destination_register_ebt && !viewModel.areNfcInstructionsShowing)
            showCloseBridaviaFrameworkDialog()
        else
            super.onBackPressed()

    }

    /**
     * Delegates the up arrow to the navigation controller, which returns false when the back stack
     * cannot pop.
     */
    override fun onSupportNavigateUp() = binding.navHostFragment.findNavController().navigateUp()

    override fun closeFramework() {
        // Delivers the library's updated list to any registered close listener, then ends the
        // activity whether or not a listener exists.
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
                // Logged before closing so the proceed event comes before the close callback.
                BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.CLOSE_FRAMEWORK_DIALOG_PROCEED)

                closeFramework()
            }.setNegativeButton(getString(R.string.bridavia_close_cancel)) { d, _ ->
                BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.CLOSE_FRAMEWORK_DIALOG_CANCEL)
                // Dismissing keeps the user on the current screen.
                d.dismiss()
            }.create()
            .show()
    }
}
