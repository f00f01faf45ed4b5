/*
 * Finds the first phrase token whose word is still New, then sends up to three tap tooltips
 * anchored to it, each gated by shouldShowTooltip and spaced 320 ms apart.
 */
package com.torritra.feature.reader

import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.core.model.status.WordStatus
import kotlinx.coroutines.delay
import com.torritra.core.common.util.TextNormalizer

internal suspend fun ReaderPageViewModel.showWordTooltips() {
    val lessonSentence = phraseData.value?.tokens.orEmpty()
    // First token whose word is still new
    val firstToken = lessonSentence.firstOrNull {
        val status = wordsFlow.value[TextNormalizer.normalize(
            it.text,
            locale
        )]?.status
        status == WordStatus.New.value
    } ?: return
    delay(320L)
    if (shouldShowTooltip(TooltipStep.TapBlueWord)) {
        tooltipEvents.send(firstToken to TooltipStep.TapBlueWord)
    }
    if (shouldShowTooltip(TooltipStep.TapSecondBlueWord)) {
        // The pause happens only when this step will be shown, so skipped steps add no wait.
        delay(320L)
        tooltipEvents.send(firstToken to TooltipStep.TapSecondBlueWord)
    }
    if (shouldShowTooltip(TooltipStep.TapThirdBlueWord)) {
        delay(320L)
        tooltipEvents.send(firstToken to TooltipStep.TapThirdBlueWord)
    }
}
