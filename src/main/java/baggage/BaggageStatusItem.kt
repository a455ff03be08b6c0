/*
 * Pairs a status with its row's expanded and expandable flags.
 */
package baggage

data class BaggageStatusItem(val baggageStatus: BaggageStatus, val isExpanded: Boolean, val canExpand: Boolean)
