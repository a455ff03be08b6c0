/*
 * Hosts the EBT update or clear flow in a navigation host. startActivity packs extras into an
 * Intent, and onCreate copies each extra that is present into the activity-scoped
 * BridaviaViewModel. After layout it picks a nav graph from the clear flag. Pressing back on the
 * start destination opens a confirmation dialog instead of leaving. Confirming hands
 * updatedEbtInfoList to the framework's close listener and finishes.
 */
package com.bridavia.ebtframework.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaActivityUpdateBinding
import com.bridavia.ebtframework.di.injection
import com.bridavia.ebtframework.model.ActivationPreference
import com.bridavia.ebtframework.model.Closable
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.util.ext.toIsClearingBundle
import com.bridavia.ebtlibrary.BridaviaEbtLibrary
import androidx.navigation.Navigation

internal class BridaviaUpdateEbtActivity : BaseActivity(), Closable {

    internal companion object {
        const val EXTRA_EMAIL_ADDRESS = "extra_email_address"
        const val EXTRA_ACCESS_TOKEN = "extra_access_token"
        const val EXTRA_ACTIVATION_PREFERENCE = "extra_activation_preference"
        const val EXTRA_CLEAR_TAG = "extra_clear_tag"
        const val EXTRA_DANGEROUS_GOODS_URL = "extra_show_dangerous_goods"
        const val EXTRA_CAN_CHECK_IN_ONLY_ONE_BAG = "extra_can_check_in_only_one_bag"

        /**
         * Only the token, clear flag and NFC URL go into the Intent. The email, preference,
         * dangerous-goods and one-bag keys read in onCreate are absent here.
         */
        fun startActivity(
            context: Context,
            accessToken: String?,
            clearTag: Boolean = false,
            nfcExplanationUrl: String?
        ) {
            val i = Intent(context, BridaviaUpdateEbtActivity::class.java)
            i.putExtra(EXTRA_ACCESS_TOKEN, accessToken)
            i.putExtra(EXTRA_CLEAR_TAG, clearTag)
            i.putExtra("extra_nfc_explanation_url", nfcExplanationUrl)
            context.startActivity(i)
        }
    }

    /**
     * Only closeFramework reads this, so injection() is first queried when the framework closes.
     */
    private val bridaviaEbtLibrary: BridaviaEbtLibrary by lazy { injection().bridaviaEbtLibrary }

    private lateinit var binding: BridaviaActivityUpdateBinding
    private lateinit var viewModel: BridaviaViewModel

    /**
     * The close listener is nullable. With none registered, the list is not delivered, but the
     * activity still finishes.
     */
    override fun closeFramework() {
        BridaviaEbtFramework.getInstance().frameworkCloseListener?.onFrameworkClosed(bridaviaEbtLibrary.updatedEbtInfoList)
        finish()
    }

    override fun onBackPressed() {
        // currentDestination is null until the posted setGraph has run, and in that case back
        // falls through to the default behaviour.
        val currentFragment = Navigation.findNavController(this, R.id.nav_host_fragment).currentDestination
        if (currentFragment != null && currentFragment.id == R.id.destination_start) {
            showCloseBridaviaFrameworkDialog()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The ViewModel comes from the injected factory and is scoped to this activity, so it
        // survives configuration changes.
        viewModel = ViewModelProvider(this, injection().viewModelFactory).get(BridaviaViewModel::class.java)

        intent.extras?.getString(EXTRA_EMAIL_ADDRESS)?.let {
            viewModel.provideEmailAddress(it)
        }

        binding = DataBindingUtil.setContentView(this, R.layout.bridavia_activity_update)
        binding.lifecycleOwner = this

        intent.extras?.getString(EXTRA_ACCESS_TOKEN)?.let {
            viewModel.provideAccessToken(it)
        }

        intent.extras?.getString(EXTRA_DANGEROUS_GOODS_URL)?.let {
            viewModel.setDangerousGoodsUrl(it)
        }

        // getBoolean returns false for a missing key, so setCanCheckInOnlyOneBag is still called
        // with false whenever any extras exist.
        intent.extras?.getBoolean(EXTRA_CAN_CHECK_IN_ONLY_ONE_BAG)?.let {
            viewModel.setCanCheckInOnlyOneBag(it)
        }

        // The value is cast directly, so a serializable of any other type throws
        // ClassCastException here.
        intent.extras?.getSerializable(EXTRA_ACTIVATION_PREFERENCE)?.let {
            viewModel.provideActivationPreference(it as ActivationPreference)
        }

        intent.extras?.getString("extra_nfc_explanation_url")?.let {
            viewModel.setNfcExplanationUrl(it)
        }

        // The graph is set in a posted runnable, which runs after onCreate returns. For example,
        // clearTag false selects the update graph and passes false.toIsClearingBundle() as start
        // arguments.
        binding.navHostFragment.post {
            val clearTag = intent.extras?.getBoolean(EXTRA_CLEAR_TAG) ?: false
            val navigation = if (clearTag) R.navigation.bridavia_clear_ebt_nav_graph else R.navigation.bridavia_update_ebt_nav_graph
            (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.setGraph(
                navigation,
                clearTag.toIsClearingBundle()
            )
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        return Navigation.findNavController(binding.navHostFragment).navigateUp()
    }

    /**
     * Opening, proceeding and cancelling each report their own ActionEvent. Proceed dismisses and
     * then closes the framework, while cancel only dismisses and leaves the flow where it was.
     */
    override fun showCloseBridaviaFrameworkDialog() {
        BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.CLOSE_FRAMEWORK_DIALOG_OPEN)
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.bridavia_close_title))
            .setMessage(getString(R.string.bridavia_close_text))
            .setPositiveButton(getString(R.string.bridavia_close_button)) { di, _ ->
                di.dismiss()
                BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.CLOSE_FRAMEWORK_DIALOG_PROCEED)
                closeFramework()
            }
            .setNegativeButton(getString(R.string.bridavia_close_cancel)) { di, _ ->
                BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.CLOSE_FRAMEWORK_DIALOG_CANCEL)
                di.dismiss()
            }
            .create()
            .show()
    }
}
