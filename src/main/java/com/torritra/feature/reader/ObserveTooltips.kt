/*
 * On each tooltip request, sets panel visibility from the docked state, handles the
 * DoYouKnowThisWord step and then rechecks touch indicators.
 */
package com.torritra.feature.reader

import com.torritra.core.model.onboarding.TooltipStep
import com.torritra.core.ui.FragmentHelper
import com.torritra.core.ui.FragmentReplacer
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ReaderFragment.observeTooltips() {
    viewModel.repository.tooltipRequests.collectLatest { _ ->
        FragmentReplacer.setPanelVisible(childFragmentManager, !FragmentHelper.isDocked(this))

        val tooltipStep = TooltipStep.DoYouKnowThisWord
        if (viewModel.isTooltipShown(tooltipStep)) {
            viewModel.markTooltipShown(tooltipStep)
        }

        // Runs on every request, whether or not the tooltip step was marked.
        viewModel.checkForTooltipsTouchIndicators()
    }
}
