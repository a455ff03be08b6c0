/*
 * Reads a WebView page title by script and passes it to a callback with its quotes removed.
 */
package app.analytics

import android.webkit.WebView

class TitleBridge {

    fun fetchTitle(webView: WebView, valueBlock: (String) -> Unit) {
        val patchedJs = "document.analyticsTitle != undefined ? document.analyticsTitle : document.title;"
        return webView.evaluateJavascript(patchedJs) { value -> unquoteAndInvoke(valueBlock, value) }
    }

    companion object {
        private fun unquoteAndInvoke(valueBlock: (String) -> Unit, value: String) {
            // String results come back JSON-quoted, so "\"Home\"" becomes "Home". Unquoted results
            // such as null pass through unchanged, and inner escapes are kept.
            val resultValue = if (value.startsWith("\"") && value.endsWith("\"")) value.substring(1, value.length - 1) else value
            valueBlock(resultValue)
        }
    }
}
