/*
 * Keeps the last few used currency codes as one separator-joined string in private
 * SharedPreferences, and loads the full currency list over HTTP. recordUsage reads the stored
 * list, moves or adds the code with addRecentCurrency, and writes the list back.
 * filterRecentlyUsed uses the stored codes to narrow a list that fetchCurrencies returned.
 * fetchCurrencies wraps Ion's callback in suspendCoroutine, so a caller suspends until the request
 * finishes or fails.
 */
package app.currency

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.api.ApiUrls
import app.core.StringPrefDelegate
import com.jalvalor.android.booking.data.Currency
import com.jalvalor.android.booking.data.CurrencyItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.Response
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class RecentCurrencyStore(context: Context) {

    private val appContext = context.applicationContext

    private val prefsLazy = lazy { context.getSharedPreferences("mcp_prefs", Context.MODE_PRIVATE) }
    private val prefs: SharedPreferences by prefsLazy
    /**
     * Stored under KEY_RECENTLY_USED with a null default, so a fresh install reads as no history.
     */
    private var recentlyUsedCurrencies: String? by StringPrefDelegate(prefs, KEY_RECENTLY_USED, null)

    private fun getRecentlyUsedRaw(): String? {
        return recentlyUsedCurrencies
    }

    private fun saveRecentlyUsedRaw(data: String) {
        recentlyUsedCurrencies = data
    }

    /**
     * Returns null when nothing is stored; for example, "USD;EUR" becomes [USD, EUR].
     */
    fun getRecentlyUsedList(): List<String>? {
        return getRecentlyUsedRaw()?.split(SEPARATOR)
    }

    // Moves the currency to the end of the list, dropping the oldest entry when the list is full
    private fun addRecentCurrency(recentCurrencyList: MutableList<String>, currencyCode: String): MutableList<String> {
        // With MAX_SIZE 3, adding JPY to [USD, EUR, GBP] gives [EUR, GBP, JPY], and adding EUR
        // gives [USD, GBP, EUR].
        if (recentCurrencyList.size < MAX_SIZE) {
            if (!recentCurrencyList.contains(currencyCode)) {
                recentCurrencyList.add(currencyCode)
            }
            else {
                recentCurrencyList.remove(currencyCode)
                recentCurrencyList.add(currencyCode)
            }
        } else {
            if (!recentCurrencyList.contains(currencyCode)) {
                recentCurrencyList.removeFirst()
                recentCurrencyList.add(currencyCode)
            }
            else {
                recentCurrencyList.remove(currencyCode)
                recentCurrencyList.add(currencyCode)
            }
        }
        return recentCurrencyList
    }

    private fun saveRecentlyUsed(list: List<String>) {
        // Codes are joined with ";", so a code containing that character would be split apart when
        // read back.
        saveRecentlyUsedRaw(TextUtils.join(SEPARATOR, list))
    }

    fun recordUsage(currencyCode: String) {
        // With no stored history, the list starts empty, so the first recorded code is stored
        // alone.
        val recentCurrencyList = getRecentlyUsedList()?.toMutableList() ?: mutableListOf()
        val editList = addRecentCurrency(recentCurrencyList, currencyCode)
        saveRecentlyUsed(editList)
    }

    suspend fun fetchCurrencies() : List<CurrencyItem> {
        // The continuation is resumed exactly once, from CurrencyListCallback, with either the
        // parsed list or an exception.
        return suspendCoroutine { continuation ->
            val client = Ion.with(appContext)
            client.load(
                "GET",
                ApiUrls.CurrencyConfigUrl().build().toString()
            )
                .setTimeout(30000)
                .`as`(object : TypeToken<Currency>() {})
                .withResponse()
                .setCallback(CurrencyListCallback(continuation))
        }
    }

    private class CurrencyListCallback(
        private val continuation: Continuation<List<CurrencyItem>>
    ): FutureCallback<Response<Currency>> {
        override fun onCompleted(e: Exception?, response: Response<Currency>?) {
            // The response body is first parsed as Currency; its value is then decoded again by
            // Gson as a list of CurrencyItem.
            if (e == null && response?.result != null) {
                val currencyListType = object : TypeToken<List<CurrencyItem>>() {}.type
                val result = Gson().fromJson<List<CurrencyItem>>(response.result.value, currencyListType)
                continuation.resume(result)
            } else {
                // A missing result without an exception still fails the call with a bare
                // Throwable, so callers see an exception in every failure case.
                if(e == null){
                    continuation.resumeWithException(Throwable())
                }
                else{
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    fun filterRecentlyUsed(allCurrencies: List<CurrencyItem>): List<CurrencyItem> {
        // This checks membership only: the result keeps the order of allCurrencies, not recency,
        // and is empty when no history is stored.
        val currencySet = getRecentlyUsedRaw()?.split(SEPARATOR)
        return allCurrencies.filter { currencySet?.contains(it.currency) == true }
    }

    companion object {
        private const val KEY_RECENTLY_USED = "mcp_recently_used"
        private const val SEPARATOR = ";"
        /**
         * Caps the recent-currency history at three codes.
         */
        private const val MAX_SIZE = 3
    }
}
