/*
 * Outcome of a fetch: the items found plus the error, if any.
 */
package baggage

data class BaggageStatusResult(
    val items: List<BaggageStatus>,
    val error: Throwable?
)
