/*
 * Callback that receives the whole new passenger selection after each change.
 */
package app.airports

interface PassengersListener {
    fun onPassengersChanged(passengers: PaxSelection)
}
