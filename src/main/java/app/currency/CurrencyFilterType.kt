/*
 * Two ways a currency list can be filtered: recently used or all.
 */
package app.currency

enum class CurrencyFilterType {
    RECENTLY_USED,
    ALL
}
