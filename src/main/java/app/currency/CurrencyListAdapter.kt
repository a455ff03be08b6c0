/*
 * Shows currencies as rows of radio buttons and keeps one of them checked by tracking a flag per
 * row plus the index of the current choice. The initial choice comes from preSelectedCurrency. A
 * tap on a row's name or radio goes through onRadioChecked, which moves the flag, reports the code
 * and this adapter's filter type to the listener, and redraws the whole list. selectCurrency lets
 * outside code move or clear the choice without calling the listener back. A promo code leaves
 * only EUR and GBP rows enabled.
 */
package app.currency

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.res.R
import com.jalvalor.android.booking.data.CurrencyItem

class CurrencyListAdapter(
    private var currenciesList: List<CurrencyItem>,
    private val context: Context,
    private val preSelectedCurrency: String,
    private val defaultCurrency: String,
    private val promoCodeSelected: Boolean,
    private val currencyAdapterFragmentInterface: CurrencySelectionListener,
    private val adapterType: CurrencyFilterType,
) : RecyclerView.Adapter<CurrencyListAdapter.CurrencyViewHolder>() {

    /**
     * Runs parallel to currenciesList, one flag per index, and is built once in initSelection;
     * later changes only flip the old and new index.
     */
    private var selectedStates: MutableList<Boolean> = mutableListOf()
    /**
     * -1 means nothing is selected; otherwise it indexes both currenciesList and selectedStates.
     */
    private var selectedPosition = -1

    init {
        initSelection()
    }

    /**
     * If preSelectedCurrency matches several entries, each one is flagged but selectedPosition
     * keeps the last match; with no match, all flags are false and the index stays -1.
     */
    private fun initSelection() {
        for (i in currenciesList.indices) {
            if (currenciesList[i].currency == preSelectedCurrency) {
                selectedStates.add(true)
                selectedPosition = i
            } else {
                selectedStates.add(false)
            }
        }
    }

    // With a promo code only EUR and GBP can be chosen
    private fun bindEnabledState(holder: CurrencyViewHolder, position: Int) {
        // The code only ever disables here and never re-enables, and a disabled radio also makes
        // taps on the name do nothing, because selectHolder checks isEnabled.
        if (promoCodeSelected && currenciesList[position].currency != "EUR" && currenciesList[position].currency != "GBP") {
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.currency_disabled_text))
            holder.radioButton.isEnabled = false
        }
    }

    private fun bindCurrencyText(holder: CurrencyViewHolder, position: Int) {
        // For example, the default "EUR" with symbol "€" shows "EUR (€) - (" plus the default
        // label and ")", while "USD" shows "USD ($) " with a trailing space.
        if (currenciesList[position].currency == defaultCurrency) {
            val displayCurrencyName = currenciesList[position].currency + " (" + currenciesList[position].symbol + ") - (" + context.getString(R.string.currency_default_label) + ")"
            holder.nameView.text = displayCurrencyName
        } else {
            val displayCurrencyName = currenciesList[position].currency + " (" + currenciesList[position].symbol + ") "
            holder.nameView.text = displayCurrencyName
        }
    }

    private fun bindCheckedState(holder: CurrencyViewHolder, position: Int) {
        // The checked state is restored from the model on every bind, so the view never holds the
        // selection by itself.
        holder.radioButton.isChecked = selectedStates[position]
    }

    private fun selectHolder(holder: CurrencyViewHolder) {
        // This only checks the radio; the radio's checked-change listener then does the actual
        // selection work.
        if (holder.radioButton.isEnabled) {
            holder.radioButton.isChecked = true
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onRadioChecked(isChecked: Boolean, position: Int) {
        if (isChecked) {
            if (selectedPosition != -1) {
                selectedStates[selectedPosition] = false
            }
            selectedStates[position] = true
            selectedPosition = position
            currencyAdapterFragmentInterface.onCurrencySelected(currenciesList[position].currency, adapterType)
            notifyDataSetChanged()
        }
    }

    /**
     * The listeners capture the position at bind time rather than reading it from the holder
     * later.
     */
    private fun bindListeners(holder: CurrencyViewHolder, position: Int) {
        holder.nameView.setOnClickListener {
            selectHolder(holder)
        }
        holder.radioButton.setOnCheckedChangeListener { _, isChecked ->
            onRadioChecked(isChecked, position)
        }
    }

    /**
     * bindCheckedState runs before bindListeners, so restoring the checked state does not fire the
     * listener installed in this bind.
     */
    private fun bindHolder(holder: CurrencyViewHolder, position: Int) {
        bindEnabledState(holder,position)
        bindCurrencyText(holder,position)
        bindCheckedState(holder,position)
        bindListeners(holder,position)
    }

    override fun onBindViewHolder(holder: CurrencyViewHolder, position: Int) {
        // Marking the holder non-recyclable keeps RecyclerView from putting it in its pool for
        // reuse at another position.
        holder.setIsRecyclable(false)
        bindHolder(holder,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.currency_item_view, parent, false)
        return CurrencyViewHolder(view)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectCurrency(currency: String) {
        // An unknown code, for example "XYZ", gives -1, which clears any current selection instead
        // of keeping it.
        val position = currenciesList.indexOfFirst { it.currency == currency }
        if(position != -1){
            if (selectedPosition != -1) {
                selectedStates[selectedPosition] = false
            }
            selectedStates[position] = true
            selectedPosition = position
            notifyDataSetChanged()
        }else{
            clearSelection()
        }
    }

    private fun clearSelection() {
        // Does nothing when no selection exists; otherwise it redraws and then resets the index to
        // -1.
        if (selectedPosition != -1) {
            selectedStates[selectedPosition] = false
            notifyDataSetChanged()
            selectedPosition = -1
        }
    }

    override fun getItemCount(): Int {
        return currenciesList.size
    }

    inner class CurrencyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are looked up once per holder from the currency_item_view layout.
         */
        val nameView: TextView = itemView.findViewById(R.id.currency_item_name)
        val radioButton: RadioButton = itemView.findViewById(R.id.currency_item_radio_button)
    }

}
