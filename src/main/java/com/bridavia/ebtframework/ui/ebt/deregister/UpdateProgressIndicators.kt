/*
 * Animates the sending stage of the progress bar. After an initial pause it fills one indicator
 * per step, starting at the third, and records the last filled index on the fragment.
 */
package com.bridavia.ebtframework.ui.ebt.deregister

import com.bridavia.ebtframework.R
import kotlinx.coroutines.delay
import timber.log.Timber

internal suspend fun updateProgressIndicators(durationPerIndicator: Long, fragment: DeregisterFragment) {
    delay(durationPerIndicator)
    // If amountOfIndicatorsForSending is 7, levels 0 to 6 fill indicators 3 through 9, with a
    // delay after each one.
    for (level in 0 until fragment.amountOfIndicatorsForSending) {
        // Sending fills the indicators starting from the third one
        val newFilledLevel = level + 3
        Timber.d("Progress bar: $newFilledLevel filled indicators in UpdateStatus.SENDING")
        when (newFilledLevel) {
            3  -> fragment.binding.ivProgress3.setImageResource(R.drawable.ic_progress_indicator_filled)
            4  -> fragment.binding.ivProgress4.setImageResource(R.drawable.ic_progress_indicator_filled)
            5  -> fragment.binding.ivProgress5.setImageResource(R.drawable.ic_progress_indicator_filled)
            6  -> fragment.binding.ivProgress6.setImageResource(R.drawable.ic_progress_indicator_filled)
            7  -> {
                fragment.binding.ivProgress7.setImageResource(R.drawable.ic_progress_indicator_filled)
                // When updating over NFC, reaching the seventh indicator also changes the subtitle
                // to a keep-steady message.
                if (fragment.isUpdatingViaNfc) {
                    fragment.binding.tvDeregisterSubtitle.setText(R.string.bridavia_nfc_almost_there_keep_steady)
                }
            }
            8  -> fragment.binding.ivProgress8.setImageResource(R.drawable.ic_progress_indicator_filled)
            9  -> fragment.binding.ivProgress9.setImageResource(R.drawable.ic_progress_indicator_filled)
        }
        // This is recorded after every step, even for a level that no branch above matched.
        fragment.lastFilledIndicator = newFilledLevel
        delay(durationPerIndicator)
    }
}
