/*
 * Emits each onboarding tooltip that should show, in a fixed order, waiting 360 ms before each
 * one, then calls showPlayAudioTooltip.
 */
package com.torritra.feature.reader

import com.torritra.core.model.onboarding.TooltipStep
import kotlinx.coroutines.delay

class CheckForTooltipsTouchIndicators(private val viewModel: ReaderViewModel) {

    suspend operator fun invoke() {
        if (viewModel.shouldShowTooltip(TooltipStep.ReviewMenuHighlight)) {
            // The delays add up: if all four tooltips show, the last is emitted 1440 ms after the
            // call.
            delay(360)
            // The result of tryEmit is ignored, so an event the flow cannot take is not retried.
            viewModel.tooltipEvents.tryEmit(TooltipStep.ReviewMenuHighlight)
        }

        if (viewModel.shouldShowTooltip(TooltipStep.PlayAudioHighlight)) {
            delay(360)
            viewModel.tooltipEvents.tryEmit(TooltipStep.PlayAudioHighlight)
        }

        if (viewModel.shouldShowTooltip(TooltipStep.SentenceModeHighlight)) {
            delay(360)
            viewModel.tooltipEvents.tryEmit(TooltipStep.SentenceModeHighlight)
        }

        if (viewModel.shouldShowTooltip(TooltipStep.SwipePageHighlight)) {
            delay(360)
            viewModel.tooltipEvents.tryEmit(TooltipStep.SwipePageHighlight)
        }

        viewModel.showPlayAudioTooltip()
    }
}
