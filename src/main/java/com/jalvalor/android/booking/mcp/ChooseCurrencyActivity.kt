/*
 * Hosts a currency-picking fragment in a dialog-style screen and hands the picked currency back to
 * the launching screen. Launch extras supply the preselected currency, the default currency and a
 * promo-code flag, which createFragment passes to the fragment. setSelectedCurrency replaces the
 * current pick, and the close, back and options-item paths each write that pick into the result
 * before deferring to the base class.
 */
package com.jalvalor.android.booking.mcp

import android.content.Intent
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.core.isNotNullOrEmpty
import app.currency.ChooseCurrencyFragment
import res.R
import com.jalvalor.android.core.ui.DialogViewActivity

class ChooseCurrencyActivity : DialogViewActivity() {

    /**
     * Both lateinit fields are assigned only when the intent has non-empty extras; createFragment
     * reads them, so the screen must be launched with extras or that read throws.
     */
    private lateinit var preSelectedCurrency: String
    private lateinit var defaultCurrency: String
    private var promoCodeSelected: Boolean = false
    private var selectedCurrency: String? = null

    private fun loadArguments() {
        if(intent.extras != null && intent.extras?.isEmpty == false) {
            // A missing key still yields a string here, because toString on null gives the text
            // "null". selectedCurrency starts equal to this value, so closing without a new pick
            // returns the preselected currency.
            preSelectedCurrency = intent?.extras?.getString("MCP_PRESELECTED_CURRENCY").toString()
            selectedCurrency = preSelectedCurrency
            defaultCurrency = intent?.extras?.getString("MCP_DEFAULT_CURRENCY").toString()
            promoCodeSelected = intent?.extras?.getBoolean("MCP_PROMO_CODE_SELECTED") == true
        }
    }

    private fun returnSelectedCurrency() {
        if(selectedCurrency.isNotNullOrEmpty()) {
            val returnIntent = Intent()
            returnIntent.putExtra("MCP_SELECTED_CURRENCY", selectedCurrency)
            // The caller must match result code 217 and the key MCP_SELECTED_CURRENCY. With a null
            // or empty selection no result is set at all.
            setResult(217, returnIntent)
        }
    }

    override fun closeActivity() {
        returnSelectedCurrency()
        super.closeActivity()
    }

    fun setSelectedCurrency(selectedCurrency: String) {
        this.selectedCurrency = selectedCurrency
    }

    override fun onBackPressed() {
        returnSelectedCurrency()
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        returnSelectedCurrency()
        return super.onOptionsItemSelected(item)
    }

    override fun createFragment(): Fragment {
        loadArguments()
        return ChooseCurrencyFragment(preSelectedCurrency, defaultCurrency, promoCodeSelected)
    }

    override fun getScreenTitle(): String {
        return getString(R.string._mcp_currency_title_)
    }

}
