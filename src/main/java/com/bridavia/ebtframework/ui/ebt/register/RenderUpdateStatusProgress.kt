/*
 * Fills progress indicators 3 to 9 one at a time while data is being sent, pausing between steps.
 * It reads the count from the fragment and writes the last filled number back to it.
 */
package com.bridavia.ebtframework.ui.ebt.register

import com.bridavia.ebtframework.R
import kotlinx.coroutines.delay
import timber.log.Timber

internal suspend fun animateSendingProgress(
    fragment: RegisterEbtFragment,
    durationPerIndicator: Long
) {
    // This first pause means even a count of zero waits one period before returning.
    delay(durationPerIndicator)

    val indicatorsToShow = fragment.amountOfIndicatorsForSending
    for (index in 0 until indicatorsToShow) {
        // Numbering starts at 3, so a count of 3 fills indicators 3, 4 and 5 and waits four
        // periods in all.
        val indicatorNumber = index + 3
        Timber.d("Progress bar: $indicatorNumber filled indicators in UpdateStatus.SENDING")
        when (indicatorNumber) {
            3 -> fragment.binding.ivProgress3.setImageResource(R.drawable.ic_progress_indicator_filled)
            4 -> fragment.binding.ivProgress4.setImageResource(R.drawable.ic_progress_indicator_filled)
            5 -> fragment.binding.ivProgress5.setImageResource(R.drawable.ic_progress_indicator_filled)
            6 -> fragment.binding.ivProgress6.setImageResource(R.drawable.ic_progress_indicator_filled)
            7 -> {
                fragment.binding.ivProgress7.setImageResource(R.drawable.ic_progress_indicator_filled)
                // Only on the NFC path does reaching indicator 7 also swap the subtitle text.
                if (fragment.isUpdatingViaNfc) {
                    fragment.binding.tvRegisterSubtitle.setText(R.string.bridavia_nfc_almost_there_keep_steady)
                }
            }

            8 -> fragment.binding.ivProgress8.setImageResource(R.drawable.ic_progress_indicator_filled)
            9 -> fragment.binding.ivProgress9.setImageResource(R.drawable.ic_progress_indicator_filled)
        }
        // This is recorded even for numbers above 9, which match no branch.
        fragment.lastFilledIndicator = indicatorNumber
        delay(durationPerIndicator)
    }
}
