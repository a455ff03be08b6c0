/*
 * Status category colours; parse returns null instead of throwing when the text matches no
 * constant name exactly.
 */
package baggage

enum class StatusColor {
    Green,
    Yellow,
    Red;

    companion object {

        fun parse(value: String): StatusColor? =
            try {
                StatusColor.valueOf(value)
            } catch (e: IllegalArgumentException) {
                null
            }
    }
}
