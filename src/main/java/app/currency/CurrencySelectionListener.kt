/*
 * Callback for a currency picked from a list of a given filter type.
 */
package app.currency

interface CurrencySelectionListener {
    fun onCurrencySelected(currency: String, filterType: CurrencyFilterType)
}
