/*
 * Drives the sending phase of the update progress bar as a suspending loop on the fragment. It
 * fills one indicator after each fixed delay and records each index in lastFilledIndicator.
 */
package com.bridavia.ebtframework.ui.ebt.image

import com.bridavia.ebtframework.R
import kotlinx.coroutines.delay
import timber.log.Timber

// Fills the sending-phase progress indicators one by one, starting at the third.
internal suspend fun ImageFragment.animateProgressIndicators(
    durationPerIndicator: Long
) {
    // The first indicator fills only after a full interval, and another interval passes after the
    // last one.
    delay(durationPerIndicator)

    // Indices run from 3 to amountOfIndicatorsForSending + 2. For example, a count of 7 gives 3..9
    // and fills every indicator, while any index above 9 matches no branch but still updates
    // lastFilledIndicator.
    for (i in 3..(amountOfIndicatorsForSending + 2)) {
        Timber.d("Progress bar: $i filled indicators in UpdateStatus.SENDING")
        when (i) {
            3 -> {
                binding.ivProgress3.setImageResource(R.drawable.ic_progress_indicator_filled)
                Timber.d("Progress bar, text: Sending baggage details...")
                startAnimatingLoadingDots(
                    binding.tvImageProgress,
                    getString(R.string.bridavia_update_sending)
                )
            }
            4 -> binding.ivProgress4.setImageResource(R.drawable.ic_progress_indicator_filled)
            5 -> binding.ivProgress5.setImageResource(R.drawable.ic_progress_indicator_filled)
            6 -> binding.ivProgress6.setImageResource(R.drawable.ic_progress_indicator_filled)
            7 -> {
                binding.ivProgress7.setImageResource(R.drawable.ic_progress_indicator_filled)
                if (isUpdatingViaNfc) {
                    binding.tvImageSubtitle.setText(R.string.bridavia_nfc_almost_there_keep_steady)
                }
            }
            8 -> binding.ivProgress8.setImageResource(R.drawable.ic_progress_indicator_filled)
            9 -> binding.ivProgress9.setImageResource(R.drawable.ic_progress_indicator_filled)
        }
        lastFilledIndicator = i
        delay(durationPerIndicator)
    }
}
