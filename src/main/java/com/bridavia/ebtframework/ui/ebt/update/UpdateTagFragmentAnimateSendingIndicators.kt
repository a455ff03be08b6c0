/*
 * Extension on UpdateTagFragment that drives the sending stage of the progress bar. It fills each
 * indicator image in turn with a fixed pause, changes the status text at set points, and records
 * progress in lastFilledIndicator.
 */
package com.bridavia.ebtframework.ui.ebt.update

import com.bridavia.ebtframework.R
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Fills the sending progress indicators one by one, starting at indicator #3,
 * waiting [durationPerIndicator] before the first one and after each one.
 * Used from renderUpdateStatus while the update status is SENDING.
 */
internal suspend fun UpdateTagFragment.animateSendingIndicators(durationPerIndicator: Long) {
  delay(durationPerIndicator)
  //  Indicators #3-9
  for (i in 0 until amountOfIndicatorsForSending) {
    // Offsets the loop index so filling starts at #3. For example, with
    // amountOfIndicatorsForSending = 7, i runs 0..6 and fills #3 to #9. A result above 9 matches
    // no branch, so only lastFilledIndicator changes.
    val sendingIndicator = i + 3

    Timber.d("Progress bar: $sendingIndicator filled indicators in UpdateStatus.SENDING")

    when (sendingIndicator) {
      3 -> {
        //  Show "Sending baggage details"
        binding.ivProgress3.setImageResource(R.drawable.ic_progress_indicator_filled)

        // The sending text with animated dots is shown only when the tag is not being cleared.
        if (!args.isClearingTag) {
          Timber.d("Progress bar, text: Sending baggage details...")
          startAnimatingLoadingDots(
            binding.tvUpdateProgress,
            getString(R.string.bridavia_update_sending),
          )
        }
      }

      4 -> {
        binding.ivProgress4.setImageResource(R.drawable.ic_progress_indicator_filled)
      }

      5 -> {
        binding.ivProgress5.setImageResource(R.drawable.ic_progress_indicator_filled)
      }

      6 -> {
        binding.ivProgress6.setImageResource(R.drawable.ic_progress_indicator_filled)
      }

      7 -> {
        binding.ivProgress7.setImageResource(R.drawable.ic_progress_indicator_filled)

        // The keep-steady subtitle is set only for NFC updates, once indicator #7 is filled.
        if (isUpdatingViaNfc) {
          binding.tvUpdateSubtitle.setText(R.string.bridavia_nfc_almost_there_keep_steady)
        }
      }

      8 -> {
        binding.ivProgress8.setImageResource(R.drawable.ic_progress_indicator_filled)
      }

      9 -> {
        binding.ivProgress9.setImageResource(R.drawable.ic_progress_indicator_filled)
      }
    }

    // Set after each fill, so it always holds the highest indicator this loop has filled so far.
    lastFilledIndicator = sendingIndicator

    // delay is a suspension point, so cancelling the calling coroutine stops the loop here or at
    // the first delay.
    delay(durationPerIndicator)
  }
}
