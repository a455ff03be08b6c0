/*
 * Single-method listener through which a caller receives one string input value.
 */
package app.ixretix.passengers

interface Callback {
    fun onInput(value: String)
}
