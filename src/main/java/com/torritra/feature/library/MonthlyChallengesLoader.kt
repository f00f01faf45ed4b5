/*
 * Fetches monthly challenges for the session language and publishes them, paired with the current
 * challenge notice, in monthlyChallenges. The request date is the notice's date when there is one,
 * otherwise the current time. Any exception in fetching or publishing is swallowed, leaving the
 * state unchanged.
 */
package com.torritra.feature.library

import com.torritra.core.model.onboarding.TooltipStep
import dates.formatNow
import dates.toApiDate

import kotlin.Pair

class MonthlyChallengesLoader(
    private val model: LibraryViewModel
) {
    suspend operator fun invoke() {
        try {
            val response = model.challengeRepository.fetchMonthlyChallenges(
                language = model.userSession.languageCode(),
                date = model.challengeNotice.value?.date?.toApiDate()
                    ?: formatNow("yyyy-MM-dd'T'HH:mm:ss")
            )
            try {
                // Because && binds tighter than ||, this needs MoveToKnown shown, or Finished
                // shown with all tooltips finished.
                if (model.challengeNotice.value != null
                    && response.isNotEmpty()
                    && (model.isTooltipShown(TooltipStep.MoveToKnown)
                            || model.isTooltipShown(TooltipStep.Finished)
                            && model.hasFinishedTooltips())
                ) {
                    val notice = model.challengeNotice.value
                    if (notice != null) {
                        model.monthlyChallenges.value = Pair(first = notice, second = response)
                    }
                }
            } catch (ex: Exception) {
                // Failures are ignored silently
            }
        } catch (ex: Exception) {
            // Failures are ignored silently
        }
    }
}
