/*
 * Fills the fragment's progress indicator images one by one during the sending phase. It waits
 * durationPerIndicator before the first fill and again after each fill. It reads
 * amountOfIndicatorsForSending and isUpdatingViaNfc from the fragment and records
 * lastFilledIndicator after every step.
 */
package com.bridavia.ebtframework.ui.ebt.firmware

import com.bridavia.ebtframework.R
import kotlinx.coroutines.delay
import timber.log.Timber

private suspend fun UpdateFirmwareFragment.animateSendingIndicators(durationPerIndicator: Long) {
    // Wait one interval before filling the first indicator
    delay(durationPerIndicator)

    // Fill the sending indicators one by one, starting at indicator 3
    for (i in 0 until amountOfIndicatorsForSending) {
        // For example, amountOfIndicatorsForSending = 4 fills indicators 3 to 6; an index above 9
        // matches no branch, yet lastFilledIndicator still advances.
        val indicatorIndex = 3 + i
        Timber.d("Progress bar: $indicatorIndex filled indicators in UpdateStatus.SENDING")
        when (indicatorIndex) {
            3 -> binding.ivProgress3.setImageResource(R.drawable.ic_progress_indicator_filled)
            4 -> binding.ivProgress4.setImageResource(R.drawable.ic_progress_indicator_filled)
            5 -> binding.ivProgress5.setImageResource(R.drawable.ic_progress_indicator_filled)
            6 -> binding.ivProgress6.setImageResource(R.drawable.ic_progress_indicator_filled)
            7 -> {
                binding.ivProgress7.setImageResource(R.drawable.ic_progress_indicator_filled)
                // Only the NFC path changes the subtitle, and it does so at indicator 7.
                if (isUpdatingViaNfc) {
                    binding.tvFirmwareUpdateSubtitle.setText(R.string.bridavia_nfc_almost_there_keep_steady)
                }
            }
            8 -> binding.ivProgress8.setImageResource(R.drawable.ic_progress_indicator_filled)
            9 -> binding.ivProgress9.setImageResource(R.drawable.ic_progress_indicator_filled)
        }

        lastFilledIndicator = indicatorIndex
        delay(durationPerIndicator)
    }
}
