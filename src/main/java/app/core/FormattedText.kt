/*
 * Holds text to be built later from a literal or a string resource, then formatted either with
 * fixed varargs or with arguments built from the Activity.
 */
package app.core

import android.app.Activity

class FormattedText(
    private val string: String? = null,
    private val res: Int = 0,
    private val argBuilder: ((Activity?) -> Array<Any?>?)? = null, private vararg val args: Any?
) {
    fun resolve(activity: Activity?): String {
        val base = when {
            string != null -> string
            res != 0 && activity != null -> activity.getString(res) ?: ""
            else -> ""
        }

        return when {
            // Varargs win over argBuilder; a null or empty built array leaves base unformatted, so
            // "%d seats" stays literal.
            args.isNotEmpty() -> String.format(base, *args)
            argBuilder != null -> {
                val builtArgs = argBuilder.invoke(activity)
                if (!builtArgs.isNullOrEmpty()) String.format(base, *builtArgs) else base
            }
            else -> base
        }
    }
}
