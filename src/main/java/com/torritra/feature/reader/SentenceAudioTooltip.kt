/*
 * After a 360 ms pause, sends the sentence-mode audio tooltip step with no anchor token.
 */
package com.torritra.feature.reader

import com.torritra.core.model.onboarding.TooltipStep
import kotlinx.coroutines.delay

internal suspend fun ReaderPageViewModel.showSentenceAudioTooltip() {
    delay(360L)
    tooltipEvents.send(null to TooltipStep.SentenceModeAudio)
}
