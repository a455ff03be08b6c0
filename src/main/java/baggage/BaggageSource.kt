/*
 * Supplies baggage statuses through one suspending fetch returning a BaggageStatusResult.
 */
package baggage

interface BaggageSource {
    suspend fun fetchStatuses(): BaggageStatusResult
}
