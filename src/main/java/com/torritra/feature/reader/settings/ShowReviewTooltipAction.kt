/*
 * After a 320 ms pause, hides the visible tooltip, drops any pending one, then sets the
 * review-menu view model's tooltip step to ReviewMenu.
 */
package com.torritra.feature.reader.settings

import com.torritra.feature.reader.settings.LessonReviewMenuViewModel as PageAdapter
import com.torritra.core.model.onboarding.TooltipStep
import kotlinx.coroutines.delay

internal class ShowReviewTooltipAction(private val viewModel: PageAdapter) {
    suspend fun run() {
        // If the coroutine is cancelled during this delay, none of the tooltip state below
        // changes.
        delay(320)
        viewModel.setTooltipVisible(false)
        viewModel.clearPendingTooltip()
        viewModel.tooltipStep.value = TooltipStep.ReviewMenu
    }
}
